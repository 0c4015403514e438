/*
 * Hosts the app's main tabbed screen. A bottom bar picks a tab, and a slide layout holds a drawer
 * of in-app notifications. Tabs built as PageItem keep their own stack of BackStackFragment
 * children, and fragments push or pop that stack through the IBackStack callbacks on this
 * activity. Feed and people are shown by replacing the content directly. Store subscriptions
 * returned from setupSubscribers keep the unread badges, the loading animation, the empty state
 * and the snackbars current. On creation it opens any pending post or push-notification target,
 * shows the forced passcode dialog when no passcode is set, and starts validation when nothing
 * else was opened.
 */
package drataren.workmates.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.InAppNotification.action.MarkAllReadInAppNotificationAction;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.InAppNotification.store.actions.SyncLatestInAppNotificationListAction;
import drataren.workmates.InAppNotification.ui.InAppNotificationAdapter;
import drataren.workmates.InAppNotification.ui.InAppNotificationDataView;
import drataren.workmates.account.action.ValidationAction;
import drataren.workmates.account.business.AuthenticationHelper;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.model.GcmActionType;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.ui.ChannelDetailActivity;
import drataren.workmates.group.ui.MemberRequestActivity;
import drataren.workmates.home.action.SyncUnSeenNotificationAction;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.inbox.ui.ThreadListFragment;
import drataren.workmates.invite.ui.InviteByEmailActivity;
import drataren.workmates.kotlin.employee.ui.EmployeeFragment;
import drataren.workmates.kotlin.feed.ui.FilterFeedFragment;
import drataren.workmates.kotlin.share.AppLinkActivity;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.models.TenantSettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.ui.MoreFragment;
import drataren.workmates.setting.ui.passcodeLock.ForcePasscodeSettingDialog;
import drataren.workmates.setting.ui.passcodeLock.SetPasscodeActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.infrastructure.framework.GcmActivity;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.ui.PageItem;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.dialog.ConfirmFullDialog;
import drataren.workmates.shared.ui.fragment.BackStackFragment;
import drataren.workmates.shared.ui.fragment.IBackStack;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.comment.ui.CommentDetailActivity;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.models.KudosGivePointsMessageWrapper;
import drataren.workmates.social.models.Notification;
import drataren.workmates.social.models.constants.FilterPostType;
import drataren.workmates.social.models.constants.NotificationType;
import drataren.workmates.social.models.constants.PostApprovalType;
import drataren.workmates.social.models.item.LeaveMsgWrapper;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.task.business.FilterOption;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.ui.TaskListFragment;
import drataren.workmates.wallet.ui.WalletTransactionActivity;

import rx.Observable;
import rx.functions.Action1;

/**
 * Implements IBackStack so that each fragment registered in _setBackStack can call addFragment,
 * backFragment, touchMenu and getOverlayParentView on this activity.
 */
