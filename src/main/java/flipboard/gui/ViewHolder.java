package flipboard.gui;

import android.view.View;

/**
 * Holds a view made for an item, such as an ad's view.
 */
public class ViewHolder<T extends View> {
}
