/*
 * Drives the header and action area of one person's detail screen. It binds a PeopleDetailUIModel
 * into the name, photo, online and leave status, kudos badges, and the call, message and email
 * bottom-sheet dialogs, and it swaps the profile, post and calendar fragments under an indicator
 * bar. The constructor wires views and listeners, builds the dialogs and fragments, then starts a
 * LoadEmployeeAction. Each model passed to onDataChanging is bound first and only then stored in
 * _model, which the click handlers read later. Leave status picks one colour, which is animated
 * from the previous value in _statusColor across the header, status bar, tab labels and profile
 * fragment.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.favorite.store.actions.AddFavoriteAction;
import drataren.workmates.favorite.store.actions.RemoveFavoriteAction;
import drataren.workmates.inbox.ui.CreateThreadActivity;
import drataren.workmates.kotlin.employee.action.LoadEmployeeAction;
import drataren.workmates.kotlin.feed.ui.FeedFragment;
import drataren.workmates.kudos.models.Kudos;
import drataren.workmates.kudos.ui.GiveKudosBadgeActivity;
import drataren.workmates.kudos.ui.KudosDetailActivity;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.actions.SyncProfileAction;
import drataren.workmates.people.ui.ProfileActionListItemView;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.communication.BuiltinApp;
import drataren.workmates.shared.communication.GoogleHangout;
import drataren.workmates.shared.communication.SkypeApp;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.actions.DeleteCurrentLeaveStatusAction;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.constants.LeaveStatusType;

import rx.Observable;

/**
 * Implements the indicator listener so tab positions 0, 1 and 2 index straight into _fragments,
 * whose order is set in _initFragments.
 */
public class PeopleDetailMainView extends DataView<PeopleDetailUIModel> implements IndicatorBar.OnSelectionChangedListener {
    /**
     * Last model bound by onDataChanging, null until the first data arrives. Handlers that can
     * fire before then check it for null.
     */
    private PeopleDetailUIModel _model;
    private BottomSheetDialog _dlgPhoneSelection;
    private BottomSheetDialog _dlgMsgSelection;
    private BottomSheetDialog _dlgEmailSelection;
    private View _btnCall;
    private View _btnMsg;
    private View _btnEmail;
    private View _btnInbox;
    private View _btnBackToOffice;
    private ImageView _btnFavorite;
    private TextView _txtPost;
    private TextView _txtProfile;
    private TextView _txtCalendar;
    private TextView _txtSelectedCalendar;
    private TextView _txtSelectedProfile;
    private TextView _txtSelectedPost;
    private TextView _txtInactive;
    private IndicatorBar _indPerson;
    private View _viewHeader;
    private ViewGroup _fragmentContainer;
    private ImageView _imgStatus;
    private PeopleDetailProfileFragment _profileFragment;
    private List<Fragment> _fragments = new ArrayList<>();
    private UIHelper _uiHelper;
    private Context _context;
    /**
     * Assumed online until updateNetwork reports otherwise. It is one of the conditions for
     * showing the back-to-office button.
     */
    private boolean _isOnline = true;
    /**
     * Starting point of the next header colour animation: the primary icon colour of the leave
     * config for a null status. Each _changeStatusColor animates from this value and then
     * overwrites it.
     */
    private int _statusColor = SocialItemUIHelper.getLeaveDisplayConfig(null).iconPrimaryColor;
    private View.OnClickListener _onClick;
    private View.OnClickListener _onDlgPhoneItemClick;
    private View.OnClickListener _onDlgMsgItemClick;
    private View.OnClickListener _onDlgEmailItemClick;
    private View.OnClickListener _onFavoriteClickListener;

    private String _empId;
    private Toolbar _toolbar;
    private Menu _menu;
    /**
     * True when the shown employee id equals the signed-in user's id. It hides the add-kudos
     * entries and the kudos group for one's own profile.
     */
    private boolean _isLoginUser;
    private CollapsingToolbarLayout _collapsingToolbarLayout;
    /**
     * Shows the person's name as the collapsed toolbar title only near full collapse, and
     * otherwise a single space so no title appears over the expanded header.
     */
    private final AppBarLayout.OnOffsetChangedListener appbarChange = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            int menuAndTitleHeight = 75 ;// unit : px
            // verticalOffset runs from 0 (expanded) down to minus the total scroll range. For
            // example, with a range of 500 and a toolbar height of 150, the sum is 500 + offset +
            // 75 - 150, which reaches 0 at offset -425. So the title appears in the last 75 px of
            // collapse.
            boolean isCollapsed = (appBarLayout.getTotalScrollRange() + verticalOffset + menuAndTitleHeight - _toolbar.getHeight()) <= 0;

