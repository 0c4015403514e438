/*
 * Shows the pending membership requests of one group, whose id arrives through the intent extras
 * that getIntent builds. A ListDataView combines the group's info stream with the temporary people
 * map, pairs each pending item with its user, and refreshes by issuing a SyncPendingMemberAction.
 * Three flags are shared by the list subscriber and the network subscriber: online state, whether
 * rows exist, and whether the sync is still running. Every change to them goes through
 * _switchStateView, which chooses among the animated placeholder, the list, the no-internet view
 * and the empty view.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.group.action.SyncPendingMemberAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupInfoModel;
import drataren.workmates.group.model.MemberRequestUIModel;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func2;

public class MemberRequestActivity extends ProcessActivity {
    private BackHeaderView _headerView;
    private RecyclerView _recyclerView;
    private View _noInternetView;
    private View _emptyDataView;
    private View _placeHolderLayout;
    private LoadingLayout _placeHolderView1;
    private LoadingLayout _placeHolderView2;
    private LoadingLayout _placeHolderView3;

    private ListDataView<MemberRequestUIModel> _listDataView;
    /**
     * Assumed online until the network subscription delivers a value, so the no-internet view is
     * not shown before the first network state arrives.
     */
    private boolean _isOnline = true;
    private boolean _hasData;
    /**
     * Starts true so the placeholder keeps running until the sync for this group reports back in
     * onActionExecuted.
     */
    private boolean _isSyncing = true;

    private String _groupId;

    public static void startActivity(Context context, String groupId, int count) {
        context.startActivity(getIntent(context, groupId, count));
    }

    /**
     * The extra keys here must match the ones read in onCreateContentView. The count only seeds
     * the header number until the real list arrives.
     */
    public static Intent getIntent(Context context, String groupId, int count) {
        Intent intent = new Intent(context, MemberRequestActivity.class);

        intent.putExtra("$requestCount", count);
        intent.putExtra("$groupId", groupId);

        return intent;
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.member_request_activity);

        Intent data = getIntent();

        _groupId = data.getStringExtra("$groupId");
        _headerView = (BackHeaderView) findViewById(R.id.headerView);
        _headerView.showNumber(true);
        _headerView.setTitle(getResources().getString(R.string.membership_requests));
        // Falls back to 0 when the extra is absent. It is overwritten with the list size in
        // onDataChanging.
        _headerView.setNumber(data.getIntExtra("$requestCount", 0));
        _recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        _emptyDataView = findViewById(R.id.emptyDataView);
        _noInternetView = findViewById(R.id.noInternetView);
        _placeHolderLayout = findViewById(R.id.placeHolderLayout);
        _placeHolderView1 = (LoadingLayout) findViewById(R.id.placeHolderViewFirst);
        _placeHolderView2 = (LoadingLayout) findViewById(R.id.placeHolderViewSecond);
        _placeHolderView3 = (LoadingLayout) findViewById(R.id.placeHolderViewThird);

        TextView emptyText = (TextView) _emptyDataView.findViewById(R.id.txtEmptyText);

        // The resource text is parsed as HTML so the empty message can carry markup.
        emptyText.setText(Html.fromHtml(getResources().getString(R.string.no_membership_requests)));

        // This list subscriber is also returned from setupSubscribers, together with the network
        // subscriber.
        _listDataView = new ListDataView<MemberRequestUIModel>(_recyclerView, new MemberRequestAdapter(_groupId)) {
            @Override
            protected ActionBase onSyncData() {
                return new SyncPendingMemberAction(_groupId);
            }

            @Override
            protected Observable<Collection<MemberRequestUIModel>> createDataSource() {
                // combineLatest emits only after both streams have produced a value, then again
                // whenever either one changes.
                Observable<GroupInfoModel> obsStore = GroupHelper.obsGroupInfo(_groupId);
                Observable<Map<String, People>> obsPeopleStore = StoreFactory.get(TempPeopleStore.class).obsTempPeople;

                return Observable.combineLatest(obsStore, obsPeopleStore, new Func2<GroupInfoModel, Map<String, People>, Collection<MemberRequestUIModel>>() {
                    @Override
                    public Collection<MemberRequestUIModel> call(GroupInfoModel groupInfo, Map<String, People> userMap) {
                        // Stays null when the group has no memberRequests list. onDataChanging
                        // treats that as no data and leaves the header number unchanged.
                        List<MemberRequestUIModel> requests = null;
                        if (groupInfo.memberRequests != null) {
                            requests = new ArrayList<MemberRequestUIModel>();
                            for (PendingMemberItem item : groupInfo.memberRequests) {
                                People user = PeopleHelper.getPeople(userMap, item.memberId);

                                // Requests whose member is missing from the people map are
                                // dropped, so the row count can be lower than memberRequests. For
                                // example, 3 requests with one unknown member give 2 rows and a
                                // header number of 2.
                                if (user != null)
                                    requests.add(new MemberRequestUIModel(user, item));
                            }
                        }

                        return requests;
                    }
                });
            }

            @Override
            protected void onDataChanging(Collection<MemberRequestUIModel> data) {
                super.onDataChanging(data);

                // A null collection and an empty one both count as no data.
                _hasData = data != null && data.size() > 0;

                if (data != null)
                    _headerView.setNumber(data.size());

                _switchStateView();
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable error) {
                SyncPendingMemberAction actionExecuted = action instanceof SyncPendingMemberAction ? (SyncPendingMemberAction) action : null;
                // Only a sync for this same group ends the syncing state; other actions and syncs
                // for other groups are ignored. The error is not inspected, so a failed sync also
                // ends syncing, with hasData taken from the action.
                if (actionExecuted != null && StringHelper.equals(actionExecuted.getGroupId(), _groupId)) {
                    _hasData = actionExecuted.hasData();
                    _isSyncing = false;
                    _switchStateView();
                }
            }
        };

        _headerView.setBackAction(new Action0() {
            @Override
            public void call() {
                finish();
            }
        });

        // The placeholder runs from the start, before any subscriber has delivered data.
        _startPlaceHolderView();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                this._listDataView,
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isOnline) {
                        // A null network value counts as offline.
                        _isOnline = isOnline != null && isOnline;
                        _switchStateView();
                    }
                }
        };
    }

    /**
     * Worked states: while syncing with no rows and online, only the placeholder shows. The same
     * state offline shows the placeholder plus the no-internet view. After the sync ends with no
     * rows and online, the placeholder stops and the empty view appears.
     */
    private void _switchStateView() {
        if (!this._isSyncing || this._hasData) {
            _finishPlaceHolderView();
        } else {
            _startPlaceHolderView();
        }

        _recyclerView.setVisibility(_hasData  ? View.VISIBLE : View.GONE);
        _noInternetView.setVisibility(!_hasData  && !_isOnline   ? View.VISIBLE : View.GONE);
        _emptyDataView.setVisibility(!_isSyncing && !_hasData && _isOnline  ? View.VISIBLE : View.GONE);
    }

    private void _startPlaceHolderView() {
        _placeHolderLayout.setVisibility(View.VISIBLE);
        _placeHolderView1.startAnimation();
        _placeHolderView2.startAnimation();
        _placeHolderView3.startAnimation();
    }

    /**
     * The animations are stopped before the container is hidden, so no hidden layout keeps
     * animating.
     */
    private void _finishPlaceHolderView() {
        _placeHolderView1.finishAnimation();
        _placeHolderView2.finishAnimation();
        _placeHolderView3.finishAnimation();
        _placeHolderLayout.setVisibility(View.GONE);
    }
}
