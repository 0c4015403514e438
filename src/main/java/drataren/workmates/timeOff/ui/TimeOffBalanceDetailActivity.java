/*
 * Detail screen for one time-off type of the logged-in user. It hosts a TimeOffRequestFragment
 * built for that employee and type, under a header with back and add buttons. The add button opens
 * TimeOffLeaveActivity for the same employee, type and day-or-hour unit.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;

import rx.functions.Action0;

public class TimeOffBalanceDetailActivity extends SettingsObserverActivity
{
	private boolean _byDay;
	private String _timeOffTypeId;
	private String _employeeId;
	private BackHeaderView _headerView;
	private TimeOffRequestFragment _requestFragment;

	@Override
	protected void onCreateContentView(Bundle savedInstanceState)
	{
		super.onCreateContentView(savedInstanceState);
		setContentView(R.layout.time_off_balance_detail_activity);

		// The employee is always the logged-in user, because startActivity passes no employee id.
		_employeeId = AuthenticationStore.getUserId();
		_byDay = getIntent().getBooleanExtra("$byDay", false);
		_timeOffTypeId = getIntent().getStringExtra("$timeOffTypeId");
		// The type name from the intent becomes the header title.
		String title = getIntent().getStringExtra("$timeOffType");
		_headerView = (BackHeaderView) findViewById(R.id.headerView);
		_headerView.setAddIcon(R.drawable.add);
		_headerView.setTitle(title);
		_headerView.showAdd(true);

		// The fragment gets the employee and type ids, a fixed true flag and whether balance
		// tracking is enabled in settings. replace puts it into contentView, swapping out any
		// fragment already there.
		_requestFragment = new TimeOffRequestFragment(_employeeId, _timeOffTypeId, true, SettingHelper.isTimeOffBalanceTrackingEnabled());
		getSupportFragmentManager().beginTransaction().replace(R.id.contentView, _requestFragment).commit();

		_headerView.setBackAction(new Action0()
		{
			@Override
			public void call()
			{
				finish();
			}
		});

		_headerView.setAddAction(new Action0()
		{
			@Override
			public void call()
			{
				TimeOffLeaveActivity.startActivity(TimeOffBalanceDetailActivity.this, _employeeId, _timeOffTypeId, _byDay);
			}
		});
	}

	/**
	 * These extra keys must match the ones read in onCreateContentView.
	 */
	public static void startActivity(Context context, String timeOffTypeId, String timeOffType, boolean byDay)
	{
		Intent intent = new Intent(context, TimeOffBalanceDetailActivity.class);
		intent.putExtra("$timeOffTypeId", timeOffTypeId);
		intent.putExtra("$timeOffType", timeOffType);
		intent.putExtra("$byDay", byDay);
		context.startActivity(intent);
	}
}
