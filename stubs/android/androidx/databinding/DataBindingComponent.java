// Stand-in for the interface the data-binding compiler generates at build time (it is in no
// served artifact; databinding-runtime 9.0.0 only refers to it). The project's binding adapters
// are all static, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
