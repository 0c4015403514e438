/*
 * Fetches the notification report and stores only its unseen count in the in-app notification
 * store, unlike the other actions in this package, which write to the home store.
 */
package drataren.workmates.home.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.NotificationReportModel;

import rx.Observable;
import rx.functions.Func1;

public class SyncUnSeenNotificationAction extends AsyncActionBase<InAppNotificationStore.State, Integer>{
    @Override
    protected Observable<Integer> backgroundExecutor() {
        // A new NotificationReportModel is supplied as the third argument of the request; the map
        // then takes only unseenCount from the report.
        return NetworkHelper.rxNetwork.get(NotificationReportModel.class, WebApiUrl.getNotificationReportUrl(), new NotificationReportModel()).map(new Func1<NotificationReportModel, Integer>() {
            @Override
            public Integer call(NotificationReportModel notificationReportModel) {
                return notificationReportModel.unseenCount;
            }
        });
    }

    /**
     * The Integer is passed on as received, so the store's updateUnseenCount receives whatever
     * count the report contained.
     */
    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State mutableState, Integer unseenCount) {
        mutableState.updateUnseenCount(unseenCount);
    }

    @Override
    protected StoreBase<InAppNotificationStore.State> getStore() {
        return StoreFactory.get(InAppNotificationStore.class);
    }
}
