/*
 * Lists the kinds of wallet transaction that the history and detail models carry.
 */
package drataren.workmates.wallet.model.constant;

public enum TransactionType {
    Kudos,
    TransferPoints,
    ReceivePoints,
    GiftCard,
    CustomReward
}
