package androidx.databinding;

/**
 * The app's data-binding component (the data-binding compiler writes it into the app, with a getter
 * for each binding adapter that needs an instance; the app's layouts use none).
 */
public interface DataBindingComponent {
}
