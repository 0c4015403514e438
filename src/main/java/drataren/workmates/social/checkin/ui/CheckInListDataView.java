package drataren.workmates.social.checkin.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.checkin.store.LocationStore;
import drataren.workmates.social.models.SocialLocation;

import rx.Observable;
import rx.functions.Func1;

/**
 * Lists the places LocationStore holds; they are found by the screen, so nothing is synced here.
 */
public abstract class CheckInListDataView extends ListDataView<SocialLocation> {
    // LocationStore is registered weakly: the list keeps it, so the places found later go to the
    // store it reads and not to a new one.
    private final LocationStore _store = StoreFactory.get(LocationStore.class);

    public CheckInListDataView(Context context, LoadingIndicator loadingIndicator, RecyclerView recyclerView, CheckInListAdapter adapter) {
        super(loadingIndicator, recyclerView, adapter);
    }

    @Override
    protected Observable<Collection<SocialLocation>> createDataSource() {
        return _store.locations.map(new Func1<List<SocialLocation>, Collection<SocialLocation>>() {
            @Override
            public Collection<SocialLocation> call(List<SocialLocation> locations) {
                return locations;
            }
        });
    }
}
