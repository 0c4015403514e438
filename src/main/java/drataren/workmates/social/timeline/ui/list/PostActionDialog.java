/*
 * Shows a bottom sheet of actions for one timeline post: edit, delete, report, analytics, turning
 * comments on or off, sharing as a post and sharing as kudos. It is filled either from a
 * FeedUIModel through updateMenuAction or from a SocialItemUIModel through setSocialItem. Each
 * setter copies ids and flags into fields and shows only the rows that the post's permissions,
 * sync state, author and tenant settings allow. The click handlers read those fields at click time
 * and use _socialItem whenever it is non-null, otherwise the feed-derived fields. The comment
 * toggle keeps the sheet open until the onStart subscription sees its action event.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.redux.eventStore.ActionEvent;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.kotlin.channel.model.ChannelItem;
import drataren.workmates.kotlin.channel.model.ChannelUIModel;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.feed.action.DeleteFeedAction;
import drataren.workmates.kotlin.feed.model.ContentType;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.model.FeedUIModel;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.ui.GiveKudosActivity;
import drataren.workmates.kudos.ui.GiveKudosBadgeActivity;
import drataren.workmates.people.models.People;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.PostPermission;
import drataren.workmates.social.models.api.SettingPermission;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;
import drataren.workmates.social.timeline.store.actions.DeleteSocialAction;
import drataren.workmates.social.timeline.store.actions.UpdateSocialCommentAction;
import drataren.workmates.social.ui.ReportActivity;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class PostActionDialog extends BottomSheetDialog {

    /**
     * Inflates the layout and binds every row once. The listeners read the fields only when
     * tapped, so one of the setters must run before the sheet is shown, and the same dialog can be
     * refilled for another post.
     */
    public PostActionDialog(Context context) {
        super(context, R.style.WmBottomSheetDialogTheme);
        setContentView(R.layout.social_action_dialog);
        _context = context;

        _editView = findViewById(R.id.editView);
        _reportView = findViewById(R.id.reportView);
        _deleteView = findViewById(R.id.deleteView);
        _commentView = findViewById(R.id.commentView);
        _analyticView = findViewById(R.id.analyticView);
        _sharePostView = findViewById(R.id.sharePostView);
        _shareKudosView = findViewById(R.id.shareKudosView);

        _txtCancel = findViewById(R.id.txtCancel);
        _txtComment = findViewById(R.id.txtComment);
        _imgComment = findViewById(R.id.imgComment);

        _shareKudosView.setOnClickListener(v -> {
            // The kudos recipient is the author of the shared post, or of the post itself when
            // nothing is shared; without that id the tap is ignored and the sheet stays open.
            if (StringHelper.isEmpty(_shareAuthorId)) return;

            ArrayList<String> peopleIds = new ArrayList<>();
            peopleIds.add(_shareAuthorId);
            if (_socialItem != null) {
                context.startActivity(GiveKudosBadgeActivity.buildIntent(
                        context, peopleIds, _socialItem.groupId, _socialItem.postId, _sharePostId));
            } else {
                context.startActivity(GiveKudosBadgeActivity.buildIntent(
                        context, peopleIds, _groupId, _postId, _sharePostId));
            }
            dismiss();
        });

        _sharePostView.setOnClickListener(v -> {
            if (_socialItem != null) {
                CreatePostActivity.startActivity(context, _socialItem.groupId, _socialItem.postId, _sharePostId);
            } else {
                CreatePostActivity.startActivity(context, _groupId, _postId, _sharePostId);
            }
            dismiss();
        });

        _analyticView.setOnClickListener(v -> {
            if (_socialItem != null) {
                SocialItemHelper.openAnalyticPost(_context, _socialItem.postId);
            } else {
                SocialItemHelper.openAnalyticPost(_context, _postId);
            }
            // Clearing _socialItem makes the handlers fall back to the feed-derived fields until
            // setSocialItem is called again.
            _socialItem = null;
            dismiss();
        });

        _commentView.setOnClickListener(v -> {
            // While the offline message is showing, the tap does nothing and the sheet stays open.
            if (NetworkMessageHelper.isShowOffline()) return;

            // This row does not dismiss the sheet itself; the progress indicator stays until the
            // onStart subscription receives the UpdateSocialCommentAction event, which hides it
            // and dismisses.
            UIHelper.showWorkingProgress(_context);
            if (_socialItem != null) {
                // Passes the negation of the current setting, so a post with comments enabled is
                // switched off and vice versa.
                new UpdateSocialCommentAction(_socialItem.postId, !_socialItem.areCommentsEnabled).start();
            } else {
                new UpdateSocialCommentAction(_postId, !_commentEnabled).start();
            }
        });

        _reportView.setOnClickListener(v -> {
            dismiss();
            ReportActivity.startActivity(_context);
        });

        _deleteView.setOnClickListener(v -> {
            if (_socialItem != null) {
                // The social action gets the real id or the temp id plus the sync flag, while the
                // feed action gets a post id only for a synchronized item (null otherwise) along
                // with the temp id, so a post that exists only locally is removed by its temp id.
                new DeleteSocialAction(_socialItem.groupId, _socialItem.getIdOrTempId(), _socialItem.isSynchronized()).start();
                String postId = _socialItem.isSynchronized() ? _socialItem.postId : null;
                new DeleteFeedAction(_socialItem.groupId, postId, _socialItem.tempId).start();
                _socialItem = null;
            } else {
                // Same split for the feed path: the sync flag picks the post id or temp id for the
                // social store, and the feed store gets both ids.
                new DeleteSocialAction(_groupId, _isSynced ? _postId : _postTempId, _isSynced).start();
                new DeleteFeedAction(_groupId, _postId, _postTempId).start();
            }

            // The optional caller callback runs after both delete actions have been started and
            // before the sheet closes.
            if (_deleteAction != null) {
                _deleteAction.call();
            }
            dismiss();
        });

        _editView.setOnClickListener(v -> {
            if (_socialItem != null) {
                // Kudos posts reopen the kudos editor with the current recipients, the badge and
                // the id of any shared post; other posts reopen the post editor.
                if (_socialItem instanceof KudosSocialItem) {
                    ArrayList<String> peopleIds = new ArrayList<>();
                    KudosSocialItem kitem = (KudosSocialItem) _socialItem;
                    if (kitem.givenToEmployeeIds != null) {
                        peopleIds.addAll(kitem.givenToEmployeeIds);
                    }
                    String shareId = kitem.sharedPost != null ? kitem.sharedPost.postId : null;
                    Intent intent = GiveKudosActivity.buildIntent(
                            context, peopleIds, kitem.badge, kitem.postId, shareId, true);
                    // The group id is not a parameter of buildIntent, so it is attached to the
                    // intent afterwards under the "$groupId" key.
                    intent.putExtra("$groupId", kitem.groupId);
                    context.startActivity(intent);

                } else {
                    CreatePostActivity.startActivity(context, _socialItem.groupId, _socialItem.postId, true);
                }
            } else if (_feedItem != null) {
                if (_feedItem.getContentType() == ContentType.KudosPost) {
                    // The feed model's badge is a different type, so only its id and name are
                    // copied into the kudos model's badge; when the feed item has no badge, an
                    // empty badge is passed.
                    KudosBadge kudosBadge = new KudosBadge();
                    ArrayList<String> peopleIds = new ArrayList<>();
                    List<String> givenIds = _feedItem.getGivenToEmployeeIds();
                    drataren.workmates.kotlin.feed.model.KudosBadge badge = _feedItem.getBadge();

                    if (givenIds != null) {
                        peopleIds.addAll(givenIds);
                    }
                    if (badge != null) {
                        kudosBadge.id = badge.getId();
                        kudosBadge.name = badge.getName();
                    }
                    // updateMenuAction sets _sharePostId to the post's own id when nothing is
                    // shared, so equal ids mean there is no shared post. For example, post "p1"
                    // with no share gives _sharePostId "p1" and shareId null.
                    String shareId = StringHelper.equals(_sharePostId, _postId) ? null : _sharePostId;
                    Intent intent = GiveKudosActivity.buildIntent(
                            context, peopleIds, kudosBadge, _postId, shareId, true);
                    intent.putExtra("$groupId", _groupId);
                    context.startActivity(intent);

                } else {
                    CreatePostActivity.startActivity(context, _groupId, _postId, true);
                }
            }
            dismiss();
        });

        _txtCancel.setOnClickListener(v -> {
            _socialItem = null;
            dismiss();
        });
    }

    /**
     * State copied by the last setter call. The feed path fills all of these; the social path sets
     * _socialItem, _sharePostId, _shareAuthorId and _isSynced.
     */
    private String _postId, _postTempId;
    private boolean _isSynced, _commentEnabled;
    private String _groupId, _sharePostId;
    private FeedItem _feedItem;
    private SocialItem _socialItem;
    private String _shareAuthorId;
    private Action0 _deleteAction;
    /**
     * Holds the action-lifecycle subscription from onStart until onStop.
     */
    private Subscription _subscription;

    private View _editView, _reportView, _deleteView;
    private View _commentView, _analyticView;
    private View _sharePostView, _shareKudosView;
    private TextView _txtComment, _txtCancel;
    private ImageView _imgComment;
    private Context _context;

    @Override
    protected void onStart() {
        super.onStart();

        // Reacts to any UpdateSocialCommentAction event without checking which post it was for,
        // ending the progress that the comment row started.
        _subscription = ActionEvent.actionLifecycle.subscribe(
                new Action1<ActionEvent>() {
                    @Override
                    public void call(ActionEvent actionEvent) {
                        if (actionEvent != null) {
                            if (actionEvent.action instanceof UpdateSocialCommentAction) {
                                UIHelper.hideProgress();
                                dismiss();
                            }
                        }
                    }
                }
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unsubscribing when the sheet stops keeps a hidden dialog from reacting to later
        // comment-toggle events; the next onStart subscribes again.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }
    }

    /**
     * A post is editable only if it is not a company announcement and is a text, kudos, poll,
     * availability-status or leave-request post. For such a post in a non-empty group that is not
     * the company feed, the current user must also be a member of that channel. A company-feed or
     * empty group id skips the membership check.
     */
    private boolean allowEdit(FeedItem feedItem) {
        ContentType contentType = feedItem.getContentType();
        boolean isSupport = !feedItem.isCompanyAnnouncement()
                && (contentType == ContentType.TextPost
                || contentType == ContentType.KudosPost
                || contentType == ContentType.PollPost
                || contentType == ContentType.AvailabilityStatusPost
                || contentType == ContentType.LeaveRequestPost);

        if (isSupport && !GroupHelper.isCompanyFeed(feedItem.getGroupId())
                && !StringHelper.isEmpty(feedItem.getGroupId())) {

            return checkGroup(feedItem.getGroupId());
        }
        return isSupport;
    }

    /**
     * Same rule as the feed overload, applied to the social model's content type enum and fields.
     */
    private boolean allowEdit(SocialItem socialItem) {
        drataren.workmates.social.models.constants.ContentType contentType = socialItem.contentType;
        boolean isSupport = !socialItem.isCompanyAnnouncement
                && (contentType == drataren.workmates.social.models.constants.ContentType.TextPost
                || contentType == drataren.workmates.social.models.constants.ContentType.KudosPost
                || contentType == drataren.workmates.social.models.constants.ContentType.PollPost
                || contentType == drataren.workmates.social.models.constants.ContentType.LeaveRequestPost
                || contentType == drataren.workmates.social.models.constants.ContentType.AvailabilityStatusPost);

        if (isSupport && !GroupHelper.isCompanyFeed(socialItem.groupId)
                && !StringHelper.isEmpty(socialItem.groupId)) {

            return checkGroup(socialItem.groupId);
        }
        return isSupport;
    }

    // True when the current user is a member of the channel with the given id.
    private boolean checkGroup(String groupId){
        boolean canEdit = false;
        // Reads the latest cached channel list; if none has been loaded yet, the result is false
        // and editing is hidden.
        Collection<ChannelUIModel> channels = ChannelHelper.INSTANCE.getChannelSubject().getValue();

        if (channels != null) {
            String currentUserId = AuthenticationStore.getUserId();
            for (ChannelUIModel model : channels) {
                ChannelItem channelItem = model.getChannel();

                if (channelItem != null && StringHelper.equals(groupId, channelItem.getId())) {
                    List<GroupMember> memberList = channelItem.getMemberList();

                    if (memberList != null) {
                        for (GroupMember member : memberList) {
                            if (StringHelper.equals(currentUserId, member.memberId)) {
                                canEdit = true;
                                break;
                            }
                        }
                    }
                    // Stops at the first channel whose id matches, whether or not the user was
                    // found among its members.
                    break;
                }
            }
        }
        return canEdit;
    }

    /**
     * A null model is ignored, and the fields and row visibility from the previous call stay as
     * they were.
     */
    public void updateMenuAction(FeedUIModel feedUIModel) {
        if (feedUIModel == null) return;
        FeedItem feedItem = feedUIModel.getFeed();
        boolean isSync = feedItem.isSynced();
        Employee author = feedUIModel.getAuthor();
        boolean isPending = feedItem.isPending();
        FeedUIModel shareModel = feedUIModel.getShare();
        boolean emptySharePost = feedUIModel.getEmptySharePost();

        boolean isCurrentUser = StringHelper.equals(
                AuthenticationStore.getUserId(), author != null ? author.getId() : null);
        boolean isAllowEdit = allowEdit(feedUIModel.getFeed()) && isCurrentUser;
        // With no shared post, the post itself is the share target, so the share and kudos rows
        // use its own author and id.
        if (shareModel == null) {
            shareModel = feedUIModel;
        }

        Employee shareAuthor = shareModel.getAuthor();
        ContentType contentType = shareModel.getFeed().getContentType();
        PostPermission permission = feedItem.getPostPermissions();
        SettingPermission settingsPermission = feedItem.getSettingsPermissions();
        boolean canDelete = permission != null && permission.canDelete;
        boolean canViewAnalytic = permission != null && permission.canViewAnalytic;
        boolean isCurrentShareUser = StringHelper.equals(
                shareAuthor != null ? shareAuthor.getId() : null, AuthenticationStore.getUserId());
        boolean isTestTenant = SettingHelper.isTestTenant(SettingStore.instance.getSettingsModel());
        boolean canUpdateComment = settingsPermission != null
                && settingsPermission.canUpdateAreCommentsEnabledSetting;
        boolean isKudos = SettingHelper.isKudosTenant(SettingStore.instance.getSettingsModel().tenant);
        // Sharing as kudos requires a share target that is not itself a kudos post, with an active
        // author who is not the current user.
        boolean enabledKudos = contentType != ContentType.KudosPost && shareAuthor != null
                && shareAuthor.isActive() && !isCurrentShareUser;

        _feedItem = feedItem;
        _postId = feedItem.getId();
        _isSynced = feedItem.isSynced();
        _groupId = feedItem.getGroupId();
        _postTempId = feedItem.getTmpId();
        _sharePostId = shareModel.getFeed().getId();
        _commentEnabled = feedItem.getAreCommentsEnabled();
        _shareAuthorId = shareAuthor != null ? shareAuthor.getId() : null;

        // The icon and label describe what the tap will do: comments that are enabled show "Turn
        // Off Commenting".
        _imgComment.setImageResource(_commentEnabled ? R.drawable.ic_no_comment : R.drawable.ic_comment_blue);
        _txtComment.setText(_commentEnabled ? "Turn Off Commenting" : "Turn On Commenting");


        // Most rows require a synced post; delete is the exception and also appears for unsynced
        // local posts. For example, an unsynced post by the current user with no share shows only
        // delete: edit, analytics, comments and both share rows need sync, and report is hidden
        // for one's own post.
        UIHelper.setVisibility(_editView, isSync && isAllowEdit);
        UIHelper.setVisibility(_deleteView, !isSync || canDelete);
        UIHelper.setVisibility(_analyticView, canViewAnalytic && isSync);
        UIHelper.setVisibility(_commentView, canUpdateComment && isSync);
        UIHelper.setVisibility(_reportView, isTestTenant && !isCurrentShareUser);
        UIHelper.setVisibility(_sharePostView, !isKudos && !emptySharePost && !isPending && isSync);
        UIHelper.setVisibility(_shareKudosView, enabledKudos && !emptySharePost && !isPending && isSync);
    }

    /**
     * The callback is run by the delete row after the delete actions start; it replaces any
     * earlier one.
     */
    public void setDeleteAction(Action0 deleteAction) {
        _deleteAction = deleteAction;
    }

    /**
     * Unlike updateMenuAction, the share, comment and analytics rows here are not gated on sync,
     * and hideDelete lets the caller hide delete regardless of permissions.
     */
    public <T extends SocialItem> void setSocialItem(SocialItemUIModel<T> uiModel, boolean hideDelete) {
        T socialItem = uiModel.socialItem;
        _isSynced = socialItem.isSynchronized();
        boolean isPending = socialItem.isPending;
        SocialItemUIModel shareModel = uiModel.shared;
        boolean commentsEnabled = socialItem != null && socialItem.areCommentsEnabled;
        boolean isTestTenant = SettingHelper.isTestTenant(SettingStore.instance.getSettingsModel());
        boolean isKudos = SettingHelper.isKudosTenant(SettingStore.instance.getSettingsModel().tenant);
        boolean isAllowEdit = allowEdit(socialItem);
        boolean isCurrentUser = StringHelper.equals(
                AuthenticationStore.getUserId(),
                socialItem.author != null ? socialItem.author.getId() : null);
        boolean canEdit = isAllowEdit && isCurrentUser;
        // As in the feed path, a post with no share counts as its own share target for the share
        // and kudos rows.
        if (shareModel == null) {
            shareModel = uiModel;
        }

        _socialItem = socialItem;
        _sharePostId = shareModel.socialItem.postId;

        _txtComment.setText(commentsEnabled ? "Turn Off Commenting" : "Turn On Commenting");
        _imgComment.setImageResource(commentsEnabled ? R.drawable.ic_no_comment : R.drawable.ic_comment_blue);

        // The social model identifies the author by employeeId, which is used both as the kudos
        // recipient and for the own-post check.
        People author = shareModel.socialItem.author;
        _shareAuthorId = author != null ? author.employeeId : null;
        boolean isCurrentShareUser = StringHelper.equals(
                author != null ? author.employeeId : null, AuthenticationStore.getUserId());
        drataren.workmates.social.models.constants.ContentType contentType = shareModel.socialItem.contentType;
        boolean enabledKudos = author != null && author.isActive
                && contentType != drataren.workmates.social.models.constants.ContentType.KudosPost
                && !isCurrentShareUser;

        UIHelper.setVisibility(_editView, _isSynced && canEdit);
        UIHelper.setVisibility(_reportView, isTestTenant && !isCurrentShareUser);
        UIHelper.setVisibility(_sharePostView, !isKudos && !uiModel.emptySharePost && !isPending);
        UIHelper.setVisibility(_shareKudosView, enabledKudos && !uiModel.emptySharePost && !isPending);

        UIHelper.setVisibility(_commentView, socialItem != null && socialItem.settingsPermissions != null
                && socialItem.settingsPermissions.canUpdateAreCommentsEnabledSetting);
        // Delete appears, unless hideDelete is set, for a post that is not synchronized or whose
        // permissions allow deletion.
        UIHelper.setVisibility(_deleteView, !hideDelete && socialItem != null && (!_isSynced || socialItem.postPermissions != null
                && socialItem.postPermissions.canDelete));

        boolean canViewAnalytic = socialItem != null && socialItem.postPermissions != null
                && socialItem.postPermissions.canViewAnalytic;
        UIHelper.setVisibility(_analyticView, canViewAnalytic);
    }
}
