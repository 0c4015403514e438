/*
 * Creates a RewardViewHolder around a newly inflated custom reward item for each row; the rest is
 * inherited from DetectRecyclerAdapter.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.workmates.R
import drataren.workmates.kotlin.wallet.model.RewardUIModel

class CustomRewardAdapter : DetectRecyclerAdapter<RewardUIModel, RewardViewHolder>() {
    /**
     * viewType is ignored, so every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder =
        RewardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_custom_reward_item, parent, false))
}
