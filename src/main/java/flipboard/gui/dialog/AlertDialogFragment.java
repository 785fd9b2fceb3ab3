/*
 * A dialog fragment whose values are set through setters before show and read in onCreateDialog to
 * build an alert dialog. Button texts are string resource ids, where 0 leaves the button out. Only
 * the positive button reports to the listener.
 */
package flipboard.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A plain alert dialog: title, message, a positive and a negative button.
 */
public class AlertDialogFragment extends DialogFragment {
    private String title;
    private String message;
    private int positiveButton;
    private int negativeButton;
    private DialogListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButton(int textId) {
        positiveButton = textId;
    }

    public void setNegativeButton(int textId) {
        negativeButton = textId;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fields are read here, when the dialog is built, rather than when they are set; a null
        // title or message leaves that part out of the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
        if (positiveButton != 0) {
            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no listener, the positive button only closes the dialog.
                    if (listener != null) {
                        listener.onPositiveClicked(AlertDialogFragment.this);
                    }
                }
            });
        }
        if (negativeButton != 0) {
            // With a null listener, the negative button only dismisses the dialog.
            builder.setNegativeButton(negativeButton, null);
        }
        return builder.create();
    }
}
