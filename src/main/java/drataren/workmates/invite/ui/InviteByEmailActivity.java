/*
 * Shows a text box where the user types e-mail addresses separated by spaces, line breaks or
 * commas, and posts them as a JSON list of Invite objects to the invite web API. A text watcher
 * turns the send button on and off as isValid judges the text. A tap disables the button, splits
 * the text and sends the request on a new thread, and the reply is handled on the main thread. A
 * settings subscription keeps isHrAdminTrailPlan current, and that flag picks between two invite
 * URLs, so the URL used depends on the settings received before the tap.
 */
package drataren.workmates.invite.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.invite.models.Invite;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteByEmailActivity extends SettingsObserverActivity {

    private EditText _edtInvite;
    private static final String DELIMITER = "\\s|,";

    private Button _btnSendInvite;

    /**
     * Starts false and is only written when the user's role is HrAdmin, to whether the tenant's
     * plan equals "TrialOnboard"; the click handler uses it to choose the trial-plan invite URL.
     */
    private boolean isHrAdminTrailPlan;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.invite_by_email);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        getSupportActionBar().setTitle("Invite Friends");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // _init must run before _events, because _events attaches listeners to the views that
        // _init looks up.
        _init();

        _events();

    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<SettingsModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }

                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(true);
                    }

                    @Override
                    protected void onDataChanging(SettingsModel dataSource) {
                        // Other roles never change the flag, so while it stays false their invites
                        // go to the regular invite URL.
                        if (AuthenticationStore.getUser().securityRole == SecurityRoleType.HrAdmin) {
                            isHrAdminTrailPlan = dataSource.tenant.subscriptionPlan.equals("TrialOnboard");
                        }
                    }
                }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; any other item returns false, so it is not
        // handled here.
        switch(item.getItemId() ){
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;

        }
    }

    private void _init(){
        _edtInvite=(EditText) findViewById(R.id.edtInvite) ;
        // Multi-line input so a long list of addresses wraps
        _edtInvite.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        _btnSendInvite=(Button)findViewById(R.id.btnSendInvite);
    }

    private void _events(){
        _edtInvite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable newText) {
                // Runs after every edit, including the programmatic clear after a successful send,
                // so clearing the box also leaves the button disabled.
                boolean isValid=isValid(newText.toString());
                _btnSendInvite.setEnabled(isValid);
                // blue900 marks the enabled state and lighterBlueBackGround the disabled one, the
                // same colours _refreshSendButton uses.
                _btnSendInvite.setBackgroundColor(isValid ? InviteByEmailActivity.this.getResources().getColor(R.color.blue900) : InviteByEmailActivity.this.getResources().getColor(R.color.lighterBlueBackGround));
            }
        });

        _btnSendInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //analytic
                new AnalyticAction(AnalyticType.Invite,LocalizeUtil.localize.sendInvite()).start();
                // The button is disabled before the request so a second tap cannot send again. It
                // is re-enabled when the text watcher sees valid text or when the send fails.
                _btnSendInvite.setEnabled(false);
                _btnSendInvite.setBackgroundColor(InviteByEmailActivity.this.getResources().getColor(R.color.lighterBlueBackGround));

                String[] emails=_edtInvite.getText().toString().split(DELIMITER);
                List<Invite> invites=new ArrayList<>();
                for (String item:emails){
                    if(!StringHelper.isEmpty(item)){
                        invites.add(new Invite(item));
                    }
                }
                UIHelper.showProgress(InviteByEmailActivity.this,null,"Sending...");
                // Trial-plan HrAdmins post to a separate URL, and the body is the Gson JSON array
                // of Invite objects. The request runs on a new thread, while the subscriber runs
                // on the main thread, where it can touch views.
                NetworkHelper.rx_2.post(isHrAdminTrailPlan ? WebApiUrl.getEmployeesInviteUrlTrailPlan() : WebApiUrl.getEmployeesInviteUrl(),new Gson().toJson(invites))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<HttpResult<String>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // The progress indicator is hidden and the button follows the
                                // current text again so the user can retry.
                                UIHelper.hideProgress();
                                SnackBarMessage.show("Failed to send the invitation.", SnackBarMessage.MessageType.Error);
                                _refreshSendButton();
                            }

                            @Override
                            public void onNext(HttpResult<String> res) {
                                UIHelper.hideProgress();
                                // On success the field is cleared, which through the text watcher
                                // keeps the button disabled. On an unsuccessful result the button
                                // is re-evaluated so the same text can be sent again.
                                if (res.isSuccess()) {

                                    _edtInvite.setText("");

                                    SnackBarMessage.show("The invitation has been sent.", SnackBarMessage.MessageType.Notification);
                                }
                                else {
                                    SnackBarMessage.show("Failed to send the invitation.", SnackBarMessage.MessageType.Error);
                                    _refreshSendButton();
                                }
                            }
                        });

            }
        });
    }


    /**
     * Recomputes the button state from the current text exactly as the text watcher does. It is
     * needed after a failed send because the tap disabled the button and the text did not change,
     * so the watcher will not fire.
     */
    private void _refreshSendButton(){
        boolean isValid=isValid(_edtInvite.getText().toString());
        _btnSendInvite.setEnabled(isValid);
        _btnSendInvite.setBackgroundColor(isValid ? getResources().getColor(R.color.blue900) : getResources().getColor(R.color.lighterBlueBackGround));
    }

    /**
     * Launches this screen from any Context with no extras; the screen reads its settings from the
     * store.
     */
    public static void startActivity(Context context){
        Intent intent=new Intent(context, InviteByEmailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns true when the text has at least one non-empty token and every non-empty token is a
     * valid e-mail address.
     */
    private boolean isValid(String emails) {
        // Empty text is invalid. Text made only of separators, such as " ,", has no non-empty
        // token and returns false.
        if(StringHelper.isEmpty(emails)) return false;
        String[] items= emails.split(DELIMITER);
        boolean hasEmail=false;
        for (String item:items){
            if(StringHelper.isEmpty(item)) continue;
            if(!StringHelper.isValidEmail(item))
                return false;
            hasEmail=true;
        }
        return hasEmail;
    }
}
