package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import core.R;
import flipboard.gui.board.HomeCarouselActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * First run: gives the user the default section, cover stories, and opens the carousel with the
 * extras this screen was started with.
 */
public class FirstRunActivity extends FlipboardActivity {
    static final String COVER_STORIES_ID = "auth/flipboard/coverstories";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlipboardManager.getInstance().getUser().addSection(
                new Section(COVER_STORIES_ID, getString(R.string.cover_stories), null, null, null, false));
        startActivity(new Intent(this, HomeCarouselActivity.class).putExtras(getIntent()));
        finish();
    }
}
