/*
 * Holds per-id online/offline markers and the device's network state in memory, publishing each
 * through RxJava BehaviorSubjects so a late subscriber gets the latest value. State's update and
 * clear methods change one shared map and push that same map instance to onlines. onNetworkTurnOn
 * and onNetworkTurnOff set isOnline and emit on networkState and networkOnlineSource. Then they
 * either subscribe through PubnubApp or start a ClearOnlineAction.
 */
package drataren.workmates.notification.store;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.actions.ClearOnlineAction;
import drataren.workmates.shared.communication.PubnubApp;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class NotificationStore extends MemoryStore<NotificationStore.State> implements NetworkStore {
	/**
	 * State is an inner, non-static class, so its methods can emit on the enclosing store's
	 * _onlineSources.
	 */
	public class State {
		/**
		 * This starts as true, so getNetworkState reports online before any network callback
		 * arrives.
		 */
		protected boolean isOnline = true;
		protected HashMap<String, OnlineModel> notifications = new HashMap<>();

		public void updateNotifications(Collection<String> onlineIds, Collection<String> offlineIds) {
			boolean needUpdate = false;


			// Offline ids are applied before online ids, so an id in both collections ends up
			// online. For example, "a" in both is first stored as false, then replaced with true.
			if (!CollectionHelper.isEmpty(offlineIds)) {
				needUpdate = true;
				for (String id : offlineIds) {
					notifications.put(id, new OnlineModel(false));
				}
			}

			if (!CollectionHelper.isEmpty(onlineIds)) {
				needUpdate = true;
				for (String id : onlineIds) {
					notifications.put(id, new OnlineModel(true));
				}
			}

			// Nothing is emitted when CollectionHelper.isEmpty reports both collections empty.
			if (needUpdate) {
				// The same HashMap instance is emitted every time, so a subscriber that kept an
				// earlier emission also sees later changes.
				_onlineSources.onNext(notifications);
			}
		}

		public void clearNotifications() {
			// Existing entries are kept but marked offline and stamped with the current time. The
			// map is emitted even when it is empty.
			for (OnlineModel model : notifications.values()) {
				model.isOnline = false;
				model.lastChanged = new Date();
			}

			_onlineSources.onNext(notifications);
		}
	}

	private BehaviorSubject<HashMap<String, OnlineModel>> _onlineSources;
	public final Observable<HashMap<String, OnlineModel>> onlines;

	private BehaviorSubject<Boolean> _networkStateSource;
	public final Observable<Boolean> networkState;

	private BehaviorSubject<OnlineModel> _networkOnlineSource;
	public final Observable<OnlineModel> networkOnlineSource;

	public NotificationStore() {
		state = new State();

		_onlineSources = BehaviorSubject.create();
		onlines = _onlineSources.asObservable();
		// The seed is a new empty map, not state.notifications, so subscribers get an empty map
		// until the first update or clear.
		_onlineSources.onNext(new HashMap<String, OnlineModel>());

		// Neither network subject has a seed value, so subscribers receive nothing until the first
		// turn-on or turn-off. Meanwhile getNetworkState already returns true.
		_networkStateSource = BehaviorSubject.create();
		networkState = _networkStateSource.asObservable();

		_networkOnlineSource = BehaviorSubject.create();
		networkOnlineSource = _networkOnlineSource.asObservable();
	}

	public boolean getNetworkState() {
		return state.isOnline;
	}

	public void onNetworkTurnOn() {
		state.isOnline = true;
		_networkStateSource.onNext(Boolean.TRUE);
		_networkOnlineSource.onNext(new OnlineModel(true));
		PubnubApp.subscribeOnline();
	}

	public void onNetworkTurnOff() {
		state.isOnline = false;
		_networkStateSource.onNext(Boolean.FALSE);
		_networkOnlineSource.onNext(new OnlineModel(false));
		new ClearOnlineAction().start();
	}
}
