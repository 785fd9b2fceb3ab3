/*
 * Carries the flip events of every flipper on one app-wide stream. Flippers call post and any code
 * can subscribe through events, but a subscriber sees only events sent after it subscribed.
 */
package flipboard.app.flipview;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Flips of every flipper, as they happen.
 */
public class FlipEvents {
    public enum EventType {
        FLIP_WILL_COMPLETE, FLIP_FINISHED, FLIPS_IDLE
    }

    public static class Event {
        public final FlipTransitionBase source;
        public final EventType type;
        /** The page showing when the event was sent. */
        public final FlipTransitionBase.Page page;

        /**
         * Package-private, so only flippers in this package build events.
         */
        Event(FlipTransitionBase source, EventType type, FlipTransitionBase.Page page) {
            this.source = source;
            this.type = type;
            this.page = page;
        }
    }

    /**
     * Serialized so posts from different threads reach subscribers one at a time.
     */
    private static final Subject<Event> subject = PublishSubject.<Event>create().toSerialized();

    public static Observable<Event> events() {
        return subject;
    }

    static void post(Event event) {
        subject.onNext(event);
    }
}
