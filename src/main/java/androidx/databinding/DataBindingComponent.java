package androidx.databinding;

/**
 * The program's data binding component. None of its layouts uses an instance binding adapter, so
 * it declares no getters.
 */
public interface DataBindingComponent {
}
