/*
 * Builds the "More" tab: a profile header plus a column of menu rows, each of which opens another
 * screen or runs an action such as share or log out. onCreateContentView inflates the layout once
 * and caches it. It reads the login user id and sets each row's starting visibility from the
 * current SettingStore state. It then points every row at the single _onActionClick listener,
 * which dispatches on view id. setupSubscribers returns four DataView subscriptions (terms,
 * settings, installed apps, own profile), and their onDataChanging callbacks later re-toggle rows
 * and fill the header as data arrives. Each row is shown or hidden together with its separator
 * line so the dividers always match the rows.
 */
package drataren.workmates.setting.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.favorite.ui.FavoriteListActivity;
import drataren.workmates.group.ui.ChannelActivity;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.home.ui.HomeHeaderView;
import drataren.workmates.invite.ui.InviteByEmailActivity;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.actions.SyncProfileAction;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.recruit.action.SyncAppAction;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.AppModel;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.recruit.ui.RecruitActivity;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.setting.store.actions.SyncTermConditionAction;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.receiver.ShareReceiver;
import drataren.workmates.shared.ui.activity.DebugActivity;
import drataren.workmates.shared.ui.view.ItemActionView;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.ui.TimeOffRequestActivity;
import drataren.workmates.wallet.ui.WalletActivity;

import rx.Observable;
import rx.functions.Func0;

public class MoreFragment extends HomeFragment {
    private View _rootView;
    private HomeHeaderView _headerView;

    private ItemActionView _inviteView;
    private ItemActionView _debugView;
    private ItemActionView _shareView;
    private ItemActionView _logOutView;
    private ItemActionView _termView;
    private ItemActionView _settingView;
    private ItemActionView _privacyView;
    private ItemActionView _walletView;
    private ItemActionView _recruitView;
    private ItemActionView _timeOffView;
    private ItemActionView _channelView;
    private ItemActionView _calendarView;
    private ItemActionView _favoriteView;
    private View _lineTerm;
    private View _lineDebug;
    private View _lineInvite;
    private View _lineWallet;
    private View _lineRecruit;
    private View _lineChannel;
    private View _lineTimeOff;
    private View _lineFavorite;
    private TextView _txtSub;
    private TextView _txtName;
    private ImageView _imgProfile;
    /**
     * Read once when the layout is first inflated. It is shared by the avatar click and the
     * profile subscription, and an empty value makes the avatar click do nothing.
     */
    private String _loginUserId;

