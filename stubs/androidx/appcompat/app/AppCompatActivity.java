// Stands in for androidx AppCompatActivity, built on android.app.Activity: fragment manager and view models kept across recreation.
package androidx.appcompat.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

public class AppCompatActivity extends Activity {
    private Map<Class<?>, ViewModel> viewModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getViewModelStore();
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /**
     * The view models of this activity, one per class; those of the instance this one replaces
     * after a configuration change are taken over.
     */
    @SuppressWarnings("unchecked")
    public Map<Class<?>, ViewModel> getViewModelStore() {
        if (viewModels == null) {
            Object retained = getLastNonConfigurationInstance();
            viewModels = retained instanceof Map ? (Map<Class<?>, ViewModel>) retained : new HashMap<>();
        }
        return viewModels;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return viewModels;
    }
}
