package flipboard.service;

import core.json.JsonSerializer;
import flipboard.model.FeedItem;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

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
    public Observable<FeedItem> fetchRelatedItems(final FeedItem item, Observable<?> pageLoadObservable) {
        return pageLoadObservable.take(1)
                .observeOn(Schedulers.io())
                .map(new Function<Object, FeedItem>() {
                    @Override
                    public FeedItem apply(Object loaded) throws Exception {
                        return JsonSerializer.fromJson(SectionUpdater.get(
                                FlipboardManager.getInstance().getServerBaseUrl() + "/related?id="
                                        + URLEncoder.encode(item.getId(), StandardCharsets.UTF_8.name())), FeedItem.class);
                    }
                });
    }
}
