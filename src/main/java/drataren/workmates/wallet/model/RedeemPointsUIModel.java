/*
 * Holds the brand a redemption is for, set once at construction.
 */
package drataren.workmates.wallet.model;

public class RedeemPointsUIModel {
    public final RewardBrandUIModel brandUIModel;

    public RedeemPointsUIModel(RewardBrandUIModel brandUIModel) {
        this.brandUIModel = brandUIModel;
    }
}
