/*
 * Screen listing the available time-off balances in a swipe-to-refresh RecyclerView. A
 * ListDataView ties the list to the balances stream from TimeOffUISource and to SyncBalanceAction
 * for syncing, and it is the only subscriber registered. Pulling down runs a fresh
 * SyncBalanceAction and stops the spinner when that action ends. While the screen is resumed, it
 * also keeps NetworkMessageHelper's shared externalMessage set to the no-internet text.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.action.SyncBalanceAction;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Func1;

public class TimeOffBalanceActivity extends ProcessActivity
{
	private ListDataView<BalanceItem> _lstDataView;
	private SwipeRefreshLayout _swipeRefreshLayout;

	@Override
	protected void onCreateContentView(Bundle savedInstanceState)
	{
		super.onCreateContentView(savedInstanceState);
		setContentView(R.layout.time_off_balance_activity);
		UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), getResources().getString(R.string.time_off_available_balances), true);

		_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		_swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

		// Static field shared through NetworkMessageHelper. It is set here and on resume, and reset
		// to null on pause, so the message is limited to this screen's active period.
		NetworkMessageHelper.externalMessage = getResources().getString(R.string.task_upload_no_internet);

		// Each emitted SyncData is unwrapped to its data list for the adapter, and onSyncData
		// supplies the action used to sync this list.
		_lstDataView = new ListDataView<BalanceItem>((RecyclerView) findViewById(R.id.lstBalance), new BalanceAdapter())
		{
			private TimeOffUISource _timeOffUISource = new TimeOffUISource();

			@Override
			protected ActionBase onSyncData()
			{
				return new SyncBalanceAction();
			}

			@Override
			protected Observable<Collection<BalanceItem>> createDataSource()
			{
				return _timeOffUISource.balances().map(new Func1<SyncData<List<BalanceItem>>, Collection<BalanceItem>>()
				{
					@Override
					public Collection<BalanceItem> call(SyncData<List<BalanceItem>> lstBalanceSyncData)
					{
						return lstBalanceSyncData.data;
					}
				});
			}
		};
	}

	protected SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			// The callback gets a finish flag and any error. Either way it checks the offline
			// state through NetworkMessageHelper and hides the spinner, so a failed sync does not
			// leave it spinning.
			_lstDataView.startExternalAction(new SyncBalanceAction(), new Action2<Boolean, Throwable>()
			{
				@Override
				public void call(Boolean finish, Throwable throwable)
				{
					NetworkMessageHelper.isShowOffline();
					_swipeRefreshLayout.setRefreshing(false);
				}
			});
		}
	};

	@Override
	protected void attachedLifeCycle(DatabindLifeCycle lifeCycle)
	{
		super.attachedLifeCycle(lifeCycle);
		// Resume has to set the message again because pause clears it; otherwise, returning to
		// this screen would leave the shared field null.
		lifeCycle.addOnResume(new Action0()
		{
			@Override
			public void call()
			{
				NetworkMessageHelper.externalMessage = getResources().getString(R.string.task_upload_no_internet);
			}
		});
		lifeCycle.addOnPause(new Action0()
		{
			@Override
			public void call()
			{
				NetworkMessageHelper.externalMessage = null;
			}
		});
	}

	@Override
	protected SubscriptionInfo[] setupSubscribers()
	{
		return new SubscriptionInfo[]{_lstDataView};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toolbar home button closes the screen, and other menu items fall through to the base
		// class.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * No extras are needed, since the list comes entirely from TimeOffUISource.
	 */
	public static void startActivity(Context context)
	{
		context.startActivity(new Intent(context, TimeOffBalanceActivity.class));
	}
}
