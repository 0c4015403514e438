/*
 * Paged list fragment showing time-off balances through TimeOffBalanceAdapter, with no footer and
 * search turned off. Both the initial and the previous action are SyncBalanceAction. There is no
 * next action and no more-data stream, so nothing beyond the synced balances is requested.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;

import java.util.Collection;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.ui.PagingListFragment;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.action.SyncBalanceAction;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.functions.Func1;

public class TimeOffBalanceFragment extends PagingListFragment<BalanceItem, TimeOffBalanceViewHolder>
{
	@Override
	protected void onInitView()
	{
		separateLineView.setVisibility(View.GONE);
		// The top padding is 44dp, converted to pixels for the device's density.
		setPaddingTop(UIHelper.convertDpToPx(getResources(), 44));
	}

	@Override
	protected void addFooter()
	{
	}

	@Override
	protected boolean isSearch()
	{
		return false;
	}

	@Override
	protected ActionBase action()
	{
		return new SyncBalanceAction();
	}

	@Override
	protected ActionBase nextAction()
	{
		return null;
	}

	@Override
	protected ActionBase previousAction()
	{
		return new SyncBalanceAction();
	}

	@Override
	protected Observable<Collection<BalanceItem>> obsData()
	{
		return new TimeOffUISource().balances().map(new Func1<SyncData<List<BalanceItem>>, Collection<BalanceItem>>()
		{
			@Override
			public Collection<BalanceItem> call(SyncData<List<BalanceItem>> data)
			{
				// A null SyncData maps to a null collection instead of throwing.
				return data == null ? null : data.data;
			}
		});
	}

	@Override
	protected Observable<Boolean> obsMore()
	{
		return null;
	}

	@Override
	protected HeaderAndFooterRecyclerAdapter<BalanceItem, TimeOffBalanceViewHolder> getAdapter()
	{
		return new TimeOffBalanceAdapter();
	}

	@Override
	protected boolean isAction(ActionBase action, Throwable throwable)
	{
		// Any SyncBalanceAction counts as this list's action, whether or not it failed.
		return action instanceof SyncBalanceAction;
	}
}
