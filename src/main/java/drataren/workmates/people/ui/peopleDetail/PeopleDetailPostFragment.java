/*
 * Shows one person's posts from external sources, both tweets and other social items, as a paged,
 * swipe-refreshable list with a footer that signals more items. The list data comes from the
 * temporary people map: each emission looks up the person and switches to an
 * ExternalSocialUISource stream keyed by the employee id and, when social providers are enabled,
 * the person's Twitter handle. Paging only moves forward, anchored on the last loaded item of each
 * source, and each sync carries a first-sync flag. Three placeholder animations cover the list
 * until data or the first sync arrives, and they restart when the network goes offline while the
 * list is empty.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collection;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.helpers.SortHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TweetSocialItem;
import drataren.workmates.social.store.actions.SyncExternalSocialAction;
import drataren.workmates.social.store.external.ExternalSocialStore;
import drataren.workmates.social.store.external.ExternalSocialUISource;
import drataren.workmates.social.timeline.ui.list.TimelineAdapter;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView;

import rx.Observable;
import rx.functions.Func1;

public class PeopleDetailPostFragment extends FragmentBase {
    private static final String EMPLOYEE_ID = "$employeeId";
    /**
     * Sent as the page size with every SyncExternalSocialAction, for the first page and for later
     * pages alike.
     */
    private final int PAGE_SIZE = 10;
    private MoreItemsDataView<Boolean> _moreItemsDataView;
    private PagingDataView<SocialItemUIModel<SocialItem>> _listDataView;
    private ReactRecyclerView _reactRecyclerView;
    private String _employeeId;
    private String _twitterHandle;
    private boolean areSocialProviderEnabled;
    private LoadingLayout _placeHolderView1;
    private LoadingLayout _placeHolderView2;
    private LoadingLayout _placeHolderView3;
    private View _placeHolderLayout;

    /**
     * Forwards the flag from a view holder's reaction to the recycler, turning its touch
     * interception on or off.
     */
    private Delegate<Boolean> _onItemReactionListener = new Delegate<Boolean>() {
        @Override
        public void execute(Object sender, Boolean enabled) {
            _reactRecyclerView.setInterceptOnTouch(enabled);
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _employeeId = getArguments().getString(EMPLOYEE_ID);
        // Read once when the view is created; the value decides whether the Twitter handle reaches
        // the data source.
        areSocialProviderEnabled = SettingStore.instance.areSocialProviderEnabled();
        View view = inflater.inflate(R.layout.people_detail_post, container, false);

        _placeHolderLayout = view.findViewById(R.id.placeHolderLayout);
        _placeHolderView1 = view.findViewById(R.id.placeHolderViewFirst);
        _placeHolderView2 = view.findViewById(R.id.placeHolderViewSecond);
        _placeHolderView3 = view.findViewById(R.id.placeHolderViewThird);

        _reactRecyclerView = view.findViewById(R.id.recyclerPostView);
        _reactRecyclerView.setHasFixedSize(true);
        _reactRecyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(view, 8)));

        TimelineAdapter adapter = new TimelineAdapter() {
            @Override
            protected SocialItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                // Every holder gets the reaction listener, and the flags disable opening the
                // profile and mark it as coming from an external source.
                SocialItemViewHolder holder = ViewHolderFactory.getView(parent, viewType);
                holder.setOnReactionListener(_onItemReactionListener);
                holder.setDisableOpenProfileDetail(true);
                holder.setFromExternalSource(true);
                return holder;
            }

            @Override
            protected int onSort(SocialItemUIModel<SocialItem> item1, SocialItemUIModel<SocialItem> item2) {
                return SortHelper.onSort(item1.socialItem, item2.socialItem);
            }
        };

        startPlaceHolderView();
        _listDataView = new PagingDataView<SocialItemUIModel<SocialItem>>(_reactRecyclerView, adapter) {
            private TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);
            private ExternalSocialUISource _externalSocialUISource = new ExternalSocialUISource();
            private boolean _isFirstSync = true;

            @Override
            protected ActionBase onNextAction() {
                // Take the id of the last loaded item of each source as the paging anchor
                String fbActivityId = null, twActivityId = null;
                // Scans from the end, so the last tweet and the last other item each give an
                // anchor; for [A, tweet 1, B, tweet 2], twActivityId is "2" and fbActivityId is
                // B's id.
                for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
                    SocialItemUIModel<SocialItem> uiModel = adapter.getItem(i);
                    if (uiModel == null) {
                        continue;
                    }

                    if (uiModel.socialItem instanceof TweetSocialItem) {
                        if (StringHelper.isEmpty(twActivityId)) {
                            twActivityId = String.valueOf(((TweetSocialItem) uiModel.socialItem).tweet.id);
                        }
                    } else if (StringHelper.isEmpty(fbActivityId)) {
                        fbActivityId = uiModel.socialItem.getId();
                    }
                }

                // Returns null, so no page is requested, only when neither anchor was found, as
                // with an empty list; otherwise one anchor may still be null.
                return StringHelper.isEmpty(fbActivityId) && StringHelper.isEmpty(twActivityId)
                        ? null
                        : new SyncExternalSocialAction(_employeeId, fbActivityId, twActivityId, PAGE_SIZE, _isFirstSync);
            }

            @Override
            protected ActionBase onPreviousAction() {
                // Null here means the list never loads an earlier page.
                return null;
            }

            @Override
            protected ActionBase onSyncData() {
                // A full sync with no anchors; _isFirstSync stays true until the first
                // SyncExternalSocialAction completes.
                return new SyncExternalSocialAction(_employeeId, null, null, PAGE_SIZE, _isFirstSync);
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable exception) {
                // The paging base class handles the action first; any SyncExternalSocialAction
                // then clears the first-sync flag and hides the placeholder, whatever the
                // exception.
                super.onActionExecuted(action, exception);
                if (action instanceof SyncExternalSocialAction) {
                    _isFirstSync = false;
                    finishPlaceHolderView();
                }
            }

            @Override
            protected Observable<Collection<SocialItemUIModel<SocialItem>>> createDataSource() {
                // switchMap unsubscribes the earlier inner source, so each new people map emission
                // replaces the previous one.
                return _peopleStore.obsTempPeople.switchMap(new Func1<Map<String, People>, Observable<Collection<SocialItemUIModel<SocialItem>>>>() {
                    @Override
                    public Observable<Collection<SocialItemUIModel<SocialItem>>> call(Map<String, People> peopleMap) {
                        People people = PeopleHelper.getPeople(peopleMap, _employeeId);
                        _twitterHandle = people != null ? people.twitterHandle : null;
                        return _externalSocialUISource.dataSource(_employeeId, areSocialProviderEnabled ? _twitterHandle : null);
                    }
                });
            }

            @Override
            protected void onDataChanged(Collection<SocialItemUIModel<SocialItem>> data) {
                super.onDataChanged(data);
                // Empty data leaves the placeholder up, and the completed sync in onActionExecuted
                // hides it instead.
                if (!CollectionHelper.isEmpty(data)) {
                    finishPlaceHolderView();
                }
            }
        };

        // Inflated against the recycler for layout parameters but not attached; the same view is
        // the list footer and the root of the more-items view.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.social_list_footer_view, _reactRecyclerView, false);
        _listDataView.swipeRefreshLayout((SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout))
                .footer(footerView);

        _moreItemsDataView = new MoreItemsDataView<Boolean>(footerView) {
            private ExternalSocialStore _externalSocialStore = StoreFactory.get(ExternalSocialStore.class);
            private LoadingIndicator _indicator;
            private TextView _txtMoreItems;

            @Override
            protected void onInitialize(View view) {
                // Both views are looked up inside the footer passed to the constructor.
                _indicator = view.findViewById(R.id.indLoadOldPost);
                _txtMoreItems = view.findViewById(R.id.txtMorePost);
            }

            @Override
            protected Observable<Boolean> createDataSource() {
                return _externalSocialStore.hasMoreItemChanged();
            }

            @Override
            protected void onDataChanging(Boolean data) {
                // Shows or hides the loading indicator as the store reports whether more items
                // remain.
                _indicator.showOrHideIndicator(data);
            }
        };

        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Subscribes the list, the footer state and a network watcher, in that order.
        return new SubscriptionInfo[]{_listDataView, _moreItemsDataView, new SubscriptionInfo<Boolean>() {
            @Override
            protected Observable<Boolean> createDataSource() {
                return StoreFactory.get(NotificationStore.class).networkState;
            }

            @Override
            protected void onDataChanging(Boolean data) {
                // Restarts the placeholder only when the network state is false and the list holds
                // no items; in any other case the current display stays.
                if (_listDataView.getDataCount() == 0 && !data) {
                    startPlaceHolderView();
                }
            }
        }};
    }

    public static Bundle buildBundle(String employeeId) {
        Bundle bundle = new Bundle();
        bundle.putString(EMPLOYEE_ID, employeeId);
        return bundle;
    }

    /**
     * The three animations and the shared container are toggled together, and
     * finishPlaceHolderView reverses both.
     */
    private void startPlaceHolderView() {
        _placeHolderView1.startAnimation();
        _placeHolderView2.startAnimation();
        _placeHolderView3.startAnimation();
        _placeHolderLayout.setVisibility(View.VISIBLE);
    }

    private void finishPlaceHolderView() {
        _placeHolderView1.finishAnimation();
        _placeHolderView2.finishAnimation();
        _placeHolderView3.finishAnimation();
        _placeHolderLayout.setVisibility(View.GONE);
    }
}
