/*
 * Gives typed access to the five views of the daily forecast list item layout: the root
 * ConstraintLayout, the day label, the icon and the two temperature labels. The static inflate and
 * bind methods either inflate the layout or take a view already inflated from it, check its layout
 * tag and run the constructor. The constructor resolves every view once through sViewsWithIds and
 * then marks the binding dirty. One dirty-flag word is shared under the object's lock:
 * invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it. With no
 * variables or observed fields, a rebind only resets that flag.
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

public class BaronDailyForecastListItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each child view id to its slot in the array that mapBindings returns; slot 0 belongs to
     * the root, so these ids take slots 1 to 4.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.day, 1);
        sViewsWithIds.put(R.id.icon, 2);
        sViewsWithIds.put(R.id.temperature_max, 3);
        sViewsWithIds.put(R.id.temperature_min, 4);
    }
    // views
    @NonNull
    public final com.library.views.FontTextView day;
    @NonNull
    public final android.widget.ImageView icon;
    @NonNull
    public final android.support.constraint.ConstraintLayout root;
    @NonNull
    public final com.library.views.FontTextView temperatureMax;
    @NonNull
    public final com.library.views.FontTextView temperatureMin;

    /**
     * Starts with every bit set, so a new binding reports pending work until its first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;

    public BaronDailyForecastListItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The 5 is the array size: the root plus the four ids above. Each slot is then cast to the
        // view type the layout declares at that id.
        Object[] map = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.day = (com.library.views.FontTextView) map[1];
        this.icon = (android.widget.ImageView) map[2];
        this.root = (android.support.constraint.ConstraintLayout) map[0];
        // The layout tag that bind checked is removed from the root, and setRootTag then ties this
        // binding to the same view.
        this.root.setTag(null);
        this.temperatureMax = (com.library.views.FontTextView) map[3];
        this.temperatureMin = (com.library.views.FontTextView) map[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Flag 0 is the only flag (see the mapping at the end), so the value 1 means the whole
            // layout must be rebound.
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
        // The layout declares no variables, so any id is accepted and the value is dropped, yet
        // true is still returned.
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
        // The flags are read and reset under the same lock that invalidateAll uses, so an
        // invalidation arriving afterwards sets the flag again. No view is written because the
        // layout binds no expressions.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BaronDailyForecastListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronDailyForecastListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<BaronDailyForecastListItemBinding>inflate(inflater, com.telsavio.gridview.app.R.layout.baron_daily_forecast_list_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BaronDailyForecastListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronDailyForecastListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, then goes through bind so the tag check
        // still applies.
        return bind(inflater.inflate(com.telsavio.gridview.app.R.layout.baron_daily_forecast_list_item, null, false), bindingComponent);
    }
    @NonNull
    public static BaronDailyForecastListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BaronDailyForecastListItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag with the _0 suffix. A view from another layout, or
        // one with no tag, throws a RuntimeException naming the tag it found.
        if (!"layout/baron_daily_forecast_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BaronDailyForecastListItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
