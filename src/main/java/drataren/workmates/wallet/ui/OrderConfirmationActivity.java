/*
 * Shows confirmation of a completed reward order. The brand image and name come from a
 * RewardBrand, and the order number and value come from a RewardResponseModel; buildIntent stores
 * both as Serializable extras. The Done button returns RESULT_OK to the caller and closes the
 * screen.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.model.RewardResponseModel;

public class OrderConfirmationActivity extends ProcessActivity {
    /**
     * These keys are shared by buildIntent and onCreateContentView and must match in both.
     */
    private final static String REDEEM_BRAND = "$redeem_brand";
    private final static String REWARD_RESPONSE_MODEL = "$reward_response";

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.order_confirmation_activity);
        UIHelper.setStatusBarColor(this, R.color.bg_gift_point);

        // Both extras are dereferenced below without null checks, so the screen needs non-null
        // arguments from buildIntent.
        RewardBrand rewardBrand = (RewardBrand) getIntent().getSerializableExtra(REDEEM_BRAND);
        RewardResponseModel rewardResponseModel = (RewardResponseModel) getIntent().getSerializableExtra(REWARD_RESPONSE_MODEL);

        ImageView imgBrand = findViewById(R.id.imgBrand);
        ImageHelper.loadImage(imgBrand, rewardBrand.imageUrl);

        TextView textBrandName = findViewById(R.id.textBrandName);
        textBrandName.setText(rewardBrand.name);

        TextView txtOrderNumber = findViewById(R.id.txtOrderNumber);
        // Builds the localized order-number label, then ": ", then the order id.
        txtOrderNumber.setText(getResources().getString(R.string.order_number).concat(": ").concat(rewardResponseModel.orderId));

        TextView txtGiftCardName = findViewById(R.id.txtGiftCardName);
        // The point count is shown as a dollar value, so 25 points reads "$25 Gift Card".
        txtGiftCardName.setText(String.format("$%d Gift Card", rewardResponseModel.points));

        TextView txtValue = findViewById(R.id.txtValue);
        // Only counts above one get the "s": 10 gives "10 Points", while 1 gives "1 Point" and 0
        // gives "0 Point".
        txtValue.setText(String.format("%d Point", rewardResponseModel.points).concat(rewardResponseModel.points > 1 ? "s" : ""));

        View txtDone = findViewById(R.id.txtDone);
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller receives RESULT_OK with no data Intent.
                setResult(RESULT_OK);
                finish();
            }
        });

        NetworkMessageHelper.isShowOffline();
    }

    public static Intent buildIntent(Context context, RewardResponseModel rewardResponseModel, RewardBrand rewardBrand) {
        Intent intent = new Intent(context, OrderConfirmationActivity.class);
        intent.putExtra(REWARD_RESPONSE_MODEL, rewardResponseModel);
        intent.putExtra(REDEEM_BRAND, rewardBrand);

        return intent;
    }
}