    private View.OnClickListener _onProfileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no user id there is no profile to open, so the click is ignored.
            if (v == null || StringHelper.isEmpty(_loginUserId)) return;
            Context context = v.getContext();
            // The avatar view is passed along with the id so the detail screen receives the tapped
            // image view.
            PeopleDetailActivity.startActivity(context, _loginUserId, _imgProfile);
        }
    };
    private View.OnClickListener _onActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Past this guard v is known to be non-null, because context is only non-null when v
            // is.
            final Context context = v != null ? v.getContext() : null;
            // Clicks are also dropped whenever UIHelper.validClickTime() returns false.
            if (context == null || !UIHelper.validClickTime()) return;
            // Dispatches on the id of the tapped row; an id with no case here does nothing.
            switch (v.getId()) {
                case R.id.channelView:
                    ChannelActivity.startActivity(context);
                    break;
                case R.id.termView:
                    SettingTermsActivity.startActivity(context);
                    break;
                case R.id.recruitView:
                    RecruitActivity.startActivity(context);
                    break;
                case R.id.timeOffView:
                    TimeOffRequestActivity.startActivity(context);
                    break;
                case R.id.walletView:
                    WalletActivity.startActivity(context);
                    break;
                case R.id.settingView:
                    SettingsActivity.startActivity(context);
                    break;
                case R.id.privacyView:
                    SettingPrivacyActivity.startActivity(context);
                    break;
                case R.id.debugView:
                    DebugActivity.startActivity(context);
                    break;
                case R.id.shareView:
                    // The share analytics event is sent before the share sheet is shown.
                    new AnalyticAction(AnalyticType.Share, LocalizeUtil.localize.loadSharingOption()).start();
                    // The broadcast PendingIntent is supplied as a Func0 factory, so ShareHelper
                    // decides whether and when it is built.
                    ShareHelper.share(context, getResources().getString(R.string.share_link), new Func0<PendingIntent>() {
                        @Override
                        public PendingIntent call() {
                            Intent intent = new Intent(context, ShareReceiver.class);
                            // Request code 100 with FLAG_UPDATE_CURRENT makes Android reuse a
                            // matching existing PendingIntent and replace its extras rather than
                            // create another.
                            return PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                    });
                    break;
                case R.id.inviteView:
                    InviteByEmailActivity.startActivity(context);
                    break;
                case R.id.logOutView:
                    // Log out only happens after confirmation. The dialog is themed through
                    // ContextThemeWrapper, and Cancel has a null listener, so it only closes the
                    // dialog.
                    new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme))
                            .setTitle("Are you sure?")
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pending notifications are cleared before the log-out is
                                    // processed, while the current context is still in hand.
                                    FCMService.clearNotifications(context);
                                    AuthenticationStore.processLogOut();
                                }
                            }).create().show();
                    break;
                case R.id.calendarView:
                    new AnalyticAction(AnalyticType.Calendar, LocalizeUtil.localize.loadCalendar()).start();
                    // The calendar opens through the shared web request screen, using the request
                    // built by SettingHelper.getCalendarRequest().
                    WebRequestHelper.openWebRequestActivity(context, true, SettingHelper.getCalendarRequest());
                    break;
                case R.id.favoriteView:
                    new AnalyticAction(AnalyticType.Favourites, LocalizeUtil.localize.loadFavourite()).start();
                    FavoriteListActivity.startActivity(context);
                    break;
            }
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached root view is returned as is, so the lookups, listeners and
        // starting visibility below run only once per fragment instance.
        if (_rootView != null) {
            return _rootView;
        }
        _rootView = inflater.inflate(R.layout.more_fragment, container, false);
        _loginUserId = AuthenticationStore.getUserId();

        _headerView = (HomeHeaderView) _rootView.findViewById(R.id.headerView);
        _headerView.setTitle(getResources().getString(R.string.more));

        _txtSub = (TextView) _rootView.findViewById(R.id.txtSub);
        _txtName = (TextView) _rootView.findViewById(R.id.txtName);
        _imgProfile = (ImageView) _rootView.findViewById(R.id.imgProfile);

        _termView = (ItemActionView) _rootView.findViewById(R.id.termView);
        _shareView = (ItemActionView) _rootView.findViewById(R.id.shareView);
        _debugView = (ItemActionView) _rootView.findViewById(R.id.debugView);
        _inviteView = (ItemActionView) _rootView.findViewById(R.id.inviteView);
        _walletView = (ItemActionView) _rootView.findViewById(R.id.walletView);
        _logOutView = (ItemActionView) _rootView.findViewById(R.id.logOutView);
        _recruitView = (ItemActionView) _rootView.findViewById(R.id.recruitView);
        _timeOffView = (ItemActionView) _rootView.findViewById(R.id.timeOffView);
        _settingView = (ItemActionView) _rootView.findViewById(R.id.settingView);
        _privacyView = (ItemActionView) _rootView.findViewById(R.id.privacyView);
        _channelView = (ItemActionView) _rootView.findViewById(R.id.channelView);
        _calendarView = (ItemActionView) _rootView.findViewById(R.id.calendarView);
        _favoriteView = (ItemActionView) _rootView.findViewById(R.id.favoriteView);

        _lineTerm = _rootView.findViewById(R.id.lineTerm);
        _lineDebug = _rootView.findViewById(R.id.lineDebug);
        _lineInvite = _rootView.findViewById(R.id.lineInvite);
        _lineWallet = _rootView.findViewById(R.id.lineWallet);
        _lineRecruit = _rootView.findViewById(R.id.lineRecruit);
        _lineChannel = _rootView.findViewById(R.id.lineChannel);
        _lineTimeOff = _rootView.findViewById(R.id.lineTineOff);
        _lineFavorite = _rootView.findViewById(R.id.lineFavorite);

        // The terms row starts hidden and is shown only when the terms subscription delivers a
        // non-null PolicyModel.
        _lineTerm.setVisibility(View.GONE);
        _termView.setVisibility(View.GONE);

        SettingsModel settingModel = SettingStore.instance.getSettingsModel();
        boolean isWorkmateTenant = SettingStore.instance.isWorkmateTenant();
        // isTestTenant is false when the settings model or its tenant is still null. For example,
        // a Workmate tenant with isTestTenant false keeps the invite row hidden.
        boolean isTestTenant = settingModel != null && settingModel.tenant != null && settingModel.tenant.isTestTenant;

        // Invite needs both flags; nothing else changes its visibility after this point.
        _lineInvite.setVisibility(isWorkmateTenant && isTestTenant ? View.VISIBLE : View.GONE);
        _inviteView.setVisibility(isWorkmateTenant && isTestTenant ? View.VISIBLE : View.GONE);

        // Wallet and favorite start from the store's current state and are updated again by the
        // settings subscription.
        boolean kudosWithRewards = SettingStore.instance.isKudosWithReward();
        _walletView.setVisibility(kudosWithRewards ? View.VISIBLE : View.GONE);
        _lineWallet.setVisibility(kudosWithRewards ? View.VISIBLE : View.GONE);

        boolean hadFavorite = PeopleHelper.showPeople();
        _favoriteView.setVisibility(hadFavorite ? View.VISIBLE : View.GONE);
        _lineFavorite.setVisibility(hadFavorite ? View.VISIBLE : View.GONE);

        // The channel row is set only here, so a settings change after inflation does not toggle
        // it.
        boolean enableChannel = SettingStore.instance.isWorkmatesEnabled();
        _channelView.setVisibility(enableChannel ? View.VISIBLE : View.GONE);
        _lineChannel.setVisibility(enableChannel ? View.VISIBLE : View.GONE);

        // Debug starts hidden, and nothing in this class shows it, even though it gets the click
        // listener below.
        _debugView.setVisibility(View.GONE);
        _lineDebug.setVisibility(View.GONE);

        // Every menu row shares one listener, which tells them apart by view id.
        _termView.setOnClickListener(_onActionClick);
        _shareView.setOnClickListener(_onActionClick);
        _debugView.setOnClickListener(_onActionClick);
        _walletView.setOnClickListener(_onActionClick);
        _logOutView.setOnClickListener(_onActionClick);
        _inviteView.setOnClickListener(_onActionClick);
        _settingView.setOnClickListener(_onActionClick);
        _privacyView.setOnClickListener(_onActionClick);
        _channelView.setOnClickListener(_onActionClick);
        _recruitView.setOnClickListener(_onActionClick);
        _timeOffView.setOnClickListener(_onActionClick);
        _calendarView.setOnClickListener(_onActionClick);
        _favoriteView.setOnClickListener(_onActionClick);

        // Only the avatar opens the user's own profile; the name and position texts have no
        // listener.
        _imgProfile.setOnClickListener(_onProfileClick);
        return _rootView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The subscriptions are collected in this order and returned as an array in the same
        // order.
        final List<SubscriptionInfo> items = new ArrayList<>();
        // Terms subscription: it pairs SyncTermConditionAction with SettingStore.obsTermCondition.
        items.add(new DataView<PolicyModel>() {
            @Override
            protected ActionBase onSyncData() {
                return new SyncTermConditionAction(null);
            }

            @Override
            protected Observable<PolicyModel> createDataSource() {
                return SettingStore.instance.obsTermCondition;
            }

            @Override
            protected void onDataChanging(PolicyModel model) {
                // A null model hides the terms row, and the separator copies the row's resulting
                // visibility, so the two always agree.
                _termView.setVisibility(model != null ? View.VISIBLE : View.GONE);
                _lineTerm.setVisibility(_termView.getVisibility());
            }
        });
        items.add(new DataView<SettingsModel>() {
            @Override
            protected ActionBase onSyncData() {
                return new GetSettingsAction();
            }

            @Override
            protected Observable<SettingsModel> createDataSource() {
                // The true argument is passed through unchanged to SettingStore.settingModel.
                return SettingStore.instance.settingModel(true);
            }

            @Override
            protected void onDataChanging(SettingsModel model) {
                // A null settings emission is ignored, so the rows keep whatever visibility they
                // had.
                if (model == null) return;
                _walletView.setVisibility(model.isKudosWithRewards() ? View.VISIBLE : View.GONE);
                // The favorite row is decided by PeopleHelper.showPeople() rather than by a field
                // of the emitted model.
                _favoriteView.setVisibility(!PeopleHelper.showPeople() ? View.GONE : View.VISIBLE);
                _lineWallet.setVisibility(_walletView.getVisibility());
                _lineFavorite.setVisibility(_favoriteView.getVisibility());
            }
        });
        items.add(new DataView<List<AppModel>>() {
            @Override
            protected ActionBase onSyncData() {
                return new SyncAppAction();
            }

            // Declared with a raw Observable type, so the store's obsApps stream is returned
            // without a type check against List<AppModel>.
            @Override
            protected Observable createDataSource() {
                RecruitStore recruitStore = StoreFactory.get(RecruitStore.class);
                // RecruitStore is looked up from StoreFactory, and when it is not registered this
                // source returns null.
                return recruitStore == null ? null : recruitStore.obsApps;
            }

            @Override
            protected void onDataChanging(List<AppModel> result) {
                // Recruit and time-off both come from the same app list, and their rows are
                // toggled only here. Before the first emission they keep the layout's own
                // visibility.
                boolean hasRecruit = RecruitHelper.hasRecruit(result);
                boolean hasTimeOff = TimeOffHelper.hasTimeOff(result);

                UIHelper.setVisibility(_lineRecruit, hasRecruit);
                UIHelper.setVisibility(_recruitView, hasRecruit);

                UIHelper.setVisibility(_lineTimeOff, hasTimeOff);
                UIHelper.setVisibility(_timeOffView, hasTimeOff);
            }
        });
        items.add(new DataView<PeopleDetailUIModel>() {
            @Override
            protected ActionBase onSyncData() {
                // The profile sync and the source both use the user id captured at inflation, so
                // they target the logged-in user.
                return new SyncProfileAction(_loginUserId);
            }

            @Override
            protected Observable<PeopleDetailUIModel> createDataSource() {
                return new PeopleUISource().profilePeople(_loginUserId);
            }

            @Override
            protected void onDataChanging(PeopleDetailUIModel model) {
                // Incomplete profile data is ignored, and the header keeps its previous name,
                // position and image.
                if (model == null || model.people == null) return;

                _txtName.setText(model.people.fullName);
                _txtSub.setText(model.people.positionName);
                // The image URL is derived from the people record by PeopleHelper and loaded into
                // the avatar by UIHelper.
                UIHelper.setPeopleImageView(_imgProfile, PeopleHelper.getPeopleImageResourceUrl(model.people));
            }
        });
        return items.toArray(new SubscriptionInfo[items.size()]);
    }
}
