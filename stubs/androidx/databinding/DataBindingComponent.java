// Stand-in for androidx.databinding.DataBindingComponent (data-binding runtime, not served by any registry
// here). Written from its caller (the generated DataBinderMapperImpl): the component handed to binders.
package androidx.databinding;

public interface DataBindingComponent {
}
