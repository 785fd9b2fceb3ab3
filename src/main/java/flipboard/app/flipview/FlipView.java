package flipboard.app.flipview;

import android.content.Context;

import flipboard.gui.FlipConfig;

/**
 * The app's page flipper; each use says how it flips.
 */
public abstract class FlipView extends FlipTransitionBase {
    public FlipView(Context context, FlipConfig config) {
        super(context);
    }
}
