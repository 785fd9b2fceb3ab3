/*
 * Stacks a spinner and an empty-section message at the centre of the same frame. showLoading and
 * showEmptyView each make exactly one of them visible and hide the other.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.R;
import flipboard.service.Section;

/**
 * A section while its items load: a spinner, or a note that there is nothing to show.
 */
public class SectionView extends FrameLayout {
    private final ProgressBar progress;
    private final TextView emptyView;

    public SectionView(Context context, Section section, String navFrom, boolean preview) {
        super(context);
        progress = new ProgressBar(context);
        emptyView = new TextView(context);
        emptyView.setText(R.string.section_empty);
        // Hidden at first, so a new view shows only the spinner until showEmptyView is called.
        emptyView.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        progress.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    public void showEmptyView() {
        progress.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }
}
