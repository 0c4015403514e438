/*
 * Builds observable view models for people screens by combining the organisation people map with
 * online status, settings, event attendance and favorites. peoples produces one list model per
 * person, goingSource filters that list by a collection of attendance ids, and the two profile
 * methods produce a single detail model for one employee id. Every result is built with
 * combineLatest, so nothing is emitted until each input has emitted once. After that, any emission
 * from any input rebuilds the result from scratch.
 */
package drataren.workmates.people.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.favorite.models.Favorite;
import drataren.workmates.favorite.store.FavoriteStore;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.social.timeline.store.CompanyEventStore;

import rx.Observable;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.Func4;
import rx.functions.Func5;

public class PeopleUISource {
    private final FavoriteStore _favoriteStore;
    private final CompanyEventStore _eventStore;
    private final TempPeopleStore _tempPeopleStore;
    private final NotificationStore _notificationStore;

    /**
     * Stores are resolved once at construction, and the profile methods return null if any of them
     * came back null.
     */
    public PeopleUISource() {
        _favoriteStore = StoreFactory.get(FavoriteStore.class);
        _eventStore = StoreFactory.get(CompanyEventStore.class);
        _tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
        _notificationStore = StoreFactory.get(NotificationStore.class);
    }

    public Observable<Collection<PeopleUIModel>> peoples() {
        return Observable.combineLatest(PeopleHelper.obsOrgPeople(), _notificationStore.onlines, SettingStore.instance.settingModel(false),
                new Func3<Map<String, People>, HashMap<String, OnlineModel>, SettingsModel, Collection<PeopleUIModel>>() {
                    @Override
                    public Collection<PeopleUIModel> call(Map<String, People> peopleMap, HashMap<String, OnlineModel> onlineMap, SettingsModel settingsModel) {
                        Collection<PeopleUIModel> peopleList = new ArrayList<>();
                        // The time-off flag is read once per emission and given to every model in
                        // the list.
                        boolean isTimeOffEnabled = settingsModel.isTimeOffEnabled();
                        // Output order follows the people map's iteration order. The map key
                        // itself is unused, and the online lookup is keyed by the person's getId.
                        for (Map.Entry<String, People> entry : peopleMap.entrySet()) {

                            People people = entry.getValue();
                            OnlineModel onlineModel = onlineMap.get(people.getId());
                            boolean isActive = (onlineModel != null) && onlineModel.isOnline;
                            Date lastChanged = (onlineModel != null) ? onlineModel.lastChanged : null;
                            PeopleUIModel model = new PeopleUIModel(people, isActive, lastChanged, isTimeOffEnabled) ;
                            peopleList.add(model);
                        }
                        return peopleList;
                    }
                });
    }

    public Observable<Collection<PeopleUIModel>> goingSource(String key) {
        // Only the exact key "Attending" selects the going ids; any other key, including null,
        // selects the not-going ids.
        Observable<? extends Collection<String>> obs = StringHelper.equals(key, "Attending") ? _eventStore.obsGoing : _eventStore.obsNotGoing;
        return Observable.combineLatest(peoples(), obs, new Func2<Collection<PeopleUIModel>, Collection<String>, Collection<PeopleUIModel>>() {
            @Override
            public Collection<PeopleUIModel> call(Collection<PeopleUIModel> peoples, Collection<String> empIds) {
                List<PeopleUIModel> list = new ArrayList<>();
                // A null input on either side yields an empty list.
                if (peoples == null || empIds == null) return list;

                for (PeopleUIModel people : peoples) {
                    // Keeps people whose id appears in the id collection, preserving the order
                    // from peoples(). For people with ids a, b, c and ids {c, a}, the result is a
                    // then c.
                    if (empIds.contains(people.people.getId()))
                        list.add(people);
                }
                return list;
            }
        });
    }

    public Observable<PeopleDetailUIModel> profilePeople(String empId) {
        // The settings observable is fetched on each call, and a null observable makes the method
        // return null instead of a stream.
        Observable<SettingsModel> settingObs = SettingStore.instance.settingModel(false);
        if (_tempPeopleStore == null || _notificationStore == null
                || _favoriteStore == null || settingObs == null)
            return null;

        Observable<PeopleDetailUIModel> obs = Observable.combineLatest(
                PeopleHelper.obsOrgPeople(),
                _notificationStore.onlines,
                _favoriteStore.favoriteChanged,
                settingObs,
                new Func4<Map<String, People>, HashMap<String, OnlineModel>, Collection<Favorite>, SettingsModel, PeopleDetailUIModel>() {
                    @Override
                    public PeopleDetailUIModel call(Map<String, People> map, HashMap<String, OnlineModel> onlineModelMap, Collection<Favorite> favoriteCollection, SettingsModel settingsModel) {
                        // The employee is looked up directly by key in the people map, and when
                        // absent the combined stream emits null.
                        People people = map.get(empId);

                        boolean isTimeOffEnabled = settingsModel.isTimeOffEnabled();
                        // Online status here is keyed by employeeId, not by getId as in peoples().
                        OnlineModel onlineModel = people != null ? onlineModelMap.get(people.employeeId) : null;

                        if (people != null) {
                            boolean isActive = onlineModel != null && onlineModel.isOnline;
                            boolean isFollowing = false;
                            // Following is true when any favorite's id equals the employee id, and
                            // the loop stops at the first match.
                            for (Favorite favorite : favoriteCollection) {
                                if (favorite.getId().equals(people.employeeId)) {
                                    isFollowing = true;
                                    break;
                                }
                            }
                            return new PeopleDetailUIModel(people, isActive, isFollowing, isTimeOffEnabled);
                        }
                        return null;
                    }
                });

        return obs;
    }

    public Observable<PeopleDetailUIModel> profileFullPeople(String empId) {
        Observable<SettingsModel> settingObs = SettingStore.instance.settingModel(false);
        if (_tempPeopleStore == null || _notificationStore == null
                || _favoriteStore == null || settingObs == null)
            return null;

        Observable<PeopleDetailUIModel> obs = Observable.combineLatest(
                PeopleHelper.obsOrgPeople(),
                _tempPeopleStore.obsCurrentPeople,
                _notificationStore.onlines,
                _favoriteStore.favoriteChanged,
                settingObs,
                new Func5<Map<String, People>, People, HashMap<String, OnlineModel>, Collection<Favorite>, SettingsModel, PeopleDetailUIModel>() {
                    @Override
                    public PeopleDetailUIModel call(Map<String, People> map, People currentPeople, HashMap<String, OnlineModel> onlineModelMap, Collection<Favorite> favoriteCollection, SettingsModel settingsModel) {
                        boolean isTimeOffEnabled = settingsModel.isTimeOffEnabled();
                        // The person is resolved through PeopleHelper from both the map and the
                        // current person, not by a plain map lookup.
                        People people = PeopleHelper.getCurrentPeople(map, currentPeople, empId);
                        OnlineModel onlineModel = people != null ? onlineModelMap.get(people.employeeId) : null;

                        if (people != null) {
                            boolean isActive = onlineModel != null && onlineModel.isOnline;
                            boolean isFollowing = false;
                            for (Favorite favorite : favoriteCollection) {
                                // Same favorite scan as profilePeople: one match is enough to mark
                                // the person as followed.
                                if (favorite.getId().equals(people.employeeId)) {
                                    isFollowing = true;
                                    break;
                                }
                            }
                            return new PeopleDetailUIModel(people, isActive, isFollowing, isTimeOffEnabled);
                        }
                        // Emits null when no person could be resolved for the id.
                        return null;
                    }
                });

        return obs;
    }
}
