/*
 * Binds one applicant row: name, job title and location, status, and applied and updated dates
 * with times in the device's 12- or 24-hour format. Tapping the row opens the applicant's page
 * through RecruitHelper.openOnWeb. The more icon shows only when a phone or email exists and opens
 * a bottom sheet with call, email and message actions, each shown only when its contact value is
 * present. Views and listeners are set once in onInitialize, while onBindData runs on each bind;
 * the listeners read the model bound when they are clicked.
 */
package drataren.workmates.recruit.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.ui.ProfileActionListItemView;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.ApplicantUIModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.communication.BuiltinApp;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class ApplicantViewHolder extends RecyclerViewHolder<ApplicantUIModel> {
    private ImageView _imgMore;
    private TextView _txtDesc;
    private TextView _txtTitle;
    private TextView _txtStatus;
    private TextView _txtApply;
    private TextView _txtUpdate;

    public ApplicantViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        _imgMore = (ImageView)findViewById(R.id.imgMore);
        _txtDesc = (TextView)findViewById(R.id.txtDesc);
        _txtTitle = (TextView)findViewById(R.id.txtTitle);
        _txtApply = (TextView)findViewById(R.id.txtApply);
        _txtUpdate = (TextView)findViewById(R.id.txtUpdate);
        _txtStatus = (TextView)findViewById(R.id.txtStatus);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model is whichever applicant is bound at click time; nothing happens before the
                // first bind.
                if (model == null)
                    return;

                RecruitHelper.openOnWeb (itemView.getContext(), WebApiUrl.getApplicantUrl(model.applicant.id));
            }
        });

        _imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = itemView.getContext();
                if (context == null || model == null)
                    return;
                final ApplicantUIModel sheetModel = model;

                // A new sheet is built on every tap, so its rows and listeners are set up fresh
                // each time.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.WmBottomSheetDialogTheme);
                bottomSheetDialog.setContentView(R.layout.dialog_applicant_action);

                final View btnCancel = bottomSheetDialog.findViewById(R.id.btnCancel);
                final ProfileActionListItemView btnCall = (ProfileActionListItemView)bottomSheetDialog.findViewById(R.id.btnCall);
                final ProfileActionListItemView btnEmail = (ProfileActionListItemView)bottomSheetDialog.findViewById(R.id.btnEmail);
                final ProfileActionListItemView btnMessage = (ProfileActionListItemView)bottomSheetDialog.findViewById(R.id.btnMessage);

                // Call and message need a phone and email needs an email. Each click handler
                // checks the value again before acting.
                UIHelper.setVisibility(btnCall, !StringHelper.isEmpty(model.applicant.phone));
                UIHelper.setVisibility(btnEmail, !StringHelper.isEmpty(model.applicant.email));
                UIHelper.setVisibility(btnMessage, !StringHelper.isEmpty(model.applicant.phone));

                // When there is no email, the email row is hidden and removeLine is called on the
                // message row.
                if (StringHelper.isEmpty(model.applicant.email))
                    btnMessage.removeLine();

                btnCall.setActionValue(model.applicant.phone);
                btnEmail.setActionValue(model.applicant.email);
                btnMessage.setActionValue(model.applicant.phone);

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                    }
                });

                btnCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = itemView.getContext();
                        // Uses the applicant captured when the sheet opened, so a row rebound while
                        // the sheet is open still acts on the applicant the sheet shows.
                        if (context == null || sheetModel == null || StringHelper.isEmpty(sheetModel.applicant.phone))
                            return;

                        // The number goes through UIHelper.phoneNumberFormat before the dialer is
                        // opened, and then the sheet closes.
                        BuiltinApp.phone(context, UIHelper.phoneNumberFormat(sheetModel.applicant.phone));
                        bottomSheetDialog.dismiss();
                    }
                });

                btnEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemView.getContext() == null || sheetModel == null || StringHelper.isEmpty(sheetModel.applicant.email))
                            return;

                        // Unlike call and message, this action closes the sheet first, then opens
                        // the URL from getApplicantEmailUrl for the applicant's id.
                        bottomSheetDialog.dismiss();
                        RecruitHelper.openOnWeb(itemView.getContext(), WebApiUrl.getApplicantEmailUrl(sheetModel.applicant.id));
                    }
                });

                btnMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = itemView.getContext();
                        if (context == null || sheetModel == null || StringHelper.isEmpty(sheetModel.applicant.phone))
                            return;

                        BuiltinApp.sms(context, UIHelper.phoneNumberFormat(sheetModel.applicant.phone));
                        bottomSheetDialog.dismiss();
                    }
                });

                bottomSheetDialog.show();
            }
        });
    }

    @Override
    public void onBindData(ApplicantUIModel model) {
        // These flags decide both the description text and whether the description is shown.
        boolean hasJobTitle = !StringHelper.isEmpty(model.applicant.jobTitle);
        boolean is24Hour = DateFormat.is24HourFormat(itemView.getContext());
        boolean hasJobLocation = !StringHelper.isEmpty(model.applicant.jobLocation);

        _txtStatus.setText(model.status);
        _setDateText(_txtApply, model.createdOn, is24Hour);
        _setDateText(_txtUpdate, model.updatedOn, is24Hour);
        _txtTitle.setText(String.format("%s %s", model.applicant.firstName, model.applicant.lastName));
        // Joins title, dash and location with spaces. Title Engineer and location Hanoi give
        // "Engineer - Hanoi"; a title alone gives "Engineer" plus two trailing spaces; with
        // neither, the view is hidden.
        _txtDesc.setText(String.format("%s %s %s", hasJobTitle?model.applicant.jobTitle: "", hasJobTitle && hasJobLocation ? "-" :"", hasJobLocation?model.applicant.jobLocation: ""));

        UIHelper.setVisibility(_txtDesc, hasJobTitle || hasJobLocation);
        // The more icon appears only when there is a phone or email for the sheet to act on.
        UIHelper.setVisibility(_imgMore, !StringHelper.isEmpty(model.applicant.phone) || !StringHelper.isEmpty(model.applicant.email));
    }

    /**
     * A null date still gets text: hour and minute fall back to 0, and the date part is whatever
     * getNormalDate returns for null. getHours and getMinutes read the date in the default time
     * zone.
     */
    private void _setDateText(TextView textView, Date date, boolean is24Hour) {
        int hour = date != null ? date.getHours() : 0;
        int minute = date != null ? date.getMinutes() : 0;
        textView.setText(String.format("%s %s", DateTimeHelper.getNormalDate(date), StringHelper.getTimeText(hour, minute, is24Hour)));
    }
}
