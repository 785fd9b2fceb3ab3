package flipboard.app.flipview;

import android.view.View;

/**
 * A page of a detail screen.
 */
public interface DetailView {
    View getView();
}
