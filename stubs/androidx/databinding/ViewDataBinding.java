// Stand-in for androidx.databinding.ViewDataBinding (data-binding runtime, not served by any registry
// here). Written from its caller (the generated DataBinderMapperImpl), which names the type only: no
// layout of this app uses data binding, so no binding is ever made.
package androidx.databinding;

public abstract class ViewDataBinding {
}
