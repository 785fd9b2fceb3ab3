// Stands in for androidx DialogFragment under its shrunk name, built on android.app.DialogFragment.
package androidx.fragment.app;

public class b_2 extends android.app.DialogFragment {
}
