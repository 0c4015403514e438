/*
 * Builds the notification rows the UI shows by joining each notification with the organisation's
 * people map. Any notification whose references cannot be resolved is dropped from that emission,
 * and a people sync is started.
 */
package drataren.workmates.InAppNotification.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.social.models.Notification;
import drataren.workmates.social.models.NotificationUIModel;

import rx.Observable;

/**
 * Joins the notifications with the people they name. A notification whose people are not known
 * yet is left out and the people list is synced.
 */
public class InAppNotificationUISource {
    private final InAppNotificationStore _store = StoreFactory.get(InAppNotificationStore.class);

    public Observable<Collection<NotificationUIModel>> dataSource() {
        // combineLatest first emits once both sources have emitted, then again each time either
        // one changes.
        return Observable.combineLatest(_store.notificationChanged, PeopleHelper.obsOrgPeople(),
                (List<Notification> notifications, Map<String, People> people) -> {
                    boolean hasAllPeople = true;
                    Collection<NotificationUIModel> result = new ArrayList<>();
                    for (Notification notification : notifications) {
                        NotificationUIModel model = new NotificationUIModel(notification);
                        // When updateReference returns false, the notification is left out of this
                        // emission only.
                        if (model.updateReference(people))
                            result.add(model);
                        else
                            hasAllPeople = false;
                    }
                    // A new SyncPeopleListAction starts on each emission that lacks someone, not
                    // once overall.
                    if (!hasAllPeople)
                        new SyncPeopleListAction().start();
                    return result;
                });
    }
}
