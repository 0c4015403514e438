/*
 * Small UI helpers: converting dp to pixels, and building the dialog that confirms discarding
 * unsaved changes.
 */
package drataren.android.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;

public class UIHelper {
    /**
     * Uses the system Resources rather than an app context, so the default display density
     * applies, e.g. 16 dp at density 2.0 gives 32 px.
     */
    public static float dp2Px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Asks whether to drop unsaved changes; discarding closes the activity.
     */
    public static AlertDialog getFormDirtyDlg(final Context context, int theme) {
        // Keep editing gets a null listener, so it only dismisses the dialog. Discard finishes the
        // context only when it is an Activity; otherwise the dialog just closes.
        return getFormDirtyDlg(context, theme, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (context instanceof Activity)
                    ((Activity) context).finish();
            }
        });
    }

    public static AlertDialog getFormDirtyDlg(Context context, int theme, DialogInterface.OnClickListener onKeep,
                                              DialogInterface.OnClickListener onDiscard) {
        // The dialog is built and created but not shown, so the caller must call show().
        return new AlertDialog.Builder(context, theme)
                .setTitle("Discard changes?")
                .setMessage("Your changes have not been saved.")
                .setNegativeButton("Keep editing", onKeep)
                .setPositiveButton("Discard", onDiscard)
                .create();
    }
}
