// Stands in for androidx DialogFragment, built on android.app.DialogFragment.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {
}
