/*
 * Maps a wallet transaction type to what the wallet screen shows for it: an icon resource, a
 * background shape resource and a display label, or just a title string. Both lookups are static
 * and stateless, so callers can use them from any row or header without setup.
 */
package drataren.workmates.wallet.business;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.model.WalletRewardUIModel;
import drataren.workmates.wallet.model.constant.TransactionType;

public class WalletHelper {
    /**
     * Null and any type without a case here fall through to the zero-resource "Empty" model below,
     * so callers always get a non-null model.
     */
    public static WalletRewardUIModel getWalletRewardUIModel(TransactionType type) {
        if (type != null) {
            switch (type) {
                case Kudos:
                    return new WalletRewardUIModel(R.drawable.ic_green_kudos, R.drawable.wallet_transaction_round_shape, "Kudos");

                case GiftCard:
                    return new WalletRewardUIModel(R.drawable.ic_card, R.drawable.wallet_transaction_blue_round_shape, "Gift Card");

                case TransferPoints:
                    return new WalletRewardUIModel(R.drawable.ic_gift, R.drawable.wallet_transaction_blue_round_shape, "Transfer Points");

                case ReceivePoints:
                    return new WalletRewardUIModel(R.drawable.ic_gift, R.drawable.wallet_transaction_blue_round_shape, "Receive Points");
            }
        }

        // The zero ids are the fallback for null and for any unmatched value, so views that use
        // this model should be ready for zero resource ids.
        return new WalletRewardUIModel(0, 0, "Empty");
    }

    public static String getWalletTitle(TransactionType type) {
        // Unlike getWalletRewardUIModel, type is not null-checked here, and a switch on a null
        // enum throws NullPointerException, so callers must pass a value.
        switch (type) {
            case Kudos:
                return "Kudos";

            case GiftCard:
                return "Gift Card";

            case TransferPoints:
                return "Transfer Points";

            case ReceivePoints:
                return "Receive Points";

            default:
                return "Unknown";
        }
    }

    public static void updateBrandsInfo(List<RewardBrand> rewardBrands, int maxPoint) {

    }
}
