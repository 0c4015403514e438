/*
 * Handles server errors about mandatory tasks. showMandatoryActivity turns an ErrorModel into
 * either opening the mandatory-task screen or a congratulations notice, and isMandatoryTask checks
 * whether a raw HTTP result carries the mandatory-tasks error.
 */
package drataren.workmates.shared.utilities;

import android.content.Context;

import drataren.android.network.HttpResult;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.setting.store.actions.UpdateMandatoryAction;
import drataren.workmates.task.taskList.ui.MandatoryTaskActivity;

public class ActivityHelper {
	public static void showMandatoryActivity(Context context, ErrorModel errorModel) {
		// Nothing is shown while the mandatory screen is already up or no user is signed in, so
		// repeated errors do not open it again.
		if (context == null || errorModel == null || MandatoryTaskActivity.isShowing || !AuthenticationStore
				.isAuthenticated()) {
			return;
		}

		if (StringHelper.equals(errorModel.error, "HaveMandatoryTasks")) {
			// The mandatory flag is updated before the screen opens.
			new UpdateMandatoryAction(true).start();
			MandatoryTaskActivity.startActivity(context, false);
		} else if (StringHelper.equals(errorModel.error, "NotDisplayMandatoryTasksCongratulations")) {
			People user = AuthenticationStore.getUser();
			// An absent user gives an empty short name rather than a null.
			UIHelper.showMarkMandatoryViewed(context, user != null ? user.getShortName() : "", null, null);
		}
	}

	public static boolean isMandatoryTask(HttpResult<String> result) {
		// The body is parsed only when the status matches the mandatory code, and a null parse
		// result gives false.
		if (result.responseCode == NetworkHelper.MANDATORY_TASK_ERROR_CODE) {
			ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
			return errorModel != null && StringHelper.equals(errorModel.error, "HaveMandatoryTasks");
		}
		return false;
	}
}
