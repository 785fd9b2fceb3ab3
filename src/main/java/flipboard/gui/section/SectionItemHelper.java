package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.List;

public class SectionItemHelper {
    /**
     * The first of the first `limit` items that holds other items, or null.
     */
    public static FeedItem findContainerItem(List<FeedItem> items, int limit) {
        for (int i = 0; i < items.size() && i < limit; i++) {
            List<FeedItem> children = items.get(i).getItems();
            if (children != null && !children.isEmpty()) {
                return items.get(i);
            }
        }
        return null;
    }
}
