package drataren.workmates.wallet.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A gift card brand of the reward catalog.
 */
public class RewardBrand implements Serializable {
    public String name;
    public String imageUrl;
    public List<Reward> rewards = new ArrayList<>();
}
