package flipboard.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class FlipboardActivity extends AppCompatActivity {
}
