/*
 * A leaderboard entry whose equality and hash use employeeId when it is set, so a set holds one
 * entry per employee; without an id it uses identity.
 */
package drataren.workmates.kotlin.home.model

import java.io.Serializable

class KudosLeaderItem : Serializable
{
	var employeeId: String? = null
	var kudosCount: Int = 0

	override fun hashCode(): Int
	{
		return if (employeeId == null) super.hashCode() else employeeId!!.hashCode()
	}

	override fun equals(other: Any?): Boolean
	{
		val item = other as? KudosLeaderItem
		return if (employeeId == null) super.equals(other) else employeeId == item?.employeeId
	}
}
