/*
 * Gives typed fields for the baron_alert_description_layout layout: a root LinearLayout holding a
 * title TextView and a description TextView. Instances come from inflate, which inflates the
 * layout, or from bind, which wraps an existing root after its tag is checked. The constructor
 * looks up the two text views by id via mapBindings and stores them. Nothing in the layout is
 * bound to variables, so the flag methods only track whether one pending-rebind bit is set.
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
 * Typed access to the title and text of one weather alert.
 */
public class BaronAlertDescriptionLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Title and description sit in slots 1 and 2 of the mapBindings array, behind the root at
        // 0, for 3 slots in total.
        sViewsWithIds.put(R.id.alert_title, 1);
        sViewsWithIds.put(R.id.alert_description, 2);
    }
    // views
    @NonNull
    public final android.widget.TextView alertDescription;
    @NonNull
    public final android.widget.TextView alertTitle;
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Every bit is set at first, so the binding counts as pending until executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    public BaronAlertDescriptionLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills the array with the root at 0 and the two text views at their mapped slots.
        Object[] map = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.alertDescription = (android.widget.TextView) map[2];
        this.alertTitle = (android.widget.TextView) map[1];
        this.mboundView0 = (android.widget.LinearLayout) map[0];
        // The root's layout tag is no longer needed after matching, so it is cleared.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Marks the one flag bit the layout uses; requestRebind schedules executeBindings to
            // clear it.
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
        // No variables are declared, so any id returns true and nothing is stored.
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields exist, so this never requests a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock keeps an invalidateAll from another thread from
            // being dropped; nothing is bound from the copy.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BaronAlertDescriptionLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronAlertDescriptionLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // With a parent, DataBindingUtil performs the inflation and applies root and attachToRoot.
        return DataBindingUtil.<BaronAlertDescriptionLayoutBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.baron_alert_description_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BaronAlertDescriptionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronAlertDescriptionLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent or attachment, then passes the view through bind and its tag
        // check.
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.baron_alert_description_layout, null, false), bindingComponent);
    }
    @NonNull
    public static BaronAlertDescriptionLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronAlertDescriptionLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root whose tag doesn't name this layout, or has no tag, is rejected with a
        // RuntimeException.
        if (!"layout/baron_alert_description_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BaronAlertDescriptionLayoutBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
