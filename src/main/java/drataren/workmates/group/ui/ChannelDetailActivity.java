/*
 * Shows one channel's detail screen: a collapsing header with cover image and title, three tabs
 * (feed, about, requests) switched by an indicator bar, and join, request, cancel-request and
 * follow controls. The group id arrives as the "$groupId" intent extra. It is handed to the about
 * and request fragments in a bundle under the same key, and it keys every data subscription. Each
 * emission of the group details model is stored in _model, which the click handlers, the leave
 * action, the options menu and the app-bar offset listener all read. The menu item's visibility is
 * recomputed both when the menu is created and when the model arrives, because either can happen
 * first.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.business.AuthenticationHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupActionModel;
import drataren.workmates.group.model.GroupDetailsUIModel;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.group.store.SyncGroupDetailsAction;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.feed.ui.FilterFeedFragment;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.ui.AlertDialog;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.indicator.IndicatorItem;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.KudosGivePointsMessageWrapper;
import drataren.workmates.social.models.LoadingModel;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * Shared state between the lifecycle hooks, the subscriptions and the view listeners lives in the
 * fields below, so every piece reads the latest loaded model.
 */
public class ChannelDetailActivity extends ProcessActivity {

    protected Toolbar _toolbar;
    private TextView _txtTitle;
    private ImageView _imgGroup;
    private ImageView _imgUnFollow;
    private CollapsingToolbarLayout _collapsingToolbarLayout;
    private AppBarLayout _appbarLayout;
    private View _viewHeaderWrapper;


    private MenuItem _mnuGroupAction;
    private View _joinView;
    private View _requestJoinView;
    private View _cancelRequestView;
    private ViewGroup _joinGroupView;
    private LoadingLayout _loadingLayout;
    private IndicatorItem _indRequest;


    /**
     * Array order defines the tab indices used by the indicator bar: 0 is the feed, 1 is about, 2
     * is requests.
     */
    private Fragment[] _fragments;
    private FilterFeedFragment _feedFragment;
    private GroupDetailsAboutFragment _aboutFragment;
    private ChannelRequestFragment _requestFragment;


    private IndicatorBar _indMain;

    /**
     * Stays at -1 until a tab is selected; only index 0 makes app-bar offsets get forwarded to the
     * feed fragment.
     */
    private int _currentPosition = -1;

    private String _groupId;

    /**
     * Null until the group details source first emits, and set back to null if it emits null;
     * every reader checks for this.
     */
    private GroupDetailsUIModel _model;

    /**
     * Read from settings once at creation; when true the group action menu item is shown even to
     * non-members.
     */
    private boolean _isAdminChannel;
    /**
     * Derived from the group id; company channels skip the detail sync, get a plain title without
     * a privacy icon, and never show the follow icon.
     */
    private boolean _isCompanyChannel;
    /**
     * Replaced on every resume and unsubscribed on pause, so at most one group-list subscription
     * is held while the screen is resumed.
     */
    private Subscription channelSub;

    /**
     * Given to the about fragment as its leave callback; it derives admin, last-admin and
     * member-count facts for the current user, then closes this screen once leaving completes.
     */
    private Action0 _onLeaveAction = new Action0() {
        @Override
        public void call() {
            String currentUserId = AuthenticationStore.getUserId();
            GroupActionModel model = GroupHelper.getGroupActionModel(_model != null ? _model.group : null, currentUserId);
            // No action model means there is nothing the user can leave, so the call is dropped.
            if (model == null) {
                return;
            }

            GroupHelper.executeLeaveChannel(ChannelDetailActivity.this, currentUserId, _model.group,
                    model.isAdmin, model.isLastAdmin, model.memberSize,
                    () -> ChannelDetailActivity.this.finish());

        }
    };

