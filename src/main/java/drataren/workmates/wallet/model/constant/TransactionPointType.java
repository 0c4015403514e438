package drataren.workmates.wallet.model.constant;

/**
 * Whether a transaction added points to the wallet; any other value took them out.
 */
public enum TransactionPointType {
    Deposit
}
