/*
 * Full-screen dialog titled "Forgot Password" or "Set Password" according to the flag. Its body is
 * handed to a SentInstructionDataView for the given email, and a cancel link dismisses it. Every
 * call to show also posts a snackbar saying verification was sent to that email.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.SupportedToastDialog;

public class SentInstructionDialog extends SupportedToastDialog
{
    private SentInstructionDataView _dataView;
    private String _emailSent;

    public SentInstructionDialog(Context context, String email, boolean forgotPassword)
    {
        // Calls the private constructor first, so the layout is in place before the findViewById
        // calls below.
        this(context, R.layout.sent_instruction_dialog);

        ((TextView)findViewById(R.id.txtTitle)).setText(forgotPassword ? "Forgot Password" : "Set Password");
        _dataView = new SentInstructionDataView(context, findViewById(R.id.viewBody), email);
        findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SentInstructionDialog.this.dismiss();
            }
        });
        // Kept only for the snackbar text in show.
        _emailSent = email;
    }

    private SentInstructionDialog(Context context, int layoutResId)
    {
        super(context, layoutResId);
    }

    @Override
    protected boolean isFullScreen()
    {
        return true;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // The data view is the dialog's only subscriber.
        return new SubscriptionInfo[]{_dataView};
    }

    @Override
    public void show()
    {
        super.show();
        // This snackbar appears on every show, before any send button is tapped.
        SnackBarMessage.show("Verification sent to " + _emailSent +'.', SnackBarMessage.MessageType.Notification);
    }
}
