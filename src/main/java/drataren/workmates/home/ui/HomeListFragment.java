/*
 * Builds a home screen that stacks many widgets in one layout (header with notification badge,
 * wallet, kudos board and summary, posts, announcements, company events, birthdays, people out,
 * tasks, time off) and binds each one to a live data stream. onCreateContentView inflates the
 * layout once, wires click handlers and picks which widgets are visible from the tenant settings.
 * setupSubscribers then supplies one subscriber per widget: each pairs an optional sync action
 * that fetches data with an observable source and a callback that pushes every emission into the
 * widget built earlier. Two subscribers share the event-empty and create-permission flags to
 * decide the create-event button. The host can set a badge count, a header-widget click action and
 * a task click listener through the public setters.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.dashboard.ui.TaskWidgetDataView;
import drataren.workmates.home.action.SyncAnnouncementHomeAction;
import drataren.workmates.home.action.SyncCompanyEventHomeAction;
import drataren.workmates.home.action.SyncCompanyEventUrlAction;
import drataren.workmates.home.action.SyncEventHomeAction;
import drataren.workmates.home.action.SyncKudosHomeAction;
import drataren.workmates.home.action.SyncPostHomeAction;
import drataren.workmates.home.adapter.AnnounceAdapter;
import drataren.workmates.home.adapter.EventAdapter;
import drataren.workmates.home.adapter.KudosAdapter;
import drataren.workmates.home.adapter.PostAdapter;
import drataren.workmates.home.model.CompanyEventModel;
import drataren.workmates.home.model.HomeLoadModel;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.home.store.HomeUISource;
import drataren.workmates.kotlin.home.action.SyncKudosLeaderAction;
import drataren.workmates.kotlin.home.model.KudosLeaderUIModel;
import drataren.workmates.kotlin.home.model.KudosWidgetUIModel;
import drataren.workmates.kotlin.home.store.HomeHelper;
import drataren.workmates.kotlin.home.ui.KudosWidgetBoardView;
import drataren.workmates.kotlin.home.ui.KudosWidgetView;
import drataren.workmates.kotlin.home.ui.WalletWidgetView;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.SyncType;
import drataren.workmates.kudos.action.SyncGivenKudosAction;
import drataren.workmates.kudos.action.SyncReceivedKudosAction;
import drataren.workmates.kudos.store.KudosUISource;
import drataren.workmates.kudos.ui.GiveKudosPeopleActivity;
import drataren.workmates.people.PeopleOutView;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.store.actions.SyncPeopleLeaveAction;
import drataren.workmates.people.ui.TeamDataView;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.PeopleOutModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;
import drataren.workmates.social.timeline.store.PeopleLeaveUISource;
import drataren.workmates.task.business.FilterOption;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.timeOff.action.SyncBalanceAction;
import drataren.workmates.timeOff.action.SyncTimeOffLeaveAction;
import drataren.workmates.timeOff.action.SyncTimeOffRecentAction;
import drataren.workmates.timeOff.action.SyncTimeOffTypeAction;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;
import drataren.workmates.timeOff.store.TimeOffUISource;
import drataren.workmates.timeOff.ui.TimeOffWidgetView;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;

import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * The fragment keeps its widget references and a few flags as fields because the subscriber
 * callbacks, click handlers and lifecycle hooks all run later and must reach the same views
 * created in onCreateContentView.
 */
public class HomeListFragment extends HomeFragment {

    /**
     * A single HomeUISource serves the announcement, kudos, post, company event and birthday
     * subscribers, so all of them read from one source object.
     */
    private final HomeUISource _uiSource = new HomeUISource();

    private View _taskWidgetView;
    private HomeHeaderView _headerView;
    private PeopleOutView _peopleOutView;
    private LoadingLayout _loadingLayout;
    private HomeWidgetView _eventWidget;
    private HomeWidgetView _kudosWidget;
    private KudosWidgetBoardView _kudosBoardView;
    private KudosWidgetView _kudosWidgetView;
    private TimeOffWidgetView _timeOffWidgetView;
    private NewHomeWidgetView _wgAnnouncement;
    private NewHomeWidgetView _wgPost;
    private ViewGroup _birthdayContentView;
    /**
     * The last badge count is kept here so that a count set before the header exists is still
     * applied when the header is built.
     */
    private int _notificationCount;
    private LoadingLayout _loadingBirthdayView;
    private WalletWidgetView _walletWidget;

