package drataren.workmates.people.ui;

import android.content.Context;

import drataren.workmates.shared.ui.dialog.ConfirmDialog;

/**
 * A confirm dialog with a single button: it only tells the user something.
 */
public class AlertDialog extends ConfirmDialog {
    public AlertDialog(Context context, int icon, CharSequence content, String mainBtn) {
        super(context, icon, content, mainBtn);
        hideSubBtn();
    }
}
