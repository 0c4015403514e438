/*
 * Splits a brand's rewards into fixed-value cards and one variable reward, for a brand row that
 * also shows the user's points; identity is by brand name.
 */
package drataren.workmates.wallet.model;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * A brand with the user's points, split into its fixed card values and its variable one (a
 * custom amount between minPrice and maxPrice).
 */
public class RewardBrandUIModel extends DetectableChangeEntity {
    public final RewardBrand brand;
    public int currentPoints;
    public final List<Reward> rewards = new ArrayList<>();
    public Reward variableReward;
    public boolean isAllowCustomAmount;
    public int minPrice;
    public int maxPrice;

    public RewardBrandUIModel(RewardBrand brand, int currentPoints) {
        this.brand = brand;
        this.currentPoints = currentPoints;

        // A null reward list leaves the fixed list empty and custom amounts switched off.
        if (brand.rewards == null)
            return;
        for (Reward reward : brand.rewards) {
            // A reward is variable when its max is above its min, and the last such reward wins.
            // For example, min 10 and max 500 is variable; min 0, max 0 and price 25 is a fixed
            // card; price 0 with no range is dropped.
            if (reward.maxPrice > reward.minPrice) {
                variableReward = reward;
                isAllowCustomAmount = true;
                minPrice = reward.minPrice;
                maxPrice = reward.maxPrice;
            } else if (reward.price > 0) {
                rewards.add(reward);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Brands with a null name equal nothing.
        return obj instanceof RewardBrandUIModel && brand.name != null && brand.name.equals(((RewardBrandUIModel) obj).brand.name);
    }

    @Override
    public int hashCode() {
        return brand.name == null ? 0 : brand.name.hashCode();
    }
}
