package android.databinding;

/**
 * No binding adapter needs an instance, so the component has no getters.
 */
public interface DataBindingComponent {
}
