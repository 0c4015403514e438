/*
 * Shows a full-screen list of people events under a back header, fed by a ListDataView that pairs
 * the RecyclerView with a HomeEventAdapter. onCreateContentView builds the views and the data
 * view, and setupSubscribers then hands that data view to the ProcessActivity base. The list's
 * sync step dispatches SyncEventHomeAction, and its rows come from a HomeUISource stream of home
 * events.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.action.SyncEventHomeAction;
import drataren.workmates.home.adapter.HomeEventAdapter;
import drataren.workmates.home.store.HomeUISource;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.recyclerView.StickyHeaderDecoration;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;

public class BirthdayListActivity extends ProcessActivity {
    private BackHeaderView _headerView;
    private RecyclerView _recyclerView;
    private ListDataView<PeopleUIModel> _dataView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.birthday_list_activity);

        _headerView = (BackHeaderView) findViewById(R.id.headerView);
        _headerView.setTitle(getResources().getString(R.string.birthday_and_anniversary));

        _recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter is keyed on the signed-in user's id. The same instance is passed to the
        // sticky header decoration below, so rows and headers read the same items.
        final HomeEventAdapter adapter = new HomeEventAdapter(AuthenticationStore.getUserId());
        _dataView = new ListDataView<PeopleUIModel>(_recyclerView, adapter) {
            // Each data view creates and owns its own HomeUISource instance.
            private HomeUISource _uiSource = new HomeUISource();

            @Override
            protected ActionBase onSyncData() {
                return new SyncEventHomeAction();
            }

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                // Requests home events with Integer.MAX_VALUE as the argument. The map only widens
                // the emitted List to Collection by returning the same list, so the stream matches
                // the ListDataView's generic type.
                return _uiSource.homeEvents(Integer.MAX_VALUE)
                    .map(new Func1<List<PeopleUIModel>, Collection<PeopleUIModel>>() {
                        @Override
                        public Collection<PeopleUIModel> call(List<PeopleUIModel> people) {
                            return people;
                        }
                    });
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> collection) {
                super.onDataChanged(collection);;
            }
        };
        _recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
        // The header's back action simply finishes this activity.
        _headerView.setBackAction(new Action0() {
            @Override
            public void call() {
                finish();
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _dataView is assigned in onCreateContentView, so this array holds null if the base class
        // asks for subscribers before the content view has been created.
        return new SubscriptionInfo[]{_dataView};
    }

    /**
     * Static entry point that starts this activity from any Context with a plain intent carrying
     * no extras.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context, BirthdayListActivity.class);
        context.startActivity(intent);
    }
}