    /**
     * Each button handler below ignores taps until the group has loaded, then delegates the actual
     * work to GroupHelper with the loaded group.
     */
    private View.OnClickListener _onFollowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_model == null || _model.group == null) {
                return;
            }
            GroupHelper.showFollowDialog(_model.group, false).show();
        }
    };

    private View.OnClickListener _onJoinClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_model == null || _model.group == null) {
                return;
            }
            GroupHelper.joinChannel(ChannelDetailActivity.this, _model.group);
        }
    };

    private View.OnClickListener _onRequestJoinClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_model == null || _model.group == null) {
                return;
            }
            GroupHelper.requestChannel(ChannelDetailActivity.this, _model.group);
        }
    };


    private View.OnClickListener _onCancelRequestClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_model == null || _model.group == null) {
                return;
            }
            GroupHelper.cancelRequestChannel(ChannelDetailActivity.this, _model.group);
        }
    };


    /**
     * Only onSelectedTab acts; it records the index and swaps the fragment container to the
     * fragment instance created once in onCreateContentView.
     */
    private IndicatorBar.OnSelectionChangedListener _onSelectionChange = new IndicatorBar.OnSelectionChangedListener() {
        public void onUnSelectedTab(int index) {
        }

        public void onFocusSelectedTab(int index) {
        }

        public void onSelectedTab(final int index) {
            _currentPosition = index;
            // An index past the array is still recorded in _currentPosition but swaps no fragment.
            if (index < _fragments.length) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, _fragments[index]).commit();
            }
        }
    };

    /**
     * Start sets fullscreen and stop clears it, so the flag is only applied while the screen is
     * visible; resume and pause pair the group-list subscription.
     */
    @Override
    protected void attachedLifeCycle(DatabindLifeCycle cycle) {
        super.attachedLifeCycle(cycle);
        cycle.addOnStart(new Action0() {
            @Override
            public void call() {
                ChannelDetailActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });

        cycle.addOnResume(new Action0() {
            @Override
            public void call() {
                // A flag set elsewhere marks a just-submitted post awaiting approval; it is
                // cleared right after so the notice appears only once.
                if (SocialItemHelper.isShowApproval) {
                    SnackBarMessage.showNotification("Your post has been submitted and is pending approval by an admin or moderator.");
                }
                SocialItemHelper.isShowApproval = false;
                // The raw Observable type is why each emission is cast to Collection before
                // reaching ChannelHelper.
                Observable obs = new GroupUISource().groups(true);
                if(obs != null){
                    // The empty error handler matters in RxJava 1: without it an error would
                    // surface as an unhandled OnErrorNotImplementedException instead of being
                    // ignored.
                    channelSub = obs.subscribe(
                            channels -> ChannelHelper.INSTANCE.updateChannels(ChannelDetailActivity.this.getResources(), (Collection) channels),
                            ex -> {}
                    );
                }
            }
        });

        cycle.addOnPause(new Action0() {
            @Override
            public void call() {
                if(channelSub!=null) {
                    channelSub.unsubscribe();
                }
            }
        });
        cycle.addOnStop(new Action0() {
            @Override
            public void call() {
                ChannelDetailActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });

    }

    /**
     * Order matters here: the group id must be read before the fragments are built, because each
     * fragment is constructed or given arguments with it.
     */
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.group_details_fragment);


        _isAdminChannel = SettingStore.instance.isChannelEnabled();

        // Same key that getIntent writes; a launch without the extra leaves _groupId null.
        _groupId = getIntent().getStringExtra("$groupId");
        _isCompanyChannel = GroupHelper.isCompanyFeed(_groupId);

        //Main Tab
        _feedFragment = new FilterFeedFragment(_isCompanyChannel, _groupId);


        _aboutFragment = new GroupDetailsAboutFragment();
        // The about and request fragments read the id back from this bundle instead of from the
        // intent.
        _aboutFragment.setArguments(_buildBundle(_groupId));
        _aboutFragment.setLeaveAction(_onLeaveAction);

        _requestFragment = new ChannelRequestFragment();
        _requestFragment.setArguments(_buildBundle(_groupId));

        // Fragments are created once and reused across tab switches.
        _fragments = new Fragment[]{_feedFragment, _aboutFragment, _requestFragment};

        _toolbar = (Toolbar) findViewById(R.id.toolbar);

        UIHelper.setDefaultToolbarStyle(this, _toolbar, "", true);
        // Sets the left inset to the toolbar's current right inset and the right inset to 12dp
        // converted to pixels.
        _toolbar.setContentInsetsAbsolute(_toolbar.getContentInsetRight(), UIHelper.convertDpToPx(getResources(),12));

        _imgGroup = findViewById(R.id.imgGroup);
        _indRequest = findViewById(R.id.indRequest);
        _imgUnFollow = findViewById(R.id.imgUnFollow);

        _txtTitle = findViewById(R.id.txtTitle);
        _loadingLayout = findViewById(R.id.loadingLayout);
        _joinView = findViewById(R.id.joinView);
        _requestJoinView = findViewById(R.id.requestJoinView);
        _cancelRequestView = findViewById(R.id.cancelRequestView);
        _joinGroupView = findViewById(R.id.joinGroupView);

        //setup appbar behavior
        _collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // A transparent scrim keeps the collapsed bar from painting a solid background over the
        // header.
        _collapsingToolbarLayout.setContentScrimColor(this.getResources().getColor(R.color.transparent));
        _collapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        _appbarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        _viewHeaderWrapper = findViewById(R.id.viewHeaderWrapper);

        // verticalOffset runs from 0 when fully expanded to minus the total scroll range when
        // fully collapsed; the listener derives title, header fade and join-bar shift from it.
        _appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int scrollRange = appBarLayout.getTotalScrollRange();
                // Fully collapsed when the offset reaches the whole scroll range
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else {
                    isShow = false;
                }

                if (_model != null && _model.group != null) {
                    _collapsingToolbarLayout.setTitle(isShow ? _model.group.name : " ");
                }

                // Example: range 300 and offset -150 give alpha 1 - 150/300 = 0.5, so the header
                // is half faded at the midpoint.
                float alpha = 1 - Math.abs(((float) verticalOffset) / scrollRange);
                _viewHeaderWrapper.setAlpha(alpha);

                // Turns the negative offset into a positive distance, shifting the join bar down
                // by as many pixels as the bar has scrolled.
                int value = -1 * verticalOffset;
                _joinGroupView.animate().translationY(value).setDuration(0).start();
                // Only the feed tab is told about the scroll, since it is the only fragment with a
                // scrollChanged hook.
                if(_currentPosition == 0) {
                    _feedFragment.scrollChanged(value);
                }
            }
        });


        _indMain = (IndicatorBar) findViewById(R.id.indGroupDetails);
        _indMain.addOnSelectionChanged(_onSelectionChange);
        _indMain.setEnableIndicator(true);
        _indMain.setCurrentItem(0);

        // Created here but first read by setupSubscribers, which puts it at the head of the
        // subscription array.
        _groupActionDataView = new GroupActionDataView();

        _joinView.setOnClickListener(_onJoinClick);
        _imgUnFollow.setOnClickListener(_onFollowClick);
        _requestJoinView.setOnClickListener(_onRequestJoinClick);
        _cancelRequestView.setOnClickListener(_onCancelRequestClick);
        // Does nothing if the options menu has not been created yet; onCreateOptionsMenu calls it
        // again once the item exists.
        _showGroupAction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_details_menu, menu);
        // Kept so later model updates can toggle the item's visibility.
        _mnuGroupAction = menu.findItem(R.id.mnuGroupAction);
        _showGroupAction();
        return true;
    }

    /**
     * The group action item opens a ChannelActionDialog whose leave or delete callback closes this
     * screen; before the model loads the tap is consumed with no dialog. Home simply finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.mnuGroupAction:
                if (_model != null) {
                    ChannelActionDialog groupActionDialog = new ChannelActionDialog(this, _model, _isCompanyChannel, _model.isIncludeCurrentUser);
                    groupActionDialog.setLeaveOrDeleteAction(new Action0() {
                        @Override
                        public void call() {
                            ChannelDetailActivity.this.finish();
                        }
                    });

                    groupActionDialog.show();
                }
                return true;

            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Four subscriptions run together: the group action view, a loading indicator, the group
     * details view and kudos snackbar messages.
     */
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _groupActionDataView,

                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        Observable<Boolean> peopleLoading = StoreFactory.get(PeopleStore.class).obsLoading;
                        Observable<LoadingModel> socialPostLoading = StoreFactory.get(SocialStore.class).obsGroupLoading;
                        return Observable.combineLatest(peopleLoading, socialPostLoading, new Func2<Boolean, LoadingModel, Boolean>() {
                            @Override
                            public Boolean call(Boolean isLoadingPeople, LoadingModel loading) {
                                // Loading holds while people load, while no social loading state
                                // exists, while that state belongs to another group, or while it
                                // is loading. Example: state id "A" with _groupId "B" gives true
                                // until B's state arrives.
                                return isLoadingPeople || loading == null || !StringHelper.equals(_groupId, loading.id) || loading.isLoading;
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(Boolean loading) {
                        // A null emission is treated as not loading, so the animation stops.
                        _loadingLayout.toggleAnimation(loading == null ? false : loading);
                    }
                },

                new DataView<GroupDetailsUIModel>() {
                    GroupUISource groupUISource = new GroupUISource();

                    @Override
                    protected ActionBase onSyncData() {
                        // Returning null means no sync action is issued for company channels.
                        if (_isCompanyChannel) {
                            return null;
                        }
                        return new SyncGroupDetailsAction(_groupId);
                    }

                    // Results are ignored unless they come from a detail sync for this same group,
                    // so syncs for other groups cannot trigger these dialogs.
                    @Override
                    protected void onActionExecuted(ActionBase action, Throwable exception) {
                        // Only group-detail syncs matter here. The action must also carry this
                        // screen's group id.
                        if (!(action instanceof SyncGroupDetailsAction)) return;
                        SyncGroupDetailsAction syncGroupDetailAction = (SyncGroupDetailsAction) action;
                        if (!(syncGroupDetailAction != null && StringHelper.equals(syncGroupDetailAction.getGroupId(),
                                _groupId))) {
                            return;
                        }

                        // A missing channel gets a single-button, non-cancelable dialog whose
                        // result always closes the screen.
                        if (syncGroupDetailAction.isNotFound()) {
                            ConfirmDialog confirmDialogBuilder = new ConfirmDialog(ChannelDetailActivity.this,
                                    R.drawable.attention_small, "Channel does not exist", "Okay");
                            confirmDialogBuilder.hideSubBtn();
                            confirmDialogBuilder.setCancelable(false);
                            confirmDialogBuilder.showForResult().subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    ChannelDetailActivity.this.finish();
                                }
                            });

                        } else if (syncGroupDetailAction.getResponseCode() == 401) {
                            String message = AuthenticationHelper.getPermissionMessage(ChannelDetailActivity.this, syncGroupDetailAction.getErrorCode());
                            if (!StringHelper.isEmpty(message)) {
                                AlertDialog dialog = new AlertDialog(ChannelDetailActivity.this, R.drawable.attention,
                                        message, "Okay");
                                dialog.showForResult().subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {

                                    }
                                });
                            }
                        }

                    }

                    @Override
                    protected Observable<GroupDetailsUIModel> createDataSource() {
                        return groupUISource.group(_groupId);
                    }

                    // Renders the header, the title and all join-related controls from one model;
                    // a null model returns early and leaves the previous views as they were.
                    @Override
                    protected void onDataChanging(GroupDetailsUIModel object) {
                        _model = object;
                        if (_model == null) {
                            return;
                        }

                        final boolean hasCoverPhoto = (_model.group.header != null && !StringHelper.isEmpty(_model.group.header.headerResourceId));
                        final boolean isPrivate = _model.group.privacyType == GroupType.Secret;
                        final boolean isLocked = _model.group.privacyType == GroupType.Closed;
                        final boolean isPublic = _model.group.privacyType == GroupType.Open;

                        final boolean isPendingRequest = _model.group.hasPendingRequestToJoin;

                        // Cleared first so a group without a cover does not keep the previous
                        // group's bitmap.
                        _imgGroup.setImageBitmap(null);
                        if (hasCoverPhoto) {
                            ImageHelper.loadImageFromApi(_imgGroup, WebApiUrl.getCropResourceUrl(_model.group.header.headerResourceId,
                                    _model.group.header.headerResourceCropParametersCsv), null);
                        }

                        // Secret maps to the not-see icon, Closed to the lock, and any other type
                        // to the unlock icon.
                        int iconId = isPrivate ? R.drawable.ic_not_see : isLocked ? R.drawable.ic_lock : R.drawable.ic_unlock;
                        final String name = _model.group.name == null ? "" : _model.group.name;

                        if (!_isCompanyChannel) {
                            // Two trailing spaces let the image span replace the last one and keep
                            // a gap. Example: "Sales" becomes "Sales  " of length 7, and the icon
                            // spans index 6 to 7.
                            String groupName = name + "  ";
                            SpannableStringBuilder builder = new SpannableStringBuilder(groupName);
                            builder.setSpan(new ImageSpan(ChannelDetailActivity.this, iconId), groupName.length() - 1, groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            _txtTitle.setText(builder, TextView.BufferType.SPANNABLE);
                        } else {
                            _txtTitle.setText(name);
                        }
                        _showGroupAction();

                        // For non-members, Open shows join, Closed shows request or cancel
                        // depending on a pending request, and Secret hides every join control.
                        _joinView.setVisibility(isPublic && !_model.isIncludeCurrentUser ? View.VISIBLE : View.GONE);
                        _joinGroupView.setVisibility((isPublic || isLocked) && !_model.isIncludeCurrentUser ? View.VISIBLE : View.GONE);
                        _requestJoinView.setVisibility(isLocked && !_model.isIncludeCurrentUser && !isPendingRequest ? View.VISIBLE : View.GONE);
                        _cancelRequestView.setVisibility(isLocked && !_model.isIncludeCurrentUser && isPendingRequest ? View.VISIBLE : View.GONE);
                        // Only members who are channel admins or moderators see the request
                        // indicator.
                        _indRequest.setVisibility(_model.isIncludeCurrentUser && (_model.isChannelAdmin || _model.isModerator) ? View.VISIBLE : View.GONE);
                        // The follow icon appears only for a non-company member who is not already
                        // following.
                        _imgUnFollow.setVisibility(_isCompanyChannel || !_model.isIncludeCurrentUser || _model.group.isFollowing ? View.GONE : View.VISIBLE);
                    }
                },

                new SubscriptionInfo<KudosGivePointsMessageWrapper>() {

                    @Override
                    protected Observable<KudosGivePointsMessageWrapper> createDataSource() {
                        return StoreFactory.get(SocialStore.class).kudosGivePointsMessageChange();
                    }

                    @Override
                    protected void onDataChanging(KudosGivePointsMessageWrapper msg) {
                        // The isShown flag on the shared message marks it consumed, so a
                        // re-emitted wrapper shows no second snackbar.
                        if (msg == null || msg.isShown) {
                            return;
                        }

                        msg.isShown = true;
                        SnackBarMessage.show(msg.msg, msg.isError ? SnackBarMessage.MessageType.Error : SnackBarMessage.MessageType.Notification);

                    }
                }
        };
    }


    /**
     * Example: with channels disabled in settings, a non-member sees no action item until a model
     * with isIncludeCurrentUser arrives.
     */
    private void _showGroupAction() {
        if (_mnuGroupAction != null) {
            boolean visible = _isAdminChannel || (_model != null && _model.isIncludeCurrentUser);
            _mnuGroupAction.setVisible(visible);
        }

    }


    /**
     * Assigned in onCreateContentView and listed first in setupSubscribers.
     */
    private GroupActionDataView _groupActionDataView;

    /**
     * Uses the same "$groupId" key the fragments read from their arguments.
     */
    private Bundle _buildBundle(String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString("$groupId", groupId);
        return bundle;
    }

    public static void startActivity(Context context, String groupId) {
        context.startActivity(getIntent(context, groupId));
    }

    /**
     * Writes the group id under the key that onCreateContentView reads back.
     */
    public static Intent getIntent(Context context, String groupId) {
        Intent intent = new Intent(context, ChannelDetailActivity.class);
        intent.putExtra("$groupId", groupId);
        return intent;
    }
}