    private View _rootView;
    private BottomSheetDialog _dlgPostActions;
    private View _emptyHomeEventView;
    private View _headerBirthdayView;
    private View _birthdayWidget;


    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnResume(() -> {
            // _isKudos is filled in onCreateContentView, so while it is still false, or for
            // tenants without kudos, nothing is synced or subscribed.
            if (!_isKudos) {
                return;
            }
            Observable<KudosLeaderUIModel> p = HomeHelper.INSTANCE.obsKudosLeader() ;
            // With no leader observable there is nothing to bind, and the two sync actions are
            // skipped as well.
            if (null == p) {
                return;
            }

            // sync data.
            SyncKudosLeaderAction syncKudosLeaderAction = new SyncKudosLeaderAction(true , SyncType.LATEST);
            syncKudosLeaderAction.start();

            // A second leader sync starts with the flag set to false, so both leader data sets are
            // refreshed before the subscription opens.
            SyncKudosLeaderAction syncLastMonthKudosLeaderAction =new  SyncKudosLeaderAction(false , SyncType.LATEST);
            syncLastMonthKudosLeaderAction.start();

            // subscribe data source
            _kudosLeader = p.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            kudosData -> {
                                _kudosBoardView.bindData(kudosData);
                            },
                            throwable -> {
                                LogHelper.INSTANCE.error(throwable);
                            }
                    );
        });
        // Disposing on pause stops bindData calls while the fragment is not visible; the next
        // resume subscribes again.
        lifeCycle.addOnPause(()-> {
            if (_kudosLeader != null) {
                _kudosLeader.dispose();
            }
            // Clearing the field after disposing keeps a later pause from disposing the same
            // subscription twice.
            _kudosLeader = null;
        });
    }



    /**
     * Holds the kudos leader subscription between a resume and the next pause; it is null at every
     * other time.
     */
    private Disposable _kudosLeader ;
    private TaskWidgetDataView _taskWidgetDataView;

    /**
     * Builds the whole home view hierarchy on the first call and returns the cached root on later
     * calls. Because of this, adapters, listeners, the bottom sheet and _isKudos are all set up
     * only once per fragment instance, even if the host asks for the view again.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        if (_rootView != null) {
            return _rootView;
        }

        // The kudos-tenant flag is read from the current settings once here; the resume hook and
        // the visibility rules below both depend on it.
        _isKudos = SettingHelper.isKudosTenant( SettingStore.instance.getSettingsModel().tenant);

        // Inflate the layout for this fragment
        _rootView = inflater.inflate(R.layout.home_list_fragment, container, false);
        _headerView = _rootView.findViewById(R.id.headerView);
        _headerView.setTitle(getResources().getString(R.string.home));
        // Applies any badge count that updateNotificationBadge stored before the header existed.
        _headerView.updateBadge(_notificationCount);
        _headerView.showNotification(true);
        _walletWidget = _rootView.findViewById(R.id.walletWidget);
        _peopleOutView = _rootView.findViewById(R.id.peopleOutView);
        _loadingLayout = _rootView.findViewById(R.id.loadingLayout);
        _birthdayWidget = _rootView.findViewById(R.id.birthdayWidget);
        _kudosBoardView =_rootView.findViewById(R.id.kudosBoardView);
        _kudosWidgetView =_rootView.findViewById(R.id.kudosWidgetView);
        _headerBirthdayView =_rootView.findViewById(R.id.headerBirthdayView);
        _wgAnnouncement = _rootView.findViewById(R.id.wgAnnouncement);
        _wgAnnouncement.setWidgetType(HomeWidgetView.WidgetActionType.Announce);
        _wgAnnouncement.setAdapter(new AnnounceAdapter());
        _wgAnnouncement.setAdapter(new AnnounceAdapter());
        _wgPost = _rootView.findViewById(R.id.wgPost);
        _wgPost.setWidgetType(HomeWidgetView.WidgetActionType.Post);
        _wgPost.setAdapter(new PostAdapter());
        _wgPost.setActionText("New Post");
        _wgPost.showAddView(true);
        _wgPost.showAction(true);
        _kudosWidget =_rootView.findViewById(R.id.kudosWidget);
        // The kudos pager is given a fixed height of 540 dp, converted to pixels for the current
        // screen density.
        _kudosWidget.setViewPagerHeight(UIHelper.convertDpToPx(getResources(),
                540));
        _kudosWidget.setWidgetType(HomeWidgetView.WidgetActionType.Kudos);
        _kudosWidget.setActionBackground(R.drawable.bg_kudos_button);
        _kudosWidget.setViewPagerAdapter(new KudosAdapter());
        _kudosWidget.setActionIcon(R.drawable.icn_kudos);
        _kudosWidget.setActionText("Give Kudos");
        _kudosWidget.showAdd(true);
        _eventWidget =_rootView.findViewById(R.id.eventWidget);
        _eventWidget.setViewPagerHeight(UIHelper.convertDpToPx(getResources(), 420));
        _eventWidget.setWidgetType(HomeWidgetView.WidgetActionType.Event);
        _eventWidget.setViewPagerAdapter(new EventAdapter());
        _eventWidget.setActionText("Create Event");
        _taskWidgetView =_rootView.findViewById(R.id.taskWidgetView);
        _timeOffWidgetView =_rootView.findViewById(R.id.timeOffWidgetView);
        _emptyHomeEventView = _rootView.findViewById(R.id.emptyHomeEventView);
        _loadingBirthdayView =_rootView.findViewById(R.id.loadingBirthdayView);
        _birthdayContentView =_rootView.findViewById(R.id.birthdayContentView);
        // The task widget is wrapped in a data view that the subscriber array returns first after
        // the team view.
        _taskWidgetDataView=new TaskWidgetDataView(_taskWidgetView);
        // The listener is handed over now, so a task click listener must be set through
        // setOnTaskViewClickListener before the view is first built; a listener set later does not
        // reach this widget.
        _taskWidgetDataView.setOnTaskViewClickListener(_onTaskViewClickListener);

        _teamView=_rootView.findViewById(R.id.viewNetwork);
        _teamView.setBackgroundResource(R.drawable.bg_round_white_8);
        // The team view is tied to the signed-in user's id, read at build time.
        _teamDataView = new TeamDataView(_teamView, AuthenticationStore.getUserId());

        // The post-action sheet reuses the RSVP menu layout: its going and not-going buttons are
        // relabelled below as Create Post and Create Poll, and the cancel button only dismisses
        // the sheet.
        _dlgPostActions = new BottomSheetDialog(_rootView.getContext(), R.style.WmBottomSheetDialogTheme);
        BottomSheetDialog dialog = _dlgPostActions;
        dialog.setContentView(R.layout.event_rsvp_menu_layout);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnGoingItem = (TextView) dialog.findViewById(R.id.btnGoingItem);
        TextView btnNotGoingItem = (TextView) dialog.findViewById(R.id.btnNotGoingItem);
        btnGoingItem.setText("Create Post");
        btnNotGoingItem.setText("Create Poll");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dlgPostActions.dismiss();
            }
        });
        btnGoingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context ctx = getContext();
                // getContext is null once the fragment is detached, so the click is ignored
                // instead of starting an activity without a context.
                if (ctx == null) {
                    return;
                }
                _dlgPostActions.dismiss();
                CreatePostActivity.startActivity(ctx, null);
            }
        });
        btnNotGoingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context ctx = getContext();
                if (ctx == null) {
                    return;
                }
                _dlgPostActions.dismiss();
                // Opens the same create-post screen as the post button but with two extra flags
                // (false, true); those flags are how the poll choice differs.
                CreatePostActivity.startActivity(ctx, null, false, true);
            }
        });

        // Init view event.
        _initEvents();
        // The birthday loading animation starts here and only stops when the birthday subscriber
        // receives data.
        _loadingBirthdayView.startAnimation();
        SettingsModel settings = SettingStore.instance.getSettingsModel();

        // Visibility rules by example: a kudos tenant with posts enabled shows the kudos board,
        // the kudos summary and the kudos pager, shows the wallet only if kudos rewards are on,
        // and hides posts, events, announcements and birthdays. A non-kudos tenant with posts
        // enabled hides the board, summary and wallet and shows the other five.
        boolean isPost = SettingHelper.showPost(settings.tenant);
        ShareHelper.INSTANCE.visibleView(_kudosBoardView , _isKudos) ;
        ShareHelper.INSTANCE.visibleView(_kudosWidgetView , _isKudos) ;
        ShareHelper.INSTANCE.visibleView(_walletWidget ,  _isKudos && settings.isKudosWithRewards() ) ;

        UIHelper.setVisibility(_kudosWidget, isPost);
        UIHelper.setVisibility(_wgPost, isPost && !_isKudos );
        UIHelper.setVisibility(_eventWidget, isPost && !_isKudos );
        UIHelper.setVisibility(_wgAnnouncement, isPost && !_isKudos );
        UIHelper.setVisibility(_birthdayWidget, isPost && !_isKudos );
        UIHelper.setVisibility(_peopleOutView, SettingHelper.showPeopleOut());
        // The task widget depends only on the tenant's task setting, and the people-out view only
        // on SettingHelper.showPeopleOut, not on the kudos flag.
        UIHelper.setVisibility(_taskWidgetView, SettingHelper.showTask(settings.tenant));
        return _rootView;
    }
    /**
     * Stays false until onCreateContentView reads the tenant settings.
     */
    private boolean _isKudos=false ;

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[] {
                _teamDataView,
                _taskWidgetDataView,
                new DataView<Integer>() {
                    // The wallet store is looked up once when this subscriber is created, and its
                    // point stream is the data source.
                    private final WalletStore _walletStore = StoreFactory.get(WalletStore.class);
                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncEmployeeWalletAction() ;
                    }

                    @Override
                    protected rx.Observable<Integer> createDataSource() {
                        return _walletStore.walletPointSource ;
                    }

                    @Override
                    protected void onDataChanging(@Nullable Integer data) {
                        // A missing point value is shown as 0 instead of being passed on as null.
                        _walletWidget.bindData(data==null?0:data);
                    }
                },
                new DataView<SettingsModel>() {

                    @Override
                    protected rx.Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(false);
                    }

                    @Override
                    protected void onDataChanging(@Nullable SettingsModel data) {
                        // The time-off group is shown or hidden from the application's time-off
                        // switch and the tenant's balance-tracking switch, re-evaluated on every
                        // settings emission.
                        _timeOffWidgetView.showTimeOffGroup( data.tenant.applicationSettings.isTimeOffEnabled , data.tenant.isTimeOffBalanceTrackingEnabled);
                    }

                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }
                },
                new DataView<PeopleOutModel>() {
                    private PeopleLeaveUISource peopleLeaveUISource  ;
                    {
                        peopleLeaveUISource = new PeopleLeaveUISource() ;
                    }

                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        // Picks the people-out sync by setting. If time off is enabled, leaves
                        // come from time-off data; otherwise, if the workmates feature is on,
                        // people leave is synced from one day after the current date. When neither
                        // applies, the result is null, no sync runs, and the source is still
                        // followed.
                        ActionBase syncAction = null;

                        if (SettingStore.instance.getSettingsModel().isTimeOffEnabled()) {
                            syncAction = new SyncTimeOffLeaveAction();

                        } else if (SettingHelper.hasWorkmates()) {
                            syncAction = new SyncPeopleLeaveAction(DateTimeHelper.addCurrentDateByDay(1));
                        }
                        return syncAction ;
                    }
                    @Override
                    protected rx.Observable<PeopleOutModel> createDataSource() {
                        return peopleLeaveUISource.dataSource();
                    }
                    @Override
                    protected void onDataChanging(@Nullable PeopleOutModel data) {
                        _peopleOutView.bindData(data);
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected rx.Observable<Boolean> createDataSource() {
                        // Combines the people-store and home-store loading streams into one
                        // loading flag. Example: people false with a home model whose only true
                        // flag is event gives true, and the spinner runs. A null home model also
                        // counts as loading. combineLatest emits only after both stores have
                        // emitted once.
                        return rx.Observable.combineLatest(StoreFactory.get(PeopleStore.class).obsLoading,
                                StoreFactory.get(HomeStore.class).obsLoading, new Func2<Boolean, HomeLoadModel, Boolean>() {
                                    @Override
                                    public Boolean call(Boolean aBoolean, HomeLoadModel homeLoadModel) {
                                        return aBoolean || homeLoadModel == null || homeLoadModel.post
                                                || homeLoadModel.kudos || homeLoadModel.event
                                                || homeLoadModel.announce || homeLoadModel.homeEvent;
                                    }
                                });
                    }
                    @Override
                    protected void onDataChanging(@Nullable Boolean data) {
                        // A null flag is treated as not loading, so the animation stops.
                        _loadingLayout.toggleAnimation(data == null ? false : data);
                    }
                },
                new DataView<List<SocialItem>>() {
                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncAnnouncementHomeAction();
                    }

                    @Override
                    protected rx.Observable<List<SocialItem>> createDataSource() {
                        return _uiSource.announcement();
                    }

                    @Override
                    protected void onDataChanging(@Nullable List<SocialItem> data) {
                        _wgAnnouncement.setDataSource(data);
                    }
                },
                new DataView<List<SocialItem>>() {
                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncKudosHomeAction();
                    }

                    @Override
                    protected rx.Observable<List<SocialItem>> createDataSource() {
                        return _uiSource.kudos();
                    }

                    @Override
                    protected void onDataChanging(@Nullable List<SocialItem> data) {
                        _kudosWidget.setDataSource(data);
                        // The give-kudos button is shown only when the kudos list has no items, as
                        // a prompt to add the first one.
                        _kudosWidget.showActionButton(CollectionHelper.isEmpty(data));
                    }
                },
                new DataView<List<SocialItem>>() {
                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncPostHomeAction();
                    }

                    @Override
                    protected rx.Observable<List<SocialItem>> createDataSource() {
                        return _uiSource.posts();
                    }

                    @Override
                    protected void onDataChanging(@Nullable List<SocialItem> data) {
                        _wgPost.setDataSource(data);
                    }
                },
                new DataView<List<SocialItem>>() {
                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncCompanyEventHomeAction();
                    }

                    @Override
                    protected rx.Observable<List<SocialItem>> createDataSource() {
                        return _uiSource.events();
                    }

                    @Override
                    protected void onDataChanging(@Nullable List<SocialItem> data) {
                        // This subscriber and the company event model subscriber below share
                        // _isCompanyEventEmpty and _hasPermissionCreateEvent. Each one recomputes
                        // the button from both flags, so whichever value arrives last decides.
                        // Example: an empty event list arrives first, but the button stays hidden
                        // until a model with canCreate true sets the permission.
                        _isCompanyEventEmpty = CollectionHelper.isEmpty(data);
                        _eventWidget.setDataSource(data);
                        _eventWidget.showActionButton(_isCompanyEventEmpty && _hasPermissionCreateEvent);
                    }
                },
                new DataView<CompanyEventModel>() {
                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncCompanyEventUrlAction();
                    }

                    @Override
                    protected rx.Observable<CompanyEventModel> createDataSource() {
                        return StoreFactory.get(HomeStore.class).obsEventModel;
                    }

                    @Override
                    protected void onDataChanging(@Nullable CompanyEventModel data) {
                        // The create URL is stored for the create action in _initEvents; a null
                        // model clears both the URL and the permission.
                        _createEventUrl = data != null ? data.createUrl : null;
                        _hasPermissionCreateEvent = data != null && data.canCreate;
                        _eventWidget.showActionButton(_isCompanyEventEmpty && _hasPermissionCreateEvent);
                    }
                },
                new DataView<List<BalanceItem>>() {
                    private final TimeOffUISource _timeOffUISource = new TimeOffUISource();

                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncBalanceAction();
                    }
                    @Override
                    protected rx.Observable<List<BalanceItem>> createDataSource() {
                        return _timeOffUISource.balances().map(new Func1<SyncData<List<BalanceItem>>, List<BalanceItem>>() {
                            @Override
                            public List<BalanceItem> call(SyncData<List<BalanceItem>> syncData) {
                                // Balances are passed on only once the sync has finished; until
                                // then bindBalances receives null.
                                return syncData.isSync ? syncData.data : null;
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(@Nullable List<BalanceItem> data) {
                        _timeOffWidgetView.bindBalances(data);
                    }
                },

                new DataView<KudosWidgetUIModel>() {

                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        // Starts both the given and the received kudos syncs for the current user
                        // directly and returns null, so the caller gets no action of its own to
                        // run.
                        String userId =AuthenticationStore.getUserId();
                        new SyncGivenKudosAction(userId , true).start();
                        new SyncReceivedKudosAction(userId , true).start();
                        return null ;
                    }
                    @Override
                    protected rx.Observable<KudosWidgetUIModel> createDataSource() {
                        // A new KudosUISource is created on each createDataSource call, keyed by
                        // the current user's id.
                        return new KudosUISource().obsWidgetSource(AuthenticationStore.getUserId());
                    }
                    @Override
                    protected void onDataChanging(@Nullable KudosWidgetUIModel data) {
                        _kudosWidgetView.bindData(data);
                    }
                },
                new DataView<List<PeopleUIModel>>() {

                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncEventHomeAction();
                    }

                    @Override
                    protected rx.Observable<List<PeopleUIModel>> createDataSource() {
                        // Asks for at most 5 upcoming people events; _addBirthdays also stops
                        // after 5 rows.
                        return _uiSource.homeEvents(5);
                    }

                    @Override
                    protected void onDataChanging(@Nullable List<PeopleUIModel> data) {
                        // Every emission, empty or not, ends the birthday loading state: the
                        // spinner stops and hides, the header appears, and either the empty view
                        // or the content list is shown.
                        boolean hasEvent = !CollectionHelper.isEmpty(data);
                        _addBirthdays(data);
                        _loadingBirthdayView.finishAnimation();
                        _loadingBirthdayView.setVisibility(View.GONE);
                        _headerBirthdayView.setVisibility(View.VISIBLE);
                        _emptyHomeEventView.setVisibility(hasEvent ? View.GONE : View.VISIBLE);
                        _birthdayContentView.setVisibility(hasEvent ? View.VISIBLE : View.GONE);
                    }
                },
                new DataView<SyncData<TimeOffRequestUIModel>>() {
                    private TimeOffUISource _timeOffUISource = new TimeOffUISource();

                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        // The time-off type sync is started here for the current user, while the
                        // recent-request sync is returned for the caller to run.
                        String userId = AuthenticationStore.getUserId();
                        new SyncTimeOffTypeAction(userId).start() ;
                        return new SyncTimeOffRecentAction();
                    }

                    @Override
                    protected rx.Observable<SyncData<TimeOffRequestUIModel>> createDataSource() {
                        return _timeOffUISource.getTimeOffRecent(AuthenticationStore.getUserId());
                    }

                    @Override
                    protected void onDataChanging(@Nullable SyncData<TimeOffRequestUIModel> data) {
                        _timeOffWidgetView.bindTimeOffRecent(data);
                    }
                }
        };
    }

    /**
     * Attaches click actions to the header and widgets; it needs every widget field assigned in
     * onCreateContentView first.
     */
    private void _initEvents() {
        _headerView.setMenuClickAction(_onMenuAction);
        _headerView.setNotificationAction(_onNotificationAction);
        // The kudos create action opens the give-kudos people picker, but only while the fragment
        // still has a context.
        _kudosWidget.setCreateAction(new Action1<HomeWidgetView.WidgetActionType>() {
            @Override
            public void call(HomeWidgetView.WidgetActionType widgetActionType) {
                Context ctx = getContext();
                if (ctx != null) {
                    GiveKudosPeopleActivity.startActivity(ctx,null);
                }
            }
        });
        _eventWidget.setCreateAction(new Action1<HomeWidgetView.WidgetActionType>() {
            @Override
            public void call(HomeWidgetView.WidgetActionType widgetActionType) {
                // Creating an event needs both a context and a non-empty create URL, which only
                // arrives through the company event model subscriber; before then the action does
                // nothing.
                if (getContext() != null && !StringHelper.isEmpty(_createEventUrl)) {
                    SocialItemHelper.openCreateCompanyEvent(getContext(), _createEventUrl);
                }
            }
        });
        // All four widget headers route through one forwarder, so a single host action set with
        // setHeaderWidgetAction receives the clicked widget type.
        _wgPost.setHeaderAction(_onHeaderWidgetClick);
        _kudosWidget.setHeaderAction(_onHeaderWidgetClick);
        _eventWidget.setHeaderAction(_onHeaderWidgetClick);
        _wgAnnouncement.setHeaderAction(_onHeaderWidgetClick);
        _wgPost.setAction(new Action1<HomeWidgetView.WidgetActionType>() {
            @Override
            public void call(HomeWidgetView.WidgetActionType widgetActionType) {
                // The post widget's action opens the bottom sheet built in onCreateContentView
                // instead of going straight to the create-post screen.
                _dlgPostActions.show();
            }
        });
        _headerBirthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext() ;
                if(context==null){
                    return;
                }
                // Tapping the birthday header opens the full birthday list.
                BirthdayListActivity.startActivity(context);
            }
        });
    }

    /**
     * Rebuilds the birthday list in place, grouped by day. The list is cleared first, even when
     * the new data is empty, so no stale rows remain. At most 5 rows are added, each one preceded
     * by a bold, capitalised date header whenever its day differs from the previous row's.
     * Example: dates Mon, Mon, Tue give header Mon, row, row, header Tue, row. The view holders
     * are bound only after all views have been added.
     */
    private void _addBirthdays(List<PeopleUIModel> models) {
        _birthdayContentView.removeAllViews();
        if(CollectionHelper.isEmpty(models)){
            return;
        }
        List<PeopleListViewHolder> viewHolders = new ArrayList<>();
        Date lastDate = null;
        // The current year number is passed to the header formatter for every row.
        int numberYear=DateTimeHelper.getNumberYear(new Date());
        // Header padding is 16 dp on the sides and 8 dp on top and bottom, converted to pixels for
        // this view's display.
        int padding16= UIHelper.convertDpToPx(_birthdayContentView , 16);
        int padding8= UIHelper.convertDpToPx(_birthdayContentView , 8);
        int i=0;
        for (PeopleUIModel p: models) {
            if(i==5){
                break;
            }
            Date date = DateTimeHelper.getDateWithoutTime(p.eventDate);
            // Times are stripped before comparing, so two events on the same day at different
            // hours share one header; the first row always gets a header because lastDate starts
            // as null.
            if(lastDate==null || DateTimeHelper.compareDate(lastDate , date)!=0){
                String header=DateTimeHelper.getHeaderDateString(getResources() , p.eventDate, numberYear);
                TextView txtHeader = new TextView(_birthdayContentView.getContext());
                txtHeader.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtHeader.setPadding(padding16 , padding8 , padding16 , padding8);
                txtHeader.setTypeface(Typeface.DEFAULT_BOLD);
                txtHeader.setAllCaps(true);
                txtHeader.setTextSize(14f);
                txtHeader.setText(header);
                _birthdayContentView.addView(txtHeader);
            }
            View view = LayoutInflater.from(_birthdayContentView.getContext())
                    .inflate(R.layout.group_recycler_item, _birthdayContentView,
                            false);
            _birthdayContentView.addView(view);
            // Each row gets a holder for the current user; holders are collected in row order, so
            // holder j belongs to the j-th model.
            viewHolders.add(new PeopleListViewHolder(view, AuthenticationStore.getUserId(),false));
            lastDate = DateTimeHelper.getDateWithoutTime(p.eventDate);
            i++;
        }

        for (int j=0 ;j<viewHolders.size() ;j++)
        {
            PeopleListViewHolder viewHolder= viewHolders.get(j);
            // The selection checkbox, if the holder has one, is hidden because this list only
            // displays people.
            View view =viewHolder.chkSelected!=null?viewHolder.chkSelected.getView():null;
            if(view != null) {
                view.setVisibility(View.GONE);
            }
            // Each holder receives its position and the whole model list, and binds the row at
            // that position.
            viewHolder.bindData(j , models);
        }
    }

    private TeamDataView _teamDataView;
    private View _teamView;
    private String _createEventUrl;
    private boolean _hasPermissionCreateEvent;
    private boolean _isCompanyEventEmpty;

    /**
     * Stores the count so it survives until the header exists, and updates the badge at once if
     * the header is already built.
     */
    public void updateNotificationBadge(int count) {
        _notificationCount = count;
        if (_headerView != null) {
            _headerView.updateBadge(count);
        }
    }

    private Action1<HomeWidgetView.WidgetActionType> _headerWidgetAction;
    /**
     * Forwards header clicks to whatever action is set at click time, so setHeaderWidgetAction may
     * be called before or after the view is built, unlike the task listener.
     */
    private final Action1<HomeWidgetView.WidgetActionType> _onHeaderWidgetClick = new Action1<HomeWidgetView.WidgetActionType>() {
        @Override
        public void call(HomeWidgetView.WidgetActionType hType) {
            if (_headerWidgetAction != null) {
                _headerWidgetAction.call(hType);
            }
        }
    };

    public void setHeaderWidgetAction(Action1<HomeWidgetView.WidgetActionType> action) {
        _headerWidgetAction = action;
    }

    /**
     * Read only when the root view is first built, where it is passed to the task widget data
     * view.
     */
    private Action2<FilterOption, ApplicationType> _onTaskViewClickListener;

    public void setOnTaskViewClickListener(Action2<FilterOption, ApplicationType> onTaskViewClickListener) {
        this._onTaskViewClickListener = onTaskViewClickListener;
    }
}
