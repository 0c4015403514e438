/*
 * Holds one wallet transaction in full, with a nested kudos part and a gift card order part whose
 * brand has a name and an image. The entity id goes through the public id field.
 */
package drataren.workmates.wallet.model;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.wallet.model.constant.TransactionPointType;
import drataren.workmates.wallet.model.constant.TransactionType;

/**
 * One wallet transaction in full: the kudos it came with, or the gift card order it paid for.
 */
public class WalletTransactionDetail extends EntityBase<String> {
    public String id;
    public TransactionType type;
    public TransactionPointType pointsTransactionType;
    public int points;
    public String message;
    /**
     * associatedEmployeeId is only an id; WalletTransactionDetailUIModel carries the matching
     * person next to it.
     */
    public String associatedEmployeeId;
    public Kudos kudos;
    public Order reward;
    public Date updatedOn;

    /**
     * The nested parts are static and Serializable, so each can be serialized without holding a
     * reference to an outer detail.
     */
    public static class Kudos implements Serializable {
        public String postId;
        public String groupId;
        public String message;
        public KudosBadge badge;
    }

    public static class Order implements Serializable {
        public String orderId;
        public Brand brand;
    }

    public static class Brand implements Serializable {
        public String name;
        public String image;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
