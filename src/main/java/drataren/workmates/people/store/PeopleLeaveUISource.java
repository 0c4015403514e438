/*
 * Turns the stream of leave records into a list of display models by pairing each record with its
 * author's profile and online status. dataSource combines three observables: the leave set from
 * the leave store, the organisation people map and the online map from the notification store. It
 * rebuilds the whole list each time any of them emits, once all three have emitted at least once.
 */
package drataren.workmates.people.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleLeave;
import drataren.workmates.people.models.PeopleLeaveUIModel;

import rx.Observable;
import rx.functions.Func3;

public class PeopleLeaveUISource {
    protected TempPeopleStore peopleStore;
    protected PeopleLeaveStore peopleLeaveStore;
    protected NotificationStore notificationStore;

    /**
     * The three stores are fetched once here, and dataSource reads these fields when it is called.
     */
    public PeopleLeaveUISource() {
        peopleStore = StoreFactory.get(TempPeopleStore.class);
        peopleLeaveStore = StoreFactory.get(PeopleLeaveStore.class);
        notificationStore = StoreFactory.get(NotificationStore.class);
    }

    public Observable<Collection<PeopleLeaveUIModel>> dataSource() {
        return Observable.combineLatest(peopleLeaveStore.peopleLeaves, PeopleHelper.obsOrgPeople(), notificationStore.onlines,
                new Func3<ImmutableSet<PeopleLeave>, Map<String, People>, HashMap<String, OnlineModel>, Collection<PeopleLeaveUIModel>>() {
                    @Override
                    public Collection<PeopleLeaveUIModel> call(ImmutableSet<PeopleLeave> peopleLeaves, Map<String, People> peopleMap, HashMap<String, OnlineModel> onlineMap) {
                        Collection<PeopleLeaveUIModel> listOfTimeOff = new ArrayList<>();
                        // Output order follows the iteration order of the leave set.
                        for (PeopleLeave leave : peopleLeaves) {
                            People people = PeopleHelper.getPeople(peopleMap, leave.authorId);
                            // Leave records whose author is not found in the people map are
                            // dropped rather than shown without a profile.
                            if (people == null) continue;
                            OnlineModel onlineModel = onlineMap.get(people.getId());
                            // A person missing from the online map counts as inactive with no
                            // date, so no entry gives isActive false and lastChanged null.
                            boolean isActive = (onlineModel != null) && onlineModel.isOnline;
                            Date lastChanged = (onlineModel != null) ? onlineModel.lastChanged : null;
                            PeopleLeaveUIModel peopleLeave = new PeopleLeaveUIModel(leave, people, isActive, lastChanged);
                            listOfTimeOff.add(peopleLeave);
                        }
                        return listOfTimeOff;
                    }
                });
    }
}
