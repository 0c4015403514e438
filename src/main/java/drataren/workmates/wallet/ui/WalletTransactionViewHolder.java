/*
 * Binds one wallet transaction row. WalletHelper supplies the label, icon and container background
 * for the transaction type. The name line joins a direction prefix with a person's short name or a
 * brand, and the points are signed and colored by point type. Tapping the row opens
 * WalletTransactionActivity for the transaction id of the model bound at click time.
 */
package drataren.workmates.wallet.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.ui.view.InactiveView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.wallet.business.WalletHelper;
import drataren.workmates.wallet.model.WalletRewardUIModel;
import drataren.workmates.wallet.model.WalletTransactionUIModel;
import drataren.workmates.wallet.model.constant.TransactionPointType;
import drataren.workmates.wallet.model.constant.TransactionType;

public class WalletTransactionViewHolder extends RecyclerViewHolder<WalletTransactionUIModel> {
    private TransformImage _imgReward;
    private ViewGroup _imgRewardContainer;

    private InactiveView _inactiveView;
    private TextView _txtReward, _txtDate, _txtPoint;

    /**
     * Resolved once in onInitialize and reused on every bind.
     */
    private int _primaryColor, _positivePointColor, _negativePointColor;

    public WalletTransactionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        _txtDate = findViewById(R.id.txtDate);
        _txtPoint = findViewById(R.id.txtPoint);
        _txtReward = findViewById(R.id.txtReward);
        _imgReward = findViewById(R.id.imgReward);
        _inactiveView = findViewById(R.id.inactiveView);
        _imgRewardContainer = findViewById(R.id.imgRewardContainer);

        _primaryColor = itemView.getResources().getColor(R.color.colorPrimary);
        _positivePointColor = itemView.getResources().getColor(R.color.wallet_positive_point);
        _negativePointColor = itemView.getResources().getColor(R.color.wallet_negative_point);
    }

    @Override
    public void onBindData(WalletTransactionUIModel data) {
        WalletRewardUIModel rewardModel = WalletHelper.getWalletRewardUIModel(data.transaction.type);

        TransactionType transactionType = data.transaction.type;
        boolean isPositivePoint = data.transaction.pointsTransactionType == TransactionPointType.Deposit;

        // Uses the person's short name when people is present; otherwise it falls back to the
        // transaction's brand string.
        String counterpart = data.people == null ? data.transaction.brand : data.people.getShortName();
        // Gift cards get no prefix, TransferPoints gets "To ", and every other type gets "From ",
        // so a kudos from a person shows "From <short name>".
        String prefix = transactionType == TransactionType.GiftCard ? "" : transactionType == TransactionType.TransferPoints ? "To " : "From ";

        _txtReward.setText(rewardModel.transactionName);
        _imgReward.setImageResource(rewardModel.resourceIcon);
        _inactiveView.setName(String.format("%s%s", prefix, counterpart));
        _imgRewardContainer.setBackgroundResource(rewardModel.resourceContainer);

        _txtPoint.setTextColor(isPositivePoint ? _positivePointColor : _negativePointColor);

        // Non-kudos icons are tinted with the primary color; kudos icons get null instead.
        _imgReward.setTransformColor(transactionType != TransactionType.Kudos ? _primaryColor : null);
        // Unlike the detail screen there is no Point/Points suffix, so a deposit of 10 shows "+10"
        // and any other point type shows "-10".
        _txtPoint.setText(String.format("%s%s", isPositivePoint ? "+" : "-", String.valueOf(data.transaction.points)));
        _txtDate.setText(DateTimeHelper.format(DateTimeHelper.utcToLocal(data.transaction.updatedOn), "MMM dd, yyyy"));

        // The same listener is set on each bind; it reads the holder's model when clicked, so a
        // recycled row opens the transaction bound at that moment.
        itemView.setOnClickListener(_onItemViewClickListener);
    }

    private View.OnClickListener _onItemViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing until a model with a transaction is bound.
            if (model != null && model.transaction != null) {
                WalletTransactionActivity.startActivity(itemView.getContext(), model.transaction.getId());
            }
        }
    };
}
