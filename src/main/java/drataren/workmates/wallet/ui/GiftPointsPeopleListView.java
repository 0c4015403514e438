/*
 * Feeds a recycler list with the people held in TempPeopleStore, re-emitting the map's values as a
 * collection each time the store emits.
 */
package drataren.workmates.wallet.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;

import rx.Observable;

/**
 * The co-workers a points gift can go to.
 */
public class GiftPointsPeopleListView extends ListDataView<People> {
    public GiftPointsPeopleListView(View recyclerView, DetectChangesRecyclerAdapter<People, GiftPointsPeopleViewHolder> adapter) {
        // The view passed in must be a RecyclerView, and anything else fails this cast.
        super((RecyclerView) recyclerView, adapter);
    }

    @Override
    protected Observable<Collection<People>> createDataSource() {
        // values() keeps the map's own iteration order, and no sorting happens here.
        return StoreFactory.get(TempPeopleStore.class).obsTempPeople.map(people -> people.values());
    }
}
