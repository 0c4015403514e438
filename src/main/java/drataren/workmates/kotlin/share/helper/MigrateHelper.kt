/*
 * Runs data migrations on a background thread according to the previous app version, and reports
 * the outcome on the main thread through a single callback. When the version check passes,
 * positions and skills are fetched page by page and written into SQLite until the position feed
 * reports no items left.
 */
package drataren.workmates.kotlin.share.helper

import com.google.gson.reflect.TypeToken

import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.ThreadHelper
import drataren.workmates.account.business.AuthenticationHelper
import drataren.workmates.kotlin.employee.model.EmployeeSkill
import drataren.workmates.kotlin.employee.model.PositionModel
import drataren.workmates.kotlin.share.model.PagingModel

object MigrateHelper {
	fun migrateData(oldVersion: String?, feedBack: IAction1<in Throwable?>) {
		// With no previous version, the callback fires at once on the caller's thread with null.
		if (oldVersion == null) {
			feedBack.call(null)
			return
		}

		var error: Throwable? = null

		ThreadHelper.runBackground {
			try {
				if (AuthenticationHelper.isUpgrade(oldVersion, "3.27.2")) {
					migratePositionId()
				}
			} catch (ex: Throwable) {
				error = ex
			} finally {
				// Running in finally delivers the callback once whether the migration succeeded,
				// was skipped or threw, and it carries any captured error.
				ThreadHelper.runMain { feedBack.call(error) }
			}
		}
	}

	private fun migratePositionId() {
		var lastId: String? = null
		var hasMore = true

		// Pages of 1000, both keyed by the last position's employeeId. The migration fails when either
		// request returns null.
		while (hasMore) {
			val positionResult = NetworkHelper.get<PagingModel<PositionModel>>(
				UrlHelper.positionUrl(lastId, 1000),
				object : TypeToken<PagingModel<PositionModel>>() {}.type
			)
			val skillResult = NetworkHelper.get<PagingModel<EmployeeSkill>>(
				UrlHelper.skillUrl(lastId, 1000),
				object : TypeToken<PagingModel<EmployeeSkill>>() {}.type
			)
			if (positionResult == null || skillResult == null)
				throw IllegalStateException("Migration page request returned no result")

			// Only the position page drives the paging; the skill page's flags are not read.
			hasMore = positionResult.itemsLeft
			lastId = if (positionResult.items.isEmpty())
				null else
				positionResult.items.last().employeeId

			// Store skill and position data
			SQLiteHelper.addSkills(skillResult.items)
			SQLiteHelper.updatePosition(positionResult.items)
		}
	}
}
