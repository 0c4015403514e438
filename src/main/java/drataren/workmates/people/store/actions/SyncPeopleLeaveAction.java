/*
 * Fetches people leave records from the web API and adds to the people leave store those that
 * start within the next 90 days and have a return date. backgroundExecutor makes the request only
 * when SettingStore reports a Workmate tenant or custom-with-WM support, and unwraps the paged
 * result to its items. applyChangeOnBackground then filters those items before handing them to the
 * store state.
 */
package drataren.workmates.people.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.PeopleLeave;
import drataren.workmates.people.store.PeopleLeaveStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Func1;

public class SyncPeopleLeaveAction extends AsyncActionBase<PeopleLeaveStore.State,Collection<PeopleLeave>> {

	/**
	 * Passed unchanged to WebApiUrl.getPeopleLeaveUrl to build the request URL.
	 */
	private String _leavesAfter;

	public SyncPeopleLeaveAction(String leavesAfter)
	{
		_leavesAfter =leavesAfter;
	}

	@Override
	protected StoreBase<PeopleLeaveStore.State> getStore() {
		return StoreFactory.get(PeopleLeaveStore.class);
	}

	@Override
	protected Observable<Collection<PeopleLeave>> backgroundExecutor() {
		String url = WebApiUrl.getPeopleLeaveUrl(_leavesAfter);
		// Gson needs a TypeToken to keep the generic PagingResult<PeopleLeave> type at runtime for
		// deserialization.
		Type type = new TypeToken<PagingResult<PeopleLeave>>(){}.getType();
		Observable<PagingResult<PeopleLeave>> observable = null;

		// When neither setting holds, observable stays null and this method returns null instead
		// of an Observable.
		if (SettingStore.instance.isWorkmateTenant() ||
				SettingStore.instance.isCustomWithWMEnabled())
			observable = NetworkHelper.rx_2.get(type,url,new PagingResult());

		if(observable != null)
			return  observable.map(new Func1<PagingResult<PeopleLeave>, Collection<PeopleLeave>>() {
				@Override
				public Collection<PeopleLeave> call(PagingResult<PeopleLeave> peopleLeavePagingResult) {
					return peopleLeavePagingResult.items;
				}
			});
		return null;
	}

	@Override
	protected void applyChangeOnBackground(PeopleLeaveStore.State state, Collection<PeopleLeave> peopleLeave){
		Collection<PeopleLeave> allowedToShowLeave = new ArrayList<>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Upper bound of the filter with no lower bound, so a leave that started ten days ago is
		// kept just like one starting in thirty days, while one starting in 120 days is dropped.
		Date after90DaysFromToday =  DateTimeHelper.addDateByDay(90);
		for(PeopleLeave leave: peopleLeave){
			// A leavingOn that does not parse as yyyy-MM-dd skips only that leave, and the loop
			// goes on with the rest.
			try
			{
				if(sdf.parse(leave.leavingOn).compareTo(after90DaysFromToday) <= 0 && !StringHelper.isEmpty(leave.returningOn)) //only accept people leave in 90 days from today, leave with returningOn
					allowedToShowLeave.add(leave);
			}catch (ParseException pe)
			{
				pe.printStackTrace();
			}

		}

		// Receives only the filtered list, which is empty when no leave qualifies.
		state.addPeopleLeaves(allowedToShowLeave);
	}
}
