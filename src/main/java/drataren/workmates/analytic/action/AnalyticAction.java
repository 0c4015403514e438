/*
 * Posts one analytic record, made from a type and a description, as JSON to the monitoring metric
 * URL, and emits whether the response reported success. The store's state is never changed. An
 * unknown-host error pauses the action, and any other error completes it.
 */
package drataren.workmates.analytic.action;

import java.io.Serializable;
import java.net.UnknownHostException;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.model.AnalyticItem;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.analytic.store.AnalyticStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class AnalyticAction extends AsyncActionBase<AnalyticStore.State, Boolean> implements Serializable {
    private AnalyticItem _item;
    public AnalyticAction(AnalyticType type, String description) {
        // The type is kept as its toString() text inside the item that gets serialized.
        _item = new AnalyticItem(type.toString(), description);
    }

    @Override
    protected StoreBase<AnalyticStore.State> getStore() {
        return StoreFactory.get(AnalyticStore.class);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return NetworkHelper.rxNetwork.post(WebApiUrl.getMonitoringMetricUrl(), JsonHelper.serialize(_item))
                .map(result -> result.isSuccess());
    }

    @Override
    protected ErrorDecision onError(Throwable err, int id) {
        // An UnknownHostException yields PAUSE, so the action can run later. Every other error
        // yields COMPLETE, and the record is dropped.
        return (err instanceof UnknownHostException) ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }

    @Override
    protected void applyChangeOnBackground(AnalyticStore.State state, Boolean isSuccess) {
    }


}
