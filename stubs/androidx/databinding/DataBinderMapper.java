// Stands in for androidx.databinding.DataBinderMapper (data-binding runtime, not served here): turns
// an inflated layout into the binding class written for it.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    /** Returns null when the layout id is not one this mapper knows. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
