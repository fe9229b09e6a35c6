/*
 * Binds the weather map layout's root and its four id-carrying views to typed final fields, so
 * callers reach the map, toolbar and buttons without lookups. Every static inflate or bind factory
 * ends in the constructor. The constructor walks the inflated tree once through mapBindings and
 * casts each slot to its view type. The layout carries no binding expressions, so the flag methods
 * only track whether a rebind is pending, and executeBindings just clears that state.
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
 * Typed access to the weather map screen: map, toolbar and the pin and storm vector buttons.
 */
public class BaronFragmentWeatherMapBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array mapBindings returns. Slot 0 is the root, so the
     * ids take 1 to 4 and the constructor asks for 5 slots. Adding a view id means adding an entry
     * here and raising that count.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.map_view, 1);
        sViewsWithIds.put(R.id.weather_map_toolbar, 2);
        sViewsWithIds.put(R.id.pin, 3);
        sViewsWithIds.put(R.id.manual_storm_vector, 4);
    }
    // views
    @NonNull
    public final android.widget.ImageView manualStormVector;
    @NonNull
    public final com.google.android.gms.maps.MapView mapView;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.widget.ImageView pin;
    @NonNull
    public final com.telsavio.gridview.app.module.baron.ui.layout.WeatherMapToolbarLayout weatherMapToolbar;

    /**
     * Starts at -1, with every bit set, so a fresh binding reports pending work until
     * executeBindings first clears it. Bit 0, value 1, is the only flag the mapping at the end of
     * the class defines.
     */
    private long mDirtyFlags = -1L;

    public BaronFragmentWeatherMapBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] map = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // Each cast must match the view type the layout puts at that id, or construction throws
        // ClassCastException. Slot 2, for instance, must be the WeatherMapToolbarLayout because
        // sViewsWithIds sends weather_map_toolbar to 2.
        this.manualStormVector = (android.widget.ImageView) map[4];
        this.mapView = (com.google.android.gms.maps.MapView) map[1];
        this.mboundView0 = (android.widget.RelativeLayout) map[0];
        this.mboundView0.setTag(null);
        this.pin = (android.widget.ImageView) map[3];
        this.weatherMapToolbar = (com.telsavio.gridview.app.module.baron.ui.layout.WeatherMapToolbarLayout) map[2];
        setRootTag(root);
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BaronFragmentWeatherMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentWeatherMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<BaronFragmentWeatherMapBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.baron_fragment_weather_map, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BaronFragmentWeatherMapBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentWeatherMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.baron_fragment_weather_map, null, false), bindingComponent);
    }
    @NonNull
    public static BaronFragmentWeatherMapBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentWeatherMapBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view not inflated from this layout, and the constructor relies on this check
        // before casting slots. A view whose tag is null fails too, since equals(null) is false,
        // and the message then ends in null.
        if (!"layout/baron_fragment_weather_map_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BaronFragmentWeatherMapBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
