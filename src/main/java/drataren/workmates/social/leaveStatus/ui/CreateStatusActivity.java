/*
 * Runs the screen for writing or editing a leave-status post: the status text with mentions, the
 * leave event, an optional feeling, attachments, and the audience (a group, the company feed for
 * everyone, or a custom selection). onCreateContentView builds a StatusUIModel from the intent
 * extras, or from a new item when no post is passed. It also keeps baseline copies of the content
 * and leave event, and wires ChannelDialog and PostingDialog so each choice updates the model and
 * the posting-to row. setupSubscribers then links the views to stores for settings, editor events,
 * network state, group data and restrictions. setupSubscribers reads _mainView and _model, so it
 * needs onCreateContentView to have run first.
 */
package drataren.workmates.social.leaveStatus.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.account.action.SyncRestrictionAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupDetailsUIModel;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.RestrictUIModel;
import drataren.workmates.social.models.StatusUIModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.socialPost.ui.AttachmentDataView;
import drataren.workmates.social.socialPost.ui.PostSettingActivity;
import drataren.workmates.social.ui.ChannelDialog;
import drataren.workmates.social.ui.PostingDialog;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;

import trikita.anvil.Anvil;

public class CreateStatusActivity extends ProcessActivity {
    /**
     * Intent extra keys shared by the startActivity helpers and onCreateContentView. The group id
     * uses the literal "$groupId" key instead of a constant.
     */
    private static final String EDITING_POST = "$editingPost";
    private static final String EDITING_LEAVE_MODEL = "$editingCalendarEvent";
    private static final String IS_CREATE_POST = "$isCreatePost";

