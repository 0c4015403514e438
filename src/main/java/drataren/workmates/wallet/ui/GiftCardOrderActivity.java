/*
 * Shows the order step for one gift card. It takes a reward response model and a brand from the
 * intent, hands both to GiftCardOrderFragment, and returns RESULT_OK to the caller both when the
 * fragment asks to close and when the user presses back. startActivityForResult supplies the
 * extras and the request code.
 */
package drataren.workmates.wallet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.GiftCardOrderFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.model.RewardResponseModel;

public class GiftCardOrderActivity extends ProcessActivity {

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.view_reward_detail_activity);

        // The "#brand" and "#model" keys must match startActivityForResult. A missing extra casts
        // to null and reaches the fragment as null.
        RewardBrand rewardBrand = (RewardBrand) getIntent().getSerializableExtra("#brand");
        RewardResponseModel responseModel = (RewardResponseModel) getIntent().getSerializableExtra("#model");
        GiftCardOrderFragment fragment = new GiftCardOrderFragment(responseModel, rewardBrand);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.viewContent, fragment)
                .commit();

        // The close action is set after the commit is queued. It reports success and ends the
        // activity.
        fragment.setCloseFragmentAction(() -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public static void startActivityForResult(Activity activity, RewardResponseModel model, RewardBrand rewardBrand) {
        Intent intent = new Intent(activity, GiftCardOrderActivity.class);
        intent.putExtra("#model", model);
        intent.putExtra("#brand", rewardBrand);
        // The caller's onActivityResult has to check for request code 900 to pick up this result.
        activity.startActivityForResult(intent, 900);
    }
}
