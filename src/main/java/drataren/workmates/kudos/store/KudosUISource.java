/*
 * Merges five live sources into one widget model: the given and received kudos sets, the two
 * totals, and the organisation's people map. Each time any source changes, both lists are rebuilt
 * from scratch. Each kudos gets the people its ids resolve to, and each list is sorted newest
 * first, so the widget never has to look up people or order rows itself.
 */
package drataren.workmates.kudos.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.kotlin.home.model.KudosWidgetUIModel;
import drataren.workmates.kudos.models.GivenKudos;
import drataren.workmates.kudos.models.GivenKudosUIModel;
import drataren.workmates.kudos.models.ReceivedKudos;
import drataren.workmates.kudos.models.ReceivedKudosUIModel;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.DateTimeHelper;

import rx.Observable;

/**
 * The kudos an employee gave and received, newest first, with the people involved and the
 * totals, for the home kudos widget.
 */
public class KudosUISource {
    private final KudosStore _kudosStore = StoreFactory.get(KudosStore.class);

    public Observable<KudosWidgetUIModel> obsWidgetSource(String employeeId) {
        // RxJava's combineLatest emits nothing until all five sources have emitted once, then
        // re-runs the lambda with the latest value of each whenever any one changes.
        return Observable.combineLatest(
                _kudosStore.getGivenKudosSource(employeeId),
                _kudosStore.getReceivedKudosSource(employeeId),
                _kudosStore.getGivenCountSource(employeeId),
                _kudosStore.getReceivedCountSource(employeeId),
                PeopleHelper.obsOrgPeople(),
                (ImmutableSet<GivenKudos> given, ImmutableSet<ReceivedKudos> received, Integer givenCount, Integer receivedCount, Map<String, People> people) -> {
                    KudosWidgetUIModel model = new KudosWidgetUIModel();

                    List<GivenKudosUIModel> givenList = new ArrayList<>();
                    if (given != null) {
                        for (GivenKudos item : given) {
                            List<People> receivers = new ArrayList<>();
                            // Receiver ids not found in the people map are dropped, so a kudos
                            // given to three people of whom one has left shows two names.
                            for (String id : item.receivedEmployeeIds) {
                                People person = PeopleHelper.getPeople(people, id);
                                if (person != null)
                                    receivers.add(person);
                            }
                            givenList.add(new GivenKudosUIModel(item, receivers));
                        }
                    }
                    // Comparing b to a reverses the order, so the latest createdOn comes first;
                    // the received list below is sorted the same way.
                    Collections.sort(givenList, (a, b) -> DateTimeHelper.compareDate(b.kudos.createdOn, a.kudos.createdOn));

                    List<ReceivedKudosUIModel> receivedList = new ArrayList<>();
                    if (received != null) {
                        // The giver is looked up but not filtered, so a row may carry a null
                        // person.
                        for (ReceivedKudos item : received)
                            receivedList.add(new ReceivedKudosUIModel(item, PeopleHelper.getPeople(people, item.givenByEmployeeId)));
                    }
                    Collections.sort(receivedList, (a, b) -> DateTimeHelper.compareDate(b.kudos.createdOn, a.kudos.createdOn));

                    model.setGiven(givenList);
                    model.setReceived(receivedList);
                    // A total the store has not filled in yet shows as 0 instead of failing on
                    // unboxing.
                    model.setGivenCount(givenCount == null ? 0 : givenCount);
                    model.setReceivedCount(receivedCount == null ? 0 : receivedCount);
                    return model;
                });
    }
}
