/*
 * Fills the confirm_action_dialog layout. The title and message are set as given, the yes button
 * gets the caller's label, and each of the two buttons dismisses the dialog with its own result.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.widget.TextView;

import drataren.android.common.ui.dialog.DialogForResult;
import drataren.workmates.R;

/**
 * Asks to confirm an action under a title: true for the action button, false for cancel.
 */
public class ConfirmationTitleDialog extends DialogForResult<Boolean> {
    public ConfirmationTitleDialog(Context context, String title, CharSequence message, String actionText) {
        super(context, R.layout.confirm_action_dialog);
        ((TextView) findViewById(R.id.txtTitle)).setText(title);
        ((TextView) findViewById(R.id.txtMessage)).setText(message);

        // Only the yes label can be set by the caller; the no button keeps the text from the
        // layout.
        TextView txtYes = (TextView) findViewById(R.id.txtYes);
        txtYes.setText(actionText);
        txtYes.setOnClickListener(v -> dismissForResult(true));
        findViewById(R.id.txtNo).setOnClickListener(v -> dismissForResult(false));
    }
}
