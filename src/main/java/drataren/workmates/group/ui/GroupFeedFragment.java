/*
 * Runs the group feed screen with a main header and a two-entry filter bar under it. Tapping a
 * filter entry opens the post-type or people dialog. Applying a dialog, typing a search or
 * resetting the bar all go through `_executeSyncFeed`. That method builds a new `FeedFilter` from
 * the current one and, only when something changed, emits it and starts a `SyncFeedAction` for
 * `_selectedGroup`. Header callbacks and the badge count can be set before or after the view
 * exists, because they are stored and applied again in `onCreateContentView`. `setSelectedGroup`
 * must be called before any filter or search change triggers a sync.
 */
package drataren.workmates.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.model.Group;
import drataren.workmates.home.ui.HomeHeaderView;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.DetectLoadType;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.timeline.store.actions.SyncFeedAction;
import drataren.workmates.social.timeline.ui.list.PeopleFilterDialog;
import drataren.workmates.social.timeline.ui.list.PostFilterDialog;
import drataren.workmates.social.timeline.ui.list.TimelineFragment;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;

public class GroupFeedFragment extends GroupDetailsFeedFragment {
    private PostFilterDialog _postFilterDialog;
    private PeopleFilterDialog _peopleFilterDialog;
    private HeaderFilterView _filterView;
    private HomeHeaderView _headerView;
    /**
     * Index 0 ("Post Types") and index 1 ("Posted By") are the positions `_onFilterItemListener`
     * maps to the post and people dialogs, so the order here must match that listener.
     */
    private final HeaderFilterView.Filter[] _filters = new HeaderFilterView.Filter[]{
            new HeaderFilterView.Filter("Post Types", true),
            new HeaderFilterView.Filter("Posted By", true)
    };
    /**
     * Kept so a badge count set before the view exists can be applied when `_headerView` is
     * created.
     */
    private int _notificationCount;
    private Group _selectedGroup;
    /**
     * Remembers which filter entry was tapped last, so that `_updateHeaderFilter` knows which
     * entry to relabel when its dialog is applied.
     */
    private int _filterIndex;
    protected Action0 _onNotificationAction;
    protected Action0 _onMenuAction;
    private Action1<Group> _selectAction;
    private Action0 _onTitleClick = new Action0() {
        @Override
        public void call() {

        }
    };

    //*****************************************************************
    // LIFE CYCLE
    //*****************************************************************

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent creates the layout and the inherited feed state that `_executeSyncFeed` later
        // reads and writes.
        View rootView = super.onCreateContentView(inflater, container, savedInstanceState);
        boolean isWorkMateTenant = SettingStore.instance.isWorkmateTenant();

        //main header
        _headerView = (HomeHeaderView) rootView.findViewById(R.id.headerView);
        // Applies a count that `updateNotificationBadge` may have stored before this view was
        // created.
        _headerView.updateBadge(_notificationCount);
        _headerView.showNotification(isWorkMateTenant);
        _headerView.showHeaderDropDown(true);
        _headerView.showSearch(true);
        _headerView.showMenu(true);
        //sub header
        _filterView = (HeaderFilterView) rootView.findViewById(R.id.headerFilterView);
        _filterView.setResetListener(_onResetFilterListener);
        _filterView.setItemListener(_onFilterItemListener);
        _filterView.bindFilter(_filters);

