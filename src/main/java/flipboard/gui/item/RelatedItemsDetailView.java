/*
 * A vertical view built once by create: a title line, then one plain text line per related item in
 * list order. The view is also its own DetailView view.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.flipview.DetailView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;

/**
 * A page after a magazine listing items related to it, under a title.
 */
public class RelatedItemsDetailView extends LinearLayout implements DetailView {
    /**
     * Package-private, so code outside the package builds it through create.
     */
    RelatedItemsDetailView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
    }

    public static RelatedItemsDetailView create(Activity activity, String title, List<FeedItem> items,
                                                Section section, FeedItem item, String navFrom) {
        RelatedItemsDetailView view = new RelatedItemsDetailView(activity);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        view.addView(titleView);
        // An empty list gives a page with only the title.
        for (FeedItem related : items) {
            TextView itemView = new TextView(activity);
            itemView.setText(related.getTitle());
            view.addView(itemView);
        }
        return view;
    }

    @Override
    public View getView() {
        return this;
    }
}
