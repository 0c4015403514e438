/*
 * Shows the terms and conditions during sign-up, reusing the policy layout. The terms are fetched
 * only after SignupStore publishes sign-up data, using its API sign-up token or, when that is
 * empty, its third-party token. The result arrives through obsTermCondition and is rendered
 * straight into the WebView. Accepting moves on to profile creation and declining returns to the
 * introduction screen; neither finishes this activity.
 */
package drataren.workmates.company.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.model.SignupDataModel;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.people.ui.CreateProfileActivity;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.SyncTermConditionAction;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.Observable;

public class TermConditionActivity extends ProcessActivity {
    private LoadingIndicator _indLoading;
    private TextView _txtTitle;
    private TextView _txtDecline;
    private WebView _wvInfo;
    private Button _btnAccept;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, TermConditionActivity.class));
    }

    @Override
    protected void onCreateContentView(Bundle savedInstance) {
        super.onCreateContentView(savedInstance);

        setContentView(R.layout.policy_activity);

        // Enables the action-bar Up arrow, so getSupportActionBar must return non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtDecline = (TextView) findViewById(R.id.txtDecline);
        _wvInfo = (WebView) findViewById(R.id.wvInfo);
        _btnAccept = (Button) findViewById(R.id.btnAccept);
        _indLoading = (LoadingIndicator) findViewById(R.id.loadIndicator);

        _txtTitle.setText(R.string.term_condition_title);
        _btnAccept.setOnClickListener(_acceptClickListener);
        _txtDecline.setOnClickListener(_declineClickListener);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new SubscriptionInfo<SignupDataModel>() {
                    @Override
                    protected Observable<SignupDataModel> createDataSource() {
                        return SignupStore.getInstance().modelChanged;
                    }

                    @Override
                    protected void onDataChanging(SignupDataModel data) {
                        if (data != null) {
                            // Prefers the API sign-up token: an empty apiSignupToken with a
                            // third-party token set sends the third-party one. Each new emission
                            // starts another sync.
                            String token = StringHelper.isEmpty(data.apiSignupToken) ? data.thirdPartyToken : data.apiSignupToken;
                            new SyncTermConditionAction(token).start();
                        }
                    }
                },
                new SubscriptionInfo<PolicyModel>() {
                    @Override
                    protected Observable<PolicyModel> createDataSource() {
                        return SettingStore.instance.obsTermCondition;
                    }

                    @Override
                    protected void onDataChanging(PolicyModel data) {
                        // Null emissions are skipped, so the loading indicator stays up until real
                        // terms arrive.
                        if (data != null) {
                            _indLoading.hideIndicator();
                            // Unlike the privacy screen, this loads the template directly, without
                            // the blank-page step.
                            WebRequestHelper.loadDataToWebView(_wvInfo, UIHelper.getPolicyTemplate(data));
                        }
                    }
                }
        };
    }

    private View.OnClickListener _acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts profile creation without a token or policy id, and this screen stays on the
            // back stack.
            CreateProfileActivity.startActivity(TermConditionActivity.this);
        }
    };

    private View.OnClickListener _declineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the introduction screen without finishing this one.
            IntroductionActivity.startActivity(TermConditionActivity.this);
        }
    };
}
