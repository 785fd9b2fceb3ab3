/*
 * Wraps a view given at construction so it can serve as a DetailView, returning that same view
 * unchanged.
 */
package flipboard.app.flipview;

import android.view.View;

public class SimpleDetailView implements DetailView {
    private final View view;

    public SimpleDetailView(View view) {
        this.view = view;
    }

    @Override
    public View getView() {
        return view;
    }
}