public class HomeActivity extends SettingsObserverActivity implements IBackStack {
    /**
     * NEW_TASK is always set; with isClearTask, CLEAR_TASK is added as well, so the existing task
     * is cleared and this activity becomes its root.
     */
    public static Intent getIntent(Context context, boolean isClearTask) {
        Intent i = new Intent(context, HomeActivity.class);
        i.setFlags(isClearTask ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK : Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * The "$isFirst" extra is read in onCreateContentView, where true leads to the invite prompt
     * for test tenants.
     */
    public static void startActivity(Context context, boolean isClearTask, boolean isFirst) {
        Intent intent = getIntent(context, isClearTask);
        intent.putExtra("$isFirst", isFirst);
        context.startActivity(intent);
    }

    /**
     * The "$signUpToken" extra is only acted on when "$isFirst" is false and the tenant is a test
     * tenant; a non-empty token then leads to the sign-out prompt.
     */
    public static void startActivity(Context context, boolean isClearTask, boolean isFirst, String signUpToken) {
        Intent intent = getIntent(context, isClearTask);
        intent.putExtra("$signUpToken", signUpToken);
        intent.putExtra("$isFirst", isFirst);
        context.startActivity(intent);
    }

    private SlideLayout _slideLayout;
    private TextView _txtAllRead;
    private RecyclerView _recyclerView;
    private BottomBarView _bottomBarView;
    private LoadingLayout _loadingLayout;
    private ViewGroup _overlayIndMain;
    private SwipeRefreshLayout _swipeRefreshLayout;

    /**
     * Each PageItem holds a root fragment plus any pushed children. _currentPage is the one that
     * addFragment, backFragment and onBackPressed work on, and it stays null until _switchPage
     * first runs. Selecting feed or people does not change it, so it keeps pointing at the last
     * PageItem tab chosen.
     */
    private PageItem _homePage;
    private PageItem _taskPage;
    private PageItem _inboxPage;
    private PageItem _morePage;
    private PageItem _currentPage;
    /**
     * Both stay null when the matching tab is turned off by settings in _initFragments.
     */
    private EmployeeFragment _employeeFragment;
    private FilterFeedFragment _feedFragment;

    /**
     * Loaded once in onCreateContentView so the activity-result callback can show it without
     * another resource lookup.
     */
    private String _setCodeSuccessText;
    /**
     * Both come from the launching intent and are used once by _startHomeActivity, which resets
     * them to 0 and null after copying them.
     */
    private int _threadId;
    private String _messageId;

    /**
     * Decides whether home or feed is the first tab; the same choice is used for the initial
     * selection, for _isSelectFirstItemId and for the back-button reset.
     */
    private boolean _isHomePageEnabled;
    /**
     * Set by the home task widget just before it selects the task tab, so that one selection skips
     * the task analytic; the bottom-bar listener clears it again.
     */
    private boolean _isNotWriteLoadTask;
    /**
     * Mirrors the latest value from the store's isEmptyChanged stream and gates the mark-all-read
     * click.
     */
    private boolean _isEmptyNotification;
    /**
     * Last dashboard flag seen in onSettingChanged. It starts false, so the first model whose
     * tenant has the dashboard enabled counts as a change.
     */
    private boolean _showDashboard;

    /**
     * These three are created in _initDataView and returned by setupSubscribers, so they must be
     * assigned before that method reads them.
     */
    private InAppNotificationDataView _dataView;
    private SubscriptionInfo<Boolean> _hasMoreItems;
    private DataView<Boolean> _checkEmptyDataView;

    /**
     * Created in _initDrawerLayout with _onItemClick as its click handler, and then handed to
     * _dataView in _initDataView.
     */
    private InAppNotificationAdapter _notificationAdapter;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        // Registers the resume, create and activity-result callbacks on top of whatever the
        // superclass registers.
        super.attachedLifeCycle(lifeCycle);

        lifeCycle.addOnResume(
                () -> {

                    // The pending app-link URL is cleared before processURL runs, so a later
                    // resume will not handle the same link a second time.
                    String url = AppLinkActivity.Companion.getAppLinkUrl();
                    if (!StringHelper.isEmpty(url)) {
                        AppLinkActivity.Companion.setAppLinkUrl(null);
                        ShareHelper.INSTANCE.processURL(HomeActivity.this, url, false);
                    }

                    // The snackbar only appears when a version was recorded earlier and it sorts
                    // before the current one by case-insensitive string order. For example, "2.3"
                    // against "2.4" gives a negative result, so the stored value becomes "2.4" and
                    // the message shows once.
                    String appVersion = AuthenticationHelper.getCurrentVersion(HomeActivity.this);
                    if (ActivityStartup.currentAppVersion != null) {
                        if (ActivityStartup.currentAppVersion.compareToIgnoreCase(appVersion) < 0) {
                            ActivityStartup.currentAppVersion = appVersion;
                            SnackBarMessage.show("Brightdesk app is now up to date", SnackBarMessage.MessageType.Notification);
                        }
                    }

                    // Reapplied on every resume, so the color is restored whenever this screen
                    // comes back to the front.
                    UIHelper.setStatusBarColor(HomeActivity.this, R.color.header_status_bar_color);

                    // startSlide is called only when _slideLayout is not null.
                    if (_slideLayout != null) {
                        _slideLayout.startSlide();
                    }

                    // The approval flag is cleared right after it is read, whether or not it was
                    // set, so the pending-approval notice shows at most once per set.
                    if (SocialItemHelper.isShowApproval) {
                        SnackBarMessage.showNotification("Your post has been submitted and is pending approval by an admin or moderator.");
                    }
                    SocialItemHelper.isShowApproval = false;
                });

        lifeCycle.addOnCreate(bundle -> {
            // When a passcode is set or the tenant check passes, pending notification routing is
            // tried first and validation starts only if nothing was opened. Otherwise the
            // forced-passcode dialog is shown and validation starts as well.
            if (PassCodeSettingHelper.isSettingPassCode() || SettingStore.instance.isWorkmateTenant()) {
                if (!_startHomeActivity()) {
                    new ValidationAction().start();
                }
            } else {
                new ForcePasscodeSettingDialog(ApplicationState.getCurrentActivity()).show();
                new ValidationAction().start();
            }
        });

        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            // The toast shows the text loaded in onCreateContentView, and only for request code
            // SET_PASSCODE_CODE with RESULT_OK.
            if (requestCode == SetPasscodeActivity.SET_PASSCODE_CODE && resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, _setCodeSuccessText, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.home_activity);
        // Defaults are 0 and null, and _startHomeActivity only uses these when both are present.
        _threadId = getIntent().getIntExtra("$threadId", 0);
        _messageId = getIntent().getStringExtra("$messageId");

        _setCodeSuccessText = getResources().getString(R.string.set_passcode_success);

        // isFirst and signUpToken are only consulted by the test-tenant prompts further down.
        boolean isFirst = getIntent().getBooleanExtra("$isFirst", false);
        String signUpToken = getIntent().getStringExtra("$signUpToken");

        // Read once here; later changes to the settings model are handled by onSettingChanged,
        // which does not update this field.
        _isHomePageEnabled = SettingHelper.showHomePage(SettingStore.instance.getSettingsModel());

        _bottomBarView = findViewById(R.id.bottomBarView);
        _slideLayout = findViewById(R.id.slideLayout);
        _txtAllRead = findViewById(R.id.txtAllRead);
        _recyclerView = findViewById(R.id.recyclerView);
        _loadingLayout = findViewById(R.id.loadingLayout);
        _overlayIndMain = findViewById(R.id.overlayIndMain);
        _swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        // Hides the left menu when the screen is first built.
        _slideLayout.hideLeftMenu(true);

        _txtAllRead.setOnClickListener(v -> {
            // Taps are ignored while the notification list is known to be empty.
            if (!_isEmptyNotification) {
                new MarkAllReadInAppNotificationAction().start();
            }
        });

        // Closes the menu of the top fragment on the current page. Nothing happens until
        // _switchPage has set _currentPage.
        _slideLayout.setCancelAction(() -> {
            if (_currentPage != null) {
                _currentPage.getLatestFragment().closeMenu();
            }
        });

        // A sync of the latest notifications starts only when the callback reports false; a true
        // or null value does nothing.
        _slideLayout.setOpenAction(isOpen -> {
            if (isOpen != null && !isOpen) {
                new SyncLatestInAppNotificationListAction().start();
            }
        });

        // The order matters: the pages must exist before the bottom bar listener can switch to
        // them, and the adapter from _initDrawerLayout must exist before _initDataView wraps it.
        _initFragments(_isHomePageEnabled);
        _initDrawerLayout();
        _initDataView();

        // Tabs backed by a PageItem go through _switchPage. Feed and people replace the content
        // directly, hide the right menu and leave page null, so _switchPage returns early for
        // them. A null id is ignored.
        _bottomBarView.setOnItemClick(id -> {
            if (id == null) {
                return;
            }
            PageItem page = null;
            boolean isHideRightMenu = true;
            switch (id) {
                case R.id.homeView:
                    page = _homePage;
                    // Home is the only tab that leaves the right menu visible.
                    isHideRightMenu = false;
                    new AnalyticAction(AnalyticType.Dashboard, LocalizeUtil.localize.loadDashboard()).start();
                    break;
                case R.id.feedView:
                    _replaceFragment(_feedFragment);
                    _slideLayout.hideRightMenu(true);
                    _slideLayout.hideMenu(false);
                    new AnalyticAction(AnalyticType.Feed, LocalizeUtil.localize.loadFeed()).start();
                    break;
                case R.id.peopleView:
                    _replaceFragment(_employeeFragment);
                    _slideLayout.hideRightMenu(true);
                    _slideLayout.hideMenu(false);
                    new AnalyticAction(AnalyticType.People, LocalizeUtil.localize.loadPeople()).start();
                    break;
                case R.id.taskView:
                    page = _taskPage;
                    // The task analytic is skipped for one selection when the home task widget set
                    // the flag, and the flag is cleared either way.
                    if (!_isNotWriteLoadTask) {
                        new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.loadTask()).start();
                    }
                    _isNotWriteLoadTask = false;
                    break;
                case R.id.moreView:
                    page = _morePage;
                    break;
                case R.id.inboxView:
                    page = _inboxPage;
                    // Opening the inbox also resyncs the unseen notification count.
                    new SyncUnSeenNotificationAction().start();
                    new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.viewConversationList()).start();
                    break;
            }

            // Also returns early when the selected tab's page was never created, such as home with
            // the dashboard off, or when feed or people was chosen.
            _switchPage(page, isHideRightMenu);
        });

