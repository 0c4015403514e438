/*
 * Shows a policy read-only in a WebView. onCreateContentView inflates the policy layout and hides
 * the decline and accept controls. A DataView then starts the sync action and renders each
 * non-null model from the policy stream through the policy HTML template. Subclasses change what
 * is shown by overriding getTitleId, createSyncAction and createPolicySource; the base calls these
 * hooks instead of using fixed values.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.SyncTermConditionAction;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.Observable;

/**
 * Shows the terms and conditions in force (More > Terms), read only.
 */
public class SettingTermsActivity extends ProcessActivity {
    private WebView _wvInfo;
    private LoadingIndicator _indLoading;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SettingTermsActivity.class));
    }

    @Override
    protected void onCreateContentView(Bundle savedInstance) {
        super.onCreateContentView(savedInstance);
        setContentView(R.layout.policy_activity);

        ((TextView) findViewById(R.id.txtTitle)).setText(getTitleId());
        // With the decline and accept controls gone, only the title, the WebView and the indicator
        // remain in use.
        findViewById(R.id.txtDecline).setVisibility(View.GONE);
        findViewById(R.id.btnAccept).setVisibility(View.GONE);
        // Both fields are assigned here and read in onDataChanging, which uses them to hide the
        // spinner and load the page.
        _wvInfo = findViewById(R.id.wvInfo);
        _indLoading = findViewById(R.id.loadIndicator);
    }

    protected int getTitleId() {
        return R.string.term_condition_title;
    }

    protected ActionBase createSyncAction() {
        // Called from the DataView's onSyncData. A subclass overrides it together with
        // createPolicySource, so the synced data lands on the stream being watched.
        return new SyncTermConditionAction(null);
    }

    protected Observable<PolicyModel> createPolicySource() {
        return SettingStore.instance.obsTermCondition;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<PolicyModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return createSyncAction();
                    }

                    @Override
                    protected Observable<PolicyModel> createDataSource() {
                        return createPolicySource();
                    }

                    @Override
                    protected void onDataChanging(PolicyModel data) {
                        // A null model is skipped: the indicator stays visible and the WebView
                        // keeps whatever it showed before.
                        if (data != null) {
                            _indLoading.hideIndicator();
                            WebRequestHelper.loadDataToWebView(_wvInfo, UIHelper.getPolicyTemplate(data));
                        }
                    }
                }
        };
    }
}
