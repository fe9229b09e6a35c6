/*
 * Gives typed fields for the views of the baron_activity_layers layout: a root LinearLayout, a
 * fragment container FrameLayout and a BottomNavigationView. The static inflate methods inflate
 * that layout, and the bind methods wrap an existing root after checking its tag. The constructor
 * then resolves each view by id through mapBindings into an index array and stores the results.
 * The layout binds no variables, so the dirty-flag methods only set and clear a single
 * pending-rebind bit.
 */
package com.telsavio.gridview.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsavio.gridview.app.R;

/**
 * Typed access to the layer settings screen: fragment container and bottom navigation.
 */
public class BaronActivityLayersBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Each value is an index into the array that mapBindings returns; index 0 is the root,
        // which is why the constructor asks for 3 slots.
        sViewsWithIds.put(R.id.fragmentContainer, 1);
        sViewsWithIds.put(R.id.navigation, 2);
    }
    // views
    @NonNull
    public final android.widget.FrameLayout fragmentContainer;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.support.design.widget.BottomNavigationView navigation;

    /**
     * All bits are set until the first rebind, so a new binding reports pending bindings.
     */
    private long mDirtyFlags = -1L;

    public BaronActivityLayersBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array holds the root at 0 and each id's view at the index given in sViewsWithIds.
        Object[] map = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.fragmentContainer = (android.widget.FrameLayout) map[1];
        this.mboundView0 = (android.widget.LinearLayout) map[0];
        // Clears the layout tag from the root once it has been matched.
        this.mboundView0.setTag(null);
        this.navigation = (android.support.design.widget.BottomNavigationView) map[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // This layout uses only one flag bit; requestRebind schedules executeBindings, which
            // clears it.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so this returns true for any id and stores nothing.
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so no field change triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock keeps a concurrent invalidateAll from being
            // lost; nothing else reads the flags here.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BaronActivityLayersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronActivityLayersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // With a parent, inflation goes through DataBindingUtil, which applies root and
        // attachToRoot.
        return DataBindingUtil.<BaronActivityLayersBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.baron_activity_layers, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BaronActivityLayersBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronActivityLayersBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind and its tag check.
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.baron_activity_layers, null, false), bindingComponent);
    }
    @NonNull
    public static BaronActivityLayersBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronActivityLayersBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other view, including one with no tag, raises
        // a RuntimeException.
        if (!"layout/baron_activity_layers_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BaronActivityLayersBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
