package android.databinding;

import android.view.View;

/**
 * The mapper the data-binding runtime creates. It hands every lookup to DataBinderMapperImpl,
 * which overrides all four methods, so the delegate is only made for a plain mapper.
 */
public class DataBinderMapper {
    static final int TARGET_MIN_SDK = 21;
    private DataBinderMapper impl;

    public DataBinderMapper() {
    }

    private DataBinderMapper impl() {
        if (impl == null) {
            impl = new DataBinderMapperImpl();
        }
        return impl;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return impl().getDataBinder(bindingComponent, view, layoutId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return impl().getDataBinder(bindingComponent, views, layoutId);
    }

    public int getLayoutId(String tag) {
        return impl().getLayoutId(tag);
    }

    public String convertBrIdToString(int id) {
        return impl().convertBrIdToString(id);
    }
}
