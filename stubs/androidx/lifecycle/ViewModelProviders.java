// Stands in for androidx ViewModelProviders: one view model per class per activity, kept across recreation.
package androidx.lifecycle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

public final class ViewModelProviders {
    private ViewModelProviders() {
    }

    public static Provider of(AppCompatActivity activity) {
        return new Provider(activity.getViewModelStore());
    }

    public static final class Provider {
        private final Map<Class<?>, ViewModel> store;

        Provider(Map<Class<?>, ViewModel> store) {
            this.store = store;
        }

        public <T extends ViewModel> T get(Class<T> modelClass) {
            ViewModel existing = store.get(modelClass);
            if (existing != null) {
                return modelClass.cast(existing);
            }
            T created;
            try {
                // Only a no-argument constructor is used; the androidx default factory also builds
                // AndroidViewModel subclasses from the Application.
                created = modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
            store.put(modelClass, created);
            return created;
        }
    }
}