            // Skipped until a model with a person is bound, so early scrolls leave the title
            // untouched.
            if (_model != null && _model.people != null)
                _collapsingToolbarLayout.setTitle(isCollapsed ? _model.people.fullName : " ");
        }
    };

    //kudos view
    private View _kudosView;
    private View _addKudosView;
    private View _kudosGroupView;
    private TextView _txtNumberKudos;
    private TextView _txtEmptyAddKudos;
    private ImageView _imgFirstKudos;
    private ImageView _imgThirdKudos;
    private ImageView _imgSecondKudos;
    private View _firstKudosView;
    private View _secondKudosView;
    private View _thirdKudosView;
    private View _fourthKudosView;
    /**
     * Read once from tenant settings in the constructor. It decides whether the post indicator
     * shows, the initial kudos group visibility, and whether bindKudos does anything.
     */
    private final boolean _showPost;
    private TextView _txtLocationAndDepartment;
    private TextView _txtLocationAndDepartmentExtra;

    /**
     * Both flags feed _showKudos. _hasKudos is set by bindKudos and _isActiveUser by
     * onDataChanging, so either call can change kudos visibility.
     */
    private boolean _hasKudos = false;
    private boolean _isActiveUser = false;

    public PeopleDetailMainView(View rootView, String empId, Toolbar toolbar) {
        // Listeners are created first because the mapping code below attaches them.
        // _onAddKudosClickListener is a field initializer, so Java has already assigned it before
        // this constructor body runs.
        _onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves the four action buttons and the back-to-office button,
                // dispatching on the clicked view's id.
                switch (v.getId()) {
                    case R.id.btnActionCall:
                        _dlgPhoneSelection.show();
                        break;

                    case R.id.btnActionEmail:
                        _dlgEmailSelection.show();
                        break;

                    case R.id.btnActionMsg:
                        _dlgMsgSelection.show();
                        break;

                    case R.id.btnActionInbox:
                        // Opens a new inbox thread addressed to this person's employee id and full
                        // name.
                        if (_model != null && _model.people != null)
                            CreateThreadActivity.startActivity(_context, _model.people.employeeId, _model.people.fullName, false);
                        break;

                    case R.id.btnBackToOffice:
                        // Fades the button out over 500 ms and sets it GONE when the fade ends, so
                        // it stops taking space and touches. updateBackToOfficeBtn cancels this
                        // animation and restores alpha 1 on the next bind.
                        v.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                v.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).setDuration(500).start();

                        // The leave icon fades to alpha 0 as well. _bindStatus resets its alpha on
                        // rebind, otherwise it would stay invisible.
                        _imgStatus.animate().alpha(0).setDuration(500).start();

                        int colorPrimaryDark = _context.getResources().getColor(R.color.colorPrimaryDark);
                        int bColor = _context.getResources().getColor(R.color.social_normal);

                        // Switches to the normal, no-leave colours at once, before
                        // DeleteCurrentLeaveStatusAction reports back, so the header reacts to the
                        // tap immediately.
                        _changeStatusColor(colorPrimaryDark, bColor);
                        startAction(new DeleteCurrentLeaveStatusAction());

                    default:
                        break;
                }
            }
        };

        _onDlgPhoneItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before launching the chosen app, so it is gone when the
                // user comes back. These handlers read _model.people without a null check; they
                // are reachable only after onDataChanging has attached _onClick to the action
                // buttons and stored a model.
                _dlgPhoneSelection.dismiss();

                switch (v.getId()) {
                    case R.id.btnCallWorkPhone:
                        // Work and mobile numbers go through UIHelper.phoneNumberFormat before the
                        // dialer is opened.
                        BuiltinApp.phone(_context, UIHelper.phoneNumberFormat(_model.people.workPhone));
                        break;

                    case R.id.btnCallMobile:
                        BuiltinApp.phone(_context, UIHelper.phoneNumberFormat(_model.people.cellPhone));
                        break;

                    case R.id.btnCallSkype:
                        SkypeApp.call(_context, _model.people.skypeName);
                        break;

                    case R.id.btnCallGoogleHangout:
                        // The Hangouts username is copied to the clipboard under the label
                        // "hangoutsUsername" before GoogleHangout.call runs, so the user can paste
                        // it if needed.
                        ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("hangoutsUsername", _model.people.hangoutsUsername);
                        clipboard.setPrimaryClip(clip);

                        GoogleHangout.call(_context, _model.people.hangoutsUsername);
                        break;

                    default:
                        break;
                }
            }
        };

        _onDlgMsgItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dismiss-then-dispatch order as the phone sheet, sending SMS for phone rows
                // and chat for Skype and Hangouts rows.
                _dlgMsgSelection.dismiss();
                switch (v.getId()) {
                    case R.id.btnWorkMsg:
                        BuiltinApp.sms(_context, UIHelper.phoneNumberFormat(_model.people.workPhone));
                        break;

                    case R.id.btnMobileMsg:
                        BuiltinApp.sms(_context, UIHelper.phoneNumberFormat(_model.people.cellPhone));
                        break;

                    case R.id.btnSkypeMsg:
                        SkypeApp.chat(_context, _model.people.skypeName);
                        break;

                    case R.id.btnGoogleHangoutMsg:
                        ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("hangoutsUsername", _model.people.hangoutsUsername);
                        clipboard.setPrimaryClip(clip);
                        GoogleHangout.chat(_context, _model.people.hangoutsUsername);
                        break;

                    default:
                        break;
                }
            }
        };

        _onDlgEmailItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the mail app with the work or personal address for the row that was
                // tapped.
                _dlgEmailSelection.dismiss();
                switch (v.getId()) {
                    case R.id.btnEmailWork:
                        BuiltinApp.email(_context, _model.people.email);
                        break;

                    case R.id.btnEmailPersonal:
                        BuiltinApp.email(_context, _model.people.personalEmail);
                        break;

                    default:
                        break;
                }
            }
        };

        _onFavoriteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps before any model is bound, because the animation choice and the
                // toggle both need the current favourite state.
                if (_model == null)
                    return;

                Animation anim;

                // The animation is picked from the state before the toggle: favourite_animation
                // when adding and un_favorite_animation when removing.
                if (!_model.getFavorite())
                    anim = AnimationUtils.loadAnimation(_context, R.anim.favorite_animation);
                else
                    anim = AnimationUtils.loadAnimation(_context, R.anim.un_favorite_animation);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the animation ends, the icon is redrawn from whatever _model holds
                        // at that moment, which may be a newer model than the one tapped.
                        _updateFavorite(_model);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                _btnFavorite.startAnimation(anim);

                // The toggle and its store action run immediately, not after the animation, so the
                // model changes while the icon is still animating.
                _addOrRemoveFavorite();
            }
        };

        _uiHelper = new UIHelper(rootView);
        _context = rootView.getContext();
        _empId = empId;
        _toolbar = toolbar;
        // _isLoginUser is computed once here from the signed-in user id and does not change if
        // that id changes later.
        _isLoginUser = StringHelper.equals(_empId, AuthenticationStore.getUserId());
        _showPost = SettingHelper.showPost(SettingStore.instance.getSettingsModel().tenant);

        //*** create selection dialogs ***
        _dlgPhoneSelection = new BottomSheetDialog(_context, R.style.WmBottomSheetDialogTheme);
        // Each sheet gets its own layout and a cancel button that only dismisses it. The rows are
        // bound and shown or hidden later, in _bindDlgData.
        _dlgPhoneSelection.setContentView(R.layout.profile_action_phone_dlg_layout);
        _dlgPhoneSelection.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dlgPhoneSelection.dismiss();
            }
        });

        _dlgMsgSelection = new BottomSheetDialog(_context, R.style.WmBottomSheetDialogTheme);
        _dlgMsgSelection.setContentView(R.layout.profile_action_msg_dlg_layout);
        _dlgMsgSelection.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dlgMsgSelection.dismiss();
            }
        });

        _dlgEmailSelection = new BottomSheetDialog(_context, R.style.WmBottomSheetDialogTheme);
        _dlgEmailSelection.setContentView(R.layout.profile_action_email_dlg_layout);
        _dlgEmailSelection.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dlgEmailSelection.dismiss();
            }
        });
        //*** end ***


        //*** map components
        _btnCall = findViewById(rootView, R.id.btnActionCall);
        // The four action buttons get their click listener only in onDataChanging, and only when
        // the person is not the current user, so their sheets cannot open before a model exists.
        _btnMsg = findViewById(rootView, R.id.btnActionMsg);
        _btnEmail = findViewById(rootView, R.id.btnActionEmail);
        _btnInbox = findViewById(rootView, R.id.btnActionInbox);
        _btnFavorite = (ImageView) findViewById(rootView, R.id.btnFavorite);
        _btnFavorite.setOnClickListener(_onFavoriteClickListener);

        _btnBackToOffice = findViewById(rootView, R.id.btnBackToOffice);
        // The back-to-office button is wired here, but its visibility is decided in
        // updateBackToOfficeBtn.
        _btnBackToOffice.setOnClickListener(_onClick);

        _txtPost = (TextView) findViewById(rootView, R.id.txtPost);
        _txtProfile = (TextView) findViewById(rootView, R.id.txtProfile);
        _txtCalendar = (TextView) findViewById(rootView, R.id.txtCalendar);
        _txtSelectedCalendar = (TextView) findViewById(rootView, R.id.txtSelectedCalendar);
        _txtSelectedProfile = (TextView) findViewById(rootView, R.id.txtSelectedProfile);
        _txtSelectedPost = (TextView) findViewById(rootView, R.id.txtSelectedPost);
        _txtInactive = (TextView) findViewById(rootView, R.id.txtInactive);
        _txtLocationAndDepartment = (TextView) findViewById(rootView, R.id.txtLocation_Position);
        _txtLocationAndDepartmentExtra = (TextView) findViewById(rootView, R.id.txtLocation_Position_extra);
        _imgStatus = (ImageView) findViewById(rootView, R.id.imgStatusIco);

        _fragmentContainer = (ViewGroup) findViewById(rootView, R.id.fragmentContainer);
        // The fragment list is filled before the indicator listener is registered and item 0
        // selected, so a selection callback can index into it.
        _initFragments();

        _indPerson = (IndicatorBar) findViewById(rootView, R.id.indPerson);
        _indPerson.setEnableIndicator(true);
        _indPerson.addOnSelectionChanged(this);
        // Position 0 is the profile fragment, per the order in _initFragments.
        _indPerson.setCurrentItem(0);

        // The post tab indicator is hidden when posts are off, but the post fragment is still
        // created at position 1.
        UIHelper.setVisibility(findViewById(_indPerson, R.id.indicatorPost), _showPost);

        _viewHeader = findViewById(rootView, R.id.viewHeader);

        //kudos view
        _kudosView = findViewById(rootView, R.id.kudosView);
        _addKudosView = findViewById(rootView, R.id.addKudosView);
        _kudosGroupView = findViewById(rootView, R.id.kudosGroupView);

        _txtNumberKudos = (TextView) findViewById(rootView, R.id.txtNumberKudos);
        _txtEmptyAddKudos = (TextView) findViewById(rootView, R.id.txtEmptyAddKudos);
        _imgFirstKudos = (ImageView) findViewById(rootView, R.id.imgFirstKudos);
        _imgThirdKudos = (ImageView) findViewById(rootView, R.id.imgThirdKudos);
        _imgSecondKudos = (ImageView) findViewById(rootView, R.id.imgSecondKudos);

        _firstKudosView = findViewById(rootView, R.id.firstKudosView);
        _secondKudosView = findViewById(rootView, R.id.secondKudosView);
        _thirdKudosView = findViewById(rootView, R.id.thirdKudosView);
        _fourthKudosView = findViewById(rootView, R.id.fourthKudosView);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(rootView, R.id.viewAppBarLayout);
        _collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(rootView, R.id.viewCollapsingToolbar);
        // Fixed collapsed-title colour and scrim colour. _changeStatusColor replaces the scrim
        // colour with the leave colour on each status bind.
        _collapsingToolbarLayout.setCollapsedTitleTextColor(_context.getResources().getColor(R.color.white));
        _collapsingToolbarLayout.setContentScrimColor(_context.getResources().getColor(R.color.colorPrimaryDark));
        _collapsingToolbarLayout.setScrimAnimationDuration(400);

        appBarLayout.addOnOffsetChangedListener(appbarChange);

        // Must run after the kudos views above are mapped, because it attaches listeners to them.
        _initKudosView();

        //load data
        LoadEmployeeAction action = new LoadEmployeeAction(_empId);
        // Starts loading the employee. The bound data reaches this view through onDataChanging.
        action.start();
    }

    private void _initKudosView() {
        _addKudosView.setOnClickListener(_onAddKudosClickListener);
        _txtEmptyAddKudos.setOnClickListener(_onAddKudosClickListener);
        // Initial visibility before any data arrives. _showKudos replaces it once a model or a
        // kudos list is bound.
        UIHelper.setVisibility(_kudosGroupView, !_isLoginUser && _showPost);
        _kudosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the kudos detail screen for this person, passing the employee id and first
                // name. Before a model is bound the tap does nothing.
                if (_model != null && _model.people != null)
                    KudosDetailActivity.startActivity(_context, _model.people.employeeId, _model.people.firstName);
            }
        });
    }

    /**
     * Shared by the add-kudos view and the empty-state text. It launches badge giving with a
     * one-element list holding this person's id.
     */
    private View.OnClickListener _onAddKudosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_model == null || _model.people == null)
                return;
            ArrayList<String> ids = new ArrayList<>();
            ids.add(_model.people.getId());
            _context.startActivity(GiveKudosBadgeActivity.buildIntent(_context, ids));
        }
    };

    @Override
    protected ActionBase onSyncData() {
        // Sync action for this view's employee id, handed to the DataView base class.
        return new SyncProfileAction(_empId);
    }

    @Override
    protected Observable<PeopleDetailUIModel> createDataSource() {
        // Observable of full profile models for this employee from PeopleUISource. Its items are
        // bound in onDataChanging.
        return new PeopleUISource().profileFullPeople(_empId);
    }

    @Override
    public void onDataChanging(PeopleDetailUIModel item) {
        // A null item leaves the screen and _model as they were.
        if (item == null) return;

        // Cached for _showKudos, which also runs from bindKudos where no model is passed in.
        _isActiveUser = item.people.isActiveUser();

        _uiHelper.setTextView(R.id.txtMain, item.people.fullName);
        UIHelper.setPeopleImageView((ImageView) findViewById(_viewHeader, R.id.imgMain), PeopleHelper.getPeopleImageResourceUrl(item.people));

        // The online dot follows item.isOnline, and the next visibility call hides it for inactive
        // users.
        _uiHelper.setImageView(R.id.imgSub, item.isOnline ? R.drawable.status_online : R.drawable.status_offline);

        PeopleHelper.setLocationAndPosition(item.people, _txtLocationAndDepartment, _txtLocationAndDepartmentExtra);

        _uiHelper.setVisibility(R.id.imgSub, _isActiveUser);

        // Profile actions show only for someone else's active profile.
        _uiHelper.setVisibility(R.id.viewProfileAction, !item.isCurrentUser() && _isActiveUser);

        // Listeners are attached only for other people. For one's own profile the action area is
        // hidden and the buttons stay without handlers.
        if (!item.isCurrentUser()) {
            _btnCall.setOnClickListener(_onClick);
            _btnMsg.setOnClickListener(_onClick);
            _btnInbox.setOnClickListener(_onClick);
            _btnEmail.setOnClickListener(_onClick);
        }

        // The favourite star is hidden when PeopleHelper.showPeople() is false, on one's own
        // profile, or for an inactive user.
        _btnFavorite.setVisibility(!PeopleHelper.showPeople() || item.isCurrentUser() || !_isActiveUser ? View.GONE : View.VISIBLE);

        // These steps receive the new item, while _model still holds the previous one until the
        // last line of this method.
        _updateFavorite(item);
        updateBackToOfficeBtn(item);

        _bindStatus(item);
        _bindDlgData(item);

        // Recomputes kudos visibility because _isActiveUser may have changed.
        _showKudos();

        // Stored only after binding, so every dialog handler sees a fully bound model.
        _model = item;
    }

    /**
     * Sizes the fragment container to the window height minus the toolbar and an offset for the
     * indicator. For example, a 1920 px window, a 168 px toolbar and an offset of 66 give a height
     * of 1686. It returns early if the container was not mapped.
     */
    public void computeHeight() {
        if (_fragmentContainer == null) return;

        Point screen = UIHelper.getWindowSize(_context);
        int height = screen.y - _toolbar.getHeight() - UIHelper.convertPxToDp(_indPerson, 25);
        // Only the layout params are changed here. Nothing in this method requests a new layout
        // pass.
        _fragmentContainer.getLayoutParams().height = height;
    }

    public PeopleDetailUIModel getPeopleModel() {
        return _model;
    }

    /**
     * Inflates the detail menu and keeps a reference to it in _menu.
     */
    public void generateOptionsMenuItem(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.people_detail_menu, menu);
        _menu = menu;

        MenuItem item = menu.findItem(R.id.mnuEditProfile);

        // Editing is allowed on tenants that are not Workmate tenants, on one's own profile, or
        // for HR admins. For example, a non-admin viewing a colleague on a Workmate tenant sees no
        // edit item.
        boolean canBeEdit = !SettingStore.instance.isWorkmateTenant() || StringHelper.equals(_empId, AuthenticationStore.getUserId())
                || AuthenticationStore.getSecurityRole() == SecurityRoleType.HrAdmin;
        item.setVisible(canBeEdit);

        // Refreshes the star icon in case the model was bound before the menu was built. It is a
        // no-op while _model is null.
        _updateFavorite(_model);
    }

    /**
     * Re-evaluates the back-to-office button against the last bound model, which may be null.
     */
    public void updateNetwork(boolean isOnline) {
        _isOnline = isOnline;
        updateBackToOfficeBtn(_model);
    }

    /**
     * Does nothing when posts are disabled. For an empty or null list, only _hasKudos is cleared;
     * the badge slots keep their previous state and _showKudos hides the kudos area.
     */
    public void bindKudos(List<Kudos> kudoses) {
        if (!_showPost) return;
        _hasKudos = !CollectionHelper.isEmpty(kudoses);
        if (_hasKudos) {
            int kudosesLength = kudoses.size();
            boolean hasMore = false;
            if (kudosesLength > 0) {
                Kudos firstKudos = kudoses.get(0);
                _loadKudosImageView(firstKudos, _imgFirstKudos);
                // Up to three badges are shown, and the first item's totalCount drives the
                // overflow. With totalCount 7, the text shows 4 and the fourth slot appears. With
                // 3 or fewer, the fourth slot is hidden.
                if (firstKudos.totalCount > 3) {
                    _txtNumberKudos.setText(StringHelper.getNumberText(firstKudos.totalCount - 3));
                    hasMore = true;
                }
            }
            if (kudosesLength > 1) {
                _loadKudosImageView(kudoses.get(1), _imgSecondKudos);
            }
            if (kudosesLength > 2) {
                _loadKudosImageView(kudoses.get(2), _imgThirdKudos);
            }

            // Each badge slot is visible only if the list has an item for it, so two kudos show
            // slots one and two.
            UIHelper.setVisibility(_firstKudosView, kudosesLength > 0);
            UIHelper.setVisibility(_secondKudosView, kudosesLength > 1);
            UIHelper.setVisibility(_thirdKudosView, kudosesLength > 2);
            UIHelper.setVisibility(_fourthKudosView, hasMore);
        }
        //update visible view
        _showKudos();
    }

    private void _showKudos() {
        // The kudos row needs an active user who has kudos. The add entry also requires that this
        // is not one's own profile, and the empty-state text shows only when there are no kudos.
        UIHelper.setVisibility(_kudosView, _isActiveUser && _hasKudos);
        UIHelper.setVisibility(_addKudosView, _isActiveUser && _hasKudos && !_isLoginUser);
        UIHelper.setVisibility(_txtEmptyAddKudos, _isActiveUser && !_hasKudos && !_isLoginUser);
        // && binds tighter than ||, so the group shows either for an active user with kudos, or
        // for anyone else's profile when posts are enabled. For example, one's own profile with no
        // kudos is hidden.
        UIHelper.setVisibility(_kudosGroupView, _isActiveUser && _hasKudos || !_isLoginUser && _showPost);
    }

    /**
     * Shows the button only when online, a model is bound, the profile is the current user's, that
     * user is active, and PeopleHelper.peopleHasLeave holds. A null item hides it without
     * dereferencing the model.
     */
    private void updateBackToOfficeBtn(PeopleDetailUIModel item) {
        boolean isCurrentUserOnline = _isOnline && item != null
                && item.isCurrentUser()
                && item.people.isActiveUser();

        // Cancels any running fade from a tap and restores full opacity. Without this, a rebind
        // could leave the button transparent or let the old fade end and hide it again.
        _btnBackToOffice.animate().cancel();
        _btnBackToOffice.setAlpha(1f);
        _btnBackToOffice.setVisibility(isCurrentUserOnline && PeopleHelper.peopleHasLeave(item.hasTimeOff, item.people)
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Derives three colours from activity and leave state: the tab text, the selected-tab accent,
     * and the header background, which is animated.
     */
    private void _bindStatus(PeopleDetailUIModel item) {
        boolean isGlobalTimeOff = item.hasTimeOff;
        boolean isActiveUser = item.people.isActiveUser();
        LeaveStatusType leaveStatus = item.people.leaveStatus;
        boolean showLeaveStatus = PeopleHelper.hasLeaveStatus(isGlobalTimeOff, item.people);
        boolean showTimeOffLeave = PeopleHelper.hasTimeOffLeave(isGlobalTimeOff, item.people);
        LeaveTypeDisplayConfig config = SocialItemUIHelper.getLeaveDisplayConfig(leaveStatus);

        // Accent colour precedence: gray550 for inactive users, then the time-off colour, then the
        // leave type's icon colour (only when there is no global time off), and otherwise
        // colorPrimaryDark.
        int statusColor = !isActiveUser ? _context.getResources().getColor(R.color.gray550) :
                showTimeOffLeave ? _context.getResources().getColor(R.color.color_7DBB45)
                        : !isGlobalTimeOff&&showLeaveStatus ? config.iconPrimaryColor : _context.getResources().getColor(R.color.colorPrimaryDark);

        int textColor = isActiveUser ? _context.getResources().getColor(R.color.text_primary_color)
                : _context.getResources().getColor(R.color.text_second_color);
        // Header background follows the same precedence: bg_inactive_color for inactive users,
        // bg_time_off_color for time off, the per-type colour from _getHeaderColor, and
        // social_normal otherwise.
        int currentColor =  isActiveUser ? showTimeOffLeave ? _context.getResources().getColor(R.color.bg_time_off_color)
                : !isGlobalTimeOff&&showLeaveStatus ? _getHeaderColor(_context, leaveStatus) : _context.getResources().getColor(R.color.social_normal) : _context.getResources().getColor(R.color.bg_inactive_color);

        _txtInactive.setVisibility(isActiveUser ? View.GONE : View.VISIBLE);
        _txtPost.setTextColor(textColor);
        _txtProfile.setTextColor(textColor);
        _txtCalendar.setTextColor(textColor);
        // Selected tab labels are made bold only for active users. Nothing here clears the bold
        // style for inactive ones.
        if (isActiveUser) {
            _txtSelectedProfile.setTypeface(_txtSelectedProfile.getTypeface(), Typeface.BOLD);
            _txtSelectedCalendar.setTypeface(_txtSelectedCalendar.getTypeface(), Typeface.BOLD);
            _txtSelectedPost.setTypeface(_txtSelectedPost.getTypeface(), Typeface.BOLD);
        }
        // Undoes any fade started by the back-to-office tap before deciding visibility.
        _imgStatus.animate().cancel();
        _imgStatus.setAlpha(1f);
        _imgStatus.setVisibility(isActiveUser && (showTimeOffLeave || showLeaveStatus) ? View.VISIBLE : View.GONE);
        // The icon is set even when it is hidden. Time off takes precedence over the leave type's
        // icon.
        _imgStatus.setImageResource(showTimeOffLeave ? R.drawable.ic_time_off : config.iconId);

        // Applies the accent colour at once and animates the header from the last applied colour
        // to currentColor.
        _changeStatusColor(statusColor, currentColor);
    }

    /**
     * Builds each contact channel's visibility, displayed value and enablement from the person's
     * data and readable-field permissions.
     */
    private void _bindDlgData(PeopleDetailUIModel item) {
        if (item == null || item.people == null) return;

        // Every channel check tests this first, so the && short-circuit keeps
        // permissions.readableFields from being read when permissions is null.
        boolean hasPermission = item.people.permissions != null;

        // A channel is usable only when permissions exist, the value is not empty, and
        // PeopleHelper allows that field. For example, a work phone hidden by permissions hides
        // both its call row and its SMS row.
        boolean canCallWork = hasPermission
                && !StringHelper.isEmpty(item.people.workPhone)
                && PeopleHelper.workPhonePermission(item.people.permissions.readableFields);

        boolean canCallCell = hasPermission
                && !StringHelper.isEmpty(item.people.cellPhone)
                && PeopleHelper.cellPhonePermission(item.people.permissions.readableFields);

        boolean canCallSkype = hasPermission
                && !StringHelper.isEmpty(item.people.skypeName)
                && PeopleHelper.skypeNamePermission(item.people.permissions.readableFields);

        boolean canCallHangOut = hasPermission
                && !StringHelper.isEmpty(item.people.hangoutsUsername)
                && PeopleHelper.hangOutPermission(item.people.permissions.readableFields);

        // Rows are looked up inside each sheet's content view. The view returned by setHidden
        // receives the row click listener.
        UIHelper m_uiHelper = new UIHelper(_dlgPhoneSelection.findViewById(R.id.viewPhoneDlgContent));

        m_uiHelper.setHidden(R.id.btnCallGoogleHangout, !canCallHangOut).setOnClickListener(_onDlgPhoneItemClick);
        m_uiHelper.setHidden(R.id.btnCallWorkPhone, !canCallWork).setOnClickListener(_onDlgPhoneItemClick);
        m_uiHelper.setHidden(R.id.btnCallMobile, !canCallCell).setOnClickListener(_onDlgPhoneItemClick);
        m_uiHelper.setHidden(R.id.btnCallSkype, !canCallSkype).setOnClickListener(_onDlgPhoneItemClick);

        // The displayed value is the number as given by StringHelper.getPhoneNumber, while dialing
        // uses phoneNumberFormat. Each view is null-checked before use.
        ProfileActionListItemView workPhoneView = (ProfileActionListItemView) _dlgPhoneSelection.findViewById(R.id.btnCallWorkPhone);
        if (workPhoneView != null)
            workPhoneView.setActionValue(StringHelper.getPhoneNumber(item.people.workPhone));

        ProfileActionListItemView cellPhoneView = (ProfileActionListItemView) _dlgPhoneSelection.findViewById(R.id.btnCallMobile);
        if (cellPhoneView != null)
            cellPhoneView.setActionValue(StringHelper.getPhoneNumber(item.people.cellPhone));

        ProfileActionListItemView skypeNameView = (ProfileActionListItemView) _dlgPhoneSelection.findViewById(R.id.btnCallSkype);
        if (skypeNameView != null)
            skypeNameView.setActionValue(item.people.skypeName);

        ProfileActionListItemView googleHangOutView = (ProfileActionListItemView) _dlgPhoneSelection.findViewById(R.id.btnCallGoogleHangout);
        if (googleHangOutView != null)
            googleHangOutView.setActionValue(item.people.hangoutsUsername);

        // Skype and Hangouts count toward enabling the call button only when tenant messaging is
        // enabled. A disabled button is dimmed to half opacity.
        boolean canCall = canCallWork || canCallCell || (isMessageEnabled() && (canCallSkype || canCallHangOut));
        _btnCall.setAlpha(canCall ? 1f : 0.5f);
        _btnCall.setEnabled(canCall);

        boolean canEmailWork = hasPermission
                && !StringHelper.isEmpty(item.people.email)
                && PeopleHelper.emailPermission(item.people.permissions.readableFields);

        boolean canEmailPersonal = hasPermission
                && !StringHelper.isEmpty(item.people.personalEmail)
                && PeopleHelper.personalEmailPermission(item.people.permissions.readableFields);

        // The SMS rows reuse the phone permissions, so a number that can be called can also be
        // texted.
        m_uiHelper = new UIHelper(_dlgMsgSelection.findViewById(R.id.viewMsgDlgContent));

        m_uiHelper.setHidden(R.id.btnMobileMsg, !canCallCell).setOnClickListener(_onDlgMsgItemClick);
        m_uiHelper.setHidden(R.id.btnWorkMsg, !canCallWork).setOnClickListener(_onDlgMsgItemClick);
        m_uiHelper.setHidden(R.id.btnSkypeMsg, !canCallSkype).setOnClickListener(_onDlgMsgItemClick);
        m_uiHelper.setHidden(R.id.btnGoogleHangoutMsg, !canCallHangOut).setOnClickListener(_onDlgMsgItemClick);

        ProfileActionListItemView workMsgView = (ProfileActionListItemView) _dlgMsgSelection.findViewById(R.id.btnWorkMsg);
        if (workMsgView != null)
            workMsgView.setActionValue(StringHelper.getPhoneNumber(item.people.workPhone));

        ProfileActionListItemView mobileMsgView = (ProfileActionListItemView) _dlgMsgSelection.findViewById(R.id.btnMobileMsg);
        if (mobileMsgView != null)
            mobileMsgView.setActionValue(StringHelper.getPhoneNumber(item.people.cellPhone));

        ProfileActionListItemView skypeMsgView = (ProfileActionListItemView) _dlgMsgSelection.findViewById(R.id.btnSkypeMsg);
        if (skypeMsgView != null)
            skypeMsgView.setActionValue(item.people.skypeName);

        ProfileActionListItemView hangOutView = (ProfileActionListItemView) _dlgMsgSelection.findViewById(R.id.btnGoogleHangoutMsg);
        if (hangOutView != null)
            hangOutView.setActionValue(item.people.hangoutsUsername);

        boolean canMsg = canCallCell || canCallWork || (isMessageEnabled() && (canCallSkype || canCallHangOut));
        _btnMsg.setAlpha(canMsg ? 1f : 0.5f);
        _btnMsg.setEnabled(canMsg);

        // The email sheet's rows are looked up under viewMsgDlgContent inside the email dialog.
        m_uiHelper = new UIHelper(_dlgEmailSelection.findViewById(R.id.viewMsgDlgContent));

        m_uiHelper.setHidden(R.id.btnEmailWork, !canEmailWork).setOnClickListener(_onDlgEmailItemClick);
        m_uiHelper.setHidden(R.id.btnEmailPersonal, !canEmailPersonal).setOnClickListener(_onDlgEmailItemClick);

        ProfileActionListItemView workEmailView = (ProfileActionListItemView) _dlgEmailSelection.findViewById(R.id.btnEmailWork);
        if (workEmailView != null)
            workEmailView.setActionValue(item.people.email);

        ProfileActionListItemView personalEmailView = (ProfileActionListItemView) _dlgEmailSelection.findViewById(R.id.btnEmailPersonal);
        if (personalEmailView != null)
            personalEmailView.setActionValue(item.people.personalEmail);

        // The email button is enabled when at least one address passes its checks.
        boolean canEmail = canEmailWork || canEmailPersonal;
        _btnEmail.setAlpha(canEmail ? 1f : 0.5f);
        _btnEmail.setEnabled(canEmail);
    }

    /**
     * Returns an unstarted 500 ms animator that blends two ARGB colours channel by channel. Each
     * frame paints the header and the window status bar, which requires _context to be an
     * Activity.
     */
    private ValueAnimator _transformStatusBackgroundColor(int colorFrom, int colorTo) {
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();
                _viewHeader.setBackgroundColor(color);
                UIHelper.updateStatusBarColor(((Activity) _context).getWindow(), color);
            }
        });

        return anim;
    }

    /**
     * Maps a leave type to its header colour resource. A null status or any unlisted type falls
     * back to social_normal.
     */
    private int _getHeaderColor(Context context, LeaveStatusType status) {
        int colorId = R.color.social_normal;

        if(status != null) {
            switch (status) {
                case Remote: {
                    colorId = R.color.social_remote;
                }
                break;
                case Parental: {
                    colorId = (R.color.social_parental);
                }
                break;
                case Vacation: {
                    colorId = (R.color.social_vacation);
                }
                break;
                case Sick: {
                    colorId = (R.color.social_sick);
                }
                break;
                case BusinessTrip: {
                    colorId = (R.color.social_business);
                }
                break;
                case OutOfOffice: {
                    colorId = (R.color.social_out_office);
                }
                break;
                default:
                    break;
            }
        }

        return context.getColor(colorId);
    }

    /**
     * Applies mainColor to the selected tab labels and the profile fragment, and sets the scrim
     * colour. It animates the header from _statusColor, then stores the target so the next call
     * starts from here.
     */
    private void _changeStatusColor(int mainColor, int color) {
        _txtSelectedCalendar.setTextColor(mainColor);
        _txtSelectedProfile.setTextColor(mainColor);
        _txtSelectedPost.setTextColor(mainColor);
        if (_profileFragment != null) _profileFragment.changeColor(mainColor);
        _collapsingToolbarLayout.setContentScrimColor(color);
        _transformStatusBackgroundColor(_statusColor, color).start();
        _statusColor = color;
    }

    /**
     * The add order defines the tab positions: 0 is the profile, 1 is the post feed for this
     * employee, and 2 is the calendar.
     */
    private void _initFragments() {
        _profileFragment = new PeopleDetailProfileFragment();
        _profileFragment.setArguments(PeopleDetailProfileFragment.buildBundle(_empId));

        _fragments.add(_profileFragment);
        Fragment postFrag = new FeedFragment(_empId,null,null);
        _fragments.add(postFrag);

        PeopleDetailCalendarFragment calFrag = new PeopleDetailCalendarFragment();
        calFrag.setArguments(PeopleDetailCalendarFragment.buildBundle(_empId));


        _fragments.add(calFrag);
    }

    @Override
    public void onSelectedTab(int position) {
        // Replaces the container's content with the fragment for the tab, tagged "Fragment". This
        // needs _context to be an ActivityBase, and the position must be within the three-item
        // list.
        Fragment fragment = _fragments.get(position);

        ((ActivityBase) _context).getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragmentContainer, fragment, "Fragment").commit();
    }

    @Override
    public void onFocusSelectedTab(int position) {
    }

    @Override
    public void onUnSelectedTab(int position) {
    }

    /**
     * Chooses the selected or unselected star from the item's isFavorite field. It is a no-op for
     * a null item or an unmapped button.
     */
    private void _updateFavorite(PeopleDetailUIModel item) {
        if (item == null) return;

        if (_btnFavorite != null) {
            Resources res = _btnFavorite.getResources();
            _btnFavorite.setImageDrawable(item.isFavorite ? res.getDrawable(R.drawable.ic_favorite_selected) : res.getDrawable(R.drawable.ic_favorite_unselect));
        }
    }

    /**
     * Flips isFavorite on the local model first, then starts the matching add or remove action for
     * this one id. The icon therefore updates without waiting for the store.
     */
    private void _addOrRemoveFavorite() {
        if (_model == null || _model.people == null) return;
        Collection<String> peopleIds = new ArrayList<>();
        peopleIds.add(_model.people.getId());

        // The branch is chosen from getFavorite(), which the click handler also used to choose the
        // animation.
        if (!_model.getFavorite()) {
            _model.isFavorite = true;
            new AddFavoriteAction(peopleIds).start();
        }
        else {
            _model.isFavorite = false;
            new RemoveFavoriteAction(peopleIds).start();
        }

        _updateFavorite(_model);
    }

    /**
     * Shows or hides the Skype and Hangouts rows in both the message and phone sheets together.
     * These are the same rows that _bindDlgData passes to setHidden.
     */
    void showMessaging(boolean showMsg) {
        int visibility = showMsg ? View.VISIBLE : View.GONE;
        _dlgMsgSelection.findViewById(R.id.btnSkypeMsg).setVisibility(visibility);
        _dlgPhoneSelection.findViewById(R.id.btnCallSkype).setVisibility(visibility);
        _dlgMsgSelection.findViewById(R.id.btnGoogleHangoutMsg).setVisibility(visibility);
        _dlgPhoneSelection.findViewById(R.id.btnCallGoogleHangout).setVisibility(visibility);
    }

    /**
     * Dims the inbox button and disables its clicks when chat is off.
     */
    void showChat(boolean showChat) {
        _btnInbox.setAlpha(showChat ? 1f : 0.5f);
        _btnInbox.setEnabled(showChat);
    }

    /**
     * Reads the tenant setting fresh on each call, so _bindDlgData uses the value current at bind
     * time.
     */
    private boolean isMessageEnabled(){
        return SettingStore.instance.getSettingsModel().tenant.isMessagingEnabled;
    }

    /**
     * An empty badge id clears the image, which also removes a badge left over from an earlier
     * bind. Otherwise the badge is loaded from the URL WebApiUrl builds for that id.
     */
    private void _loadKudosImageView(Kudos kudos, ImageView badgeImageView) {
        if (StringHelper.isEmpty(kudos.badgeId)) {
            badgeImageView.setImageDrawable(null);
        }
        else {
            ImageHelper.loadImageFromApi(badgeImageView, WebApiUrl.getKudosBadgeImageUrl(kudos.badgeId), null);
        }
    }
}
