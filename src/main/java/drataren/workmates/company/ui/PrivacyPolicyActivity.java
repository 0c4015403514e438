/*
 * Shows the privacy policy in a WebView and records the user's choice, in two modes chosen by
 * whether a sign-up token came in the Intent. Without a token, accepting sets the static
 * isAcceptPolicy flag, starts an AcceptPolicyAction and closes the screen. With a token, the
 * screen first fetches the invite; accepting then sends a sign-up request built from the invite
 * and the loaded policy, and the screen moves to profile creation only once the store publishes a
 * setup token. The policy text reaches the WebView in two steps: the model is kept in
 * _currentModel, a blank URL is loaded, and the page-finished callback injects the rendered
 * template.
 */
package drataren.workmates.company.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.company.action.GetAcceptInviteAction;
import drataren.workmates.company.action.PutSignUpInviteAction;
import drataren.workmates.company.models.AcceptInviteModel;
import drataren.workmates.company.models.SetupTokenModel;
import drataren.workmates.company.models.SignUpModel;
import drataren.workmates.people.ui.CreateProfileActivity;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.AcceptPolicyAction;
import drataren.workmates.setting.store.actions.SyncPrivacyPolicyAction;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmActionDialog;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.Observable;
import rx.functions.Action0;

public class PrivacyPolicyActivity extends ProcessActivity {
    private LoadingIndicator _indLoading;
    private TextView _txtTitle;
    private TextView _txtDecline;
    private WebView _wvInfo;
    private Button _btnAccept;

    /**
     * Latest policy from the store. It is needed both to render the page and for its id in the
     * sign-up request and in profile creation.
     */
    private PolicyModel _currentModel;
    /**
     * Invite details from the store. This stays null until the GetAcceptInviteAction result
     * arrives, and until then accepting in sign-up mode is ignored.
     */
    private AcceptInviteModel _inviteModel;
    private String _signUpToken;

    /**
     * Static, so it outlives this activity and other code can read it. Only the no-token accept
     * path sets it.
     */
    public static boolean isAcceptPolicy;

    public static void startActivity(Activity activity) {
        startActivity(activity, null);
    }

    /**
     * A null token is stored as the extra, which makes the screen run in no-token mode.
     */
    public static void startActivity(Activity activity, String signUpToken) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        intent.putExtra("$signUpToken", signUpToken);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateContentView(Bundle savedInstance) {
        super.onCreateContentView(savedInstance);

        setContentView(R.layout.policy_activity);

        _signUpToken = this.getIntent().getStringExtra("$signUpToken");

        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtDecline = (TextView) findViewById(R.id.txtDecline);
        _wvInfo = (WebView) findViewById(R.id.wvInfo);
        _btnAccept = (Button) findViewById(R.id.btnAccept);
        _indLoading = (LoadingIndicator) findViewById(R.id.loadIndicator);

        _txtTitle.setText(R.string.privacy_policy_title);
        _btnAccept.setOnClickListener(_acceptClickListener);
        _txtDecline.setOnClickListener(_declineClickListener);

        // The template is injected only when the blank page finishes, which ties it to the load
        // started in onDataChanging. By then _currentModel holds the policy to render.
        _wvInfo.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (StringHelper.equals(url, SettingStore.BLANK_URL))
                    WebRequestHelper.loadDataToWebView(_wvInfo, UIHelper.getPolicyTemplate(_currentModel));
            }
        });

        // The invite lookup is needed only in sign-up mode, and its result arrives through
        // obsAcceptInvite.
        if (!StringHelper.isEmpty(_signUpToken))
            new GetAcceptInviteAction(_signUpToken).start();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<PolicyModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // The second argument is true exactly when a sign-up token is present.
                        return new SyncPrivacyPolicyAction(false, !StringHelper.isEmpty(_signUpToken));
                    }

                    @Override
                    protected Observable<PolicyModel> createDataSource() {
                        return SettingStore.instance.obsPrivacy;
                    }

                    @Override
                    protected void onDataChanging(PolicyModel data) {
                        // The model must be stored before the blank page loads, because
                        // onPageFinished reads _currentModel to build the HTML.
                        _currentModel = data;
                        _indLoading.hideIndicator();
                        _wvInfo.loadUrl(SettingStore.BLANK_URL);
                    }
                },
                new SubscriptionInfo<AcceptInviteModel>() {
                    @Override
                    protected Observable<AcceptInviteModel> createDataSource() {
                        return SettingStore.instance.obsAcceptInvite;
                    }

                    @Override
                    protected void onDataChanging(AcceptInviteModel data) {
                        _inviteModel = data;
                    }
                },
                new SubscriptionInfo<SetupTokenModel>() {

                    @Override
                    protected Observable<SetupTokenModel> createDataSource() {
                        return SettingStore.instance.obsSetupToken;
                    }

                    @Override
                    protected void onDataChanging(SetupTokenModel data) {
                        // Ignores emissions that have no setup token or arrive before a policy has
                        // loaded. Otherwise it closes the progress dialog opened by the accept
                        // click, opens profile creation with the token and the policy id, and
                        // finishes, so Back does not return here.
                        if (null != data.setupToken && _currentModel != null) {
                            UIHelper.hideProgress();
                            CreateProfileActivity.startActivity(PrivacyPolicyActivity.this, data.setupToken, _currentModel.id);
                            finish();
                        }
                    }
                },
        };
    }

    private View.OnClickListener _acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With no token, the policy is accepted directly and the screen closes at once.
            if (StringHelper.isEmpty(_signUpToken)) {
                isAcceptPolicy = true;
                new AcceptPolicyAction(true, false).start();
                finish();

            } else if (_inviteModel != null && _currentModel != null) {
                SignUpModel model = new SignUpModel();
                model.isPrivacyPolicyAccepted = true;
                model.email = _inviteModel.invitedEmail;
                model.signupFlow = _inviteModel.signupFlow;
                model.privacyPolicyId = _currentModel.id;
                // Completion shows up through obsSetupToken, whose handler hides this progress
                // dialog and moves on.
                new PutSignUpInviteAction(model, _inviteModel.invitationToken).start();
                UIHelper.showWorkingProgress(PrivacyPolicyActivity.this);
            }
        }
    };

    /**
     * Declining asks for confirmation first. Confirming closes the screen, and only in no-token
     * mode does it also start an AcceptPolicyAction.
     */
    private View.OnClickListener _declineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConfirmActionDialog confirmDialog = new ConfirmActionDialog(PrivacyPolicyActivity.this);
            confirmDialog.setTitle(getResources().getString(R.string.decline_privacy_policy_title));
            confirmDialog.setDescription(StringHelper.fromHtml(getResources().getString(R.string.decline_privacy_policy_message)));
            confirmDialog.setAcceptClickListener(new Action0() {
                @Override
                public void call() {
                    finish();
                    if (StringHelper.isEmpty(_signUpToken)) {
                        new AcceptPolicyAction(true, false).start();
                    }
                }
            });
            confirmDialog.show();
        }
    };


}
