// Stands in for androidx.databinding.DataBindingComponent (data binding, not served here): the
// component type bindings are created with; none of the bound layouts needs a member of it.
package androidx.databinding;

public interface DataBindingComponent {
}
