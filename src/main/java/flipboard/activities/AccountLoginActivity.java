/*
 * Shows a sign-in form built in code and signs the user in with the entered name and password. The
 * start method packs its arguments into intent extras, and onCreate and onBackPressed read them
 * back from that same intent, so the callback must be Serializable. On success the account is
 * recorded on the current user, logged and handed to the callback, and the screen closes. A
 * failure only shows an error message.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.R;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import signin.SignInService;

/**
 * Sign-in screen: a name, a password and a button; on success the callback takes the user on.
 */
public class AccountLoginActivity extends FlipboardActivity {
    private static final Log log = Log.getLog("login");

    /**
     * createAccount titles the screen for a new account; a screen that isn't cancelable sends the
     * app to the background on back instead of returning.
     */
    public static void start(Activity activity, boolean createAccount, boolean cancelable, String navFrom,
                             LoginResultCallback callback) {
        activity.startActivity(new Intent(activity, AccountLoginActivity.class)
                .putExtra("create_account", createAccount)
                .putExtra("cancelable", cancelable)
                .putExtra("flipboard_nav_from", navFrom)
                .putExtra("login_callback", callback));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives the sign-in title.
        setTitle(getIntent().getBooleanExtra("create_account", false) ? R.string.create_account : R.string.sign_in);
        final EditText name = new EditText(this);
        name.setHint(R.string.account_name);
        final EditText password = new EditText(this);
        password.setHint(R.string.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final TextView error = new TextView(this);
        Button signIn = new Button(this);
        signIn.setText(R.string.sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null account means sign-in failed, and the form stays open for another try.
                String account = SignInService.signIn(name.getText().toString(), password.getText().toString());
                if (account == null) {
                    error.setText(R.string.sign_in_failed);
                    return;
                }
                // The account is set on the user before the callback runs.
                FlipboardManager.getInstance().getUser().signIn(account);
                log.info("signed in as %s from %s", account, getIntent().getStringExtra("flipboard_nav_from"));
                ((LoginResultCallback) getIntent().getSerializableExtra("login_callback")).onLoginSuccess(AccountLoginActivity.this);
                // Finishing after the callback has started its next screen keeps the sign-in
                // screen out of the back stack.
                finish();
            }
        });
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(name);
        form.addView(password);
        form.addView(error);
        form.addView(signIn);
        setContentView(form);
    }

    @Override
    public void onBackPressed() {
        // A missing extra counts as cancelable, so only a start with cancelable false blocks back.
        if (getIntent().getBooleanExtra("cancelable", true)) {
            super.onBackPressed();
        } else {
            // moveTaskToBack(true) hides the whole task but keeps this screen on top, so the user
            // comes back to the sign-in form.
            moveTaskToBack(true);
        }
    }
}
