package drataren.workmates.wallet.model;

/**
 * How a transaction type is shown: its icon, the shape behind it and its name.
 */
public class WalletRewardUIModel {
    public final int resourceIcon;
    public final int resourceContainer;
    public final String transactionName;

    public WalletRewardUIModel(int resourceIcon, int resourceContainer, String transactionName) {
        this.resourceIcon = resourceIcon;
        this.resourceContainer = resourceContainer;
        this.transactionName = transactionName;
    }
}
