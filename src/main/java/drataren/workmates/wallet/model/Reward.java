package drataren.workmates.wallet.model;

import java.io.Serializable;

/**
 * One value a gift card can be bought for; a variable one takes any amount from minPrice to
 * maxPrice.
 */
public class Reward implements Serializable {
    public String id;
    public String name;
    public int price;
    public int minPrice;
    public int maxPrice;
    public boolean available;
}
