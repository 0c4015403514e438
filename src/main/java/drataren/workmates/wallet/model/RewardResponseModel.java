package drataren.workmates.wallet.model;

import java.io.Serializable;

/**
 * The backend's answer to a gift card order.
 */
public class RewardResponseModel implements Serializable {
    public String orderId;
    public int points;
}
