/*
 * Launcher activity plus a static block that connects app-wide lifecycle events to session setup
 * and teardown. When the app is created, helpers and storage directories are set up and
 * subscriptions are made to the login, logout and network streams. A login with a user registers
 * every store and tells network-aware stores the network is on. A logout clears those stores,
 * deletes their disk directories and clears saved token preferences. Pause and background events
 * record a time that the next activity start uses to decide whether to show the passcode screen.
 * onCreate routes a missing user to introduction or sign-up, and a newly seen user through
 * loginToApp, which prepares local data, registers the device token, runs migration and then opens
 * the mandatory task, notification or home screen.
 */
package drataren.workmates.shared.infrastructure.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.android.libraries.places.api.Places;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.framework.StoreConfig;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.FileHelper;
import drataren.android.framework.helper.LogHelper;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.R;
import drataren.workmates.account.action.ClearConfirmLogoutAction;
import drataren.workmates.account.action.ConfirmLogoutAction;
import drataren.workmates.account.action.LastLoginAction;
import drataren.workmates.account.action.LoginAction;
import drataren.workmates.account.action.ProcessDeviceTokenAction;
import drataren.workmates.account.action.SyncRestrictionAction;
import drataren.workmates.account.action.ValidationAction;
import drataren.workmates.account.business.AuthenticationHelper;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.account.ui.RoutingActivity;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.analytic.store.AnalyticStore;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.company.ui.PrivacyPolicyActivity;
import drataren.workmates.dashboard.store.TaskWidgetStore;
import drataren.workmates.favorite.store.FavoriteStore;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.inbox.action.GetInboxTokenAction;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.invite.store.InviteStore;
import drataren.workmates.kotlin.auth.AuthStore;
import drataren.workmates.kotlin.employee.action.LoadEmployeesAction;
import drataren.workmates.kotlin.employee.action.ResetEmployeeAction;
import drataren.workmates.kotlin.employee.action.SyncEmployeesAction;
import drataren.workmates.kotlin.employee.action.UpdateEmployeeAction;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.model.EmployeeDetail;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.employee.store.EmployeeStore;
import drataren.workmates.kotlin.feed.action.SyncActiveReaction;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.organization.action.LoadOrgAction;
import drataren.workmates.kotlin.organization.action.SyncOrgAction;
import drataren.workmates.kotlin.organization.store.OrganizationStore;
import drataren.workmates.kotlin.share.helper.CrashHelper;
import drataren.workmates.kotlin.share.helper.DateSerializer;
import drataren.workmates.kotlin.share.helper.MigrateHelper;
import drataren.workmates.kotlin.share.helper.SQLiteHelper;
import drataren.workmates.kotlin.share.store.PresenceStore;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleLeaveStore;
import drataren.workmates.people.store.PeopleManagerStore;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.store.actions.LoadPeopleAction;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.recruit.action.SyncAppAction;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.models.PasscodeSettingModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.TenantStore;
import drataren.workmates.setting.store.actions.SyncInboxSettingAction;
import drataren.workmates.setting.store.actions.SyncPrivacyPolicyAction;
import drataren.workmates.setting.store.actions.SyncTermConditionAction;
import drataren.workmates.setting.ui.EnterPassCodeActivity;
import drataren.workmates.shared.communication.PubnubApp;
import drataren.workmates.shared.communication.ZopimChatApp;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.store.GiphyStore;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.MyLog;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.checkin.store.LocationStore;
import drataren.workmates.social.felling.store.FeelingStore;
import drataren.workmates.social.socialPost.store.ArticleStore;
import drataren.workmates.social.store.external.ExternalSocialStore;
import drataren.workmates.social.timeline.store.AttachmentStore;
import drataren.workmates.social.timeline.store.CompanyEventStore;
import drataren.workmates.social.timeline.store.ReactionStore;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.task.taskList.action.SyncTaskApplicationAction;
import drataren.workmates.task.taskList.action.SyncTaskStatusAction;
import drataren.workmates.task.taskList.store.TaskApplicationStore;
import drataren.workmates.task.taskList.store.TaskStore;
import drataren.workmates.task.taskList.ui.MandatoryTaskActivity;
import drataren.workmates.timeOff.store.TimeOffStore;
import drataren.workmates.wallet.store.RewardBrandsStore;
import drataren.workmates.wallet.store.WalletStore;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every hook in the static block is subscribed once, when the class is loaded, so the activity
 * class must be loaded before the app-creation event fires for that handler to run.
 */
