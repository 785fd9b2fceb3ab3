package flipboard.gui.section;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The bus on which screens tell of their sections.
 */
public class SectionEvents {
    public static final SectionEvents eventBus = new SectionEvents();

    private final PublishSubject<Object> events = PublishSubject.create();

    public void post(Object event) {
        events.onNext(event);
    }

    public Observable<Object> events() {
        return events;
    }
}
