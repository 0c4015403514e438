/*
 * Shows one time-off balance for an employee and type as four labelled values: used, pending,
 * approved for future use and available. The launch intent supplies the employee, the type and
 * whether to show days or hours, while the viewer's id comes from AuthenticationStore.
 * onCreateContentView must wire the four holders and the header first, because the subscriber
 * built in setupSubscribers writes to them on every emission. Each new balance, and each settings
 * change, redraws all four values in the chosen unit.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func2;

public class BalanceHourActivity extends SettingsObserverActivity
{
	private String      _typeId;
	private String      _loginEmployeeId;
	private String      _employeeId;
	private boolean     _byDay;
	private BackHeaderView _headerView;

	private BalanceHolder _pending;
	private BalanceHolder _used;
	private BalanceHolder _approve;
	private BalanceHolder _available;

	@Override
	protected void onCreateContentView(Bundle savedInstanceState)
	{
		super.onCreateContentView(savedInstanceState);
		setContentView(R.layout.balance_hour_activity);

		// These extra keys must match the ones written by startActivity below.
		_typeId = getIntent().getStringExtra("$typeId");
		_loginEmployeeId = AuthenticationStore.getUserId();
		_byDay = getIntent().getBooleanExtra("$byDay", false);
		_employeeId = getIntent().getStringExtra("$employeeId");

		_headerView = (BackHeaderView) findViewById(R.id.headerView);

		_used = new BalanceHolder(findViewById(R.id.usedView));
		_approve = new BalanceHolder(findViewById(R.id.approveView));
		_pending = new BalanceHolder(findViewById(R.id.pendingView));
		_available = new BalanceHolder(findViewById(R.id.availableView));

		_pending.setTitle(getResources().getString(R.string.pending));
		_used.setTitle(getResources().getString(R.string.used_of_today));
		_approve.setTitle(getResources().getString(R.string.approve_future));
		_available.setTitle(getResources().getString(R.string.available_of_today));

		_headerView.setBackAction(new Action0()
		{
			@Override
			public void call()
			{
				finish();
			}
		});
	}

	@Override
	protected SubscriptionInfo[] setupSubscribers()
	{
		return new SubscriptionInfo[]{settingsSubscriber, new SubscriptionInfo<BalanceItem>()
		{
			private final TimeOffUISource _uiSource = new TimeOffUISource();

			@Override
			protected Observable<BalanceItem> createDataSource()
			{
				// combineLatest emits only after both the extra-setting stream and the balance
				// stream have produced a value, then again whenever either changes. The settings
				// value is dropped, so a settings change just re-pushes the current balance and
				// refreshes the text.
				return Observable.combineLatest(SettingStore.instance.obsExtraSetting, _uiSource.getBalanceById(_loginEmployeeId, _employeeId, _typeId), new Func2<ExtraSettingModel, BalanceItem, BalanceItem>()
				{
					@Override
					public BalanceItem call(ExtraSettingModel extraSettingModel, BalanceItem availableBalance)
					{
						return availableBalance;
					}
				});
			}

			@Override
			protected void onDataChanging(BalanceItem data)
			{
				// A null balance blanks all four values but leaves the header title as it was.
				if (data == null)
				{
					_used.setValue(null);
					_pending.setValue(null);
					_approve.setValue(null);
					_available.setValue(null);
				}
				else if (_byDay)
				{
					_headerView.setTitle("Balance in Days");
					_used.setValue(StringHelper.getDayString(data.usedDays));
					_pending.setValue(StringHelper.getDayString(data.pendingDays));
					_available.setValue(StringHelper.getDayString(data.availableDays));
					_approve.setValue(StringHelper.getDayString(data.approvedForFutureUseDays));
				}
				else
				{
					_headerView.setTitle("Balance in Hours");
					_used.setValue(StringHelper.getHourString(data.usedHours));
					_pending.setValue(StringHelper.getHourString(data.pendingHours));
					_available.setValue(StringHelper.getHourString(data.availableHours));
					_approve.setValue(StringHelper.getHourString(data.approvedForFutureUseHours));
				}
			}
		}};
	}

	/**
	 * Only the employee, type and unit are passed; the viewer's own id is read from
	 * AuthenticationStore when the screen is created.
	 */
	public static void startActivity(Context context, String employeeId, String typeId, boolean byDay)
	{
		Intent intent = new Intent(context, BalanceHourActivity.class);
		intent.putExtra("$employeeId", employeeId);
		intent.putExtra("$typeId", typeId);
		intent.putExtra("$byDay", byDay);
		context.startActivity(intent);
	}

	/**
	 * Wraps one included row view, which must contain both a txtTitle and a txtHour TextView.
	 */
	private static class BalanceHolder
	{
		private final TextView _txtTitle;
		private final TextView _txtHour;

		public BalanceHolder(View view)
		{
			_txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			_txtHour = (TextView) view.findViewById(R.id.txtHour);
		}

		public void setTitle(String title)
		{
			_txtTitle.setText(title);
		}

		public void setValue(String value)
		{
			_txtHour.setText(value);
		}
	}
}
