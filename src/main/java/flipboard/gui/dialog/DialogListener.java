package flipboard.gui.dialog;

/**
 * Told when the user answers a dialog.
 */
public interface DialogListener {
    void onPositiveClicked(androidx.fragment.app.b_2 dialog);
}
