/*
 * Fills four display strings from string resources according to the dialog type; callers read the
 * public fields.
 */
package drataren.workmates.task.taskDetail.models;

import android.content.Context;

import drataren.workmates.R;
import drataren.workmates.task.taskDetail.models.constants.DialogType;

/**
 * Texts of a ConfirmationDialog for a dialog type; a null title hides the title.
 */
public class DialogData {
    public String txtTitle;
    public String txtMessage;
    public String txtNo;
    public String txtYes;

    public DialogData(Context context, DialogType type) {
        // Passes no file name, which only RemoveFile uses.
        this(context, type, null);
    }

    public DialogData(Context context, DialogType type, String fileName) {
        switch (type) {
            case GoBack:
                txtTitle = context.getString(R.string.task_dialog_go_back_title);
                txtMessage = context.getString(R.string.task_dialog_go_back_message);
                txtNo = context.getString(R.string.task_dialog_stay);
                txtYes = context.getString(R.string.task_dialog_leave);
                break;
            // This case sets no title, so txtTitle stays null.
            case RemoveFile:
                // A null file name becomes an empty string, so the message never shows the word
                // null; a name such as "report.pdf" is inserted as is.
                txtMessage = context.getString(R.string.task_dialog_remove_file_message, fileName == null ? "" : fileName);
                txtNo = context.getString(R.string.task_dialog_cancel);
                txtYes = context.getString(R.string.task_dialog_remove);
                break;
        }
    }
}
