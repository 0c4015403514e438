/*
 * Reuses SettingTermsActivity's read-only screen for the privacy policy by overriding its three
 * hooks: the title, the sync action, and the SettingStore stream whose models are rendered.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.content.Intent;

import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.SyncPrivacyPolicyAction;

import rx.Observable;

/**
 * Shows the privacy policy in force (More > Privacy), read only.
 */
public class SettingPrivacyActivity extends SettingTermsActivity {
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SettingPrivacyActivity.class));
    }

    @Override
    protected int getTitleId() {
        return R.string.privacy_policy_title;
    }

    @Override
    protected ActionBase createSyncAction() {
        // The no-argument form pairs with obsPrivacy, the policy in force. This differs from the
        // dialog, which syncs the pending policy with the true form.
        return new SyncPrivacyPolicyAction();
    }

    @Override
    protected Observable<PolicyModel> createPolicySource() {
        return SettingStore.instance.obsPrivacy;
    }
}
