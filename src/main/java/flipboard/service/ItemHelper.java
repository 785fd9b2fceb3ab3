package flipboard.service;

import flipboard.model.FeedItem;

import java.util.Collections;
import java.util.List;

public class ItemHelper {
    /**
     * The item to show for a feed item: the item itself.
     */
    public static FeedItem resolveItem(FeedItem item) {
        return item;
    }

    /**
     * The topics sent with ad requests for the item: the item's topics, as its feed gives them.
     */
    public static List<String> getAdContext(FeedItem item) {
        return item.getTopics() != null ? item.getTopics() : Collections.<String>emptyList();
    }
}
