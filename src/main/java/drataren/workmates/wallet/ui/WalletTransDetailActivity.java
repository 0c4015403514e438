/*
 * Hosts WalletTransDetailFragment for a single transaction, whose id is passed under the
 * "$transactionId" extra. The fragment is given a close action that finishes this activity.
 * startActivity puts the id in under the same key that onCreateContentView reads.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.WalletTransDetailFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;

public class WalletTransDetailActivity extends ProcessActivity {
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.view_reward_detail_activity);

        // The key must match the one used by startActivity. If the extra is missing,
        // getStringExtra returns null, and null is passed to the fragment.
        String transactionId = getIntent().getStringExtra("$transactionId");
        WalletTransDetailFragment fragment = new WalletTransDetailFragment(transactionId);
        fragment.setCloseFragmentAction(() -> WalletTransDetailActivity.this.finish());

        // The fragment replaces whatever is in viewContent, so that container holds only this
        // detail fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, fragment).commit();

        NetworkMessageHelper.isShowOffline();
    }

    public static void startActivity(Context context, String transactionId) {
        Intent intent = new Intent(context, WalletTransDetailActivity.class);
        intent.putExtra("$transactionId", transactionId);
        context.startActivity(intent);
    }
}
