package flipboard.gui.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Told when the user answers a dialog.
 */
public interface DialogListener {
    void onPositiveClicked(DialogFragment dialog);
}