    private CreateStatusMainView _mainView;
    private StatusUIModel _model;
    private AlertDialog _discardChangeDlg;
    /**
     * Audience chosen in PostingDialog, keyed by posting type. It is replaced as a whole on each
     * apply, and an empty map means everyone.
     */
    private final Map<PostingType, ArrayList<String>> _selectedItems = new HashMap<>();
    private Toolbar _toolbar;
    private AttachmentDataView _attachmentDataView;
    private ChannelDialog _channelDialog;
    private ViewGroup _postingToView;
    private TransformImage _imgPostingTo;
    private TextView _txtPostingTo;
    private PostingDialog _postingDialog;
    private String _groupName;
    /**
     * True when the screen was opened with a group id that is not the company feed. The audience
     * is then fixed, so tapping the posting-to row does nothing and no restriction data is synced.
     */
    private boolean _isFromChannel;
    private boolean _isCompanyChannel;
    private boolean _isFeelingEnabled;
    /**
     * Static and public, so its contents are set outside this class. It is handed to each new
     * model before buildSuffixText runs.
     */
    public static Map<String, People> peopleMap = new HashMap<>();
    private boolean _mustApprovePost;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle databindLifeCycle) {
        super.attachedLifeCycle(databindLifeCycle);

        // Result of PostSettingActivity: comment and notification settings
        databindLifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            // Results with other codes, or cancelled ones, leave both settings as they were.
            if (resultCode == RESULT_OK && requestCode == PostSettingActivity.REQUEST_CODE) {
                // A missing extra falls back to notifications off and comments on.
                _model.entity.notifyAudience = data.getBooleanExtra("$notify", false);
                _model.entity.areCommentsEnabled = data.getBooleanExtra("$comment", true);
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.create_status_activity);

        _toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);

        // A non-null post means editing. Its content is also stored as originalContent, which is
        // the baseline for the dirty check when the user cancels.
        ApiSocialItem post = (ApiSocialItem) getIntent().getSerializableExtra(EDITING_POST);
        if (post != null) {
            _model = new StatusUIModel(post, this, getResources().getColor(R.color.highlight_text_color));
            _model.entity.content = post.content;
            _model.originalContent = post.content;
        } else {
            // A new post gets a fresh social item authored by the signed-in user, with empty
            // content and an empty baseline.
            _model = new StatusUIModel(SocialItemHelper.createSocialItem(), this, getResources().getColor(R.color.highlight_text_color));
            _model.entity.authorId = AuthenticationStore.getUserId();
            _model.entity.content = "";
            _model.originalContent = "";
        }

        _model.peopleMap = peopleMap;
        _model.buildSuffixText(_model.peopleMap);
        // May be null when startActivity was called without a group.
        _model.entity.groupId = getIntent().getStringExtra("$groupId");

        _isCompanyChannel = GroupHelper.isCompanyFeed(_model.entity.groupId);
        // Example: the company feed id gives _isCompanyChannel true, _isFromChannel false, and
        // groupId is then cleared to null. An id "g1" for another group gives _isFromChannel true.
        // A null or empty id leaves both flags false.
        _isFromChannel = !_isCompanyChannel && !StringHelper.isEmpty(_model.entity.groupId);

        if (_isCompanyChannel)
            _model.entity.groupId = null;

        // Defaults to true when the extra is missing, as it is with the two-argument
        // startActivity.
        _model.isCreatePost = getIntent().getBooleanExtra(IS_CREATE_POST, true);
        _model.originalCreatePost = _model.isCreatePost;

        CalendarLeaveEvent event = (CalendarLeaveEvent) getIntent().getSerializableExtra(EDITING_LEAVE_MODEL);
        // With no event passed in, a new event uses the user's current leave status when it counts
        // as a leave status. Otherwise, or when there is no user, it uses OutOfOffice.
        _model.editingEvent = event != null
                ? event
                : new CalendarLeaveEvent(
                        AuthenticationStore.getUser() != null && SocialItemUIHelper.isLeaveStatus(AuthenticationStore.getUser().leaveStatus)
                                ? AuthenticationStore.getUser().leaveStatus
                                : LeaveStatusType.OutOfOffice
                );
        // The baseline is a separate object from editingEvent: cloneEvent of the passed event, or
        // a second event built the same way. Edits to editingEvent therefore do not land on it.
        _model.originalEvent = event != null
                ? event.cloneEvent()
                : new CalendarLeaveEvent(
                        AuthenticationStore.getUser() != null && SocialItemUIHelper.isLeaveStatus(AuthenticationStore.getUser().leaveStatus)
                                ? AuthenticationStore.getUser().leaveStatus
                                : LeaveStatusType.OutOfOffice
                );

        View rootLayout = findViewById(R.id.rootLayout);
        _postingToView = findViewById(R.id.postingToView);
        _imgPostingTo = findViewById(R.id.imgPostingTo);
        _txtPostingTo = findViewById(R.id.txtPostingTo);
        _mainView = new CreateStatusMainView(rootLayout, _model, _postingToView);
        _attachmentDataView = new AttachmentDataView(rootLayout, _model, this);

        _discardChangeDlg = UIHelper.getFormDirtyDlg(this, R.style.AlertDialogTheme);
        _channelDialog = new ChannelDialog(this, null);
        _attachmentDataView.setSettingAction(() ->
                PostSettingActivity.startActivityResult(
                        CreateStatusActivity.this,
                        _model.entity.areCommentsEnabled,
                        _model.entity.notifyAudience
                )
        );

        _attachmentDataView.setFeelingAction(() -> {
            // Runs only when settings have turned feelings off but the post still carries one. A
            // bottom sheet then lets the user remove it, and returning true marks the tap as
            // handled. In every other case it returns false.
            if (!_isFeelingEnabled && _model.hasFeeling()) {
                BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.WmBottomSheetDialogTheme);
                dialog.setContentView(R.layout.dialog_bottom_confirm);
                dialog.findViewById(R.id.deleteView).setOnClickListener(view -> {
                    TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);
                    // The feeling is cleared only if TempPeopleStore is available, but the sheet
                    // is dismissed either way.
                    if (peopleStore != null) {
                        _attachmentDataView.showFeeling(false);
                        _model.setFeeling(null, peopleStore.getPeopleMap());
                    }
                    dialog.dismiss();
                });
                dialog.findViewById(R.id.txtCancel).setOnClickListener(view -> dialog.dismiss());
                dialog.show();
                return true;
            }
            return false;
        });

        _postingDialog = new PostingDialog(this);
        _postingDialog.setCancelAction(new Action0() {
            @Override
            public void call() {
                _channelDialog.dismiss();
            }
        });

        _channelDialog.setSelectAction(new Action1<Group>() {
            @Override
            public void call(Group selectedGroup) {
                // A null selection is ignored, which leaves both dialogs open.
                if (selectedGroup == null) {
                    return;
                }
                // Picking the company feed does not set a group. It opens PostingDialog to choose
                // everyone or a custom audience.
                if (GroupHelper.isCompanyFeed(selectedGroup.id)) {
                    _postingDialog.openPostingTo(_isCompanyChannel);
                } else {
                    _groupName = selectedGroup.name;
                    _updatePostingTo(false, false, true, _groupName);

                    // Switching to a group resets the members, the policy (to an empty selection)
                    // and the not-part count. checkPeople then recounts against the new members,
                    // and _showUserNotPart can warn about mentions outside the group.
                    _model.setMemberIds(GroupHelper.getMemberIds(selectedGroup.memberList));
                    _model.setPolicy(true, new HashMap<>());
                    _model.entity.groupId = selectedGroup.id;
                    _model.userNotPartCount = 0;
                    _model.checkPeople();

                    _showUserNotPart();

                    _channelDialog.dismiss();

                    // The member set has changed, so the mention list is refreshed to match the
                    // new group.
                    _mainView.getStatusText().notifyMentionListChanged();
                }
            }
        });

        _postingDialog.setApplyAction(new Action1<Map<PostingType, ArrayList<String>>>() {
            @Override
            public void call(Map<PostingType, ArrayList<String>> stringArrayListMap) {
                // Replaced, not merged, so audience types left out of the new map are dropped.
                _selectedItems.clear();
                _selectedItems.putAll(stringArrayListMap);
                // Example: an empty map sets the row to "Company Feed" with the world icon and the
                // channel dialog to EVERYONE. Any entry gives the people icon and CUSTOM.
                boolean isSelectedEveryOne = _selectedItems.isEmpty();

                // A company-feed audience clears every trace of a previously chosen group, so the
                // post is not sent to both.
                _groupName = null;
                _model.setMemberIds(null);
                _model.userNotPartCount = 0;
                _model.entity.groupId = null;
                _model.setPolicy(true, _selectedItems);

                _updatePostingTo(isSelectedEveryOne, true, false, null);
                _channelDialog.dismiss();
                _channelDialog.setPostingTo(isSelectedEveryOne ? PostingType.EVERYONE : PostingType.CUSTOM);
            }
        });

        _postingDialog.setBackAction(new Action1<Boolean>() {
            @Override
            public void call(Boolean isBack) {
                // Backing out with nothing picked also clears the channel dialog's selection,
                // keeping the two dialogs in agreement.
                if (!_postingDialog.hasSelected())
                    _channelDialog.clearSelected();

                // On a back action the channel list is shown again, but not on the company
                // channel, where there is no list to return to.
                if (isBack != null && isBack && !_isCompanyChannel) {
                    if (!_channelDialog.isShowing())
                        _channelDialog.show();
                }

            }
        });

        _postingToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts opened from a channel keep that channel as their audience.
                if (_isFromChannel || _postingDialog == null)
                    return;

                // The channel list comes first until an audience has been chosen. After that, or
                // on the company channel, the tap goes straight to the audience dialog.
                if (!_isCompanyChannel && !_postingDialog.hasSelected()) {
                    _channelDialog.show();
                } else {
                    _postingDialog.openPostingTo(_isCompanyChannel);
                }
            }
        });

        _mainView.getStatusText().setInsertMentionAction(new Action1<People>() {
            @Override
            public void call(People people) {
                // Adding or removing a mention can change userNotPartCount, so the warning check
                // runs after each change.
                _model.addMentionPeople(people);
                _showUserNotPart();
            }
        });

        _mainView.getStatusText().setDeleteMentionAction(new Action1<String>() {
            @Override
            public void call(String s) {
                _model.removeMentionPeople(s);
                _showUserNotPart();
            }
        });
    }

    private void _showUserNotPart() {
        // Warns only when the count is exactly 1. updateUserNotPart then runs on the model, which
        // decides whether the warning appears again for later mentions.
        if (_model.userNotPartCount == 1) {
            SnackBarMessage.show(getPopupView(), getString(R.string.user_not_part), SnackBarMessage.MessageType.Warning);
            _model.updateUserNotPart();
        }
    }

    /**
     * Opens the screen for a new post. IS_CREATE_POST is absent, so the screen takes it as true.
     */
    public static void startActivity(Context context, String groupId) {
        Intent intent = new Intent(context, CreateStatusActivity.class);
        intent.putExtra("$groupId", groupId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen to edit a post and its leave event. Either may be null, and a null post is
     * handled as a new one.
     */
    public static void startActivity(Context context,
                                     String groupId,
                                     ApiSocialItem post,
                                     boolean isCreatePost,
                                     CalendarLeaveEvent event) {
        Intent intent = new Intent(context, CreateStatusActivity.class);
        intent.putExtra("$groupId", groupId);
        intent.putExtra(EDITING_POST, post);
        intent.putExtra(IS_CREATE_POST, isCreatePost);
        intent.putExtra(EDITING_LEAVE_MODEL, event);
        context.startActivity(intent);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Each entry pairs a data source with a handler. Entries built as DataView also supply a
        // sync action through onSyncData.
        return new SubscriptionInfo[]{
                _mainView,

                _attachmentDataView,
                new DataView<ExtraSettingModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }

                    @Override
                    protected Observable<ExtraSettingModel> createDataSource() {
                        return SettingStore.instance.obsExtraSetting;
                    }

                    @Override
                    protected void onDataChanging(ExtraSettingModel data) {
                        // Any missing link in the settings chain turns GIFs off.
                        boolean isGifEnabled = data != null
                                && data.tenant != null
                                && data.tenant.administratorSettings != null
                                && data.tenant.administratorSettings.isGiphyEnabled;

                        _attachmentDataView.showGif(isGifEnabled);

                        _isFeelingEnabled = SettingHelper.INSTANCE.isFeelingEnabled();
                        // A post that already has a feeling keeps the feeling control visible even
                        // when feelings are disabled, so the removal sheet stays reachable.
                        _attachmentDataView.showFeeling(_isFeelingEnabled || _model.hasFeeling());
                    }
                },

                new SubscriptionInfo<CreateStatusMainView.Event>() {
                    @Override
                    protected Observable<CreateStatusMainView.Event> createDataSource() {
                        return _mainView.obsEvents();
                    }

                    @Override
                    protected void onDataChanging(CreateStatusMainView.Event data) {
                        // Cancel asks before discarding only when the model reports changes
                        // against the stored baselines. Completion always closes the screen.
                        if (data == CreateStatusMainView.Event.CancelClick) {
                            if (_model.isDirty()) {
                                _discardChangeDlg.show();
                            } else {
                                finish();
                            }
                        } else if (data == CreateStatusMainView.Event.Completed) {
                            finish();
                        }
                    }
                },

                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean data) {
                        // Stored on the model, and Anvil.render redraws the views so they reflect
                        // the new state. The offline message shows on each false value.
                        _model.isOnline = data;
                        if (!data) {
                            NetworkMessageHelper.showOfflineMessage();
                        }
                        Anvil.render();
                    }
                },

                GroupHelper.getSubscriptionInfoByGroupId(_model.entity.groupId, new Action1<Group>() {
                    @Override
                    public void call(Group group) {
                        // A missing group sets an empty name rather than null.
                        _model.setGroupName(group == null ? "" : group.name);
                    }
                }),

                new DataView<RestrictUIModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // With a fixed channel there is nothing to sync. A null action and, below,
                        // a null source skip the restriction data.
                        if (_isFromChannel) {
                            return null;
                        }
                        // Group sync is started here, beside the returned restriction sync, so
                        // that both sources of the combined stream below receive data.
                        new SyncMyGroupAction().start();
                        return new SyncRestrictionAction();
                    }

                    @Override
                    protected Observable<RestrictUIModel> createDataSource() {
                        // combineLatest emits only after both the restrictions and the user's
                        // groups have emitted. Each later change in either one emits again.
                        return _isFromChannel ? null : Observable.combineLatest(
                                AuthenticationStore.instance.restriction,
                                StoreFactory.get(GroupStore.class).obsMyGroups,
                                new Func2<List<RestrictModel>, ImmutableSet<Group>, RestrictUIModel>() {
                                    @Override
                                    public RestrictUIModel call(List<RestrictModel> restrictModels, ImmutableSet<Group> groups) {
                                        return new RestrictUIModel(
                                                restrictModels,
                                                GroupHelper.hasJoinAnyGroup(groups)
                                        );
                                    }
                                });
                    }

                    @Override
                    protected void onDataChanging(RestrictUIModel data) {
                        // The company option is offered only when the restriction list has at
                        // least one entry.
                        _channelDialog.showCompany(data != null && data.data != null && data.data.size() > 0);

                        // The audience options are refreshed only while no audience is chosen. The
                        // row is then reset to "Required", so an existing choice is never
                        // overwritten.
                        if (_postingDialog != null && data != null && !_postingDialog.hasPosting()) {
                            _postingDialog.updateUI(data.data);
                            _updatePostingTo(
                                    false,
                                    false,
                                    false,
                                    null
                            );
                        }
                    }
                },
                new SubscriptionInfo<GroupDetailsUIModel>() {
                    // Starts false and becomes true after the first emission. The posting-to row
                    // is therefore set from group details only once, and later updates change only
                    // the name and approval state.
                    boolean isFirst = false;
                    private final GroupUISource uiModel = new GroupUISource();

                    @Override
                    protected Observable<GroupDetailsUIModel> createDataSource() {
                        // A post with no group reads the company feed's details instead, so the
                        // approval rule still applies.
                        String groupId = _model.entity.groupId == null ? GroupHelper.getCompanyId() : _model.entity.groupId;
                        return uiModel.group(groupId);

                    }

                    @Override
                    protected void onDataChanging(GroupDetailsUIModel data) {
                        boolean isChannelPost = !StringHelper.isEmpty(_model.entity.groupId);

                        _groupName = data != null && data.group != null ? data.group.name : null;
                        // Example: a group post on its first emission shows the group name. With
                        // _isFromChannel false it gets the people icon at 0.4 alpha, because
                        // isChannel is passed as false.
                        if (isChannelPost && !isFirst) {
                            _updatePostingTo(
                                    false,
                                    false,
                                    _isFromChannel,
                                    _groupName
                            );
                        }

                        // Missing details count as not needing approval.
                        _mustApprovePost = data != null && data.mustApprovePost();
                        _mainView.setMustApprovePost(_mustApprovePost);
                        isFirst = true;
                    }
                }
        };
    }

    /**
     * Sets the posting-to row from the chosen audience. isEveryone shows "Company Feed" with the
     * world icon, and isCustom shows "Company Feed" with the people icon. isChannel shows
     * groupName with the channel icon. All three false shows "Required" at 0.4 alpha with the
     * people icon.
     */
    private void _updatePostingTo(boolean isEveryone, boolean isCustom, boolean isChannel, String groupName) {
        int color = getResources().getColor(R.color.darkText);
        _txtPostingTo.setAlpha(isEveryone || isCustom || isChannel ? 1 : 0.4F);
        _txtPostingTo.setText(isEveryone || isCustom ? "Company Feed" : isChannel ? groupName : "Required");
        _imgPostingTo.setTransformColor(color);
        _imgPostingTo.setImageResource(
                isEveryone ?
                        R.drawable.ic_world : isChannel
                        ? R.drawable.ic_channel : R.drawable.ic_people);
    }
}
