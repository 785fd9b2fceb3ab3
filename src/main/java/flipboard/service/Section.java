package flipboard.service;

import core.toolbox.Observer;
import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A section the user reads: its id, its items as far as they are loaded, and observers told of updates.
 */
public class Section {
    public enum Message {
        IN_PROGRESS, END_UPDATE
    }

    private final String sectionId;
    /**
     * Null until given, or until the section's feed gives one.
     */
    String title;
    private final String service;
    private final String remoteId;
    private final List<FeedItem> items = new CopyOnWriteArrayList<>();
    private final List<Observer<Section, Message, Object>> observers = new CopyOnWriteArrayList<>();
    /**
     * Key of the next page on the content server, null at the end of the feed.
     */
    String nextPageKey;
    boolean reachedEnd;
    private long lastUpdated;
    private long lastActive;

    public Section(String sectionId, String title, String service, String imageUrl, String remoteId, boolean local) {
        this.sectionId = sectionId;
        this.title = title;
        this.service = service != null ? service : "flipboard";
        this.remoteId = remoteId != null ? remoteId : sectionId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getTitle() {
        return title != null ? title : sectionId;
    }

    public String getService() {
        return service;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public List<FeedItem> getItems() {
        return new ArrayList<>(items);
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public FeedItem findItemById(String id) {
        if (id == null) {
            return null;
        }
        for (FeedItem item : items) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    public void addItems(List<FeedItem> newItems) {
        items.addAll(newItems);
    }

    void setItems(List<FeedItem> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    public boolean reachedEnd() {
        return reachedEnd;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    void setLastUpdated(long time) {
        lastUpdated = time;
    }

    public void addObserver(Observer<Section, Message, Object> observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer<Section, Message, Object> observer) {
        observers.remove(observer);
    }

    void notifyObservers(Message message, Object info) {
        for (Observer<Section, Message, Object> observer : observers) {
            observer.onChange(this, message, info);
        }
    }

    /**
     * Marks the section as the one the user reads now.
     */
    public void markActive() {
        lastActive = System.currentTimeMillis();
    }

    /**
     * The item as the server sent it.
     */
    public FeedItem getServerItem(String id) {
        return findItemById(id);
    }

    /**
     * A topic section's id is "topic/<root>" for a root topic, "topic/<root>/<subtopic>" below it.
     */
    public boolean isTopic() {
        return sectionId.matches("topic/[^/]+(/.*)?");
    }

    public boolean isRootTopic() {
        return isTopic() && sectionId.split("/").length == 2;
    }

    public Meta getMeta() {
        return new Meta(isTopic() ? sectionId.split("/")[1] : null);
    }

    public static class Meta {
        private final String rootTopic;

        Meta(String rootTopic) {
            this.rootTopic = rootTopic;
        }

        public String getRootTopic() {
            return rootTopic;
        }
    }
}
