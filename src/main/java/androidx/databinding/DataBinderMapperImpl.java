/*
 * Finds the binding for a layout id by delegating to module mappers and returning the first
 * binding one of them builds.
 */
package androidx.databinding;

import android.view.View;

/**
 * The app's layout-to-binding mapper: asks each library module's mapper in turn.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private final DataBinderMapper[] mMappers = {
            new com.allenix.common.DataBinderMapperImpl()
    };

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mMappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            // A null answer means that mapper does not know the layout, so the next one is tried.
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
