/*
 * Builds a filter dialog with one entry per time-off status, in the order Applied, Approved,
 * Canceled, Denied and Pending. Each entry pairs a display label with the status enum's string
 * form and a round background drawable. All five entries are handed to the FilterDialog base
 * together.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.timeOff.model.TimeOffStatusType;

public class ApprovalFilterDialog extends FilterDialog
{
	public ApprovalFilterDialog(Context context)
	{
		super(context);

		List<Filter> filters = new ArrayList<>();

		filters.add(new Filter(0, "Applied", TimeOffStatusType.Applied.toString(), R.drawable.bg_time_off_apply_round));
		filters.add(new Filter(0, "Approved", TimeOffStatusType.Approved.toString(), R.drawable.bg_time_off_approve_round));
		filters.add(new Filter(0, "Canceled", TimeOffStatusType.Canceled.toString(), R.drawable.bg_time_off_cancel_round));
		filters.add(new Filter(0, "Denied", TimeOffStatusType.Denied.toString(), R.drawable.bg_time_off_deny_round));
		filters.add(new Filter(0, "Pending", TimeOffStatusType.Pending.toString(), R.drawable.bg_time_off_pending_round));

		addFilters(filters);
	}
}
