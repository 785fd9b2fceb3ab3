// Stands in for androidx FragmentManager, handing on to android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public interface BackStackEntry {
        int getId();
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        return manager.getBackStackEntryAt(index)::getId;
    }

    /** the fragment with this id, or null (also when it is not an androidx.fragment.app.Fragment) */
    public Fragment findFragmentById(int id) {
        android.app.Fragment found = manager.findFragmentById(id);
        return found instanceof Fragment ? (Fragment) found : null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public void popBackStack() {
        manager.popBackStack();
    }
}
