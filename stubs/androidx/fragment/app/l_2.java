// Stands in for androidx FragmentTransaction under its shrunk name, handing on to android.app.FragmentTransaction.
package androidx.fragment.app;

import android.app.FragmentTransaction;

public class l_2 {
    private final FragmentTransaction transaction;

    public l_2(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** remove */
    public l_2 c(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** commit */
    public int a() {
        return transaction.commit();
    }
}
