/*
 * Confirmation dialog with yes and no buttons, a title, a message and an optional upload label.
 * Both buttons dismiss it, and yes also runs the action given to setAcceptClickListener when one
 * was set. The constructor inflates the layout and looks up the views, so the setters can be
 * called any time after construction.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import drataren.workmates.R;

import rx.functions.Action0;

public class TaskCompleteDialog extends Dialog
{
    private TextView _txtNo, _txtYes, _txtTitle, _txtMessage, _txtUpload;
    private Action0 _actionClick;

    public TaskCompleteDialog(Context context)
    {
        super(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.complete_task_dialog);
        // A transparent window background with full width and content height lets the layout's own
        // background and shape show.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        _txtNo = (TextView) findViewById(R.id.txtNo);
        _txtYes = (TextView) findViewById(R.id.txtYes);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtMessage = (TextView) findViewById(R.id.txtMessage);
        _txtUpload = (TextView) findViewById(R.id.txtUpload);
        _txtNo.setOnClickListener(_onNOClickListener);
        _txtYes.setOnClickListener(_onYesClickListener);
    }

    /**
     * Field initializers run before the constructor body, so these listeners are already set when
     * the constructor attaches them.
     */
    private View.OnClickListener _onNOClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    };
    private View.OnClickListener _onYesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // The dialog is dismissed before the action runs. Without a set action, yes behaves
            // like no.
            dismiss();
            if (_actionClick != null)
                _actionClick.call();
        }
    };

    public void setAcceptClickListener(Action0 action)
    {
        _actionClick = action;
    }

    public void setTitleAndMessageDialog(String titleDialog, CharSequence messageDialog)
    {
        _txtTitle.setText(titleDialog);
        _txtMessage.setText(messageDialog);
    }

    public void setUploadVisibility(boolean visibility)
    {
        _txtUpload.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setActionText(String txtNO, String txtYes)
    {
        _txtNo.setText(txtNO);
        _txtYes.setText(txtYes);
    }
}
