package drataren.workmates.wallet.model.constant;

/**
 * Whether a transaction added points to the wallet or took them out.
 */
public enum TransactionPointType {
    Deposit,
    Withdrawal
}
