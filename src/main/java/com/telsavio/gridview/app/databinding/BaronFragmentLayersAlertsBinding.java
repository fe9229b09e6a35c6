/*
 * Gives typed access to the views of the alerts layer layout: a ScrollView root holding the alerts
 * RadioGroup and the noAlerts, allAlerts, polyAlerts and marineAlerts radio buttons. Callers
 * obtain an instance from inflate, which inflates the layout, or from bind, which wraps a view
 * that was already inflated. Both paths end in the tag check and the constructor. The constructor
 * fills the fields from the slot array built by mapBindings and requests a first rebind. The
 * rebind only clears the shared dirty flag, since no variables or observed fields exist.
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

public class BaronFragmentLayersAlertsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Assigns slots after the root's slot 0: the RadioGroup takes 1 and the four buttons take 2 to
     * 5, in layout order.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.alerts, 1);
        sViewsWithIds.put(R.id.no_alerts, 2);
        sViewsWithIds.put(R.id.all_alerts, 3);
        sViewsWithIds.put(R.id.poly_alerts, 4);
        sViewsWithIds.put(R.id.marine_alerts, 5);
    }
    // views
    @NonNull
    public final android.widget.RadioGroup alerts;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton allAlerts;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton marineAlerts;
    /**
     * The root ScrollView is private and carries no id entry above. It is reached through slot 0,
     * or through the binding's getRoot.
     */
    @NonNull
    private final android.widget.ScrollView scrollView;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton noAlerts;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton polyAlerts;

    /**
     * All bits are set initially, so hasPendingBindings is true until executeBindings first runs.
     */
    private long mDirtyFlags = -1L;

    public BaronFragmentLayersAlertsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root plus the five mapped ids. The constructor casts them in field order,
        // not slot order, so each field must match the type declared at its id.
        Object[] map = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.alerts = (android.widget.RadioGroup) map[1];
        this.allAlerts = (android.support.v7.widget.AppCompatRadioButton) map[3];
        this.marineAlerts = (android.support.v7.widget.AppCompatRadioButton) map[5];
        this.scrollView = (android.widget.ScrollView) map[0];
        // Removes the layout tag that bind verified. setRootTag below then registers this binding
        // on the root.
        this.scrollView.setTag(null);
        this.noAlerts = (android.support.v7.widget.AppCompatRadioButton) map[2];
        this.polyAlerts = (android.support.v7.widget.AppCompatRadioButton) map[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets flag 0, the only flag listed at the end, and schedules executeBindings through
            // requestRebind.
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
        // No variables exist here, so every id is accepted and the value is discarded.
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // super was told there are 0 observed fields, so no local field id can reach this switch
        // and every change is reported as not handled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Swaps the flags to 0 under the lock; this is the step that makes hasPendingBindings
            // turn false.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BaronFragmentLayersAlertsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersAlertsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds this binding for it. The root may be
        // null, and attachToRoot decides whether the inflated view is added to it.
        return DataBindingUtil.<BaronFragmentLayersAlertsBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.baron_fragment_layers_alerts, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BaronFragmentLayersAlertsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersAlertsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent is used, so the returned root is detached; bind then validates its tag.
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.baron_fragment_layers_alerts, null, false), bindingComponent);
    }
    @NonNull
    public static BaronFragmentLayersAlertsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersAlertsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's tag with the _0 suffix, and the
        // exception message includes the tag it found.
        if (!"layout/baron_fragment_layers_alerts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BaronFragmentLayersAlertsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
