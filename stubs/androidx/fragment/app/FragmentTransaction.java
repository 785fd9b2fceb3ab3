// Stands in for androidx FragmentTransaction, handing on to android.app.FragmentTransaction.
package androidx.fragment.app;

/**
 * Offers only remove and commit; the androidx class also has add, replace and more.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    public FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }
}
