/*
 * Serves as the base for non-cancelable full-screen dialogs that show a policy document in a
 * WebView with an Accept button and a Decline link, while subclasses supply the titles, decline
 * message and the accept/reject handling. Content loads in two steps: loadBlankUrl navigates to
 * SettingStore.BLANK_URL, and when that page finishes, the WebViewClient renders currentModel as
 * HTML through loadData. Accept runs handleAccept only when allowHandleAction is set and the app
 * is not showing offline. Decline first asks for confirmation, then either just dismisses or, when
 * mustHandleAction is set, runs handleReject under the same gate.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import drataren.android.common.ui.dialog.DialogBase;
import drataren.workmates.R;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.dialog.ConfirmActionDialog;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.functions.Action0;

public abstract class PolicyDialog extends DialogBase {
    protected WebView wvInfo;
    protected TextView txtTitle;
    protected TextView txtDecline;
    protected RoundButton btnMain;
    protected LoadingIndicator indLoading;

    protected boolean isSync;
    /**
     * Gates both handleAccept and handleReject. It starts false and nothing in this class sets it,
     * so the buttons do nothing until a subclass enables it.
     */
    protected boolean allowHandleAction;
    /**
     * When false, a confirmed decline only closes the dialog; when true, the decline has to go
     * through handleReject.
     */
    protected boolean mustHandleAction;
    /**
     * This model is what loadData renders, so it must be set before loadBlankUrl triggers
     * rendering.
     */
    protected PolicyModel currentModel;

    public PolicyDialog(Context context, boolean isMust) {
        super(context, R.layout.policy_dialog);
        // Back presses cannot close the dialog, so the only ways out here are Accept or a
        // confirmed Decline.
        setCancelable(false);
        mustHandleAction = isMust;

        wvInfo = (WebView) findViewById(R.id.wvInfo);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDecline = (TextView) findViewById(R.id.txtDecline);
        btnMain = (RoundButton) findViewById(R.id.btnMain);
        indLoading = (LoadingIndicator) findViewById(R.id.loadIndicator);

        txtTitle.setText(getTitle());
        btnMain.setText("Accept");
        btnMain.setOnClickListener(_acceptClickListener);
        txtDecline.setOnClickListener(_declineClickListener);
        wvInfo.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Rendering is triggered only when the blank page finishes, not when other URLs
                // finish loading.
                if (StringHelper.equals(url, SettingStore.BLANK_URL))
                    loadData();
            }
        });
        wvInfo.setBackgroundColor(context.getResources().getColor(R.color.background_sub_color));
    }

    protected void loadData() {
        // The model is wrapped in UIHelper's policy HTML template and then pushed into the WebView
        // by WebRequestHelper.
        String html = UIHelper.getPolicyTemplate(currentModel);
        WebRequestHelper.loadDataToWebView(wvInfo, html);
    }

    protected void loadBlankUrl() {
        wvInfo.loadUrl(SettingStore.BLANK_URL);
    }

    protected abstract String getTitle();

    protected abstract String getDeclineTitle();

    protected abstract Spanned getDeclineMessage();

    protected abstract void handleReject();

    protected abstract void handleAccept();

    private View.OnClickListener _acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (allowHandleAction && !UIHelper.isShowOffline()) {
                // The progress indicator is shown before handleAccept runs, and nothing in this
                // class hides it.
                UIHelper.showProgress(getContext(), "", "Working...");
                handleAccept();
            }
        }
    };
    private View.OnClickListener _declineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Decline is ignored while offline, so no confirmation dialog appears.
            if (UIHelper.isShowOffline()) return;
            ConfirmActionDialog dialog = new ConfirmActionDialog(getContext());
            dialog.setTitle(getDeclineTitle());
            dialog.setDescription(getDeclineMessage());
            dialog.setAcceptClickListener(new Action0() {
                @Override
                public void call() {
                    // For an optional policy, confirming the decline only closes this dialog and
                    // handleReject is not called.
                    if (!mustHandleAction) {
                        PolicyDialog.this.dismiss();
                        return;
                    }
                    // For a required policy, the reject path uses the same online and
                    // allowHandleAction checks as Accept.
                    if (allowHandleAction && !UIHelper.isShowOffline()) {
                        UIHelper.showProgress(getContext(), "", "Working...");
                        handleReject();
                    }
                }
            });
            dialog.show();
        }
    };

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
