package flipboard.service;

import core.json.JsonSerializer;
import flipboard.model.FeedItem;
import io.reactivex.functions.Function;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Items related to an item, from the content server.
 */
public class RelatedItemsService {
    /**
     * Once the page load observable emits, fetches the item's related items: a container item with
     * a title and the items.
     */
    public g.b.o<FeedItem> fetchRelatedItems(final FeedItem item, g.b.o<?> pageLoadObservable) {
        return new g.b.o<>(pageLoadObservable.getObservable().take(1)
                .observeOn(g.b.h0.b_2.b())
                .map(new Function<Object, FeedItem>() {
                    @Override
                    public FeedItem apply(Object loaded) throws Exception {
                        return JsonSerializer.fromJson(SectionUpdater.get(
                                FlipboardManager.getInstance().getServerBaseUrl() + "/related?id="
                                        + URLEncoder.encode(item.getId(), StandardCharsets.UTF_8.name())), FeedItem.class);
                    }
                }));
    }
}
