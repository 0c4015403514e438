/*
 * Shows the task list screen: a searchable header, a filter bar with a status spinner and
 * due-date, approval, my-tasks, application and reset controls, and a paged list of tasks. Every
 * control changes the one shared _currentFilter object, pushes it through _searchValueSource and
 * starts a SyncTaskListAction. The paged list is fed by TaskUISource from that same subject, and
 * onDataChanged compares each loaded state with _currentFilter to decide whether the placeholder,
 * empty state, no-result view or no-internet view shows. setupSubscribers hands back _listDataView
 * built in onCreateContentView, so it depends on that method having run first.
 */
package drataren.workmates.task.taskList.ui;

import android.animation.Animator;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.UnknownHostException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.eventStore.OnErrorActionEvent;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.home.ui.HomeHeaderView;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.AutoHideKeyboardRecyclerView;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.business.FilterOption;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.action.SyncTaskListAction;
import drataren.workmates.task.taskList.models.FilterValue;
import drataren.workmates.task.taskList.models.SyncTaskListParam;
import drataren.workmates.task.taskList.models.TaskUIModel;
import drataren.workmates.task.taskList.models.TaskUIState;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.store.TaskApplicationStore;
import drataren.workmates.task.taskList.store.TaskStore;
import drataren.workmates.task.taskList.store.TaskUISource;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Most handlers mutate _currentFilter in place rather than replacing it, so every subscriber of
 * _searchValueSource receives the same object and reads its latest field values.
 */
public class TaskListFragment extends HomeFragment {
    private LoadingLayout _loadingLayout;
    private View _rootView;
    private AutoHideKeyboardRecyclerView _recyclerView;
    private LinearLayout _filterBar;
    private LinearLayout _filterOfflineMessage;
    private ViewGroup _noInternetConnection;
    private View _noResultView;
    private TextView _textFilterDueSoon;
    private TextView _textFilterApproval;
    private TextView _textFilterMyTasks;
    private TextView _textFilterApplication;
    private TextView _textFilterReset;
    private LoadingLayout _placeHolderView;

    private HomeHeaderView _headerView;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private LoadingIndicator _loadingIndicatorFooter;

    private TaskFilterAdapter _taskFilterAdapter;
    /**
     * Set once a layout pass measures a larger gap than the closed baseline, and cleared when the
     * gap returns to that baseline.
     */
    private boolean _showKeyboard;
    /**
     * Starts at the largest int so the first measured gap becomes the baseline; afterwards it can
     * only shrink.
     */
    private int _closedHeightDiff = Integer.MAX_VALUE;

    /**
     * Built in onCreateContentView and returned first from setupSubscribers; it owns the list's
     * data source and its paging actions.
     */
    private PagingDataView<TaskUIModel> _listDataView;
    private TextView _textViewEmptyState;
    private ViewGroup _taskEmptyState;
    private TextView _taskNoResultText;

    //Task Status
    private TaskSpinner _taskFilterSpinner;
    /**
     * Dimming overlay faded in while the status spinner is open and set to GONE after it closes.
     */
    private View _popupSpinnerBackground;

    //App filter source, target, dialog, view, button
    private BehaviorSubject<FilterValue> _searchValueSource = BehaviorSubject.create();
    /**
     * Emits the application type each time its checkbox or its row in the dialog is tapped; its
     * subscriber toggles that type in _tempAppTypes.
     */
    private PublishSubject<ApplicationType> _appCheckBoxSource = PublishSubject.create();
    /**
     * Emits the application type passed in the navigation arguments; its subscriber replaces the
     * pending dialog selection with only that type.
     */
    private PublishSubject<ApplicationType> _appSelectedSource = PublishSubject.create();
    /**
     * Pending selection of the application dialog. It is copied into _currentFilter.appTypes only
     * on Apply, and Cancel resets it from _currentFilter.appTypes.
     */
    private ImmutableSet<ApplicationType> _tempAppTypes = new ImmutableSet<>();
    private Dialog _appFilterDialog, _dueSoonFilterDialog;
    private TextView _textApplyFilter, _textCancelFilter, _textClearFilter;
    private CheckBox _chBoxAppPeople, _chBoxAppOnBoard, _chBoxAppKudos, _chBoxAppTimeOff,
            _chBoxAppBenefits, _chBoxAppAssets, _chBoxAppOffBoard, _chBoxAppPE;

    private RadioButton _rdoDueSoon, _rdoPastDue, _rdoNone;

    /**
     * While true, the next close report from the status spinner is swallowed once; any report
     * clears it.
     */
    private boolean _isResume;

    /**
     * Starts with an empty search text, the CURRENT status, two false flags and no application
     * types, and is the object every filter handler below edits.
     */
    private FilterValue _currentFilter = new FilterValue("", TaskStatus.CURRENT.toString(), false, false, new ImmutableSet<>());

