/*
 * Exposes the hourly forecast cell's time, icon and temperature views as typed fields over a
 * LinearLayout root. The static factories either inflate the layout or accept an existing view,
 * check its layout tag in bind, and hand it to the constructor. The constructor fills the fields
 * from a four-slot mapBindings array. No expressions are bound, so the remaining methods keep only
 * a pending-rebind flag that invalidateAll sets and executeBindings clears.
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
 * Typed access to one hour cell: time, icon and temperature.
 */
public class BaronHourlyForecastListItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.time, 1);
        sViewsWithIds.put(R.id.icon, 2);
        sViewsWithIds.put(R.id.temperature, 3);
    }
    // views
    @NonNull
    public final android.widget.ImageView icon;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.TextView temperature;
    @NonNull
    public final android.widget.TextView time;

    private long mDirtyFlags = -1L;

    public BaronHourlyForecastListItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots: the root at 0 plus time at 1, icon at 2 and temperature at 3, as
        // sViewsWithIds lists them.
        Object[] map = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.icon = (android.widget.ImageView) map[2];
        this.mboundView0 = (android.widget.LinearLayout) map[0];
        this.mboundView0.setTag(null);
        this.temperature = (android.widget.TextView) map[3];
        this.time = (android.widget.TextView) map[1];
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, so the first executeBindings pass runs
        // even though no variable has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        // requestRebind sits outside the synchronized block, so the monitor is held only while the
        // flag changes.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero flags mean a rebind is pending. After executeBindings zeroes them, this
            // returns false until invalidateAll runs again.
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
            // Reads and zeroes the flags under the same lock invalidateAll uses, so an
            // invalidation that arrives meanwhile sets them again instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BaronHourlyForecastListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronHourlyForecastListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<BaronHourlyForecastListItemBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.baron_hourly_forecast_list_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BaronHourlyForecastListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronHourlyForecastListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, so the root gets no layout params from a
        // container. It then goes through bind, which checks the layout tag before constructing
        // the binding.
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.baron_hourly_forecast_list_item, null, false), bindingComponent);
    }
    @NonNull
    public static BaronHourlyForecastListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronHourlyForecastListItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/baron_hourly_forecast_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BaronHourlyForecastListItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
