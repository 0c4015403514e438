/*
 * Saves edits to a profile as one request chain: an optional picture upload, an optional spotlight
 * update, and then the profile itself. It places the server's returned record in the people store
 * and the current-user state. The constructor builds an UpdatePeople from the person and skills,
 * and backgroundExecutor builds and chains the requests. applyChangeOnBackground consumes the
 * single People that is emitted.
 */
package drataren.workmates.people.store.actions;

import java.util.ArrayList;
import java.util.List;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.action.UpdateCurrentUserAction;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.models.UpdatePeople;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Func1;

public class UpdateProfileAction extends AsyncActionBase<PeopleStore.State,People> {

	private UpdatePeople _updatingPeople;
	private String _imgFilePath;

	public UpdateProfileAction(People people, String imgFilePath, List<SkillItem> skill) {
		// Built once here; if it is null, backgroundExecutor returns null and makes no request.
		_updatingPeople= PeopleHelper.cloneUpdate(people, skill);
		_imgFilePath = imgFilePath;
	}

	@Override
	protected StoreBase<PeopleStore.State> getStore() {
		return StoreFactory.get(PeopleStore.class);
	}

	@Override
	protected Observable<People> backgroundExecutor() {
		if (_updatingPeople == null) return null;

		// The image and spotlight requests are reduced with ignoreElements to completion or error,
		// so only the profile response reaches flatMap.
		Observable<HttpResult<String>> updateImage, updateSpotlight,updateProfile;

		if (!StringHelper.isEmpty(_imgFilePath)) //call api to update image only if user assign new image file
			updateImage = NetworkHelper.rx_2.apiPostImage(
					WebApiUrl.getUpdateProfilePictureUrl(_updatingPeople.getId()),
					null,
					_imgFilePath,
					People.MAX_PROFILE_IMAGE_WIDTH,People.MAX_PROFILE_IMAGE_HEIGHT).ignoreElements();
		else updateImage = Observable.empty();

		// Trimming happens after the image request is built, which uses only the id, and before
		// the spotlight and profile bodies are serialized.
		PeopleHelper.trim(_updatingPeople);

		//update spotlight only when it is set
		if (_updatingPeople.spotlight!=null)
			updateSpotlight = NetworkHelper.rx_2.put(
					WebApiUrl.getUpdateSpotlightUrl(_updatingPeople.employeeId),
					JsonHelper.serialize(_updatingPeople.spotlight.trim())).ignoreElements();

		else updateSpotlight = Observable.empty();

		updateProfile = NetworkHelper.rx_2.put(
				WebApiUrl.getUpdateProfileUrl(_updatingPeople.getId()),
				JsonHelper.serialize(_updatingPeople.normalize()));

		// concat subscribes to each source only after the previous one completes, so a failed
		// image upload ends the chain before the spotlight and profile are subscribed.
		return Observable.concat(
				updateImage,
				updateSpotlight,
				updateProfile)
				.flatMap(new Func1<HttpResult<String>, Observable<People>>() {
					@Override
					public Observable<People> call(HttpResult<String> result) {
						// A successful response body is deserialized into People; a null or
						// unsuccessful result becomes an ActionThrowable error instead.
						if (result != null && result.isSuccess())
							return Observable.just(JsonHelper.deSerialize(
									People.class,
									result.data,
									(People)null));

						return Observable.error(
								new ActionThrowable("Error happens"));
					}
				});
	}

	@Override
	protected void applyChangeOnBackground(PeopleStore.State state, People people) {
		// A null People from deserialization leaves the store and current user unchanged.
		if (people != null) {
			List<People> data = new ArrayList<>();
			data.add(people);
			state.addPeoples(data);
			// Started for whichever person was saved, without checking it against the signed-in
			// user's id.
			new UpdateCurrentUserAction(people).start();
		}
	}
}
