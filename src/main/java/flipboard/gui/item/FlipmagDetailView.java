package flipboard.gui.item;

import android.content.Context;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import core.json.JsonSerializer;
import core.toolbox.rx.SimpleObserver;
import core.toolbox.rx.ValueHolder;

import flipboard.app.flipview.DetailView;
import flipboard.app.flipview.FlipTransitionBase;
import flipboard.model.FeedItem;
import flipboard.util.Downloader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.AsyncSubject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A magazine item shown as its own pages, read from the magazine document at the item's
 * sourceMagazineURL: {"title": .., "pages": [html, ..]}. A FlipView flips these pages before its own.
 */
public class FlipmagDetailView extends FrameLayout implements DetailView, FlipTransitionBase.InnerPages {
    static class Magazine {
        String title;
        List<String> pages;
    }

    private final List<View> pages = new ArrayList<>();
    private final AsyncSubject<Integer> pagesLoaded = AsyncSubject.create();
    private volatile int currentPage;
    private volatile int pageCount;

    public FlipmagDetailView(Context context, FeedItem item, String remoteId) {
        super(context);
        Downloader.download(item.getSourceMagazineURL())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<ValueHolder<Pair<byte[], String>>>() {
                    @Override
                    public void onNext(ValueHolder<Pair<byte[], String>> result) {
                        if (result.getValue() == null) {
                            onError(new IllegalStateException("no magazine at " + item.getSourceMagazineURL()));
                            return;
                        }
                        Magazine magazine = JsonSerializer.fromJson(
                                new String(result.getValue().first, StandardCharsets.UTF_8), Magazine.class);
                        for (String html : magazine.pages) {
                            TextView page = new TextView(getContext());
                            page.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
                            insertPage(pages.size(), page);
                        }
                        pagesLoaded.onNext(pages.size());
                        pagesLoaded.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        pagesLoaded.onError(e);
                    }
                });
    }

    @Override
    public View getView() {
        return this;
    }

    /** Emits the page count once the magazine's pages are in. */
    public Observable<Integer> getPageLoadObservable() {
        return pagesLoaded;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Adds a page at the index (clamped to the pages there are); the page showing stays.
     */
    public void insertPage(int index, View page) {
        index = Math.max(0, Math.min(index, pages.size()));
        if (index <= currentPage && !pages.isEmpty()) {
            currentPage++;
        }
        pages.add(index, page);
        pageCount = pages.size();
        addView(page, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showPage(currentPage);
    }

    @Override
    public void showPage(int index) {
        currentPage = index;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == index ? VISIBLE : INVISIBLE);
        }
    }

    public void onRelatedItemsAdded() {
        // The related items page is the FlipView's next page, which it flips to after the last
        // magazine page; the magazine's own pages stay as they are.
    }
}