    //Observable view tree layout for keyboard
    private ViewTreeObserver.OnGlobalLayoutListener _onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // getWindowVisibleDisplayFrame fills this with the part of the window not covered by
            // system windows such as the keyboard.
            Rect r = new Rect();
            _rootView.getWindowVisibleDisplayFrame(r);
            // This is the gap between the window height and the bottom of the visible frame. For
            // example, a root height of 2000 and r.bottom of 1200 give 800. The smallest gap seen
            // is the closed state, which may include a navigation bar, and a larger gap is read as
            // the keyboard being shown. A return to the smallest gap after a shown keyboard means
            // it closed, and that transition is tracked once as a search when text is present.
            int heightDiff = _rootView.getRootView().getHeight() - r.bottom;
            if (heightDiff < _closedHeightDiff) _closedHeightDiff = heightDiff;
            if (heightDiff > _closedHeightDiff) {
                _showKeyboard = true;
            } else if (_showKeyboard) {
                if (!StringHelper.isEmpty(_headerView.getSearchText())) {
                    //Track search task
                    new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.searchTask()).start();
                }
                _showKeyboard = false;
            }
        }
    };

    /**
     * Registers the keyboard listener on resume and removes it on pause. Removal needs the same
     * instance that was added, which is why the listener is kept in a field rather than created
     * inline.
     */
    @Override
    protected void attachedLifeCycle(FragmentLifeCycle cycle) {
        super.attachedLifeCycle(cycle);
        cycle.addOnResume(new Action0() {
            @Override
            public void call() {
                // Relies on _rootView having been set by onCreateContentView before the first
                // resume.
                _rootView.getViewTreeObserver().addOnGlobalLayoutListener(_onGlobalLayoutListener);
            }
        });
        cycle.addOnPause(new Action0() {
            @Override
            public void call() {
                _rootView.getViewTreeObserver().removeOnGlobalLayoutListener(_onGlobalLayoutListener);
            }
        });
    }

    /**
     * Inflates the layout and wires the header, then binds the filter bar and its dialogs, builds
     * the adapter and the paging view, adds the footer and sets up the status spinner. The paging
     * callbacks use _taskFilterAdapter, _filterBar and _loadingIndicatorFooter, which are all
     * assigned before this method returns.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.task_list_fragment, container, false);
        _loadingLayout = (LoadingLayout) _rootView.findViewById(R.id.loadingLayout);
        _headerView = (HomeHeaderView) _rootView.findViewById(R.id.headerView);
        _headerView.setTitle(LocalizeUtil.localize.tasks());
        _headerView.showSearch(true);
        _headerView.setMenuClickAction(_onMenuAction);
        _headerView.setBackClickAction(_onBackClickListener);
        // Back hides the filter bar and search shows it again, through the two listeners defined
        // further down.
        _headerView.setSearchClickAction(_onSearchClickListener);
        _headerView.setNotificationAction(_onNotificationAction);
        // Each search change reported by the header writes searchText and starts a Latest sync.
        _headerView.setSearchChangedAction(_onSearchChangedListener);

        _swipeRefreshLayout = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipeRefreshLayout);
        _noInternetConnection = (ViewGroup) _rootView.findViewById(R.id.noInternetConnection);
        _taskEmptyState = (ViewGroup) _rootView.findViewById(R.id.taskEmptyState);
        _textViewEmptyState = (TextView) _rootView.findViewById(R.id.textViewEmptyState);
        _taskNoResultText = (TextView) _rootView.findViewById(R.id.taskNoResultText);

        //initial ui
        _placeHolderView = (LoadingLayout) _rootView.findViewById(R.id.placeHolderView);
        _popupSpinnerBackground = _rootView.findViewById(R.id.popupSpinnerBackground);
        _noResultView = _rootView.findViewById(R.id.noResultView);

        //filter
        _bindFilter(_rootView);

        //task list
        _recyclerView = (AutoHideKeyboardRecyclerView) _rootView.findViewById(R.id.recyclerView);
        // Each row is created from task_list_item; onSort reports every pair as equal, and the
        // item id is the adapter position.
        TaskListAdapter dataAdapter = new TaskListAdapter() {
            @Override
            protected TaskItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                return new TaskItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_item, parent, false));
            }

            @Override
            protected int onSort(TaskUIModel item1, TaskUIModel item2) {
                return 0;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        // Seeds the BehaviorSubject before anything subscribes, so the data source and the
        // combined network/filter stream get the initial filter at once on subscription.
        _searchValueSource.onNext(_currentFilter);
        // Shows the loading placeholder while the adapter has no rows yet.
        if (dataAdapter.getDataCount() == 0)
            startPlaceHolderView();

        // The fields below hold the side values of the most recent TaskUIState so that
        // onDataChanged and onNextAction can use them. isInitialize tells the first onSyncData
        // call apart from later ones.
        _listDataView = new PagingDataView<TaskUIModel>(_recyclerView, dataAdapter) {
            protected boolean itemsLeft;
            protected String taskStatus;
            protected FilterValue filterValue;
            protected TaskUISource taskUISource = new TaskUISource();
            protected boolean isInitialize = false;

            @Override
            protected Observable<Collection<TaskUIModel>> createDataSource() {
                // Each emitted TaskUIState is unpacked inside map: the status, filter and
                // itemsLeft are stored before the collection is returned. Because of that,
                // handlers receiving this emission read the values that belong to it.
                return taskUISource.dataSource(_searchValueSource)
                        .map(new Func1<TaskUIState, Collection<TaskUIModel>>() {
                            @Override
                            public Collection<TaskUIModel> call(TaskUIState uiState) {
                                taskStatus = uiState.taskStatus;
                                filterValue = uiState.filterValue;
                                itemsLeft = uiState.itemsLeft;
                                return uiState.taskUIModels;
                            }
                        });
            }

            // Decides whether the loaded data answers the filter now in _currentFilter. For
            // example, if the user typed "abc" while the state still carries "ab", isSameFilter is
            // false, so the empty and no-result views stay hidden and the footer and refresh
            // spinner are left as they are.
            @Override
            protected void onDataChanged(Collection<TaskUIModel> dataSource) {
                super.onDataChanged(dataSource);
                boolean isFilter = _currentFilter.isFilter();
                boolean isEmpty = CollectionHelper.isEmpty(dataSource);
                boolean isSameStatus = StringHelper.equals(_currentFilter.taskStatus, taskStatus);
                // Only status, search text, due soon, my tasks and the application set are
                // compared here; the approval and past-due flags are not part of this check.
                boolean isSameFilter = isSameStatus
                        && StringHelper.equals(filterValue.searchText, _currentFilter.searchText)
                        && _currentFilter.isDueSoon == filterValue.isDueSoon
                        && _currentFilter.isMyTask == filterValue.isMyTask
                        && TaskHelper.isEqualsApplications(_currentFilter.appTypes, filterValue.appTypes);

                // The placeholder stops once rows arrive, or once an empty result is known to
                // belong to the current filter.
                if (!isEmpty || isSameFilter) finishPlaceHolderView();

                //Visibility UI Refresh State
                _setStateVisibility(isEmpty, !isFilter, isSameFilter);
                //Visibility UI Footer
                if (isSameFilter) {
                    _swipeRefreshLayout.setRefreshing(false);
                    _loadingIndicatorFooter.setVisibility(itemsLeft ? View.VISIBLE : View.INVISIBLE);
                } else if (isFilter && CollectionHelper.isEmpty(dataSource) && !StringHelper.isEmpty(_currentFilter.searchText) && isEmpty) {
                    startPlaceHolderView();
                    if (getArguments() != null) scrollToTop();
                }
            }

            // Builds a Latest sync for the current filter.
            @Override
            protected ActionBase onPreviousAction() {
                NetworkMessageHelper.isShowOffline();

                return new SyncTaskListAction(new SyncTaskListParam(_currentFilter, LoadType.Latest));
            }

            // Returns null when the last state reported no items left, so no LoadMore action is
            // built.
            @Override
            protected ActionBase onNextAction() {
                return itemsLeft ? new SyncTaskListAction(new SyncTaskListParam(_currentFilter, LoadType.LoadMore)) : null;
            }

            // Three cases. If the arguments carry IsTaskView, the filter is rebuilt from them and
            // the arguments are cleared. On the first call without them, a plain Latest sync is
            // built. On later calls, the refresh spinner is shown before the same sync is built.
            @Override
            protected ActionBase onSyncData() {
                _swipeRefreshLayout.setRefreshing(false);
                if (getArguments() != null && getArguments().getSerializable("IsTaskView") != null) {
                    //Check app type
                    ApplicationType appType = (ApplicationType) getArguments().getSerializable("AppType");
                    // The application filter becomes either empty or just the passed type.
                    // Emitting that type makes the pending dialog selection match it.
                    _currentFilter.appTypes = new ImmutableSet<>();
                    if (appType != null) {
                        _currentFilter.appTypes = _currentFilter.appTypes.addOrUpdate(appType);
                        _appSelectedSource.onNext(appType);
                    }
                    // _rebindCheckBox reads _currentFilter.appTypes, so it has to run after the
                    // assignment above.
                    _rebindCheckBox();

                    //Check filter option
                    FilterOption filterOption = (FilterOption) getArguments().getSerializable("FilterOption");
                    // Exactly one flag ends up true for a known option. For example, PAST_DUE sets
                    // isPastDue only, while a missing option leaves all three false.
                    _currentFilter.isPastDue = filterOption == FilterOption.PAST_DUE;
                    _currentFilter.isDueSoon = filterOption == FilterOption.DUE_SOON;
                    _currentFilter.isApproval = filterOption == FilterOption.APPROVAL;

                    //Default filter reset
                    _currentFilter.taskStatus = TaskStatus.CURRENT.toString();
                    _currentFilter.isMyTask = true;
                    _currentFilter.searchText = "";
                    if(_headerView != null) _headerView.clearTextSearch();
                    _filterBar.setVisibility(View.VISIBLE);
                    // Moves the status list back to its first entry and makes sure the filter bar
                    // is visible.
                    _taskFilterAdapter.selectAtPosition(0);

                    //Clear arguments and load latest data
                    getArguments().clear();
                    // The filter is pushed now, and the action is returned unstarted for the
                    // caller to run.
                    return _executeFilterAction(_currentFilter, LoadType.Latest);
                }
                else if(!isInitialize) {
                    isInitialize = true;
                    return new SyncTaskListAction(new SyncTaskListParam(_currentFilter, LoadType.Latest));
                }
                else {
                    // Only calls after the first one turn the refresh spinner on; the first load
                    // relies on the placeholder instead.
                    _swipeRefreshLayout.setRefreshing(true);
                    return new SyncTaskListAction(new SyncTaskListParam(_currentFilter, LoadType.Latest));
                }
            }
        };

        //Footer view
        View footerView = LayoutInflater.from(_recyclerView.getContext()).inflate(R.layout.task_list_footer_view, _recyclerView, false);
        // The footer's loading indicator is shown or hidden by onDataChanged according to
        // itemsLeft.
        _loadingIndicatorFooter = (LoadingIndicator) footerView.findViewById(R.id.loadIndicator);
        _listDataView.swipeRefreshLayout((SwipeRefreshLayout) _rootView.findViewById(R.id.swipeRefreshLayout)).footer(footerView);

        //Task status filter
        _taskFilterAdapter = new TaskFilterAdapter(getContext(), R.layout.task_filter_view);
        _taskFilterSpinner = (TaskSpinner) _rootView.findViewById(R.id.spinnerTaskFilter);
        // Fades the overlay to half opacity over 300 ms when the spinner opens and back to zero
        // when it closes. The overlay is set to GONE only after the closing animation ends, so the
        // fade stays visible.
        _taskFilterSpinner.setOnOpenListener(new Action1<Boolean>() {
            @Override
            public void call(Boolean isOpen) {
                if (_isResume && !isOpen) {
                    _isResume = false;
                    return;
                }
                _isResume = false;
                _popupSpinnerBackground.setVisibility(View.VISIBLE);
                _popupSpinnerBackground.animate().setDuration(300).alpha(isOpen ? 0.5f : 0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only a close hides the overlay; after an open it stays visible at half
                        // opacity.
                        if (!isOpen)
                            _popupSpinnerBackground.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
            }
        });
        _taskFilterSpinner.setAdapter(_taskFilterAdapter);
        // On a status choice, shows the due-date filter only for the CURRENT status and rewrites
        // the empty-state and no-result texts with the chosen item's text. It then shows the
        // placeholder, stores the key in _currentFilter and starts a Latest sync.
        _taskFilterAdapter.setOnSelectStatusListener(new Action1<TaskFilterAdapter.TaskStatusFilter>() {
            public void call(TaskFilterAdapter.TaskStatusFilter item) {
                TaskStatus taskStatus = TaskHelper.getTaskStatus(item.key);

                //Visibility DueSoon with current task
                _textFilterDueSoon.setVisibility(taskStatus.equals(TaskStatus.CURRENT) ? View.VISIBLE : View.GONE);

                //Change text empty state from task
                //Change text no result from task
                _textViewEmptyState.setText(StringHelper.fromHtml(String.format(getString(R.string.empty_state_notify), item.text)));
                _taskNoResultText.setText(StringHelper.fromHtml(String.format(getString(R.string.task_noresult), item.text)));

                //Show placeholderView
                startPlaceHolderView();
                _loadingIndicatorFooter.setVisibility(View.INVISIBLE);
                // With all three flags false the list stays visible and the no-internet, no-result
                // and empty-state views are hidden until new data arrives.
                _setStateVisibility(false, false, false);
                //Fire task filter
                _currentFilter.taskStatus = item.key;
                _executeFilterAction(_currentFilter, LoadType.Latest).start();

                //Track filter task status
                new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskStatus()).start();
            }
        });
        return _rootView;
    }

    /**
     * Besides the paged list, the subscriptions handle action errors, network changes, the offline
     * filter banner, the filter bar's look, the application list, the checkbox toggles, a preset
     * application, the status names and the loading animation.
     */
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _listDataView,
                new SubscriptionInfo<ActionEvent>() {
                    @Override
                    protected Observable<ActionEvent> createDataSource() {
                        // Receives every action lifecycle event; only error events are acted on.
                        return ActionEvent.actionLifecycle;
                    }

                    @Override
                    protected void onDataChanging(ActionEvent action) {
                        if (action instanceof OnErrorActionEvent) {
                            Throwable error = ((OnErrorActionEvent) action).error;
                            // The no-internet view replaces the list only when nothing is loaded,
                            // and existing rows stay visible offline. Any error stops the
                            // pull-to-refresh spinner.
                            if (error instanceof UnknownHostException && _listDataView.getDataCount() == 0) {
                                finishPlaceHolderView();
                                _noInternetConnection.setVisibility(View.VISIBLE);
                            }
                            _swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        // Acts only while the list has no rows. Coming back online hides the
                        // banner, shows the placeholder and starts a Latest sync, while going
                        // offline shows the no-internet view.
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isAvailable) {
                        if (_listDataView.getDataCount() == 0) {
                            if (isAvailable) {
                                _noInternetConnection.setVisibility(View.GONE);
                                startPlaceHolderView();

                                //Load latest data
                                new SyncTaskListAction(new SyncTaskListParam(_currentFilter, LoadType.Latest)).start();

                            } else {
                                finishPlaceHolderView();
                                _noInternetConnection.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        // combineLatest emits only after both sources have emitted once; the
                        // filter side already holds the value seeded in onCreateContentView. The
                        // result is true only when offline with a filter applied.
                        return Observable.combineLatest(
                                StoreFactory.get(NotificationStore.class).networkState,
                                _searchValueSource,
                                new Func2<Boolean, FilterValue, Boolean>() {
                                    @Override
                                    public Boolean call(Boolean isAvailable, FilterValue filterValue) {
                                        return !isAvailable && filterValue.isFilter();
                                    }
                                }
                        );
                    }

                    @Override
                    protected void onDataChanging(Boolean value) {
                        _filterOfflineMessage.setVisibility(value ? View.VISIBLE : View.GONE);
                    }
                }
                ,
                new SubscriptionInfo<FilterValue>() {
                    @Override
                    protected Observable<FilterValue> createDataSource() {
                        // Every onNext on this subject in this class passes _currentFilter itself,
                        // so reading the field here matches the emitted value.
                        return _searchValueSource;
                    }

                    @Override
                    protected void onDataChanging(FilterValue filterValue) {
                        //Refresh text filter ui
                        TaskHelper.setActiveFilterOption(_textFilterMyTasks, _currentFilter.isMyTask, null, getContext());
                        TaskHelper.setActiveFilterOption(_textFilterApproval, _currentFilter.isApproval, null, getContext());

                        int activeColor = getResources().getColor(R.color.colorPrimary);

                        // The due-date button is active for either due soon or past due. Its label
                        // is picked in that order, falling back to "Due Date".
                        boolean isDueSoon = _currentFilter.isDueSoon || _currentFilter.isPastDue;
                        TaskHelper.setActiveFilterOption(_textFilterDueSoon, isDueSoon, null, getContext());
                        _textFilterDueSoon.setCompoundDrawablesWithIntrinsicBounds(0, 0, isDueSoon ? R.drawable.ic_carrot_down : R.drawable.ic_carrot_down_white, 0);
                        _textFilterDueSoon.setText(_currentFilter.isDueSoon ? "Due Soon" : _currentFilter.isPastDue ? "Past Due" : "Due Date");
                        if (isDueSoon)
                            UIHelper.changeDrawablesColor(_textFilterDueSoon, activeColor);

                        //Refresh radio buttons in dialog
                        _rdoDueSoon.setChecked(_currentFilter.isDueSoon);
                        _rdoPastDue.setChecked(_currentFilter.isPastDue);
                        _rdoNone.setChecked(!_currentFilter.isDueSoon && !_currentFilter.isPastDue);

                        // For example, two selected applications give "Applications (2)", and none
                        // gives plain "Applications" with the inactive arrow.
                        int quantity = _currentFilter.appTypes != null ? _currentFilter.appTypes.size() : 0;
                        boolean appFilter = _currentFilter.appTypes != null && _currentFilter.appTypes.size() > 0;
                        String textApp = !appFilter ? "Applications" : String.format("Applications (%s)", String.valueOf(quantity));
                        TaskHelper.setActiveFilterOption(_textFilterApplication, appFilter, textApp.trim(), getContext());
                        _textFilterApplication.setCompoundDrawablesWithIntrinsicBounds(0, 0, !appFilter ? R.drawable.ic_carrot_down_white : R.drawable.ic_carrot_down, 0);
                        if (appFilter)
                            UIHelper.changeDrawablesColor(_textFilterApplication, activeColor);

                        // The reset label is white only when hasFilterTask is true; in the other
                        // case the reset click handler returns without doing anything.
                        boolean isFilterTask = _currentFilter.hasFilterTask();
                        _textFilterReset.setTextColor(isFilterTask ? TaskListFragment.this.getResources().getColor(R.color.white) : TaskListFragment.this.getResources().getColor(R.color.reset_filter_text_color));
                    }
                },
                new SubscriptionInfo<List<ApplicationType>>() {
                    @Override
                    protected Observable<List<ApplicationType>> createDataSource() {
                        return StoreFactory.get(TaskApplicationStore.class).appSource;
                    }

                    @Override
                    protected void onDataChanging(List<ApplicationType> value) {
                        // Each listed type is passed to TaskHelper.setVisibilityApplication
                        // together with the dialog; a null or empty list changes nothing.
                        if (value != null && value.size() > 0) {
                            for (ApplicationType app : value) {
                                TaskHelper.setVisibilityApplication(app, _appFilterDialog);
                            }
                        }
                    }
                },
                new SubscriptionInfo<ApplicationType>() {
                    @Override
                    protected Observable<ApplicationType> createDataSource() {
                        return _appCheckBoxSource;
                    }

                    @Override
                    protected void onDataChanging(ApplicationType appType) {
                        if (appType != null) {
                            boolean isExist = _tempAppTypes.contains(appType);
                            _setSelectedApp(appType, !isExist);
                            _tempAppTypes = isExist ? _tempAppTypes.remove(appType) : _tempAppTypes.addOrUpdate(appType);
                        }

                        // The Clear button uses its disabled colour whenever nothing is pending.
                        _textClearFilter.setTextColor(_tempAppTypes.size() == 0 ? getResources().getColor(R.color.filter_text_clear_button_disable) : getResources().getColor(R.color.filter_application_text_color));
                    }
                },
                new SubscriptionInfo<ApplicationType>() {
                    @Override
                    protected Observable<ApplicationType> createDataSource() {
                        return _appSelectedSource;
                    }

                    @Override
                    protected void onDataChanging(ApplicationType appType) {
                        _tempAppTypes = new ImmutableSet<>(new ApplicationType[]{appType});
                        _rebindCheckBox();
                        _setSelectedApp(appType, true);
                    }
                },
                new SubscriptionInfo<Map<String,String>>() {
                    @Override
                    protected Observable<Map<String, String>> createDataSource() {
                        return StoreFactory.get(TaskStore.class).obsTaskStatus;
                    }

                    @Override
                    protected void onDataChanging(Map<String, String> listStatus) {
                        //Change text empty state from task
                        _textViewEmptyState.setText(StringHelper.fromHtml(String.format(getString(R.string.empty_state_notify), TaskHelper.getTaskStatusDescription(_currentFilter.taskStatus, listStatus))));
                        _taskFilterAdapter.setDataSource(listStatus);
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        // The loading animation runs while either store reports loading, and a
                        // null result counts as not loading.
                        return Observable.combineLatest(StoreFactory.get(PeopleStore.class).obsLoading, StoreFactory.get(TaskStore.class).obsLoading, new Func2<Boolean, Boolean, Boolean>() {
                            @Override
                            public Boolean call(Boolean people, Boolean task) {
                                return people || task;
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(Boolean toggle) {
                        _loadingLayout.toggleAnimation(toggle == null ? false : toggle);
                    }
                }
        };
    }

    /**
     * _headerView is null until onCreateContentView runs; before that, only the superclass call
     * takes effect.
     */
    @Override
    public void setHeaderListener(Action0 menuAction, Action0 notificationAction) {
        super.setHeaderListener(menuAction, notificationAction);
        if (_headerView != null) {
            _headerView.setMenuClickAction(menuAction);
            _headerView.setNotificationAction(notificationAction);
        }
    }

    //Bind filter view
    private void _bindFilter(View rootView) {
        // The initial status decides whether the due-date control starts visible.
        TaskStatus status = TaskHelper.getTaskStatus(_currentFilter.taskStatus);

        _filterBar = (LinearLayout) rootView.findViewById(R.id.filterBar);
        _filterOfflineMessage = (LinearLayout) rootView.findViewById(R.id.filterOfflineMessage);

        //DueDate filter
        _textFilterDueSoon = (TextView) rootView.findViewById(R.id.textFilterDueSoon);
        _textFilterDueSoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same control opens the dialog when it is hidden and closes it when it is
                // showing.
                if (_dueSoonFilterDialog.isShowing())
                    _dueSoonFilterDialog.dismiss();
                else _dueSoonFilterDialog.show();
            }
        });
        _textFilterDueSoon.setVisibility(status == TaskStatus.CURRENT ? View.VISIBLE : View.GONE);

        //Approval filter
        _textFilterApproval = (TextView) rootView.findViewById(R.id.textFilterApproval);
        _textFilterApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the approval flag and reloads the list; unlike the my-tasks filter, this
                // one sends no analytics event.
                _currentFilter.isApproval = !_currentFilter.isApproval;
                _executeFilterAction(_currentFilter, LoadType.Latest).start();
            }
        });

        //My Tasks filter
        _textFilterMyTasks = (TextView) rootView.findViewById(R.id.textFilterMyTasks);
        _textFilterMyTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips my tasks and reloads; only turning it on is tracked.
                _currentFilter.isMyTask = !_currentFilter.isMyTask;
                _executeFilterAction(_currentFilter, LoadType.Latest).start();

                //Track filter my task
                if (_currentFilter.isMyTask)
                    new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskMyTask()).start();
            }
        });

        //Application filter
        _textFilterApplication = (TextView) rootView.findViewById(R.id.textFilterApplication);
        _textFilterApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_appFilterDialog.isShowing())
                    _appFilterDialog.dismiss();
                else
                    _appFilterDialog.show();
            }
        });

        //Reset filter
        _textFilterReset = (TextView) rootView.findViewById(R.id.textFilterReset);
        _textFilterReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears my tasks, due date, approval and applications but keeps the status and
                // the search text. The pending dialog selection and its checkboxes are cleared
                // too, so the dialog matches the empty application filter.
                boolean isFilterTask = _currentFilter.hasFilterTask();
                if (!isFilterTask) return;

                _currentFilter.isMyTask = false;
                _currentFilter.isDueSoon = false;
                _currentFilter.isPastDue = false;
                _currentFilter.isApproval = false;
                _currentFilter.appTypes = new ImmutableSet<>();
                _executeFilterAction(_currentFilter, LoadType.Latest).start();
                _tempAppTypes = new ImmutableSet<>();
                _unSelectAllApp();
            }
        });

        //Application dialog
        _appFilterDialog = new Dialog(getContext());
        _appFilterDialog.setContentView(R.layout.task_filter_application);
        _appFilterDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        _appFilterDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //Set listener for people
        LinearLayout chBoxItem = (LinearLayout) _appFilterDialog.findViewById(R.id.appPeopleItem);
        _chBoxAppPeople = (CheckBox) _appFilterDialog.findViewById(R.id.chBoxAppPeople);
        _setOnClickChBoxApplication(_chBoxAppPeople, chBoxItem, ApplicationType.PEOPLE);

        //Set listener for onboard
        chBoxItem = (LinearLayout) _appFilterDialog.findViewById(R.id.appOnboardItem);
        _chBoxAppOnBoard = (CheckBox) _appFilterDialog.findViewById(R.id.chBoxAppOnboard);
        _setOnClickChBoxApplication(_chBoxAppOnBoard, chBoxItem, ApplicationType.ON_BOARD);

        //Set listener for kudos
        chBoxItem = (LinearLayout) _appFilterDialog.findViewById(R.id.appKudosItem);
        _chBoxAppKudos = (CheckBox) _appFilterDialog.findViewById(R.id.chBoxAppKudos);
        _setOnClickChBoxApplication(_chBoxAppKudos, chBoxItem, ApplicationType.KUDOS);

        //Set listener for timeoff
        chBoxItem = (LinearLayout) _appFilterDialog.findViewById(R.id.appTimeOffItem);
        _chBoxAppTimeOff = (CheckBox) _appFilterDialog.findViewById(R.id.chBoxAppTimeOff);
        _setOnClickChBoxApplication(_chBoxAppTimeOff, chBoxItem, ApplicationType.TIME_OFF);

        //Set listener for benefits
        chBoxItem = (LinearLayout) _appFilterDialog.findViewById(R.id.appBenefitsItem);
        _chBoxAppBenefits = (CheckBox) _appFilterDialog.findViewById(R.id.chBoxAppBenefits);
        _setOnClickChBoxApplication(_chBoxAppBenefits, chBoxItem, ApplicationType.BENEFITS);

        //Set listener for assets
        chBoxItem = (LinearLayout) _appFilterDialog.findViewById(R.id.appAssetsItem);
        _chBoxAppAssets = (CheckBox) _appFilterDialog.findViewById(R.id.chBoxAppAssets);
        _setOnClickChBoxApplication(_chBoxAppAssets, chBoxItem, ApplicationType.ASSETS);

        //Set listener for offboard
        chBoxItem = (LinearLayout) _appFilterDialog.findViewById(R.id.appOffboardItem);
        _chBoxAppOffBoard = (CheckBox) _appFilterDialog.findViewById(R.id.chBoxAppOffboard);
        _setOnClickChBoxApplication(_chBoxAppOffBoard, chBoxItem, ApplicationType.OFF_BOARD);

        //Set listener for PE
        chBoxItem = (LinearLayout) _appFilterDialog.findViewById(R.id.appPEItem);
        _chBoxAppPE = (CheckBox) _appFilterDialog.findViewById(R.id.chBoxAppPE);
        _setOnClickChBoxApplication(_chBoxAppPE, chBoxItem, ApplicationType.PE);

        //Set listener for Apply filter
        _textApplyFilter = (TextView) _appFilterDialog.findViewById(R.id.textApplyFilter);
        _textApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending set is copied into a new set for the filter. For example, with
                // {PEOPLE, KUDOS} pending, Apply filters on both types, starts a sync, closes the
                // dialog and sends the analytics event because the set is not empty.
                ImmutableSet<ApplicationType> immutableSetTemp = _tempAppTypes == null ? new ImmutableSet<>(_currentFilter.appTypes) : new ImmutableSet<>(_tempAppTypes);
                _currentFilter.appTypes = new ImmutableSet<>(immutableSetTemp);

                _executeFilterAction(_currentFilter, LoadType.Latest).start();
                _appFilterDialog.dismiss();

                if (!CollectionHelper.isEmpty(_currentFilter.appTypes)) {
                    new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskApplication()).start();
                }
            }
        });

        //Set listener for cancel filter
        _textCancelFilter = (TextView) _appFilterDialog.findViewById(R.id.textCancelFilter);
        _textCancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops pending changes by copying the applied set back and redrawing the boxes
                // from it.
                _tempAppTypes = new ImmutableSet<>(_currentFilter.appTypes);
                _rebindCheckBox();
                _appFilterDialog.dismiss();
            }
        });

        //Set listener for clear temp app type
        _textClearFilter = (TextView) _appFilterDialog.findViewById(R.id.textClearFilter);
        _textClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear only empties the pending selection; the list filter stays as it is until
                // Apply is pressed.
                if (_tempAppTypes != null && _tempAppTypes.size() > 0) {
                    _tempAppTypes = new ImmutableSet<>();
                    _unSelectAllApp();
                    _textClearFilter.setTextColor(getResources().getColor(R.color.filter_text_clear_button_disable));
                }
            }
        });

        //DueDate dialog
        _dueSoonFilterDialog = new Dialog(getContext());
        _dueSoonFilterDialog.setContentView(R.layout.task_filter_due_date);
        _dueSoonFilterDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        _dueSoonFilterDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        _rdoNone = (RadioButton) _dueSoonFilterDialog.findViewById(R.id.rdoNone);
        _rdoDueSoon = (RadioButton) _dueSoonFilterDialog.findViewById(R.id.rdoDueSoon);
        _rdoPastDue = (RadioButton) _dueSoonFilterDialog.findViewById(R.id.rdoPastDue);
        _rdoNone.setOnCheckedChangeListener(_onDueDateChange);
        _rdoDueSoon.setOnCheckedChangeListener(_onDueDateChange);
        _rdoPastDue.setOnCheckedChangeListener(_onDueDateChange);
    }

    //Set OnClickListener CheckBox Application
    private void _setOnClickChBoxApplication(CheckBox checkBox, LinearLayout layout, final ApplicationType type) {
        if (checkBox != null) {
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _appCheckBoxSource.onNext(type);
                }
            });
        }

        if (layout != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _appCheckBoxSource.onNext(type);
                }
            });
        }
    }

    //Uncheck all checkbox application
    private void _unSelectAllApp() {
        _chBoxAppPeople.setChecked(false);
        _chBoxAppOnBoard.setChecked(false);
        _chBoxAppKudos.setChecked(false);
        _chBoxAppTimeOff.setChecked(false);
        _chBoxAppBenefits.setChecked(false);
        _chBoxAppAssets.setChecked(false);
        _chBoxAppOffBoard.setChecked(false);
        _chBoxAppPE.setChecked(false);
    }

    //Rebind checkbox
    private void _rebindCheckBox() {
        _unSelectAllApp();
        if (_currentFilter.appTypes != null) {
            for (ApplicationType type : _currentFilter.appTypes) {
                _setSelectedApp(type, true);
            }
        }
    }

    //Check or uncheck checkbox by App type
    private void _setSelectedApp(ApplicationType appType, boolean state) {
        switch (appType) {
            case PEOPLE:
                _chBoxAppPeople.setChecked(state);
                break;
            case ON_BOARD:
                _chBoxAppOnBoard.setChecked(state);
                break;
            case KUDOS:
                _chBoxAppKudos.setChecked(state);
                break;
            case TIME_OFF:
                _chBoxAppTimeOff.setChecked(state);
                break;
            case BENEFITS:
                _chBoxAppBenefits.setChecked(state);
                break;
            case ASSETS:
                _chBoxAppAssets.setChecked(state);
                break;
            case OFF_BOARD:
                _chBoxAppOffBoard.setChecked(state);
                break;
            case PE:
                _chBoxAppPE.setChecked(state);
                break;
            default:
                break;
        }
    }

    //Ui listener
    private Action0 _onBackClickListener = new Action0() {
        @Override
        public void call() {
            _filterBar.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the filter bar again when search is opened.
     */
    private Action0 _onSearchClickListener = new Action0() {
        @Override
        public void call() {
            _filterBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Stores the new search text in the shared filter and starts a Latest sync for it.
     */
    private Action1<String> _onSearchChangedListener = new Action1<String>() {
        @Override
        public void call(String search) {
            _currentFilter.searchText = search;
            _executeFilterAction(_currentFilter, LoadType.Latest).start();
        }
    };

    //Set visibility state
    private void _setStateVisibility(boolean isEmpty, boolean isNoFilter, boolean isSameFilter) {
        boolean isOffline = NetworkHelper.isOffline();
        _recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        _noInternetConnection.setVisibility(isEmpty && isOffline ? View.VISIBLE : View.GONE);
        _noResultView.setVisibility(isEmpty && !isNoFilter && !isOffline && isSameFilter ? View.VISIBLE : View.GONE);
        _taskEmptyState.setVisibility(isEmpty && isNoFilter && !isOffline && isSameFilter ? View.VISIBLE : View.GONE);
    }

    /**
     * Pushes the filter first so the data source and the filter bar react to it. It returns the
     * action without starting it, and each caller either starts it or hands it back to the paging
     * view.
     */
    private ActionBase _executeFilterAction(FilterValue filterValue, LoadType loadType) {
        _searchValueSource.onNext(filterValue);
        return new SyncTaskListAction(new SyncTaskListParam(filterValue, loadType));
    }

    //DueDate Listener
    private CompoundButton.OnCheckedChangeListener _onDueDateChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (!checked || !_dueSoonFilterDialog.isShowing()) return;
            int buttonId = button.getId();

            boolean isDueSoon = buttonId == R.id.rdoDueSoon;
            boolean wasDueSoon = _currentFilter.isDueSoon;
            _currentFilter.isDueSoon = isDueSoon;
            _currentFilter.isPastDue = buttonId == R.id.rdoPastDue;
            _executeFilterAction(_currentFilter, LoadType.Latest).start();

            //Track filter due soon
            if(isDueSoon && isDueSoon != wasDueSoon)
                new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskDueSoon()).start();

            _dueSoonFilterDialog.dismiss();
        }
    };

    /**
     * Makes the placeholder visible before starting its animation.
     */
    private void startPlaceHolderView() {
        _placeHolderView.setVisibility(View.VISIBLE);
        _placeHolderView.startAnimation();
    }

    /**
     * Stops the placeholder animation before hiding the view.
     */
    private void finishPlaceHolderView() {
        _placeHolderView.finishAnimation();
        _placeHolderView.setVisibility(View.GONE);
    }
}