public class ActivityStartup extends Activity {
    /**
     * Id of the user that loginToApp last ran for; onCreate and logout reset it to null so the
     * next login emission is treated as a new user and routed again.
     */
    private static String currentUserId;
    public static boolean isGotoWeb = false;
    /**
     * Built lazily on the first resume and never rebuilt while it is non-empty.
     */
    public static String userAgent;
    /**
     * Read at app creation before writeAppVersion runs, and later passed to
     * MigrateHelper.migrateData in loginToApp.
     */
    public static String currentAppVersion;
    /**
     * Filled from the "$signUpToken" extra on each onCreate (null when absent); a non-empty value
     * sends a user-less start to the privacy policy screen, after which it is set back to null.
     */
    public static String signUpToken;

    /**
     * Intent extra keys written by startActivityWithConfirmLogout and read back in onCreate.
     */
    private static final String HAS_CONFIRM_LOGOUT = "$logout";
    private static final String URI = "$URI";

    /**
     * Set back to null whenever the login handler in onCreate finds no user.
     */
    public static String postId;

    static{
        // Every activity start checks how long the app was away and may demand the passcode.
        ApplicationState.onActivityStarted.subscribe(dt->_performTimeOut());

        // PassCodeSettingHelper is initialized first because the pause, background and start
        // handlers all read its model; currentAppVersion is read before writeAppVersion stores the
        // version again.
        ApplicationState.onAppCreate.subscribe(context -> {
            PassCodeSettingHelper.init(context);
            _initializeApps(context);
            _registerUserContextChanged(context);
            _registerNetworkStatusChanged();
            currentAppVersion = AuthenticationHelper.getAppVersion(context);
            AuthenticationHelper.writeAppVersion(context);

            // The Places SDK key comes from string resources, not from code.
            Places.initialize(context, context.getResources().getString(R.string.google_maps_api_key));
        });

        // The sync batch runs only on the first resume after the app was in the background;
        // clearing the flag makes later resumes in the same foreground session skip it.
        ApplicationState.onActivityResumed.subscribe(activity -> {
            String appVersion = AuthenticationHelper.getCurrentVersion(activity);

            if(ApplicationState.isInBackground){
                ApplicationState.isInBackground = false;

                if(AuthenticationStore.isAuthenticated()){
                    new ValidationAction().start();
                    new SyncActiveReaction().start();
                    new SyncEmployeesAction().start();
                    new SyncPeopleListAction().start();
                    new SyncTaskStatusAction().start();
                    new SyncTaskApplicationAction().start();
                    new SyncPrivacyPolicyAction(true).start();
                    new SyncTermConditionAction(null, true).start();

                    // LastLoginAction runs only when a passcode model exists and its passcode is
                    // turned off.
                    PasscodeSettingModel model = PassCodeSettingHelper.getModel();
                    if (model != null && !model.isPasscodeEnable) {
                        new LastLoginAction().start();
                    }
                }
            }

            // Example: version 3.2 on a device model X running Android 12 gives "HRCloud/3.2 (X;
            // Android 12)".
            if(StringHelper.isEmpty(userAgent)){
                userAgent = String.format("HRCloud/%s (%s; Android %s)", appVersion, Build.MODEL, Build.VERSION.RELEASE);
            }
        });

        // Records when the app may have left the foreground and persists it, so _performTimeOut on
        // the next start can measure the gap.
        ApplicationState.onActivityPaused.subscribe(activity -> {
            PassCodeSettingHelper.getModel().startBackgroundTime = new Date();
            PassCodeSettingHelper.updateSharePreference(activity);
        });

        // Same bookkeeping on background-state changes, persisted through whichever activity is
        // current.
        ApplicationState.onAppRunBackgroundChanged.subscribe(isRunningBackground -> {
            PassCodeSettingHelper.getModel().startBackgroundTime = new Date();
            PassCodeSettingHelper.updateSharePreference(ApplicationState.getCurrentActivity());
        });
    }

