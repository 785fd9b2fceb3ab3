package flipboard.activities;

import androidx.lifecycle.ViewModel;

/**
 * Base of the view models of the app's screens.
 */
public abstract class BaseViewModel extends ViewModel {
}
