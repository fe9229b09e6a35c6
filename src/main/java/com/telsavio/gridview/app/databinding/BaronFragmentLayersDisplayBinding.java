/*
 * Gives typed access to the views of the display layer layout, all inside a ScrollView root. There
 * are two RadioGroups: one for the measurement system with its imperial and metric buttons, and
 * one for map settings with four buttons. A transparency SeekBar sits between them, with a text
 * view and a value view. inflate and bind create instances, and both reach the constructor only
 * after the root's layout tag matches. The constructor looks up all twelve views in one pass
 * through sViewsWithIds and marks the binding dirty. The single dirty-flag word is guarded by the
 * object's lock and shared by invalidateAll, hasPendingBindings and executeBindings.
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

public class BaronFragmentLayersDisplayBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Assigns slots in layout order after the root's slot 0. The measurement group is 1, imperial
     * 2 and metric 3. The transparency text, value and seek bar are 4 to 6. The map settings group
     * is 7, and its buttons are 8 to 11.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.measurement_system_radio_buttons, 1);
        sViewsWithIds.put(R.id.measurement_system_imperial, 2);
        sViewsWithIds.put(R.id.measurement_system_metric, 3);
        sViewsWithIds.put(R.id.transparency_text, 4);
        sViewsWithIds.put(R.id.transparency_value, 5);
        sViewsWithIds.put(R.id.transparency_seek_bar, 6);
        sViewsWithIds.put(R.id.map_settings_radio_buttons, 7);
        sViewsWithIds.put(R.id.map_settings_basic, 8);
        sViewsWithIds.put(R.id.map_settings_satellite, 9);
        sViewsWithIds.put(R.id.map_settings_baron_light, 10);
        sViewsWithIds.put(R.id.map_settings_baron_dark, 11);
    }
    // views
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton mapSettingsBaronDark;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton mapSettingsBaronLight;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton mapSettingsBasic;
    @NonNull
    public final android.widget.RadioGroup mapSettingsRadioButtons;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton mapSettingsSatellite;
    /**
     * The private ScrollView root has no id entry and is fetched from slot 0.
     */
    @NonNull
    private final android.widget.ScrollView scrollView;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton measurementSystemImperial;
    @NonNull
    public final android.support.v7.widget.AppCompatRadioButton measurementSystemMetric;
    @NonNull
    public final android.widget.RadioGroup measurementSystemRadioButtons;
    @NonNull
    public final android.widget.SeekBar transparencySeekBar;
    @NonNull
    public final android.widget.TextView transparencyText;
    @NonNull
    public final android.widget.TextView transparencyValue;

    /**
     * All bits are set at construction, so the binding reports pending work until executeBindings
     * clears it.
     */
    private long mDirtyFlags = -1L;

    public BaronFragmentLayersDisplayBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Twelve slots: the root plus the eleven ids above. The casts below assume each view in
        // the layout has the type of its field. For example, slot 6 must be a SeekBar and slot 7 a
        // RadioGroup.
        Object[] map = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.mapSettingsBaronDark = (android.support.v7.widget.AppCompatRadioButton) map[11];
        this.mapSettingsBaronLight = (android.support.v7.widget.AppCompatRadioButton) map[10];
        this.mapSettingsBasic = (android.support.v7.widget.AppCompatRadioButton) map[8];
        this.mapSettingsRadioButtons = (android.widget.RadioGroup) map[7];
        this.mapSettingsSatellite = (android.support.v7.widget.AppCompatRadioButton) map[9];
        this.scrollView = (android.widget.ScrollView) map[0];
        // Clears the layout tag that bind already matched, before setRootTag attaches this binding
        // to the root view.
        this.scrollView.setTag(null);
        this.measurementSystemImperial = (android.support.v7.widget.AppCompatRadioButton) map[2];
        this.measurementSystemMetric = (android.support.v7.widget.AppCompatRadioButton) map[3];
        this.measurementSystemRadioButtons = (android.widget.RadioGroup) map[1];
        this.transparencySeekBar = (android.widget.SeekBar) map[6];
        this.transparencyText = (android.widget.TextView) map[4];
        this.transparencyValue = (android.widget.TextView) map[5];
        setRootTag(root);
        // Marks everything dirty right after construction, so the first frame runs executeBindings
        // once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Flag 0 (value 1) is the only flag in the mapping at the end, so setting it
            // invalidates the whole layout.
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
        // No variables are declared, so every id is accepted, nothing is stored, and true is
        // returned.
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passed 0 observed fields to super, so no field id can match here, and
        // false means no rebind is requested.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and resets the flags under the lock that invalidateAll takes. With no bound
            // expressions, the views keep whatever state the caller set.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BaronFragmentLayersDisplayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersDisplayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil both inflates the layout and creates this binding. A null root is
        // allowed, and attachToRoot controls whether the view is added to it.
        return DataBindingUtil.<BaronFragmentLayersDisplayBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.baron_fragment_layers_display, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BaronFragmentLayersDisplayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersDisplayBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached, with a null parent and attachToRoot false, and routes through bind so
        // the tag check runs.
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.baron_fragment_layers_display, null, false), bindingComponent);
    }
    @NonNull
    public static BaronFragmentLayersDisplayBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentLayersDisplayBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only the tag of this layout with the _0 suffix. A view inflated from any other
        // layout throws a RuntimeException naming the tag it carried.
        if (!"layout/baron_fragment_layers_display_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BaronFragmentLayersDisplayBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
