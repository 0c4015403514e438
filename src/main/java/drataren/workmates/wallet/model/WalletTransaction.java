package drataren.workmates.wallet.model;

import java.util.Date;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.wallet.model.constant.TransactionPointType;
import drataren.workmates.wallet.model.constant.TransactionType;

/**
 * One row of the wallet history: the other employee, or the brand for a gift card.
 */
public class WalletTransaction extends EntityBase<String> {
    public String id;
    public TransactionType type;
    public TransactionPointType pointsTransactionType;
    public int points;
    public String employeeId;
    public String brand;
    public Date updatedOn;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
