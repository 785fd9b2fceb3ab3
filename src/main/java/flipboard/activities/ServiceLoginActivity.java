/*
 * Collects an account name for the service named in the intent and stores it on the current user
 * as that service's account, then finishes with RESULT_OK. The subscribe extra only changes the
 * button label.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import core.R;
import flipboard.service.FlipboardManager;

/**
 * Sign-in (or subscription) to a content service: the name given becomes the user's account for
 * that service. It grants no metered views.
 */
public class ServiceLoginActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String service = getIntent().getStringExtra("service");
        setTitle(service);
        final EditText name = new EditText(this);
        name.setHint(R.string.account_name);
        Button signIn = new Button(this);
        signIn.setText(getIntent().getBooleanExtra("subscribe", false) ? R.string.subscribe : R.string.sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name does nothing: the screen stays open with no message and no result
                // set.
                if (name.length() > 0) {
                    FlipboardManager.getInstance().getUser().addServiceAccount(service, name.getText().toString());
                    // RESULT_OK tells a caller that started this for a result that an account was
                    // added; backing out leaves the default canceled result.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(signIn);
        setContentView(layout);
    }
}
