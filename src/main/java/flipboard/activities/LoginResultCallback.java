package flipboard.activities;

import android.app.Activity;

import flipboard.gui.board.HomeCarouselActivity;

import java.io.Serializable;

/**
 * What happens once the user has signed in: back to the carousel. It rides in the sign-in
 * screen's intent, so it is Serializable.
 */
public class LoginResultCallback implements Serializable {
    public void onLoginSuccess(Activity activity) {
        activity.startActivity(HomeCarouselActivity.createIntent(activity, "login", null));
    }
}
