/*
 * Binds the toolbar layout, whose root is itself a support Toolbar. It exposes that root publicly
 * as toolbar, together with the back button, logo and more button. Factories inflate or accept a
 * view, bind verifies the layout tag, and the constructor fills the four fields from one
 * mapBindings pass. With no bound expressions, the dirty flag only records whether a rebind is
 * outstanding.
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
 * Typed access to the toolbar layout: back button, logo and menu button.
 */
public class ToolbarBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // back_button is 1, toolbar_logo 2 and btn_more 3. Slot 0 is the Toolbar root, which gives
        // the constructor's count of 4.
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.toolbar_logo, 2);
        sViewsWithIds.put(R.id.btn_more, 3);
    }
    // views
    @NonNull
    public final android.widget.ImageButton backButton;
    @NonNull
    public final android.widget.ImageButton btnMore;
    @NonNull
    public final android.support.v7.widget.Toolbar toolbar;
    @NonNull
    public final android.widget.ImageView toolbarLogo;

    private long mDirtyFlags = -1L;

    public ToolbarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] map = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.backButton = (android.widget.ImageButton) map[1];
        this.btnMore = (android.widget.ImageButton) map[3];
        // Unlike the sibling bindings, this class puts the root slot in a public field. Callers
        // therefore reach the Toolbar directly from the binding rather than through getRoot and a
        // cast.
        this.toolbar = (android.support.v7.widget.Toolbar) map[0];
        // Clears the layout marker that bind checked, so a later bind call on this same Toolbar
        // fails the tag comparison and throws.
        this.toolbar.setTag(null);
        this.toolbarLogo = (android.widget.ImageView) map[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        // Requests the rebind after releasing the lock; only the flag update is synchronized.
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
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Zeroing under the lock pairs with invalidateAll's write, so hasPendingBindings turns
            // false only once this pass has taken the flags.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ToolbarBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.toolbar, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Detached, parentless inflation followed by bind. The returned Toolbar has no container,
        // so the caller must add getRoot() to one.
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.toolbar, null, false), bindingComponent);
    }
    @NonNull
    public static ToolbarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ToolbarBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view whose tag equals "layout/toolbar_0" passes; anything else, including null,
        // throws.
        if (!"layout/toolbar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ToolbarBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
