/*
 * Binds one approval entry into a list row: status badge, approver line, comment and signature.
 * onInitialize looks up the row's views once and applies the journal typeface to the signature
 * text. onBindData fills the views from an ApprovalDetailUIModel. Whether the signature parts show
 * depends on two things: the raw signature string, and whether the SignatureView reports a sign
 * after it has been given that string.
 */
package drataren.workmates.task.taskDetail.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.ui.view.SignatureView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.models.ApprovalDetailUIModel;
import drataren.workmates.timeOff.business.TimeOffHelper;

public class ApprovalDetailHolder extends RecyclerViewHolder<ApprovalDetailUIModel>
{
    private TextView _txtTitle, _txtStatus, _txtComment, _txtCommentDetail, _txtSignature, _txtSignatureText, _txtSignatureName, _txtSignatureTime;
    private SignatureView _signatureView;
    private TaskPeopleView _peopleView;
    private ViewGroup _signatureInfoView;
    private View _separatorView, _signatureContentView;

    public ApprovalDetailHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    protected void onInitialize()
    {
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtStatus = (TextView) findViewById(R.id.txtStatus);
        _txtComment = (TextView) findViewById(R.id.txtComment);
        _txtSignature = (TextView) findViewById(R.id.txtSignature);

        _separatorView = findViewById(R.id.separatorView);

        _txtSignatureText = (TextView) findViewById(R.id.txtSignatureText);
        _txtCommentDetail = (TextView) findViewById(R.id.txtCommentDetail);
        _txtSignatureName = (TextView) findViewById(R.id.txtSignatureName);
        _txtSignatureTime = (TextView) findViewById(R.id.txtSignatureTime);

        _peopleView = (TaskPeopleView) findViewById(R.id.peopleView);
        _signatureView = (SignatureView) findViewById(R.id.signatureView);

        _signatureInfoView = (ViewGroup) findViewById(R.id.signatureInfoView);
        _signatureContentView = findViewById(R.id.signatureContentView);

        // When no journal typeface is available, the signature text keeps its layout font.
        Typeface typeface = UIHelper.getJournalTypeface();
        if(typeface != null)
        {
            _txtSignature.setTypeface(typeface);
        }
    }

    @Override
    public void onBindData(ApprovalDetailUIModel data)
    {
        // Without detail nothing is bound, so every view keeps whatever it showed before.
        if(data.detail == null)
            return;

        String status = TimeOffHelper.getTimeOffStatus(data.detail.approvalStatus);

        // Auto-approved entries and entries without an approver are credited to "System Admin" in
        // the date line and flagged to the people view. Otherwise the approver's short name is
        // used.
        boolean isApproval = data.detail.isAutoApproved || data.approver == null;
        String creator = isApproval ? "System Admin" : data.approver.getShortName();
        String taskDate = TaskHelper.getPeopleTaskDateString(creator, data.detail.createdOn);

        _txtCommentDetail.setText(data.detail.comment);
        _signatureView.addSignature(data.detail.signature);
        _txtStatus.setBackgroundColor(itemView.getResources().getColor(TimeOffHelper.getTimeOffStatusColor(data.detail.approvalStatus)));
        // A null status leaves just " by" as the title.
        _txtTitle.setText(String.format("%s by", status == null ? "" : status));
        _peopleView.bindData(data.approver, taskDate, true, isApproval);

        // This is read after addSignature, so it reflects the view's state once this row's
        // signature has been added.
        boolean hasSign = _signatureView.hasSign();
        boolean hasComment = !StringHelper.isEmpty(data.detail.comment);
        boolean hasSignature = !StringHelper.isEmpty(data.detail.signature);

        // Auto-approved entries show a fixed label instead of the mapped status text.
        if(!data.detail.isAutoApproved)
            _txtStatus.setText(TimeOffHelper.getTimeOffStatus(data.detail.approvalStatus));
        else
            _txtStatus.setText("Auto Approved");

        // The text signature is only a fallback and is cleared whenever the view has a sign.
        // Example: a non-empty signature for which hasSign() is false gives hasSign false and
        // hasSignature true. The text view then shows in the journal typeface, and the separator,
        // label, info and content views show as well.
        _txtSignature.setText(hasSign ? null : data.detail.signature);
        _txtSignatureTime.setText(DateTimeHelper.getFullDateInfo(model.detail.createdOn));
        _txtSignatureName.setText(data.approver != null ? data.approver .getShortName() : null);

        UIHelper.setVisibility(_separatorView, hasSign || hasSignature);
        UIHelper.setVisibility(_txtSignature, !hasSign && hasSignature);
        UIHelper.setVisibility(_txtSignatureText, hasSign || hasSignature);
        UIHelper.setVisibility(_signatureInfoView, hasSign || hasSignature);
        UIHelper.setVisibility(_signatureContentView, hasSign || hasSignature);
        // The comment label and text appear together, and only for a non-empty comment.
        UIHelper.setVisibility(_txtComment, hasComment);
        UIHelper.setVisibility(_txtCommentDetail, hasComment);
    }
}
