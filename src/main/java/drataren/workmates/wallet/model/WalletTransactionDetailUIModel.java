/*
 * Pairs a transaction's full detail with a person; both are fixed when constructed.
 */
package drataren.workmates.wallet.model;

import drataren.workmates.people.models.People;

public class WalletTransactionDetailUIModel {
    public final WalletTransactionDetail transactionDetail;
    public final People people;

    public WalletTransactionDetailUIModel(WalletTransactionDetail transactionDetail, People people) {
        this.transactionDetail = transactionDetail;
        this.people = people;
    }
}