        // Re-applies menu and notification callbacks that `setHeaderListener` may have stored
        // while `_headerView` was still null.
        _setHeaderAction();
        _headerView.setNotificationAction(_onNotificationAction);
        _headerView.setSearchClickAction(_onSearchHeaderListener);
        _headerView.setSearchChangedAction(_onSearchChangedListener);
        // The dialogs are created only here, so the reset and filter-item listeners assume the
        // content view has already been created.
        _initDialog();
        return rootView;
    }

    @Override
    protected void onGroupUpdate(Group detailsGroup) {
        // A null group clears the title instead of throwing.
        _headerView.setTitle(detailsGroup == null ? null : detailsGroup.name);
    }

    private void _initDialog() {
        _postFilterDialog = new PostFilterDialog(getContext());
        _postFilterDialog.setApplyListener(_onPostFilterListener);

        _peopleFilterDialog = new PeopleFilterDialog(getContext());
        _peopleFilterDialog.setApplyListener(_onPeopleFilterListener);
    }

    /**
     * Safe to call at any time: before the view exists it does nothing, and `onCreateContentView`
     * calls it again once `_headerView` is set.
     */
    private void _setHeaderAction() {
        if (_headerView == null)
            return;

        _headerView.setMenuClickAction(_onMenuAction);
        _headerView.setNotificationAction(_onNotificationAction);
        _headerView.setTitleClickAction(_onTitleClick);
    }

    //*****************************************************************
    // HEADER SUB FILTER ACTION
    //*****************************************************************

    private Action0 _onSearchHeaderListener = new Action0() {
        @Override
        public void call() {
            // Opening search reveals the filter bar under the header.
            _filterView.setVisibility(View.VISIBLE);
        }
    };

    private Action1<String> _onSearchChangedListener = new Action1<String>() {
        @Override
        public void call(final String search) {
            // Only the search text changes; types and scopes carry over from the current filter.
            _executeSyncFeed(new Func1<FeedFilter, FeedFilter>() {
                @Override
                public FeedFilter call(FeedFilter feedFilter) {
                    feedFilter.search = search;
                    return feedFilter;
                }
            });
        }
    };

    private Action0 _onResetFilterListener = new Action0() {
        @Override
        public void call() {
            // Clears the dialogs' selections so that reopening them matches the reset bar.
            _postFilterDialog.clearFilter();
            _peopleFilterDialog.clearFilter();

            _executeSyncFeed(new Func1<FeedFilter, FeedFilter>() {
                @Override
                public FeedFilter call(FeedFilter feedFilter) {
                    // Types and scopes are emptied but the search text is kept, so a reset with no
                    // active types or scopes is detected as "no change" and skipped.
                    feedFilter.types = new ArrayList<>();
                    feedFilter.scopes = new ArrayList<>();
                    return feedFilter;
                }
            });
        }
    };

    private Action1<List<FilterDialog.Filter>> _onPostFilterListener = new Action1<List<FilterDialog.Filter>>() {
        @Override
        public void call(final List<FilterDialog.Filter> filters) {
            // The header is relabelled even when `_executeSyncFeed` later finds no change.
            _updateHeaderFilter(filters, "Post Types");
            _executeSyncFeed(new Func1<FeedFilter, FeedFilter>() {
                @Override
                public FeedFilter call(FeedFilter feedFilter) {
                    feedFilter.types = _getFilterKeys(filters);
                    // The analytics event fires only when at least one post type is selected;
                    // applying an empty selection is not logged.
                    if (!CollectionHelper.isEmpty(feedFilter.types))
                        new AnalyticAction(AnalyticType.Feed, LocalizeUtil.localize.filterByPostType()).start();
                    return feedFilter;
                }
            });
        }
    };

    private Action1<List<FilterDialog.Filter>> _onPeopleFilterListener = new Action1<List<FilterDialog.Filter>>() {
        @Override
        public void call(final List<FilterDialog.Filter> filters) {
            _updateHeaderFilter(filters, "Posted By");
            _executeSyncFeed(new Func1<FeedFilter, FeedFilter>() {
                @Override
                public FeedFilter call(FeedFilter feedFilter) {
                    feedFilter.scopes = _getFilterKeys(filters);
                    // As with post types, only a non-empty scope selection is logged.
                    if (!CollectionHelper.isEmpty(feedFilter.scopes))
                        new AnalyticAction(AnalyticType.Feed, LocalizeUtil.localize.filterByPostBy()).start();
                    return feedFilter;
                }
            });
        }
    };

    private Action2<Integer, Boolean> _onFilterItemListener = new Action2<Integer, Boolean>() {
        @Override
        public void call(Integer index, Boolean checked) {
            // Only the index decides which dialog opens. Out-of-range indexes are ignored and do
            // not update `_filterIndex`.
            if (index < 0 || index >= _filters.length)
                return;

            _filterIndex = index;
            if (index == 0)
                _postFilterDialog.show();
            else if (index == 1)
                _peopleFilterDialog.show();
        }
    };

    /**
     * Maps each selected dialog entry to its key, keeping order; an empty list gives an empty key
     * list.
     */
    private List<String> _getFilterKeys(List<FilterDialog.Filter> filters) {
        List<String> keys = new ArrayList<>();
        for (FilterDialog.Filter filter : filters)
            keys.add(filter.key);
        return keys;
    }

    /**
     * Relabels the entry at `_filterIndex`. No selection restores the default label, one selection
     * shows that entry's text, and several show a count. For example, three selected post types
     * give "Post Types (3)".
     */
    private void _updateHeaderFilter(List<FilterDialog.Filter> filters, String defaultTitle) {
        if (CollectionHelper.isEmpty(filters)) {
            _filterView.clearCurrentFilter(_filterIndex);
        } else {
            String title;
            if (filters.size() == 1)
                title = filters.get(0).text;
            else
                title = String.format("%s (%s)", defaultTitle, String.valueOf(filters.size()));
            _filterView.setCurrentFilter(_filterIndex, title);
        }
    }

    /**
     * `updateFunc` receives a fresh `FeedFilter` rather than the current one, so the current
     * filter stays intact for the comparison below.
     */
    private void _executeSyncFeed(Func1<FeedFilter, FeedFilter> updateFunc) {
        FeedFilter newFilter = new FeedFilter();
        if (feedFilter != null)
            newFilter.updateSync(feedFilter);

        // The function may mutate and return its argument; the returned object is the one that is
        // compared, stored and sent.
        FeedFilter filter = updateFunc.call(newFilter);

        //no changes
        if (feedFilter != null
                && StringHelper.equals(feedFilter.search, filter.search)
                && CollectionHelper.isTheSameList(feedFilter.types, filter.types)
                && CollectionHelper.isTheSameList(feedFilter.scopes, filter.scopes))
            return;

        // State is switched before the action starts: the syncing flag, the new current filter,
        // the loading view, and then the emission of the filter to `filterSource` subscribers.
        isSyncing = true;
        feedFilter = filter;
        showViewByType(TimelineFragment.ShowType.LOADING);
        filterSource.onNext(feedFilter);

        //execute action
        SyncFeedAction syncFeedAction = new SyncFeedAction(filter, _selectedGroup.getId(), DetectLoadType.LATEST);
        listDataView.startExternalAction(syncFeedAction);
    }

    //*****************************************************************
    // FUNCTION
    //*****************************************************************

    public String getSelectedGroupId() {
        // Returns null when no group has been selected yet.
        return _selectedGroup == null ? null : _selectedGroup.getId();
    }

    public void updateNotificationBadge(int badge) {
        _notificationCount = badge;

        // Before the view exists the count is only stored; `onCreateContentView` applies it later.
        if (_headerView != null)
            _headerView.updateBadge(badge);
    }

    public void setSelectedGroup(Group group) {
        _selectedGroup = group;
    }

    public void setHeaderListener(Action0 onMenuAction, Action0 onNotifyAction) {
        _onMenuAction = onMenuAction;
        _onNotificationAction = onNotifyAction;
        // Applies the callbacks immediately if the header exists; otherwise `onCreateContentView`
        // applies them.
        _setHeaderAction();
    }

    public void setSelectFeedAction(Action1<Group> selectAction) {
        _selectAction = selectAction;
    }

}
