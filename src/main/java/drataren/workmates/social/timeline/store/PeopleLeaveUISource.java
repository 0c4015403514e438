/*
 * Emits the people who are out today and whether any upcoming leave exists, packed into a
 * PeopleOutModel. The source is chosen from the first settings value: time-off records when time
 * off is enabled, and otherwise the leave status held on each person in the organisation map. Each
 * source emits again whenever any of its inputs emits.
 */
package drataren.workmates.social.timeline.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleLeaveStore;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.models.PeopleOutModel;
import drataren.workmates.timeOff.model.TimeOffLeave;
import drataren.workmates.timeOff.model.TimeOffToday;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class PeopleLeaveUISource {
    private TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);
    private TimeOffStore _timeOffStore = StoreFactory.get(TimeOffStore.class);
    private PeopleLeaveStore _peopleLeaveStore = StoreFactory.get(PeopleLeaveStore.class);

    public Observable<PeopleOutModel> dataSource() {
        // first() takes only the first settings emission, so a later change to the time-off
        // setting does not switch the source of an existing subscription.
        return SettingStore.instance.settingModel(false).first().flatMap(new Func1<SettingsModel, Observable<PeopleOutModel>>() {
            @Override
            public Observable<PeopleOutModel> call(SettingsModel settingsModel) {
                return settingsModel.isTimeOffEnabled() ? timeOffLeaveSource() : leaveStatusSource();
            }
        });
    }

    private Observable<PeopleOutModel> timeOffLeaveSource() {
        //get data from Time off
        return Observable.combineLatest(PeopleHelper.obsOrgPeople(), _timeOffStore.obsLeaves, new Func2<Map<String, People>, TimeOffLeave, PeopleOutModel>() {
            @Override
            public PeopleOutModel call(Map<String, People> stringPeopleMap, TimeOffLeave timeOffLeave) {
                Collection<People> peoples = new ArrayList<>();

                // Maps today's time-off entries to people through the organisation map and skips
                // employee ids that are not found there.
                for (TimeOffToday item : timeOffLeave.today) {
                    People people = PeopleHelper.getPeople(stringPeopleMap, item.employeeId);
                    if (people != null)
                        peoples.add(people);
                }

                // The first argument is true here and false in leaveStatusSource; upcoming leave
                // counts as present when the upcoming collection is non-empty.
                return new PeopleOutModel(true, !CollectionHelper.isEmpty(timeOffLeave.upcoming), peoples);
            }
        });
    }

    private Observable<PeopleOutModel> leaveStatusSource() {
        //get data from leave status
        return Observable.combineLatest(_peopleLeaveStore.hasUpCommingPeople, PeopleHelper.obsOrgPeople(), new Func2<Boolean, Map<String, People>, PeopleOutModel>() {
            @Override
            public PeopleOutModel call(Boolean hasUpComing, Map<String, People> stringPeopleMap) {
                Collection<People> peoples = new ArrayList<>();
                // Scans every person in the organisation map and keeps those whose isOnLeave
                // returns true.
                for (People item : stringPeopleMap.values()) {
                    if (item.isOnLeave())
                        peoples.add(item);
                }
                return new PeopleOutModel(false, hasUpComing, peoples);
            }
        });
    }
}
