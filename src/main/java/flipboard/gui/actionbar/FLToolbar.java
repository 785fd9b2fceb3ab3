/*
 * A toolbar for the detail screen whose menu is rebuilt from state stored earlier. setupForItem or
 * setupForWebItem store the section, item, reply and social flags and the navigation source, and
 * updateMenu turns them into comment and flip entries. Menu entries use fixed ids, and each is
 * removed before it is added again, so repeated calls don't duplicate it. addDetailBars places the
 * toolbar, plus a bottom social bar on large screens, into a frame; setupNavigation wires the back
 * icon, and setOriginSection adds an entry that opens the origin section.
 */
package flipboard.gui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import core.R;
import flipboard.activities.BaseSectionActivity;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.item.WebItemView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.IntentHelper;
import flipboard.util.SocialHelper;

/**
 * The detail screen's toolbar: back, the item's comment and flip actions, and the origin section.
 */
public class FLToolbar extends Toolbar {
    /**
     * Menu item ids; only ITEM_SAVE_IMAGE is visible outside this class.
     */
    public static final int ITEM_SAVE_IMAGE = 1;
    private static final int ITEM_COMMENT = 2;
    private static final int ITEM_FLIP = 3;
    private static final int ITEM_ORIGIN = 4;

    private Section section;
    /**
     * The social item handed to setupForItem, not the item whose title is shown; while it is null,
     * updateMenu adds no entries.
     */
    private FeedItem item;
    private boolean canReply;
    private boolean showSocial;
    private String navFrom;

    public FLToolbar(Context context) {
        super(context);
    }

    /**
     * Adds the toolbar (id toolbar) and, on large screens, a hidden social bar (id social_bar) to a detail view.
     */
    public static void addDetailBars(ViewGroup parent) {
        FLToolbar toolbar = new FLToolbar(parent.getContext());
        toolbar.setId(R.id.toolbar);
        // Frame layout params: the toolbar spans the full width at the top.
        parent.addView(toolbar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (FlipboardManager.getInstance().isLargeScreen()) {
            SocialBarTablet socialBar = new SocialBarTablet(parent.getContext());
            socialBar.setId(R.id.social_bar);
            socialBar.setVisibility(GONE);
            // Gravity bottom places the social bar along the frame's lower edge; it starts GONE
            // and takes no space.
            parent.addView(socialBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /**
     * Titles the toolbar with the host of the page the web view shows.
     */
    public void setupForWebItem(WebItemView webItemView, Section section, String navFrom) {
        this.section = section;
        this.navFrom = navFrom;
        String url = webItemView.getWebView().getUrl();
        // Only the host is shown; with no URL yet, the title is cleared.
        setTitle(url != null ? Uri.parse(url).getHost() : null);
    }

    public void setupForItem(Section section, FeedItem item, boolean showTitle, boolean canReply, FeedItem socialItem,
                             String navFrom, boolean showSocial) {
        this.section = section;
        // Comment and flip act on socialItem, while the title comes from item.
        this.item = socialItem;
        this.canReply = canReply;
        this.navFrom = navFrom;
        this.showSocial = showSocial;
        // Without showTitle the previous title stays.
        if (showTitle) {
            setTitle(item.getTitle());
        }
    }

    /**
     * Shows the comment and flip actions that fit the item set up.
     */
    public void updateMenu() {
        Menu menu = getMenu();
        // Both entries are cleared first, so a call with no item or with social off leaves
        // neither.
        menu.removeItem(ITEM_COMMENT);
        menu.removeItem(ITEM_FLIP);
        if (item == null || !showSocial) {
            return;
        }
        final Activity activity = (Activity) getContext();
        // Comment also needs canReply; flip is added whenever there is an item and social is on.
        if (canReply) {
            menu.add(0, ITEM_COMMENT, 0, R.string.comment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    SocialHelper.openComments(item, section, activity, navFrom, false);
                    return true;
                }
            });
        }
        menu.add(0, ITEM_FLIP, 0, R.string.flip).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                SocialHelper.openFlipDialog(activity, FLToolbar.this, section, item, navFrom, null);
                return true;
            }
        });
    }

    /**
     * Shows the back button; it leaves the detail screen for its section when exitToSection is set.
     */
    public void setupNavigation(boolean showBack, final boolean exitToSection, String navFrom) {
        // Without showBack, the navigation icon and listener are left as they were.
        if (!showBack) {
            return;
        }
        setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitDetail is used only when exitToSection is set and the context is a section
                // activity; otherwise the button acts as the back key.
                if (exitToSection && getContext() instanceof BaseSectionActivity) {
                    ((BaseSectionActivity) getContext()).exitDetail();
                } else {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    /**
     * Offers the section the item was opened from.
     */
    public void setOriginSection(final Section origin, final String navFrom, String title) {
        getMenu().removeItem(ITEM_ORIGIN);
        // A given title replaces the origin section's own title.
        getMenu().add(0, ITEM_ORIGIN, 0, title != null ? title : origin.getTitle()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                getContext().startActivity(IntentHelper.createSectionIntent(getContext(), origin.getSectionId(), navFrom));
                return true;
            }
        });
    }
}
