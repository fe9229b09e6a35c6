/*
 * Gives typed fields for the views of the baron_fragment_layers_sensors layout: a private root
 * ScrollView, a RadioGroup and nine AppCompatRadioButtons for the sensor layer choices. The static
 * inflate methods inflate that layout, and the bind methods wrap an existing root whose tag
 * matches. The constructor looks up the ten id'd views through a single mapBindings call and casts
 * each from its slot in the returned array. The layout binds no variables, so the flag methods
 * only set and clear a single pending-rebind bit. Reacting to the radio buttons is left to the
 * code holding the binding.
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
 * Typed access to the sensor layer buttons of baron_fragment_layers_sensors.
 */
public class BaronFragmentLayersSensorsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Ten ids map to slots 1 through 10; slot 0 is the root, so the constructor asks
        // mapBindings for 11 slots.
        sViewsWithIds.put(R.id.sensors, 1);
        sViewsWithIds.put(R.id.no_sensors, 2);
        sViewsWithIds.put(R.id.basic_sensors, 3);
        sViewsWithIds.put(R.id.advanced_sensors, 4);
        sViewsWithIds.put(R.id.tropical_hurricane, 5);
        sViewsWithIds.put(R.id.hurricane_hunter, 6);
        sViewsWithIds.put(R.id.lightning_strikes, 7);
        sViewsWithIds.put(R.id.nws_storm_vectors, 8);
        sViewsWithIds.put(R.id.baron_storm_vectors, 9);
        sViewsWithIds.put(R.id.spaghetti_plots, 10);
    }
    // views
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton advancedSensors;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton baronStormVectors;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton basicSensors;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton hurricaneHunter;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton lightningStrikes;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton noSensors;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton nwsStormVectors;
    @NonNull
    private final android.widget.ScrollView scrollView;
    @NonNull
    public final android.widget.RadioGroup sensors;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton spaghettiPlots;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton tropicalHurricane;

    /**
     * Starts with all bits set, so hasPendingBindings is true until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public BaronFragmentLayersSensorsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each view is found by its id and placed at its mapped slot, with the ScrollView root at
        // 0.
        Object[] map = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        // Fields are assigned in name order, not slot order; each cast must match its slot in
        // sViewsWithIds, or a ClassCastException follows.
        this.advancedSensors = (android.support.v7.widget.AppCompatRadioButton) map[4];
        this.baronStormVectors = (android.support.v7.widget.AppCompatRadioButton) map[9];
        this.basicSensors = (android.support.v7.widget.AppCompatRadioButton) map[3];
        this.hurricaneHunter = (android.support.v7.widget.AppCompatRadioButton) map[6];
        this.lightningStrikes = (android.support.v7.widget.AppCompatRadioButton) map[7];
        this.noSensors = (android.support.v7.widget.AppCompatRadioButton) map[2];
        this.nwsStormVectors = (android.support.v7.widget.AppCompatRadioButton) map[8];
        this.scrollView = (android.widget.ScrollView) map[0];
        // Clears the root's layout tag once it has been matched.
        this.scrollView.setTag(null);
        this.sensors = (android.widget.RadioGroup) map[1];
        this.spaghettiPlots = (android.support.v7.widget.AppCompatRadioButton) map[10];
        this.tropicalHurricane = (android.support.v7.widget.AppCompatRadioButton) map[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only one flag bit is used; requestRebind schedules executeBindings, which resets it.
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
        // With no variables declared, every id returns true and nothing is stored.
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change causes a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and resetting the flags under the lock keeps a concurrent invalidateAll from
            // being lost; nothing is bound from them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BaronFragmentLayersSensorsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersSensorsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // When a parent is supplied, DataBindingUtil inflates and applies root and attachToRoot.
        return DataBindingUtil.<BaronFragmentLayersSensorsBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.baron_fragment_layers_sensors, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BaronFragmentLayersSensorsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersSensorsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then reuses bind and its tag check.
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.baron_fragment_layers_sensors, null, false), bindingComponent);
    }
    @NonNull
    public static BaronFragmentLayersSensorsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersSensorsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must be tagged for this layout; a different tag or none raises a
        // RuntimeException.
        if (!"layout/baron_fragment_layers_sensors_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BaronFragmentLayersSensorsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