    /**
     * Sets the date serializer and store directories before any store is registered in
     * _startStore; the _STORE_ and _MEDIA_ paths set here are the ones _stopStore deletes on
     * logout.
     */
    private static void _initializeApps(Application context) {
        UIHelper.initialize(context);

        StoreConfig.INSTANCE.setDateSerializer(new DateSerializer());
        StoreConfig.INSTANCE.setStoreDir(FileHelper.INSTANCE.createDir(context.getFilesDir().getAbsolutePath(),"HR_STORE"));

        drataren.android.media.Config.diskStorageDirectory = context.getCacheDir() + "/_MEDIA_";
        drataren.android.redux.Config.diskStorageDirectory = context.getFilesDir() + "/_STORE_";

        LocalizeUtil.init();
        ZopimChatApp.initialize("YOUR_ZOPIM_ACCOUNT_KEY");

        drataren.workmates.shared.utilities.FileHelper.initialize(context);

    }

    /**
     * Both subscriptions live for the whole process and are made once, from the app-creation hook.
     */
    private static void _registerUserContextChanged(Application context) {
        AuthenticationStore.instance.login
                .flatMap(new Func1<AuthenticationModel, Observable<AuthenticationModel>>() {
                    @Override
                    public Observable<AuthenticationModel> call(final AuthenticationModel model) {
                        return SettingStore.instance.settingModel(false).first().map(new Func1<SettingsModel, AuthenticationModel>() {
                            @Override
                            public AuthenticationModel call(final SettingsModel settingsModel) {
                                return model;
                            }
                        });
                    }
                }).subscribe(new Action1<AuthenticationModel>() {
            @Override
            public void call(AuthenticationModel model) {
                People user = model.user;

                // A model without a user starts nothing here; the onCreate login handler deals
                // with routing in that case.
                if(user != null){
                    _startStore();
                    // LoginAction.isLogin limits the login analytic to one event per explicit
                    // login; resetting it keeps later emissions, such as restored sessions, from
                    // logging again.
                    if (LoginAction.isLogin) {
                        new AnalyticAction(AnalyticType.General, LocalizeUtil.localize.login()).start();
                        LoginAction.isLogin = false;
                    }

                    // Realtime messaging is scoped to the user's tenant and employee ids.
                    PubnubApp.start(user.tenantId, user.employeeId);
                }
            }
        });

        // Teardown runs on a new thread for each logout emission because it clears stores and
        // deletes directories off the main thread.
        AuthenticationStore.instance.logOut
                .observeOn(Schedulers.newThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean b) {
                        // Stores are cleared and their directories deleted before messaging stops,
                        // and currentUserId is reset so the next login goes through loginToApp
                        // again.
                        _stopStore();
                        PubnubApp.stop();
                        ZopimChatApp.stop();
                        ActivityStartup.currentUserId = null;

                        InboxApp.disconnect();

                        PassCodeSettingHelper.clear(context);

                        // Clears the framework StoreFactory holding the stores registered in
                        // _startStore; the redux factory was already cleared in _stopStore.
                        StoreFactory.INSTANCE.clear();

                        Activity currentActivity = ApplicationState.getCurrentActivity();

                        // The "wm_api_token" file written by loginToApp is cleared only when an
                        // activity is current; with none, the saved token and unique id stay.
                        if (currentActivity != null) {
                            SharedPreferences sharedPreferences = currentActivity.getSharedPreferences("wm_api_token", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.clear();
                            editor.apply();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Without this error handler, RxJava 1 would raise
                    // OnErrorNotImplementedException when teardown fails.
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Every connectivity change is passed on to network-aware stores.
     */
    private static void _registerNetworkStatusChanged() {
        ApplicationState.onNetworkStateChanged.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isNetworkOn) {
                _resumeStore(isNetworkOn);
            }
        });
    }

    /**
     * Registers a factory for each store so instances are made on demand; some redux registrations
     * pass false as a third argument while others use the two-argument form.
     */
    private static void _startStore() {
        drataren.android.redux.Config.register(PeopleStore.class, new Func0<PeopleStore>() {
            @Override public PeopleStore call() { return new PeopleStore(); }
        }, false);

        drataren.android.redux.Config.register(SocialStore.class, (Func0<SocialStore>) SocialStore::new, false);
        drataren.android.redux.Config.register(FavoriteStore.class, (Func0<FavoriteStore>) FavoriteStore::new, false);
        drataren.android.redux.Config.register(NotificationStore.class, (Func0<NotificationStore>) NotificationStore::new, false);
        drataren.android.redux.Config.register(InAppNotificationStore.class, (Func0<InAppNotificationStore>) InAppNotificationStore::new, false);
        drataren.android.redux.Config.register(InviteStore.class, (Func0<InviteStore>) InviteStore::new, false);
        drataren.android.redux.Config.register(CalendarStore.class, (Func0<CalendarStore>) CalendarStore::new, false);
        drataren.android.redux.Config.register(KudosStore.class, (Func0<KudosStore>) KudosStore::new, false);
        drataren.android.redux.Config.register(ExternalSocialStore.class, (Func0<ExternalSocialStore>) ExternalSocialStore::new, false);
        drataren.android.redux.Config.register(LocationStore.class, (Func0<LocationStore>) LocationStore::new);
        drataren.android.redux.Config.register(FeelingStore.class, (Func0<FeelingStore>) FeelingStore::new);
        drataren.android.redux.Config.register(PeopleLeaveStore.class, (Func0<PeopleLeaveStore>) PeopleLeaveStore::new, false);
        drataren.android.redux.Config.register(ReactionStore.class, (Func0<ReactionStore>) ReactionStore::new);
        drataren.android.redux.Config.register(GiphyStore.class, (Func0<GiphyStore>) GiphyStore::new, false);
        drataren.android.redux.Config.register(ArticleStore.class, (Func0<ArticleStore>) ArticleStore::new, false);
        drataren.android.redux.Config.register(CompanyEventStore.class, (Func0<CompanyEventStore>) CompanyEventStore::new);
        drataren.android.redux.Config.register(WalletStore.class, (Func0<WalletStore>) WalletStore::new, false);
        drataren.android.redux.Config.register(RewardBrandsStore.class, (Func0<RewardBrandsStore>) RewardBrandsStore::new, false);
        drataren.android.redux.Config.register(PeopleManagerStore.class, (Func0<PeopleManagerStore>) PeopleManagerStore::new);
        drataren.android.redux.Config.register(GroupStore.class, (Func0<GroupStore>) GroupStore::new, false);
        drataren.android.redux.Config.register(AttachmentStore.class, (Func0<AttachmentStore>) AttachmentStore::new, false);
        drataren.android.redux.Config.register(TaskStore.class, (Func0<TaskStore>) TaskStore::new, false);
        drataren.android.redux.Config.register(TaskWidgetStore.class, (Func0<TaskWidgetStore>) TaskWidgetStore::new, false);
        drataren.android.redux.Config.register(TaskApplicationStore.class, (Func0<TaskApplicationStore>) TaskApplicationStore::new, false);
        drataren.android.redux.Config.register(TimeOffStore.class, (Func0<TimeOffStore>) TimeOffStore::new, false);
        drataren.android.redux.Config.register(ThreadStore.class, (Func0<ThreadStore>) ThreadStore::new, false);
        drataren.android.redux.Config.register(MessageStore.class, (Func0<MessageStore>) MessageStore::new, false);
        drataren.android.redux.Config.register(AnalyticStore.class, (Func0<AnalyticStore>) AnalyticStore::new, false);
        drataren.android.redux.Config.register(HomeStore.class, (Func0<HomeStore>) HomeStore::new, false);
        drataren.android.redux.Config.register(TenantStore.class, (Func0<TenantStore>) TenantStore::new, false);
        drataren.android.redux.Config.register(RecruitStore.class, (Func0<RecruitStore>) RecruitStore::new, false);
        drataren.android.redux.Config.register(TempPeopleStore.class, (Func0<TempPeopleStore>) TempPeopleStore::new, false);

        StoreFactory.INSTANCE.register(EmployeeStore.class, EmployeeStore::new, false);
        StoreFactory.INSTANCE.register(FeedStore.class, FeedStore::new, false);
        StoreFactory.INSTANCE.register(OrganizationStore.class, OrganizationStore::new, false);
        StoreFactory.INSTANCE.register(PresenceStore.class, PresenceStore::new, false);

        // Fully qualified because these Kotlin stores share simple names with the RecruitStore,
        // WalletStore and HomeStore imported above.
        StoreFactory.INSTANCE.register(drataren.workmates.kotlin.recruit.store.RecruitStore.class, drataren.workmates.kotlin.recruit.store.RecruitStore::new, false);
        StoreFactory.INSTANCE.register(drataren.workmates.kotlin.wallet.store.WalletStore.class, drataren.workmates.kotlin.wallet.store.WalletStore::new, false);
        StoreFactory.INSTANCE.register(drataren.workmates.kotlin.home.store.HomeStore.class, drataren.workmates.kotlin.home.store.HomeStore::new, false);


        // Stores started at login are told the network is on, without checking connectivity.
        _resumeStore(true);
    }

    /**
     * Only stores listed by the redux StoreFactory are visited, and of those only types assignable
     * to NetworkStore get the on or off callback; stores registered in the framework StoreFactory
     * are not visited.
     */
    private static void _resumeStore(boolean isNetworkOn) {
        for (Class storeType : drataren.android.redux.stores.StoreFactory.getAllStoreTypes()) {
            if(NetworkStore.class.isAssignableFrom(storeType)){
                if(isNetworkOn) { ((NetworkStore)drataren.android.redux.stores.StoreFactory.get(storeType)).onNetworkTurnOn(); }
                else { ((NetworkStore)drataren.android.redux.stores.StoreFactory.get(storeType)).onNetworkTurnOff(); }
            }
        }
    }

    private static void _stopStore(){
        // The factory is cleared before its disk directory is deleted, then authentication data is
        // cleared last.
        drataren.android.redux.stores.StoreFactory.clear();

        drataren.android.storage.file.FileHelper.delete(drataren.android.redux.Config.diskStorageDirectory);
        drataren.android.storage.file.FileHelper.delete(drataren.android.media.Config.diskStorageDirectory);

        AuthenticationStore.clearData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once set, nothing in this class clears _isInitialize, so isInitialize() reports whether
        // this activity has been created at least once in the process.
        _isInitialize = true;
        currentUserId = null;
        drataren.android.common.Config.isInit = true;

        LogHelper.INSTANCE.setDebug(false);
        CrashHelper.INSTANCE.setCrash(FirebaseCrashlytics.getInstance());

        // Twitter support goes through Fabric, initialized on each onCreate with the auth config
        // passed here.
        Fabric.with(this, new Twitter(new TwitterAuthConfig("consumerKey", "consumerSecret")));

        setContentView(R.layout.empty_activity);

        Bundle extras = getIntent().getExtras();
        // A confirm-logout start carries the URI as a string; a URI whose host is "signup" skips
        // the confirm-logout flow.
        if(extras != null && extras.getBoolean(HAS_CONFIRM_LOGOUT)){
            Uri data = Uri.parse(getIntent().getExtras().getString(URI));

            if(!StringHelper.equals(data.getHost(),"signup"))
            {
                // The confirm-logout request comes back through AuthenticationStore.confirmLogout,
                // which the combined subscription below turns into a dialog.
                new ConfirmLogoutAction(AuthenticationStore.ConfirmLogoutType.CHANGE_PASSWORD,data).start();
            }
        }
        signUpToken = getIntent().getStringExtra("$signUpToken");
        UIHelper.setStatusBarColor(this, R.color.header_status_bar_color);

        // One login handler at a time: each start replaces the last one.
        if (_loginSubscription != null) _loginSubscription.unsubscribe();
        // Three outcomes per login emission: no user routes to introduction or sign-up and
        // finishes this activity; a user id different from currentUserId runs loginToApp; any
        // other emission does nothing.
        _loginSubscription = AuthenticationStore.instance.login
                .flatMap(authModel -> SettingStore.instance
                        .settingModel(false).first().map(settingsModel -> authModel))
                .subscribe(model -> {
                    // Without a user, notification state and postId are cleared, the next screen
                    // is chosen by signUpToken, and "pref_settings" is wiped after the token is
                    // reset.
                    if(AuthenticationStore.getUser() == null){
                        ActivityStartup.postId = null;
                        GcmActivity.resetGcmValues();

                        if (StringHelper.isEmpty(ActivityStartup.signUpToken)) {
                            IntroductionActivity.startActivityDirectly(this);
                        }
                        else {
                            PrivacyPolicyActivity.startActivity(ActivityStartup.this, ActivityStartup.signUpToken);
                        }

                        finish();
                        ActivityStartup.signUpToken = null;
                        SharedPreferences sharedPreferences = getSharedPreferences("pref_settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.clear();
                        editor.apply();
                    }
                    else if(!StringHelper.equals(currentUserId, AuthenticationStore.getUserId())){
                        // loginToApp runs before currentUserId is updated, so the stored id only
                        // changes after routing has started.
                        loginToApp(ActivityStartup.this, AuthenticationStore.isFirstLogin());
                        currentUserId = AuthenticationStore.getUserId();
                    }
                });

        // Each resume re-emits the latest confirm-logout request, so the dialog appears on
        // whichever activity is current. One listener at a time: each start replaces the last one.
        if (_confirmLogoutSubscription != null) _confirmLogoutSubscription.unsubscribe();
        _confirmLogoutSubscription = Observable.combineLatest(ApplicationState.onActivityResumed, AuthenticationStore.instance.confirmLogout, (act, model) -> model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AuthenticationStore.ConfirmLogoutModel>() {
                    // Keeps a second dialog from opening while one is still waiting for an answer;
                    // it is reset when the answer arrives.
                    private boolean _isShowingDlg = false;

                    @Override
                    public void call(AuthenticationStore.ConfirmLogoutModel confirmLogoutModel) {
                        Activity activity = ApplicationState.getCurrentActivity();

                        // A dialog appears only for a non-null request while a user is logged in,
                        // and never over an activity that is finishing.
                        if(!_isShowingDlg && confirmLogoutModel != null && AuthenticationStore.getUser() != null){
                            if(!activity.isFinishing()){
                                _isShowingDlg = true;
                                new ConfirmDialog(activity, R.drawable.gray_attention, activity.getString(R.string.forgot_password_logout_msg), activity.getString(R.string.sign_out))
                                        .showForResult()
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean b) {
                                                _isShowingDlg = false;
                                                // Confirming routes with the URI saved in the
                                                // request; declining only closes the dialog.
                                                if(b){
                                                    RoutingActivity.startActivity(activity, (Uri) confirmLogoutModel.data);
                                                }
                                            }
                                        });
                                // Dispatched when the dialog opens rather than after the answer,
                                // so the same request is not shown again on later resumes.
                                new ClearConfirmLogoutAction().start();
                            }
                        }
                    }
                });
    }

    private static boolean _isInitialize;
    /**
     * Kept static so a later instance of this activity can unsubscribe the handler made by an
     * earlier one.
     */
    private static rx.Subscription _confirmLogoutSubscription;
    private static rx.Subscription _loginSubscription;
    public static boolean isInitialize() {
        return _isInitialize;
    }

    /**
     * NEW_TASK with CLEAR_TASK starts this activity as the root of a fresh task, removing existing
     * activities, and lets callers pass a non-activity context.
     */
    public static Intent getIntent(Context context){
        Intent intent = new Intent(context, ActivityStartup.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }

    public static void startActivity(Context context){
        context.startActivity(getIntent(context));
    }

    /**
     * uri must be non-null, since it is turned into a string for the extra.
     */
    public static void startActivityWithConfirmLogout(Context context, Uri uri){
        Intent intent = getIntent(context);
        intent.putExtra(HAS_CONFIRM_LOGOUT, true);
        intent.putExtra(URI, uri.toString());
        context.startActivity(intent);
    }

    public static void startSignUpActivity(Context context, String signUpToken) {
        Intent intent = getIntent(context);
        intent.putExtra("$signUpToken", signUpToken);
        context.startActivity(intent);
    }

    /**
     * Starts this activity with the Application from the first onAppCreate emission this
     * subscription receives.
     */
    public static void restartApp(){
        ApplicationState.onAppCreate.first().subscribe(new Action1<Application>() {
            @Override public void call(Application context) {
                ActivityStartup.startActivity(context);
            }
        });
    }

    /**
     * Elapsed time is zero when no background time is stored or no one is authenticated. Example:
     * timeout 5 gives a limit of 5 * 60 * 1000 = 300000 ms; 360000 ms in the background exceeds
     * it, so isTimeOut becomes true.
     */
    private static void _performTimeOut() {
        PasscodeSettingModel model = PassCodeSettingHelper.getModel();
        long s = model.startBackgroundTime != null && AuthenticationStore.isAuthenticated() ? (new Date().getTime() - model.startBackgroundTime.getTime()) : 0;

        model.isTimeOut = s > (model.timeout * 60 * 1000);

        // The passcode screen opens only when the timeout has passed, a passcode is on and that
        // screen is not already showing.
        if(model.isTimeOut && model.isPasscodeEnable && !EnterPassCodeActivity.isActive) {
            EnterPassCodeActivity.startActivity(ApplicationState.getCurrentActivity());
        }
        // Clearing and persisting the start time makes each background period count once; later
        // starts without a new pause measure zero.
        if (model.startBackgroundTime != null) {
            model.startBackgroundTime = null;
            PassCodeSettingHelper.updateSharePreference(ApplicationState.getCurrentActivity());
        }
    }

    /**
     * Runs the load and sync actions for a signed-in session; loginToApp calls it only when no
     * mandatory task is pending.
     */
    public static void runDefaultAction(){
        new LoadOrgAction().start();
        new SyncOrgAction().start();
        new SyncActiveReaction().start();
        new LoadEmployeesAction().start();
        new SyncEmployeesAction().start();
        new SyncAppAction().start();
        new SyncMyGroupAction().start();
        new SyncPeopleListAction().start();
        new SyncTaskStatusAction().start();
        new SyncRestrictionAction().start();
        new SyncInboxSettingAction().start();
        new SyncPrivacyPolicyAction().start();
        new SyncTaskApplicationAction().start();
        new SyncTermConditionAction(null).start();
        new GetInboxTokenAction(AuthenticationStore.getApiToken()).start();
    }

    public static void loginToApp(Activity activity, boolean isFirstLogin){
        People user = AuthenticationStore.getUser();
        // hasMandatory and messageType are captured before the migration callback, so routing uses
        // the values from the start of login.
        boolean hasMandatory = SettingStore.instance.hasMandatory();
        FCMService.MessageType messageType = GcmActivity.getMessageType();

        Employee employee = AuthStore.Companion.getInstance().getEmployee();
        // When no employee is cached or it belongs to another employee id, the auth info is
        // emptied, the local database is created then deleted and employee data is reset, so the
        // previous user's data does not carry over.
        if(employee == null || !StringHelper.equals(user.employeeId, employee.getId())) {
            AuthStore.Companion.getInstance().setInfo(null, null);
            SQLiteHelper.INSTANCE.create(activity);
            SQLiteHelper.INSTANCE.delete(activity);
            new ResetEmployeeAction().start();
        }

        // The database is created again whether or not it was just deleted.
        SQLiteHelper.INSTANCE.create(activity);
        // A fresh unique id is made on every login and saved with the API token in "wm_api_token",
        // the file logout clears.
        String uniqueId = StringHelper.createUniqueString();
        String apiToken = AuthenticationStore.getApiToken();

        SharedPreferences sharedPreferences = activity.getSharedPreferences("wm_api_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("apiToken", apiToken);
        editor.putString("uniqueId", uniqueId);
        editor.apply();

        SocialItemUIHelper.updateAvailableColor(activity);

        try {
            // The device token arrives asynchronously; a failed task is ignored, and anything
            // thrown while requesting it is logged under "FCM_ERROR" so login carries on.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        new ProcessDeviceTokenAction(apiToken, uniqueId, token, true).start();
                    });
        }
        catch (Throwable e){
            MyLog.error("FCM_ERROR", e);
        }

        // With no stored employee detail, the employee is built from the user and
        // UpdateEmployeeAction runs only when both built values are non-null; otherwise the stored
        // detail feeds LoadPeopleAction and the auth info.
        EmployeeDetail employeeDetail = SQLiteHelper.INSTANCE.loadEmployeeDetail(user.employeeId);
        if(employeeDetail == null){
            Employee employeeFromUser = EmployeeHelper.INSTANCE.getEmployee(user);
            EmployeeDetail employeeDetailFromUser = EmployeeHelper.INSTANCE.getEmployeeDetail(user);

            AuthStore.Companion.getInstance().setInfo(apiToken, employeeFromUser);

            new LoadPeopleAction(user).start();

            if(employeeDetailFromUser != null && employeeFromUser != null) {
                new UpdateEmployeeAction(employeeDetailFromUser, employeeFromUser).start();
            }
        } else {
            new LoadPeopleAction(PeopleHelper.createFullPeople(employeeDetail)).start();
            AuthStore.Companion.getInstance().setInfo(apiToken, employeeDetail);
        }

        // On migration error the session is logged out, but the AuthStore API token read
        // beforehand is put back afterwards. On success the route is mandatory tasks first, then a
        // pending notification, then home, and the default sync actions run only when no mandatory
        // task is pending.
        MigrateHelper.INSTANCE.migrateData(currentAppVersion, error -> {
            if(error != null){
                String _apiToken = AuthStore.Companion.getInstance().getApiToken();
                AuthenticationStore.processLogOut();
                AuthStore.Companion.getInstance().setApiToken(_apiToken);
            } else {
                if(hasMandatory){
                    MandatoryTaskActivity.startActivity(activity, true);
                }
                else if(messageType != null) {
                    GcmActivity.startNotificationActivity(activity);
                }
                else {
                    HomeActivity.startActivity(activity, true, isFirstLogin);
                }

                if(!hasMandatory){
                    runDefaultAction();
                }
            }
        });
    }
}
