/*
 * Holds one leaderboard's entries and the gold and silver kudos thresholds. updateItems sets the
 * thresholds from each incoming page, then replaces or merges the items.
 */
package drataren.workmates.kotlin.home.model

import java.io.Serializable
import drataren.android.framework.data.ImmutableSet
import drataren.workmates.kotlin.share.model.DetectModel

class KudosLeaderModel : Serializable
{
	var items = ImmutableSet<KudosLeaderItem>()
	var goldCount = 0
	var silverCount = 0
	var itemsLeft = false

	fun updateItems(model: DetectModel<KudosLeaderItem>, isRefresh: Boolean)
	{
		// Highest counts first, so silver ends up as the largest count below gold
		val sortedItems = model.items.sortedByDescending { it.kudosCount }
		if (isRefresh) {
			goldCount = 0
			silverCount = 0
		}
		// When the update is not a refresh, the thresholds carry over from earlier pages, so gold
		// stays the highest count seen on any page.
		for (item in sortedItems)
		{
			if (goldCount < item.kudosCount) goldCount = item.kudosCount
			// This means the count is above the current silver and below gold; for example, sorted
			// counts 10, 10, 7, 3 give gold 10 and silver 7.
			if ((silverCount + 1) <= item.kudosCount && item.kudosCount < goldCount) 
				silverCount = item.kudosCount
		}

		itemsLeft = model.itemsLeft
		items = if (isRefresh) ImmutableSet(model.items) else items.update(model.items)
	}
}
