/*
 * A linear layout whose children, found by id, receive a service name and click listeners for the
 * logo, subscribe and sign-in controls. To the metering interface it reports its view type as
 * roadblock, and it stores the exit path it is given.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.R;
import flipboard.util.MeteredView;
import flipboard.util.MeteringHelper;

/**
 * Shown instead of a metered item when its free views are used up: subscribe or sign in.
 */
public class RoadBlock extends LinearLayout implements MeteredView {
    private MeteringHelper.ExitPath exitPath;

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The children must already be inflated, since each setter looks up its child by id on every
     * call.
     */
    public void setService(String service) {
        ((TextView) findViewById(R.id.roadblock_logo)).setText(service);
    }

    public void setLogoClickListener(View.OnClickListener listener) {
        findViewById(R.id.roadblock_logo).setOnClickListener(listener);
    }

    public void setSubscribeClickListener(View.OnClickListener listener) {
        findViewById(R.id.roadblock_subscribe).setOnClickListener(listener);
    }

    public void setSignInClickListener(View.OnClickListener listener) {
        findViewById(R.id.roadblock_sign_in).setOnClickListener(listener);
    }

    @Override
    public String getViewType() {
        return "roadblock";
    }

    @Override
    public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
    }
}
