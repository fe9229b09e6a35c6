/*
 * Gives typed access to the views of the radar layer layout: a ScrollView root holding the radar
 * RadioGroup and nine radio buttons. The buttons are nationalRadar, surface temperature, dew
 * point, heat index, wind chill, wind speed, fog, sunriseAndSunset and futureScanRadar. inflate
 * builds the view hierarchy, and bind adopts an existing one; both check the root's layout tag
 * before constructing. The constructor maps all eleven views through sViewsWithIds in one pass and
 * requests an initial rebind. invalidateAll, hasPendingBindings and executeBindings share one
 * dirty-flag word under the object's lock. A rebind only resets it, because nothing is bound to
 * variables.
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

public class BaronFragmentLayersRadarBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 is the root. The radar RadioGroup takes slot 1, and the nine buttons take slots 2 to
     * 10 in layout order, with nationalRadar at 2 and futureScanRadar at 10.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.radar, 1);
        sViewsWithIds.put(R.id.national_radar, 2);
        sViewsWithIds.put(R.id.surface_temperatures, 3);
        sViewsWithIds.put(R.id.surface_dew_point, 4);
        sViewsWithIds.put(R.id.surface_heat_index, 5);
        sViewsWithIds.put(R.id.surface_wind_chill, 6);
        sViewsWithIds.put(R.id.surface_wind_speeds, 7);
        sViewsWithIds.put(R.id.fog, 8);
        sViewsWithIds.put(R.id.sunrise_and_sunset, 9);
        sViewsWithIds.put(R.id.future_scan_radar, 10);
    }
    // views
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton fog;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton futureScanRadar;
    /**
     * The private ScrollView root has no id entry; its view comes from slot 0.
     */
    @NonNull
    private final android.widget.ScrollView scrollView;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton nationalRadar;
    @NonNull
    public final android.widget.RadioGroup radar;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton sunriseAndSunset;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton surfaceDewPoint;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton surfaceHeatIndex;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton surfaceTemperatures;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton surfaceWindChill;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton surfaceWindSpeeds;

    /**
     * Every bit is set at first, so the binding is pending until executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    public BaronFragmentLayersRadarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eleven slots: the root plus the ten mapped ids. Each cast below relies on the view at
        // that slot having the field's type. For example, slot 1 must be the RadioGroup and slot
        // 10 a radio button.
        Object[] map = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.fog = (android.support.v7.widget.AppCompatRadioButton) map[8];
        this.futureScanRadar = (android.support.v7.widget.AppCompatRadioButton) map[10];
        this.scrollView = (android.widget.ScrollView) map[0];
        // Drops the layout tag bind verified; setRootTag next links this binding to the root.
        this.scrollView.setTag(null);
        this.nationalRadar = (android.support.v7.widget.AppCompatRadioButton) map[2];
        this.radar = (android.widget.RadioGroup) map[1];
        this.sunriseAndSunset = (android.support.v7.widget.AppCompatRadioButton) map[9];
        this.surfaceDewPoint = (android.support.v7.widget.AppCompatRadioButton) map[4];
        this.surfaceHeatIndex = (android.support.v7.widget.AppCompatRadioButton) map[5];
        this.surfaceTemperatures = (android.support.v7.widget.AppCompatRadioButton) map[3];
        this.surfaceWindChill = (android.support.v7.widget.AppCompatRadioButton) map[6];
        this.surfaceWindSpeeds = (android.support.v7.widget.AppCompatRadioButton) map[7];
        setRootTag(root);
        // Schedules the first executeBindings, which here only clears the dirty flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets flag 0, the only one in the mapping at the end, then requestRebind queues
            // executeBindings.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value means pending work, whether it is the initial -1 or the 1 from
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables, so any id is accepted, the value is ignored, and true is
        // returned.
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero observed fields were given to super, so this switch has no cases and every change
        // returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock is what turns hasPendingBindings false.
            // No view is updated because the layout binds no expressions.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BaronFragmentLayersRadarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersRadarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding. root may be null, and
        // attachToRoot decides attachment.
        return DataBindingUtil.<BaronFragmentLayersRadarBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.baron_fragment_layers_radar, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BaronFragmentLayersRadarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersRadarBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The view is inflated with no parent and not attached, and bind then enforces the tag
        // check.
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.baron_fragment_layers_radar, null, false), bindingComponent);
    }
    @NonNull
    public static BaronFragmentLayersRadarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersRadarBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must equal this layout's tag with the _0 suffix. Otherwise a
        // RuntimeException is thrown that includes the tag it found.
        if (!"layout/baron_fragment_layers_radar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BaronFragmentLayersRadarBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
