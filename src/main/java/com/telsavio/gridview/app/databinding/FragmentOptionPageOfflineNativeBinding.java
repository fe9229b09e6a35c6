/*
 * Wraps the offline option page layout over a LinearLayout root. It exposes three network buttons,
 * three FontTextView labels, the editions spinner and the OK button as typed fields. The static
 * factories either inflate the layout or take an existing view; bind checks the layout tag. The
 * constructor then pulls all eight views from a nine-slot mapBindings array in one tree walk.
 * Nothing is bound by expression, so the remaining overrides just maintain a pending-rebind flag.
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
 * Typed access to the offline option page: network buttons and stored editions.
 */
public class FragmentOptionPageOfflineNativeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots run in this order, from networkTitle at 1 through optionPageOkButton at 8. Each
        // field's cast in the constructor must use the same number; for example,
        // currentModeDescription reads map[5] because its id is mapped to 5.
        sViewsWithIds.put(R.id.networkTitle, 1);
        sViewsWithIds.put(R.id.mobileSetting, 2);
        sViewsWithIds.put(R.id.edgeSetting, 3);
        sViewsWithIds.put(R.id.wifiSetting, 4);
        sViewsWithIds.put(R.id.currentModeDescription, 5);
        sViewsWithIds.put(R.id.numberEditionsToStoreText, 6);
        sViewsWithIds.put(R.id.numberEditionsToStoreSpinner, 7);
        sViewsWithIds.put(R.id.optionPageOkButton, 8);
    }
    // views
    @NonNull
    public final com.library.views.FontTextView currentModeDescription;
    @NonNull
    public final android.widget.ImageButton edgeSetting;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.ImageButton mobileSetting;
    @NonNull
    public final com.library.views.FontTextView networkTitle;
    @NonNull
    public final android.widget.Spinner numberEditionsToStoreSpinner;
    @NonNull
    public final com.library.views.FontTextView numberEditionsToStoreText;
    @NonNull
    public final android.widget.Button optionPageOkButton;
    @NonNull
    public final android.widget.ImageButton wifiSetting;

    private long mDirtyFlags = -1L;

    public FragmentOptionPageOfflineNativeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Nine slots: eight ids plus the root at 0. A new id added above needs slot 9 and this
        // count raised to 10.
        Object[] map = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        // The three labels are cast to the library's FontTextView, so the layout must declare that
        // class at those ids, or construction throws ClassCastException.
        this.currentModeDescription = (com.library.views.FontTextView) map[5];
        this.edgeSetting = (android.widget.ImageButton) map[3];
        this.mboundView0 = (android.widget.LinearLayout) map[0];
        // Clears the root's layout tag once mapping is done; setRootTag below then links the
        // binding to the root.
        this.mboundView0.setTag(null);
        this.mobileSetting = (android.widget.ImageButton) map[2];
        this.networkTitle = (com.library.views.FontTextView) map[1];
        this.numberEditionsToStoreSpinner = (android.widget.Spinner) map[7];
        this.numberEditionsToStoreText = (com.library.views.FontTextView) map[6];
        this.optionPageOkButton = (android.widget.Button) map[8];
        this.wifiSetting = (android.widget.ImageButton) map[4];
        setRootTag(root);
        // Leaves the binding dirty, so the first pass after construction runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the initial -1 and the 1 set by
            // invalidateAll.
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
            // Snapshot and reset happen under one lock, after which hasPendingBindings reports
            // false.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentOptionPageOfflineNativeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOptionPageOfflineNativeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentOptionPageOfflineNativeBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.fragment_option_page_offline_native, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentOptionPageOfflineNativeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOptionPageOfflineNativeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Uses a null parent with attachToRoot false, so the view comes back detached and without
        // layout params from a container. The caller has to add getRoot() to a parent.
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.fragment_option_page_offline_native, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentOptionPageOfflineNativeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOptionPageOfflineNativeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A null tag, or one from any other layout, throws a RuntimeException whose message
        // includes the tag actually found.
        if (!"layout/fragment_option_page_offline_native_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOptionPageOfflineNativeBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
