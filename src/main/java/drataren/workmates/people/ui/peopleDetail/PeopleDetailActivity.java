/*
 * Shows one employee's profile screen, taking the employee id from an intent extra or, failing
 * that, from the intent's data URI. onCreateContentView resolves the id, builds
 * PeopleDetailMainView and prepares a bottom-sheet menu whose buttons edit, report, deactivate or
 * open the profile on the web according to the viewer's role and tenant. setupSubscribers then
 * feeds that main view from several stores: network state, social messages, settings and the
 * employee's kudos sorted by creation date. The static startActivity and getIntent helpers build
 * the launching intent, optionally with a shared-element avatar animation.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.favorite.store.actions.SyncFavoriteListAction;
import drataren.workmates.kotlin.employee.action.DeleteEmployeeAction;
import drataren.workmates.kudos.action.SyncKudosAction;
import drataren.workmates.kudos.models.Kudos;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.people.ui.peopleEdit.PeopleEditActivity;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmActionDialog;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.item.LeaveMsgWrapper;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.ui.ReportUserActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PeopleDetailActivity extends ProcessActivity {
    /**
     * Intent extra key for the employee id; onCreateContentView reads it back first and only falls
     * back to the data URI when it is absent.
     */
    private static final String EMPLOYEE_ID = "$employeeId";
    /**
     * Intent extra key for the boolean that records whether the launch used a shared-element
     * avatar.
     */
    private static final String HAS_ANIMATION = "HasSharedElement";

    /**
     * Stays null if the intent has neither the extra nor a data URI; it is passed to the main
     * view, the kudos sync and source, and the menu buttons.
     */
    private String _employeeId;
    private BottomSheetDialog _dlgEditProfile;
    private PeopleDetailMainView _mainView;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Runs on each resume, so the favorite list is synced again whenever the screen comes back
        // to the foreground, not just on first creation.
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                new SyncFavoriteListAction().start();
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.people_detail_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Window window = getWindow();
        // Holds the resolved color value from resources, not a resource id, which is what the
        // status bar update is given.
        int colorID = getResources().getColor(R.color.colorPrimaryDark);
        UIHelper.updateStatusBarColor(window, colorID);
        Serializable idObj = getIntent().getSerializableExtra(EMPLOYEE_ID);
        if (idObj == null) {
            // Opened from a link: the employee id is the fourth part of the URI split on "/"
            Uri uri = getIntent().getData();
            if (uri != null) {
                _employeeId = uri.toString().split("/")[3];
            }
        } else {
            _employeeId = idObj.toString();
        }

        // Starts a sync of the people list before the main view is built.
        new SyncPeopleListAction().start();
        _mainView = new PeopleDetailMainView(findViewById(R.id.viewPeopleProfileMain), _employeeId, toolbar);
        final SettingsModel settingsModel = SettingStore.instance.getSettingsModel();
        // Sets the initial messaging and chat visibility from the current settings; the settings
        // subscriber below repeats the same two calls when settings change.
        _mainView.showMessaging(settingsModel.tenant.isMessagingEnabled);
        _mainView.showChat(SettingHelper.showPost(settingsModel.tenant) && settingsModel.tenant.isChatEnabled);
        _dlgEditProfile = new BottomSheetDialog(this, R.style.WmBottomSheetDialogTheme);
        _dlgEditProfile.setContentView(R.layout.profile_action_edit_dlg_layout);

        View btnCancel = _dlgEditProfile.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dlgEditProfile.dismiss();
            }
        });
        boolean isSameUser = StringHelper.equals(_employeeId, AuthenticationStore.getUserId());
        boolean isTestTenant = SettingHelper.isTestTenant(settingsModel);
        final View btnEditOnWeb = _dlgEditProfile.findViewById(R.id.btnEditOnWeb);
        final View btnReportUser = _dlgEditProfile.findViewById(R.id.btnReportUser);
        final View btnRemoveUser = _dlgEditProfile.findViewById(R.id.btnRemoveUser);
        final View btnEditProfile = _dlgEditProfile.findViewById(R.id.btnEditProfile);
        // Web editing is offered only when the tenant is not a Workmate tenant.
        UIHelper.setVisibility(btnEditOnWeb, !SettingStore.instance.isWorkmateTenant());
        // Reporting and removing are offered only in a test tenant and never for the signed-in
        // user's own profile.
        UIHelper.setVisibility(btnReportUser, isTestTenant && !isSameUser);
        UIHelper.setVisibility(btnRemoveUser, isTestTenant && !isSameUser);
        // In-app editing is shown for the viewer's own profile or for any profile when the
        // viewer's security role is HrAdmin.
        UIHelper.setVisibility(btnEditProfile, StringHelper.equals(_employeeId, AuthenticationStore.getUserId()) || AuthenticationStore.getSecurityRole() == SecurityRoleType.HrAdmin);
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dlgEditProfile.dismiss();
                // The sheet is dismissed either way, but the edit screen is opened only when the
                // offline state is not being shown.
                if (!UIHelper.isShowOffline())
                    PeopleEditActivity.startActivity(PeopleDetailActivity.this, _employeeId);
            }
        });

        btnReportUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dlgEditProfile.dismiss();
                PeopleDetailUIModel model = _mainView.getPeopleModel();
                // Passes a null name when the profile model or its person has not loaded yet.
                ReportUserActivity.startActivity(PeopleDetailActivity.this, model != null && model.people != null ? model.people.fullName : null);
            }
        });

        btnRemoveUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeopleDetailUIModel model = _mainView.getPeopleModel();
                // Returns before dismissing, so the sheet stays open when the profile has not
                // loaded or has no id.
                if (model == null || model.people == null || model.people.getId() == null)
                    return;

                _dlgEditProfile.dismiss();
                // Id and name are copied into finals so the confirm and network callbacks use the
                // values from the moment of the click.
                final String id = model.people.getId();
                final String name = model.people.fullName;

                ConfirmActionDialog dialog = new ConfirmActionDialog(PeopleDetailActivity.this);
                dialog.setTitle(String.format(PeopleDetailActivity.this.getString(R.string.Deactivate_user_name_account), name));
                dialog.setDescription(String.format(PeopleDetailActivity.this.getString(R.string.name_will_not_be_able_to_access_the_system), name));
                dialog.setAcceptText(PeopleDetailActivity.this.getString(R.string.Deactivate));
                dialog.setCancelText(PeopleDetailActivity.this.getString(R.string.cancel));
                // Accepting closes the dialog and shows progress before the request is sent;
                // progress is hidden again on success, failure and error alike.
                dialog.setAcceptClickListener(() -> {
                    dialog.dismiss();
                    UIHelper.showProgress(PeopleDetailActivity.this);
                    // Request body is a JSON object whose accountStatus field is the InActive
                    // status text.
                    String deactivateRequest = JsonHelper.getJsonString("accountStatus", AccountStatusType.InActive.toString());
                    // The PUT runs on a new thread and its result is observed on the main thread,
                    // so the UI calls in both handlers run on the main thread.
                    NetworkHelper.rxNetwork.put(WebApiUrl.getChangeStatusUrl(id), deactivateRequest)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                UIHelper.hideProgress();
                                if (result.isSuccess()) {
                                    // On success the employee is removed locally, the flag and
                                    // name are left in ProcessActivity's static fields, and this
                                    // screen finishes.
                                    new DeleteEmployeeAction(id).start();
                                    ProcessActivity.showDeactivateReport = true;
                                    ProcessActivity.employeeName = name;
                                    PeopleDetailActivity.this.finish();
                                } else {
                                    SnackBarMessage.showGenericError();
                                }
                            }, e -> {
                                UIHelper.hideProgress();
                                SnackBarMessage.showGenericError();
                            });
                });
                dialog.show();
            }
        });

        btnEditOnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dlgEditProfile.dismiss();
                // Without an id the sheet still closes, but no web page is opened.
                if (!StringHelper.isEmpty(_employeeId))
                    PeopleHelper.openProfileOnWeb(PeopleDetailActivity.this, _employeeId);
            }
        });

        // Records a profile-view analytic event once per creation of the screen.
        new AnalyticAction(AnalyticType.People, LocalizeUtil.localize.viewProfilePeople()).start();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Needs _mainView already built by onCreateContentView, since it is itself the first entry
        // and every handler below calls it.
        return new SubscriptionInfo[]{
                _mainView,
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isNetworkOn) {
                        // Forwards each network-state value so the main view can reflect being
                        // online or offline.
                        _mainView.updateNetwork(isNetworkOn);
                    }
                },
                new SubscriptionInfo<LeaveMsgWrapper>() {
                    @Override
                    protected Observable<LeaveMsgWrapper> createDataSource() {
                        return StoreFactory.get(SocialStore.class).messageChange();
                    }

                    @Override
                    protected void onDataChanging(LeaveMsgWrapper data) {
                        // Setting isShown marks the wrapper as consumed, so if the same wrapper is
                        // delivered again its snackbar is not shown a second time.
                        if (data != null && !data.isShown) {
                            data.isShown = true;
                            SnackBarMessage.show(data.msg, SnackBarMessage.MessageType.Notification);
                        }
                    }
                },
                new SubscriptionInfo<SettingsModel>(){
                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(false);
                    }

                    @Override
                    protected void onDataChanging(SettingsModel data) {
                        // Keeps messaging and chat visibility in step with settings changes, using
                        // the same rules as the initial setup.
                        _mainView.showMessaging(data.tenant.isMessagingEnabled);
                        _mainView.showChat(SettingHelper.showPost(data.tenant) && data.tenant.isChatEnabled);
                    }
                },
                new DataView<List<Kudos>>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // Returns the action that syncs kudos for this employee's id.
                        return new SyncKudosAction(_employeeId);
                    }

                    @Override
                    protected Observable<List<Kudos>> createDataSource() {
                        return StoreFactory.get(KudosStore.class).getKudosSource(_employeeId)
                                .map(new Func1<ImmutableSet<Kudos>, List<Kudos>>() {
                                    @Override
                                    public List<Kudos> call(ImmutableSet<Kudos> kudos) {
                                        // A null set is passed through as null, so bindKudos also
                                        // receives null rather than an empty list.
                                        if (kudos == null) return null;
                                        List<Kudos> kudosList = kudos.toList();
                                        // Swapping the arguments reverses the order compareDate
                                        // gives, so for three kudos created on days 1, 3 and 2 the
                                        // list becomes 3, 2, 1.
                                        Collections.sort(kudosList, new Comparator<Kudos>() {
                                            @Override
                                            public int compare(Kudos kudos1, Kudos kudos2) {
                                                return DateTimeHelper.compareDate(kudos2.createdOn, kudos1.createdOn);
                                            }
                                        });
                                        return kudosList;
                                    }
                                });
                    }

                    @Override
                    protected void onDataChanging(List<Kudos> kudos) {
                        _mainView.bindKudos(kudos);
                    }
                }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items are created by the main view; returning true keeps the menu displayed.
        _mainView.generateOptionsMenuItem(menu, getMenuInflater());
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Heights are recomputed before the base handling, on every focus change, once the window
        // has laid out its views.
        _mainView.computeHeight();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnuEditProfile:
                // The edit menu item opens the bottom sheet prepared in onCreateContentView, with
                // its button visibility already set.
                _dlgEditProfile.show();
                return true;
            case android.R.id.home:
                // Closes the screen, reversing the shared-element transition when one was used to
                // open it.
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static void startActivity(Context context, String employeeId, View avatarView) {
        // A null context is ignored silently; the two-argument overload has no such check.
        if (context == null) return;

        boolean hasSharedElement = avatarView != null;
        Intent intent = getIntent(context, employeeId, hasSharedElement);
        Bundle options = null;
        // The scene animation is used only with an avatar, on Lollipop or later, and when the
        // context is an Activity, since makeSceneTransitionAnimation needs one; otherwise options
        // stay null and a plain start is used.
        if (avatarView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context instanceof Activity) {
            Activity activity = (Activity) context;
            // "transAvatar" is the transition name the shared avatar is matched by during the
            // animation.
            options = ActivityOptions.makeSceneTransitionAnimation(activity, avatarView, "transAvatar").toBundle();
            // Clearing the caller's exit and reenter transitions leaves the shared avatar as the
            // only animated element.
            activity.getWindow().setExitTransition(null);
            activity.getWindow().setReenterTransition(null);
        }
        context.startActivity(intent, options);
    }

    public static void startActivity(Context context, String employeeId) {
        Intent intent = getIntent(context, employeeId);
        context.startActivity(intent);
    }

    public static Intent getIntent(Context context, String employeeId) {
        // Builds the intent with the shared-element flag set to false.
        return getIntent(context, employeeId, false);
    }

    /**
     * Both extras are always written, so the flag is present even when no animation is used.
     */
    public static Intent getIntent(Context context, String employeeId, boolean hasSharedElement) {
        Intent intent = new Intent(context, PeopleDetailActivity.class);
        intent.putExtra(EMPLOYEE_ID, employeeId);
        intent.putExtra(HAS_ANIMATION, hasSharedElement);
        return intent;
    }
}
