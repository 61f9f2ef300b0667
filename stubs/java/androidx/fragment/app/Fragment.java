// Stands in for androidx.fragment.app.Fragment, of which the app uses only the type.
package androidx.fragment.app;

public class Fragment {
}
