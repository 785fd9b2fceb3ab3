/*
 * A horizontal bar whose first child is a weighted title that fills the free width, with buttons
 * added after it. setItem resets the bar to just the title and, when social actions are shown,
 * adds comment and flip buttons. setOriginSection then adds one origin button after them, or
 * updates the one it added before. Because setItem drops the origin button, the origin must be set
 * again after each item.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.IntentHelper;
import flipboard.util.SocialHelper;

/**
 * The large-screen bar under an item: its title, comment and flip, and the origin section.
 */
public class SocialBarTablet extends LinearLayout {
    private final TextView title;
    private Button originButton;

    public SocialBarTablet(Context context) {
        super(context);
        title = new TextView(context);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setItem(final FeedItem item, final Section section, boolean showSocial) {
        title.setText(item.getTitle());
        // Removes every child after the title, a previous origin button included, so repeated
        // calls don't stack buttons.
        removeViews(1, getChildCount() - 1);
        originButton = null;
        if (showSocial) {
            // The context must be an activity, since the comment and flip helpers are handed one.
            final Activity activity = (Activity) getContext();
            addButton(getResources().getString(R.string.comment)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialHelper.openComments(item, section, activity, null, false);
                }
            });
            addButton(getResources().getString(R.string.flip)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialHelper.openFlipDialog(activity, SocialBarTablet.this, section, item, null, null);
                }
            });
        }
    }

    public void setOriginSection(final Section origin, final String navFrom, String buttonTitle) {
        // Reused across calls, so only one origin button exists until the next setItem.
        if (originButton == null) {
            originButton = addButton(null);
        }
        // A given buttonTitle replaces the section's own title.
        originButton.setText(buttonTitle != null ? buttonTitle : origin.getTitle());
        originButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(IntentHelper.createSectionIntent(getContext(), origin.getSectionId(), navFrom));
            }
        });
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button);
        return button;
    }
}
