// Stands in for androidx FragmentManager under its shrunk name, handing on to android.app.FragmentManager.
package androidx.fragment.app;

import android.app.FragmentManager;

public class g_2 {
    private final FragmentManager manager;

    public g_2(FragmentManager manager) {
        this.manager = manager;
    }

    /** a back-stack entry */
    public interface a_2 {
        int getId();
    }

    /** back-stack entry count */
    public int c() {
        return manager.getBackStackEntryCount();
    }

    /** back-stack entry at an index */
    public a_2 b(int index) {
        return manager.getBackStackEntryAt(index)::getId;
    }

    /** the fragment with this id, or null (also when it is not an androidx.fragment.app.Fragment) */
    public Fragment a(int id) {
        android.app.Fragment found = manager.findFragmentById(id);
        return found instanceof Fragment ? (Fragment) found : null;
    }

    /** begin a transaction */
    public l_2 a() {
        return new l_2(manager.beginTransaction());
    }

    /** pop the back stack */
    public void g() {
        manager.popBackStack();
    }
}
