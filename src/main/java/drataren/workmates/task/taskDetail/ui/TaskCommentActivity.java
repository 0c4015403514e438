/*
 * Collects a comment for approving or denying a task, then either submits it directly or passes it
 * to the signature screen. The caller's choices arrive as intent extras. The header action
 * branches on the signature flag, and the header's other callback closes the screen, asking first
 * when text has been typed. RESULT_OK goes back to the caller when the direct submission completes
 * or when the signature screen returns OK; both paths finish the activity.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.ui.SignatureActivity;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.models.ApprovalData;

import rx.functions.Action0;
import rx.functions.Action3;

public class TaskCommentActivity extends ProcessActivity
{
    private static final String TASK_ID_KEY = "$taskId";
    private static final String SHOULD_SHOW_SIGNATURE_KEY = "$signature";
    private static final String ACTION_KEY = "$action";
    private static final String IS_APPROVE_TASK_KEY = "$isApprove";
    /**
     * Request code for the signature screen. The result callback registered in attachedLifeCycle
     * matches on it.
     */
    private static final int SIGNATURE_REQUEST_CODE = 900;

    private String _taskId;
    private String _action;
    private boolean _signature;
    private boolean _isApprove;
    private AlertDialog _discardDlg;
    private HeaderActionView _headerView;
    private EditText _edtComment;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle)
    {
        super.attachedLifeCycle(lifeCycle);

        // Any result carrying this request code finishes the activity. Only RESULT_OK is
        // forwarded, so a cancelled signature returns to the caller with the activity's default
        // cancelled result.
        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data)
            {
                if (requestCode == SIGNATURE_REQUEST_CODE)
                {
                    if (resultCode == RESULT_OK)
                        setResult(RESULT_OK);

                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.task_comment_activity);

        _taskId = getIntent().getStringExtra(TASK_ID_KEY);
        _action = getIntent().getStringExtra(ACTION_KEY);
        _signature = getIntent().getBooleanExtra(SHOULD_SHOW_SIGNATURE_KEY, false);
        _isApprove = getIntent().getBooleanExtra(IS_APPROVE_TASK_KEY, false);

        _edtComment = (EditText) findViewById(R.id.edtComment);
        _headerView = (HeaderActionView) findViewById(R.id.headerActionView);

        _headerView.enableAction(true);
        // The button label matches the next step: "Next" when a signature screen follows, "Submit"
        // when the comment is sent from here.
        _headerView.setActionText(_signature ? "Next" : "Submit");
        _headerView.setTitle(_isApprove ? "Approve Request" : "Deny Request");
        _headerView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        // Built once and shown only from the close path. Confirming it finishes without setting a
        // result.
        _discardDlg = UIHelper.getFormDirtyDlg(this, R.style.AlertDialogTheme, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });

        // The first callback runs the header action; the second closes the screen.
        _headerView.setActionListener(new Action0() {
            @Override
            public void call()
            {
                if (_signature)
                {
                    // The comment text, action and approve flag are forwarded. The outcome comes
                    // back through SIGNATURE_REQUEST_CODE.
                    SignatureActivity.startActivityResult(TaskCommentActivity.this, _taskId, _isApprove, _action, _edtComment.getText().toString(), SIGNATURE_REQUEST_CODE);
                }
                else
                {
                    ApprovalData approvalData = new ApprovalData(_edtComment.getText().toString(), null, _action);
                    // The screen stays open until executeTaskAction calls this completion
                    // callback; only then are the result and finish applied.
                    TaskHelper.executeTaskAction(TaskCommentActivity.this, _taskId, approvalData, new Action0() {
                        @Override
                        public void call()
                        {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        }, new Action0() {
            @Override
            public void call()
            {
                // An empty comment has nothing to lose, so the screen closes at once; otherwise
                // the discard dialog asks first.
                if (StringHelper.isEmpty(_edtComment.getText()))
                {
                    finish();
                }
                else
                {
                    _discardDlg.show();
                }
            }
        });
    }

    /**
     * The caller receives RESULT_OK for its requestCode after a successful submission, whether
     * made directly or through the signature screen.
     */
    public static void startActivityResult(Activity activity, String taskId, boolean isApproveTask, boolean showSignature, String action, int requestCode)
    {
        Intent intent = new Intent(activity, TaskCommentActivity.class);
        intent.putExtra(IS_APPROVE_TASK_KEY, isApproveTask);
        intent.putExtra(SHOULD_SHOW_SIGNATURE_KEY, showSignature);
        intent.putExtra(TASK_ID_KEY, taskId);
        intent.putExtra(ACTION_KEY, action);
        activity.startActivityForResult(intent, requestCode);
    }
}
