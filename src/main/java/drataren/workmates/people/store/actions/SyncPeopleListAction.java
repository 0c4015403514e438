/*
 * Synchronises the employee list into the people store in increments. The constructor starts field
 * and skill syncs. backgroundExecutor uses the store model's last updated time to fetch changed
 * employees, their permissions and their skills in sequence, merging permissions onto the
 * employees. applyChangeOnBackground writes the skills, the new last updated time and the
 * employees to the state, then refreshes the signed-in user. The skill page travels from the
 * background fetch to applyChangeOnBackground through the _skills field, so the two must run in
 * that order for skills to reach the store.
 */
package drataren.workmates.people.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.account.action.UpdateCurrentUserAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleSkill;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.setting.store.actions.SyncFieldAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.Subscriber;

public class SyncPeopleListAction extends ReadyStateAsyncActionBase<PeopleStore.State,PeopleStore.Model,Collection<People>> {
	/**
	 * Written inside the request subscription and read in applyChangeOnBackground, hence volatile;
	 * null when the skill request returned nothing, in which case the store's skills are left as
	 * they were.
	 */
	private volatile PagingResult<PeopleSkill> _skills;

	/**
	 * Each construction of this action also triggers these two independent sync requests.
	 */
	public SyncPeopleListAction(){
		new SyncFieldAction().start();
		new SyncSkillAction().start();
	}

	@Override
	protected StoreBase<PeopleStore.State> getStore() {
		return StoreFactory.get(PeopleStore.class);
	}

	@Override
	protected Observable<Collection<People>> backgroundExecutor(PeopleStore.Model context) {
		// Everyone on the first sync, then only who changed since the newest updatedOn; each with
		// the permissions the signed-in user has on them.
		final Date updatedAfter = context != null ? context.getLastUpdatedTime() : null;
		// The three requests below are blocking calls made one after another inside the
		// subscription; only a missing employee list fails the action.
		return Observable.create((Subscriber<? super Collection<People>> subscriber) -> {
			PagingResult<People> peoples = _getUpdatePeopleList(updatedAfter);
			if (peoples == null || peoples.items == null) {
				subscriber.onError(new Exception("The employee list could not be loaded"));
				return;
			}
			// Permissions are optional: if this request returns nothing, employees keep the
			// permissions they were deserialized with.
			PagingResult<People> permissions = _getUpdatePermissionList(updatedAfter);
			if (permissions != null && permissions.items != null) {
				// Indexing by id keeps the merge linear instead of a nested scan; if the
				// permission list holds the same id twice, the later entry wins.
				Map<String, People> byId = new HashMap<>();
				for (People item : permissions.items) byId.put(item.getId(), item);
				for (People item : peoples.items) {
					People permission = byId.get(item.getId());
					// Employees absent from the permission list keep their own permissions value.
					if (permission != null) item.permissions = permission.permissions;
				}
			}
			_skills = _getUpdateSkillList(updatedAfter);
			subscriber.onNext(peoples.items);
			subscriber.onCompleted();
		});
	}

	@Override
	protected void applyChangeOnBackground(PeopleStore.State state, Collection<People> peoples) {
		// Loading is cleared before the empty check so the indicator stops even when nothing
		// changed.
		new UpdateLoadingAction(false).start();
		// Skills are applied even when no employee changed.
		if (_skills != null) state.updateSkills(_skills.items);

		if(CollectionHelper.isEmpty(peoples))
			return;

		// set last update time
		Date lastUpdated = new Date(0);
		for(People item: peoples)
			if(item.updatedOn.after(lastUpdated))
				lastUpdated = item.updatedOn;
		state.setLastUpdatedTime(lastUpdated);

		// update store
		state.addPeoples(peoples);

		//update logged in user in auth store
		for(People item: peoples)
			if(item.getId().equals(AuthenticationStore.getUserId())){
				// Any changed record whose id matches the signed-in user is also pushed to the
				// current-user state.
				new UpdateCurrentUserAction(item).start();
			}
	}

	@Override
	protected AsyncActionBase.ErrorDecision onError(Throwable throwable, int consecutiveErrors) {
		// Loading is cleared on failure too, before the base class decides how the error is
		// handled.
		new UpdateLoadingAction(false).start();
		return super.onError(throwable, consecutiveErrors);
	}

	private PagingResult<People> _getPeopleList(String syncToken, int count ) {
		String url = WebApiUrl.getPagingEmployeeListUrl(syncToken, count);
		Type type = new TypeToken<PagingResult<People>>(){}.getType();
		return NetworkHelper.get(type, url, null, NetworkHelper.getZipHeader());
	}

	private PagingResult<People> _getPermissionList(String syncToken, int count) {
		String url = WebApiUrl.getPagingEmployeePermissionUrl(syncToken, count);
		Type type = new TypeToken<PagingResult<People>>() {
		}.getType();
		return NetworkHelper.get(type,url,null, NetworkHelper.getZipHeader());
	}

	private PagingResult<People> _getUpdatePeopleList(Date updateAfter){
		String url = WebApiUrl.getUpdatedEmployeeListUrl(updateAfter);
		Type type = new TypeToken<PagingResult<People>>(){}.getType();
		return NetworkHelper.get(type, url, null, NetworkHelper.getZipHeader());
	}

	private PagingResult<People> _getUpdatePermissionList(Date updateAfter) {
		String url = WebApiUrl.getUpdatedEmployeePermissionUrl(updateAfter);
		Type type = new TypeToken<PagingResult<People>>(){}.getType();
		return NetworkHelper.get(type,url,null, NetworkHelper.getZipHeader());
	}

	private PagingResult<PeopleSkill> _getUpdateSkillList(Date updateAfter) {
		String url = WebApiUrl.getUpdateEmployeeSkillUrl(updateAfter);
		Type type = new TypeToken<PagingResult<PeopleSkill>>(){}.getType();
		return NetworkHelper.get(type, url, null, NetworkHelper.getZipHeader());
	}
}
