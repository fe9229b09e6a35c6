/*
 * Gives typed fields for the views of the baron_fragment_weather_forecast layout: the root
 * LinearLayout, location, sky condition and temperature TextViews, a weather icon ImageView and
 * hourly and daily RecyclerViews. The static inflate methods inflate the layout, and the bind
 * methods wrap an existing root after a tag check. The constructor looks up the six id'd views
 * through mapBindings and stores them with the root. Unlike the other bindings here, the root is
 * exposed as a public field named root. No variables are bound, so the flag methods only set and
 * clear one pending-rebind bit.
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
 * Typed access to the forecast screen: current conditions and the hourly and daily lists.
 */
public class BaronFragmentWeatherForecastBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Six ids fill slots 1 through 6 after the root at 0, so 7 slots are requested.
        sViewsWithIds.put(R.id.location, 1);
        sViewsWithIds.put(R.id.weather_icon, 2);
        sViewsWithIds.put(R.id.sky_condition, 3);
        sViewsWithIds.put(R.id.temperature, 4);
        sViewsWithIds.put(R.id.hourly, 5);
        sViewsWithIds.put(R.id.daily, 6);
    }
    // views
    @NonNull
    public final android.support.v7.widget.RecyclerView daily;
    @NonNull
    public final android.support.v7.widget.RecyclerView hourly;
    @NonNull
    public final android.widget.TextView location;
    @NonNull
    public final android.widget.LinearLayout root;
    @NonNull
    public final android.widget.TextView skyCondition;
    @NonNull
    public final android.widget.TextView temperature;
    @NonNull
    public final android.widget.ImageView weatherIcon;

    /**
     * All bits start set, so a new binding reports pending bindings until the first rebind.
     */
    private long mDirtyFlags = -1L;

    public BaronFragmentWeatherForecastBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array holds the root at 0 and each view at the slot given in sViewsWithIds.
        Object[] map = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.daily = (android.support.v7.widget.RecyclerView) map[6];
        this.hourly = (android.support.v7.widget.RecyclerView) map[5];
        this.location = (android.widget.TextView) map[1];
        // Inside the constructor, this.root is the field and plain root is the View parameter.
        this.root = (android.widget.LinearLayout) map[0];
        // Clears the layout tag from the root after it has been matched.
        this.root.setTag(null);
        this.skyCondition = (android.widget.TextView) map[3];
        this.temperature = (android.widget.TextView) map[4];
        this.weatherIcon = (android.widget.ImageView) map[2];
        // Here root is the constructor parameter, not the field; both refer to the same view,
        // map[0].
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The single flag bit marks the layout dirty; requestRebind schedules executeBindings
            // to clear it.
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
        // No variables are declared, so any id returns true and nothing is kept.
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no watched fields, so this never requests a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The read-and-reset is locked so a concurrent invalidateAll is not lost; no views are
            // updated from the flags.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BaronFragmentWeatherForecastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentWeatherForecastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // With a parent, DataBindingUtil inflates and applies root and attachToRoot; this root is
        // the parent, not the field.
        return DataBindingUtil.<BaronFragmentWeatherForecastBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.baron_fragment_weather_forecast, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BaronFragmentWeatherForecastBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentWeatherForecastBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent or attachment, then goes through bind and its tag check.
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.baron_fragment_weather_forecast, null, false), bindingComponent);
    }
    @NonNull
    public static BaronFragmentWeatherForecastBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronFragmentWeatherForecastBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout passes; any other tag, or none, raises a
        // RuntimeException.
        if (!"layout/baron_fragment_weather_forecast_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BaronFragmentWeatherForecastBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