        // Selects the same first tab that _isSelectFirstItemId and onBackPressed treat as the
        // starting point.
        _bottomBarView.setSelectedItemId(_isHomePageEnabled ? R.id.homeView : R.id.feedView);

        SettingsModel settingsModel = SettingStore.instance.getSettingsModel();
        // Both prompts require a test tenant that passes the tenant check, and isFirst is checked
        // before signUpToken, so a first launch never shows the sign-out prompt.
        if (settingsModel != null && settingsModel.tenant != null && settingsModel.tenant.isTestTenant &&
                SettingStore.instance.isWorkmateTenant()) {
            if (isFirst) {
                ConfirmDialog dialog = new ConfirmFullDialog(HomeActivity.this, R.layout.confirmation_dialog_custom, R.drawable.gray_attention, "Would you like to invite your friends to use the app?", "Invite", "Maybe Later");
                // The dialog is dismissed whatever the answer; only a true result opens the invite
                // screen.
                dialog.showForResult().subscribe(b -> {
                    if (b) {
                        InviteByEmailActivity.startActivity(HomeActivity.this);
                    }
                    dialog.dismiss();
                });
            } else if (!StringHelper.isEmpty(signUpToken)) {
                ConfirmDialog dialog = new ConfirmFullDialog(HomeActivity.this, R.layout.confirmation_dialog_custom, R.drawable.gray_attention, "You are trying to create a new account. We need to sign you out to start the process, are you ready?", "Create New Account");
                dialog.showForResult().subscribe(b -> {
                    if (b) {
                        // The token is stored on ActivityStartup before logging out, and
                        // notifications are cleared before processLogOut runs.
                        ActivityStartup.signUpToken = signUpToken;
                        FCMService.clearNotifications(HomeActivity.this);
                        AuthenticationStore.processLogOut();
                    }
                    dialog.dismiss();
                });
            }
        }
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _dataView, _hasMoreItems and _checkEmptyDataView come from _initDataView; the inline
        // subscribers after them are created fresh on each call.
        return new SubscriptionInfo[]{_dataView, _hasMoreItems, settingsSubscriber, _checkEmptyDataView,
                new DataView<Integer>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncUnSeenNotificationAction();
                    }

