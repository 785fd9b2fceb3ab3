/*
 * Stacks page views in a frame and turns swipes into flips, keeping only pages near the current
 * one attached. addPage wraps each view in a Page and updates which pages are attached. Touch
 * events go through track, which spots a horizontal drag past touch slop; on release it either
 * flips or, for a short still touch, reports a tap. flip first moves a page's own inner pages when
 * it has any, else moves the current index, posting FLIP_WILL_COMPLETE and FLIP_FINISHED around
 * the change and FLIPS_IDLE when the gesture ends.
 */
package flipboard.app.flipview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain page flipper: shows one page at a time and flips to the next or previous page on a
 * horizontal swipe, telling {@link FlipEvents} about each flip.
 */
public abstract class FlipTransitionBase extends FrameLayout {
    /**
     * Holds one page's view.
     */
    public static class Page extends FrameLayout {
        private final View child;

        Page(Context context, View child, ViewGroup.LayoutParams params) {
            super(context);
            this.child = child;
            // A view given no layout params fills the page.
            if (params != null) {
                addView(child, params);
            } else {
                addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        public View getChild() {
            return child;
        }
    }

    /**
     * A page view with pages of its own, which are flipped before the flipper's pages.
     */
    public interface InnerPages {
        int getCurrentPage();

        int getPageCount();

        void showPage(int index);
    }

    private final List<Page> pages = new ArrayList<>();
    private final int touchSlop;
    private int currentIndex;
    /**
     * Counts gestures in progress: it goes up when a drag starts and down when the drag ends or is
     * cancelled.
     */
    private int runningFlips;
    private float downX;
    private float downY;
    private boolean dragging;

    public FlipTransitionBase(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Shortest horizontal swipe, in pixels, that flips; shorter ones are cancelled. */
    protected abstract int getCancelDistance();

    protected abstract boolean isTapSoundEnabled();

    protected abstract void onTapWithoutFlip();

    /** How many pages around the current one stay attached. */
    protected abstract int getDesiredNumberOfTextures();

    public Page addPage(DetailView detailView, ViewGroup.LayoutParams params) {
        Page page = new Page(getContext(), detailView.getView(), params);
        pages.add(page);
        updatePages();
        return page;
    }

    public void setShouldHaveFlipToRefresh(boolean shouldHaveFlipToRefresh) {
        // This flipper has no refresh page before the first page, so there is nothing to turn on or off.
    }

    public Page getCurrentView() {
        return currentIndex < pages.size() ? pages.get(currentIndex) : null;
    }

    public View getPageView(int index) {
        return pages.get(index).getChild();
    }

    public int getCurrentViewIndex() {
        return currentIndex;
    }

    public int getNumberOfPages() {
        return pages.size();
    }

    public int getRunningFlips() {
        return runningFlips;
    }

    private void updatePages() {
        int kept = getDesiredNumberOfTextures();
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            // Keeps a page when its distance from the current index, doubled, is below the count;
            // e.g. with 3, current±1 gives 2 < 3 and stays attached, while current±2 gives 4 and
            // is removed.
            boolean keep = Math.abs(i - currentIndex) * 2 < kept;
            if (keep && page.getParent() == null) {
                addView(page);
            } else if (!keep && page.getParent() == this) {
                removeView(page);
            }
            // Attached neighbours stay invisible, so only the current page shows while the nearby
            // ones stay ready.
            page.setVisibility(i == currentIndex ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once a drag is spotted takes the gesture away from child views.
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // Claims every event so the rest of the gesture keeps arriving here.
        return true;
    }

    /** Follows a gesture; true once it is a horizontal swipe. */
    private boolean track(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only when the move passes touch slop and is more horizontal than
                // vertical; e.g. with slop 8, dx 20 and dy 5 starts a drag, but dx 20 and dy 30
                // does not.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    runningFlips++;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // A swipe shorter than the cancel distance ends the drag without flipping, and
                    // a leftward swipe (dx < 0) flips forward.
                    if (Math.abs(dx) >= getCancelDistance()) {
                        flip(dx < 0);
                    }
                    runningFlips--;
                    post(FlipEvents.EventType.FLIPS_IDLE);
                    // Returning here keeps the end of a drag from also counting as a tap.
                    return true;
                }
                // Only a release within slop on both axes counts as a tap.
                if (Math.abs(dx) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
                    if (isTapSoundEnabled()) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    onTapWithoutFlip();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    runningFlips--;
                    post(FlipEvents.EventType.FLIPS_IDLE);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void flip(boolean forward) {
        Page current = getCurrentView();
        if (current == null) {
            return;
        }
        int step = forward ? 1 : -1;
        InnerPages inner = current.getChild() instanceof InnerPages ? (InnerPages) current.getChild() : null;
        // -1 marks a page with no inner pages, and it also fails the range check below.
        int innerNext = inner != null ? inner.getCurrentPage() + step : -1;
        boolean flipsInner = innerNext >= 0 && innerNext < inner.getPageCount();
        int next = currentIndex + step;
        // At either end, with no inner page to move to, nothing flips and no events are posted.
        if (!flipsInner && (next < 0 || next >= pages.size())) {
            return;
        }
        post(FlipEvents.EventType.FLIP_WILL_COMPLETE);
        if (flipsInner) {
            inner.showPage(innerNext);
        } else {
            currentIndex = next;
            updatePages();
        }
        post(FlipEvents.EventType.FLIP_FINISHED);
    }

    private void post(FlipEvents.EventType type) {
        FlipEvents.post(new FlipEvents.Event(this, type, getCurrentView()));
    }
}
