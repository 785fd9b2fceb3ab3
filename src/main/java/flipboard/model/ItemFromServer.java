package flipboard.model;

/**
 * What the server allows on an item.
 */
public class ItemFromServer {
    private final boolean canReply;

    public ItemFromServer(boolean canReply) {
        this.canReply = canReply;
    }

    public boolean getCanReply() {
        return canReply;
    }
}
