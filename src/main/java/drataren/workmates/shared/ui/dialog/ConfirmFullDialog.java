/*
 * Passes both constructor forms, with or without a second button, unchanged to ConfirmDialog, and
 * answers true to isFullScreen; everything else comes from ConfirmDialog.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;

/**
 * A ConfirmDialog that fills the screen.
 */
public class ConfirmFullDialog extends ConfirmDialog {
    public ConfirmFullDialog(Context context, int layoutId, int icon, CharSequence content, String mainBtn) {
        super(context, layoutId, icon, content, mainBtn);
    }

    public ConfirmFullDialog(Context context, int layoutId, int icon, CharSequence content, String mainBtn, String subBtn) {
        super(context, layoutId, icon, content, mainBtn, subBtn);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
