/*
 * Wraps a history transaction and its person for list diffing. Change time, equality and hash all
 * come from the transaction alone, so a change to the person alone does not make a row differ.
 */
package drataren.workmates.wallet.model;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.DetectableChange;
import drataren.workmates.people.models.People;

/**
 * A wallet history row with the other employee, when there is one.
 */
public class WalletTransactionUIModel implements DetectableChange {
    public final WalletTransaction transaction;
    public final People people;

    public WalletTransactionUIModel(WalletTransaction transaction, People people) {
        this.transaction = transaction;
        this.people = people;
    }

    @Override
    public Date getLastChanged() {
        return transaction.getLastChanged();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WalletTransactionUIModel && transaction.equals(((WalletTransactionUIModel) obj).transaction);
    }

    @Override
    public int hashCode() {
        return transaction.hashCode();
    }
}
