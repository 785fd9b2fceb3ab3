package flipboard.util;

/**
 * A view that stands in the way of a metered item.
 */
public interface MeteredView {
    String getViewType();

    void setExitPath(MeteringHelper.ExitPath exitPath);
}
