package flipboard.app.flipview;

import android.content.Context;

import flipboard.gui.FlipConfig;

/**
 * The app's page flipper, set up from a {@link FlipConfig}.
 */
public class FlipView extends FlipTransitionBase {
    private final FlipConfig config;

    public FlipView(Context context, FlipConfig config) {
        super(context);
        this.config = config;
    }

    @Override
    protected int getCancelDistance() {
        return Math.round(config.cancelDistanceDp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected boolean isTapSoundEnabled() {
        return config.tapSoundEnabled;
    }

    @Override
    protected void onTapWithoutFlip() {
    }

    @Override
    protected int getDesiredNumberOfTextures() {
        return config.pagesKept;
    }
}