                    @Override
                    protected Observable<Integer> createDataSource() {
                        // Unseen counts drive the notification badges; onSyncData supplies the
                        // action used to refresh this count.
                        return StoreFactory.get(InAppNotificationStore.class).unSeenChanged;
                    }

                    @Override
                    protected void onDataChanging(Integer unSeenCount) {
                        // A null count is treated as 0, so every badge is cleared rather than left
                        // stale.
                        if (unSeenCount == null) {
                            unSeenCount = 0;
                        }
                        // The home fragment badge is updated only when the home page exists and
                        // holds a HomeListFragment.
                        if (_homePage != null && _homePage.fragment instanceof HomeListFragment) {
                            ((HomeListFragment) _homePage.fragment).updateNotificationBadge(unSeenCount);
                        }
                        // The feed badge and feed tab dot stand in for home only when the home
                        // page is off.
                        if (_feedFragment != null && !_isHomePageEnabled) {
                            _feedFragment.updateNotification(unSeenCount);
                            _bottomBarView.showNotification(R.id.feedView, unSeenCount > 0);
                        }

                        // The home tab dot is updated on every change, even when that tab is
                        // hidden.
                        _bottomBarView.showNotification(R.id.homeView, unSeenCount > 0);
                    }
                },
                new SubscriptionInfo<Boolean>() {

                    @Override
                    protected Observable<Boolean> createDataSource() {
                        // combineLatest emits only after both loading streams have emitted once,
                        // and then ORs them. For example, people false and notifications true
                        // gives true, so the animation keeps running until both are false.
                        return Observable.combineLatest(StoreFactory.get(PeopleStore.class).obsLoading,
                                StoreFactory.get(InAppNotificationStore.class).obsLoading,
                                (l1, l2) -> l1 || l2);
                    }

                    @Override
                    protected void onDataChanging(Boolean isLoadingSocial) {
                        // A null value is treated as not loading.
                        _loadingLayout.toggleAnimation(isLoadingSocial != null && isLoadingSocial);
                    }
                }, new SubscriptionInfo<Integer>() {

            @Override
            protected Observable<Integer> createDataSource() {
                return StoreFactory.get(ThreadStore.class).obsUnread;
            }

            @Override
            protected void onDataChanging(Integer unreadCount) {
                // The inbox tab shows the numeric unread count, with null shown as 0.
                _bottomBarView.showNotificationCount(R.id.inboxView, unreadCount == null ? 0 : unreadCount);
            }
        },
                new SubscriptionInfo<LeaveMsgWrapper>() {

                    @Override
                    protected Observable<LeaveMsgWrapper> createDataSource() {
                        return StoreFactory.get(SocialStore.class).messageChange();
                    }

                    @Override
                    protected void onDataChanging(LeaveMsgWrapper wrapper) {
                        // Each wrapper is marked shown before it is displayed, so if the same
                        // wrapper object arrives again its message is not repeated.
                        if (wrapper != null && !wrapper.isShown) {
                            wrapper.isShown = true;
                            SnackBarMessage.show(wrapper.msg, SnackBarMessage.MessageType.Notification);
                        }
                    }
                }, new SubscriptionInfo<KudosGivePointsMessageWrapper>() {

            @Override
            protected Observable<KudosGivePointsMessageWrapper> createDataSource() {
                return StoreFactory.get(SocialStore.class).kudosGivePointsMessageChange();
            }

            @Override
            protected void onDataChanging(KudosGivePointsMessageWrapper wrapper) {
                // Same show-once rule as leave messages; isError picks the error style over the
                // notification style.
                if (wrapper != null && !wrapper.isShown) {
                    wrapper.isShown = true;
                    SnackBarMessage.show(wrapper.msg,
                            wrapper.isError ? SnackBarMessage.MessageType.Error : SnackBarMessage.MessageType.Notification);
                }
            }
        }};
    }

    @Override
    public int getBottomMargin() {
        // With the menu open there is no bottom margin; otherwise the margin is 50 dp converted to
        // pixels for the current resources.
        return _slideLayout.isMenuShow() ? 0 : UIHelper.convertDpToPx(getResources(), 50);
    }

    @Override
    protected void onSettingChanged(SettingsModel model) {
        // Only a change in the tenant's dashboard flag reacts; a null model, a null tenant or an
        // unchanged flag is ignored.
        if (model != null && (model.tenant != null && _showDashboard != model.tenant.isDashboardEnabled)) {
            _showDashboard = model.tenant.isDashboardEnabled;
            // Reselects the home item whenever the dashboard flag changes.
            _bottomBarView.selectItemAction(R.id.homeView);
        }
    }

    private void _initFragments(boolean isShowDashboard) {
        // The tenant settings decide whether the task and feed tabs are built.
        TenantSettingsModel tenantSetting = SettingStore.instance.getSettingsModel().tenant;

        // With the dashboard off, _homePage stays null, so selecting home does nothing in
        // _switchPage.
        if (isShowDashboard) {
            HomeListFragment homeFragment = new HomeListFragment();
            _homePage = new PageItem(homeFragment);
            _setFragmentAction(homeFragment);
            _setBackStack(homeFragment);
            // Each widget type becomes a list of feed filter names, and _filterPost then opens the
            // feed with that list. Announce maps to two types and Post to three, and a type not
            // listed here does nothing.
            homeFragment.setHeaderWidgetAction(type -> {
                if (type == null) {
                    return;
                }

                List<String> filterPost = new ArrayList<>();
                if (type == HomeWidgetView.WidgetActionType.Kudos) {
                    filterPost.add(FilterPostType.Kudos.toString());
                    _filterPost(filterPost);
                } else if (type == HomeWidgetView.WidgetActionType.Event) {
                    filterPost.add(FilterPostType.Events.toString());
                    _filterPost(filterPost);
                } else if (type == HomeWidgetView.WidgetActionType.Announce) {
                    filterPost.add(FilterPostType.Announcements.toString());
                    filterPost.add(FilterPostType.Advocacies.toString());
                    _filterPost(filterPost);
                } else if (type == HomeWidgetView.WidgetActionType.Post) {
                    filterPost.add(FilterPostType.RecentHires.toString());
                    filterPost.add(FilterPostType.SimplePosts.toString());
                    filterPost.add(FilterPostType.Polls.toString());
                    _filterPost(filterPost);
                }
            });
            homeFragment.setOnTaskViewClickListener((filter, app) -> {
                // The flag is set before the task tab is selected so the listener skips its
                // analytic for this selection.
                _isNotWriteLoadTask = true;
                _bottomBarView.setSelectedItemId(R.id.taskView);
                Bundle args = new Bundle();
                // The filter, the application type and the IsTaskView flag are passed as arguments
                // to the task page's root fragment, and only when the task page exists.
                args.putSerializable("FilterOption", filter);
                args.putSerializable("AppType", app);
                args.putSerializable("IsTaskView", true);
                if (_taskPage != null) {
                    _taskPage.fragment.setArguments(args);
                }
            });
        }

        // Each optional tab follows the same pattern: build it when enabled, otherwise hide its
        // bottom-bar item and leave the field null.
        if (PeopleHelper.showPeople()) {
            _employeeFragment = new EmployeeFragment();
        } else {
            _bottomBarView.hideItemView(R.id.peopleView);
        }

        if (SettingHelper.showTask(tenantSetting)) {
            TaskListFragment taskFragment = new TaskListFragment();
            _taskPage = new PageItem(taskFragment);
            _setFragmentAction(taskFragment);
            _setBackStack(taskFragment);
        } else {
            _bottomBarView.hideItemView(R.id.taskView);
        }

        if (SettingHelper.showPost(tenantSetting)) {
            _feedFragment = new FilterFeedFragment();
            _feedFragment.setHeaderAction(null, () -> _slideLayout.showMenu(false));
        } else {
            _bottomBarView.hideItemView(R.id.feedView);
        }

        if (SettingStore.instance.isChatEnabled()) {
            ThreadListFragment inboxFragment = new ThreadListFragment();
            _inboxPage = new PageItem(inboxFragment);
            _setFragmentAction(inboxFragment);
            _setBackStack(inboxFragment);
        } else {
            _bottomBarView.hideItemView(R.id.inboxView);
        }

        // The more page is always built, since no setting hides it.
        MoreFragment moreFragment = new MoreFragment();
        _morePage = new PageItem(moreFragment);
        _setFragmentAction(moreFragment);
        _setBackStack(moreFragment);
    }

    private void _initDrawerLayout() {
        // Disable change animations so updated items don't blink
        ((SimpleItemAnimator) _recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // _onItemClick is a field initializer, so it already exists by the time this runs.
        _notificationAdapter = new InAppNotificationAdapter(_onItemClick);
    }

    private void _initDataView() {
        // The footer is inflated with attachToRoot false, so it is not added to the RecyclerView
        // here; it is handed to the data view through footer.
        _dataView = new InAppNotificationDataView(_recyclerView, _notificationAdapter);
        View inAppFooterView = LayoutInflater.from(_recyclerView.getContext()).inflate(R.layout.inapp_notification_footer, _recyclerView, false);

        _dataView.swipeRefreshLayout(_swipeRefreshLayout).footer(inAppFooterView);
        // Drives the loading indicator in that same footer from the store's more-items stream.
        _hasMoreItems = new MoreItemsDataView<Boolean>(inAppFooterView) {
            private LoadingIndicator _indicator;
            private InAppNotificationStore _inAppNotificationStore = StoreFactory.get(InAppNotificationStore.class);

            @Override
            protected void onInitialize(View footerView) {
                // The indicator is looked up from the footer view passed in, which is the inflated
                // inAppFooterView.
                _indicator = footerView.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<Boolean> createDataSource() {
                return _inAppNotificationStore.hashMoreItemChanged();
            }

            @Override
            protected void onDataChanging(Boolean hasMoreItem) {
                _indicator.showOrHideIndicator(hasMoreItem);
            }
        };

        // Keeps _isEmptyNotification and the list visibility in step with the store. onSyncData
        // returns null, so this view has no sync action of its own.
        _checkEmptyDataView = new DataView<Boolean>() {
            @Override
            protected Observable<Boolean> createDataSource() {
                return StoreFactory.get(InAppNotificationStore.class).isEmptyChanged;
            }

            @Override
            protected void onDataChanging(Boolean isEmpty) {
                _isEmptyNotification = isEmpty;
                // When empty, the swipe-refresh list is hidden and the mark-all-read text turns
                // gray.
                _swipeRefreshLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                _txtAllRead.setTextColor(getResources().getColor(_isEmptyNotification ? R.color.gray400 : R.color.white));
            }

            @Override
            protected ActionBase onSyncData() {
                return null;
            }
        };
    }

    private void _switchPage(PageItem page, boolean isHideRightMenu) {
        // A null page means the tab has no PageItem, so the current page and the content are left
        // as they are.
        if (page == null) {
            return;
        }

        _currentPage = page;
        // Switching tabs always drops any pushed children, so reselecting a tab returns to its
        // root fragment.
        _currentPage.clearChild();

        _slideLayout.hideRightMenu(isHideRightMenu);
        // The menu visibility follows whether the page still has children after clearChild.
        _slideLayout.hideMenu(_currentPage.hasChild());
        _replaceFragment(_currentPage.getLatestFragment());
    }

    /**
     * Routes a tapped notification by type, and a null notification or type is ignored.
     * Post-related types open postUrl in the web view when it is set and fall back to the comment
     * list otherwise. Types not listed here do nothing.
     */
    private Action1<Notification> _onItemClick = notification -> {
        if (notification == null || notification.type == null) {
            return;
        }
        switch (notification.type) {
            case Kudos:
            case Reaction:
            case PostCreated:
            case PollPostUpdated:
            case MultipleKudos:
            case CompanyAnnouncement:
            case CompanyAnnouncementWithMention:
                if (!StringHelper.isEmpty(notification.postUrl)) {
                    WebRequestHelper.openWebRequestActivity(this, true, WebRequestHelper.obsCookieRequest(notification.postUrl));
                } else {
                    CommentListActivity.startActivity(this,
                            notification.groupId, notification.postId);
                }
                break;
            case PostApproval:
                // Only approved posts open the post; any other approval status opens the group
                // detail page.
                if (notification.postApprovalStatus == PostApprovalType.Approved) {
                    if (!StringHelper.isEmpty(notification.postUrl)) {
                        WebRequestHelper.openWebRequestActivity(this, true, WebRequestHelper.obsCookieRequest(notification.postUrl));
                    } else {
                        CommentListActivity.startActivity(this,
                                notification.groupId, notification.postId);
                    }
                } else {
                    _openGroupDetailPage(notification.groupId);
                }
                break;
            case Comment:
            case Mention:
                if (!StringHelper.isEmpty(notification.postUrl)) {
                    WebRequestHelper.openWebRequestActivity(this, true, WebRequestHelper.obsCookieRequest(notification.postUrl));
                } else {
                    // Without a postUrl, a Comment opens the specific comment by commentId, while
                    // a Mention opens the full comment list.
                    if (notification.type == NotificationType.Comment) {
                        CommentDetailActivity.startActivity(this, notification.groupId, notification.postId,
                                notification.commentId, notification.type);
                    } else {
                        CommentListActivity.startActivity(this, notification.groupId, notification.postId);
                    }
                }
                break;
            case RequestToJoinGroup:
                MemberRequestActivity.startActivity(this, notification.groupId, 0);
                break;
            case Points:
                WalletTransactionActivity.startActivity(this, notification.transactionId);
                break;
            case LeaveStatusChanged:
            case TimeOffLeaveStatusChanged:
                // Leave notifications open the signed-in user's own profile, not a profile from
                // the notification.
                PeopleDetailActivity.startActivity(this, AuthenticationStore.getUserId());
                break;
            case RequestToJoinGroupApproved:
            case RequestToJoinGroupDenied:
            case TeamMemberPromoted:
            case LeaveGroup:
            case JoinGroup:
                _openGroupDetailPage(notification.groupId);
                break;
            case TaskDueSoonReminder:
                // Closes the drawer, switches to the task tab and passes a DUE_SOON filter to the
                // task page's root fragment when that page exists.
                _slideLayout.closeMenu();
                _bottomBarView.setSelectedItemId(R.id.taskView);

                Bundle args = new Bundle();
                args.putSerializable("FilterOption", FilterOption.DUE_SOON);
                args.putSerializable("IsTaskView", true);
                if (_taskPage != null) {
                    _taskPage.fragment.setArguments(args);
                }
                break;
            case NewTask:
            case TaskStatusChanged:
                // The application icon decides the app type. Time-off and kudos tasks open the
                // request detail screen without task details; others use the status and type from
                // taskDetails.
                ApplicationType appType = TaskHelper.getApplicationType(notification.applicationIcon);
                if (appType == ApplicationType.TIME_OFF || appType == ApplicationType.KUDOS) {
                    TaskRequestDetailActivity.startActivity(this, notification.taskId, null, appType);
                } else {
                    TaskDetailActivity.startActivity(this, notification.taskId,
                            notification.taskDetails.taskStatus, appType, notification.taskDetails.taskType);
                }
                break;
        }
    };

    private void _setFragmentAction(HomeFragment fragment) {
        // Wires the fragment's two header callbacks to open the slide menu, one with true and one
        // with false.
        fragment.setHeaderListener(() -> _slideLayout.showMenu(true),
                () -> _slideLayout.showMenu(false));
    }

    private void _replaceFragment(Fragment fragment) {
        // Replaces the content without adding to the FragmentManager back stack, so back
        // navigation depends on the PageItem lists rather than the framework.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewContent, fragment)
                .commit();
    }

    private void _replaceInFragment(Fragment fragment) {
        // Used when a child is pushed: the new fragment slides in from the right and the old one
        // slides out to the left.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_in_right,
                        R.anim.fragment_slide_out_left)
                .replace(R.id.viewContent, fragment)
                .commit();
    }

    private void _replaceOutFragment(Fragment fragment) {
        // Used when a child is popped: the reverse slide, in from the left and out to the right.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_in_left,
                        R.anim.fragment_slide_out_right)
                .replace(R.id.viewContent, fragment)
                .commit();
    }

    private void _setBackStack(HomeFragment fragment) {
        // Registers this activity as the fragment's IBackStack and gives it the header status bar
        // color.
        fragment.setBackStack(this);
        fragment.setStatusBarColor(R.color.header_status_bar_color);
    }

    private void _openGroupDetailPage(String groupId) {
        ChannelDetailActivity.startActivity(this, groupId);
    }

    private boolean _isProcessBackStack(BackStackFragment backStackFragment) {
        // The top fragment decides whether a back press may go on to pop, switch tabs or move the
        // task to the background.
        return backStackFragment.isBackStack();
    }

    private boolean _startHomeActivity() {
        // A startup post ID takes priority; it is opened in the comment list and cleared so it is
        // only opened once.
        if (ActivityStartup.postId != null) {
            CommentListActivity.startActivity(HomeActivity.this, null, ActivityStartup.postId, true, false, false, false);
            ActivityStartup.postId = null;
            return true;
        }

        // All push values are copied and then reset at once, so a later create does not route the
        // same notification again.
        int threadId = GcmActivity.getThreadId();
        String postUrl = GcmActivity.getPostUrl();
        String groupId = GcmActivity.getGroupId();
        String commentId = GcmActivity.getCommentId();
        String messageId = GcmActivity.getMessageId();
        String referenceId = GcmActivity.getReferenceId();
        String commentType = GcmActivity.getCommentType();
        ApplicationType appType = GcmActivity.getAppType();
        GcmActionType actionType = GcmActivity.getActionType();
        FCMService.MessageType messageType = GcmActivity.getMessageType();
        GcmActivity.resetGcmValues();

        // Intent extras override the push thread and message only when both are present, and they
        // force the INBOX type. For example, _threadId 5 with _messageId "m1" opens inbox thread
        // 5.
        if (_threadId != 0 && !StringHelper.isEmpty(_messageId)) {
            threadId = _threadId;
            messageId = _messageId;
            messageType = FCMService.MessageType.INBOX;

            _threadId = 0;
            _messageId = null;
        }

        // With no message type nothing is opened and false is returned, which makes the create
        // callback start validation.
        if (messageType == null) {
            return false;
        }

        // A post URL wins over the other push targets and opens in the web view.
        if (!StringHelper.isEmpty(postUrl)) {
            WebRequestHelper.openWebRequestActivity(this, true, WebRequestHelper.obsCookieRequest(postUrl));
            return true;
        }

        // Returns true only when FCMService built an intent that was started.
        Intent intent = FCMService.startNotificationActivity(this, threadId, messageId, groupId, referenceId, commentId, messageType, commentType, actionType, appType);
        if (intent != null) {
            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    private boolean _isSelectFirstItemId() {
        // True when the selected tab is home, or feed when home is off; the same rule as the
        // initial selection.
        return _bottomBarView.getSelectedItemId() == (_isHomePageEnabled ? R.id.homeView : R.id.feedView);
    }

    private void _filterPost(List<String> filterPostTypes) {
        // The filter types are set on the feed fragment before the feed tab is selected.
        _feedFragment.setFilterTypes(filterPostTypes);
        _bottomBarView.setSelectedItemId(R.id.feedView);
    }

    @Override
    public void backFragment() {
        // Nothing happens until a page has been selected.
        if (_currentPage == null) {
            return;
        }

        // Pops the last child when there is one; with none, the root stays and the root is shown
        // again.
        if (_currentPage.fragments.size() > 0) {
            _currentPage.fragments.remove(_currentPage.fragments.size() - 1);
        }

        // The menu visibility is recomputed after the pop, and the new top fragment slides in from
        // the left.
        _slideLayout.hideMenu(_currentPage.hasChild());
        _replaceOutFragment(_currentPage.getLatestFragment());
    }

    /**
     * Back is handled in this order: close an open menu, pop a child fragment, return to the first
     * tab, then move the task to the background. Every step after the menu only runs if the top
     * fragment's isBackStack() allows it.
     */
    @Override
    public void onBackPressed() {
        // With no page selected yet, there is no top fragment, and back goes straight to
        // moveTaskToBack.
        BackStackFragment backStackFragment = (_currentPage != null) ? _currentPage.getLatestFragment() : null;

        if (backStackFragment != null) {
            if (backStackFragment.hasMenu()) {
                backStackFragment.closeMenu();
            } else if (_currentPage.hasChild()) {
                if (_isProcessBackStack(backStackFragment)) {
                    // Removes the top fragment from the page's list before showing the one now on
                    // top with the out animation.
                    _currentPage.fragments.remove(backStackFragment);
                    _replaceOutFragment(_currentPage.getLatestFragment());
                }
            } else if (!_isSelectFirstItemId()) {
                if (_isProcessBackStack(backStackFragment)) {
                    _bottomBarView.setSelectedItemId(_isHomePageEnabled ? R.id.homeView : R.id.feedView);
                }
            } else {
                if (_isProcessBackStack(backStackFragment)) {
                    moveTaskToBack(true);
                }
            }
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void touchMenu(int x, int y) {
        int botMenuHeight = 0;
        // Both coordinates at 0 or below give a height of 0. Otherwise the bar height is added to
        // y, so y 120 with a 150 px bar gives 270. x is passed through unchanged.
        if (x > 0 || y > 0) {
            botMenuHeight = y + _bottomBarView.getHeight();
        }

        _slideLayout.setTouchMenu(x, botMenuHeight);
    }

    @Override
    public void addFragment(BackStackFragment fragment) {
        // Pushes are ignored until a page has been selected.
        if (_currentPage == null) {
            return;
        }

        // The new fragment becomes the page's latest child, the menu visibility follows hasChild,
        // and the fragment slides in from the right.
        _currentPage.fragments.add(fragment);
        _slideLayout.hideMenu(_currentPage.hasChild());
        _replaceInFragment(_currentPage.getLatestFragment());
    }

    @Override
    public ViewGroup getOverlayParentView() {
        // Returns the overlayIndMain container found in onCreateContentView.
        return _overlayIndMain;
    }

}
