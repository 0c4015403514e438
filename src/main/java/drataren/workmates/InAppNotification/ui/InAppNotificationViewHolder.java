/*
 * Binds one notification to a swipeable list row: it picks the row's images, builds a styled label
 * from a localized string template, and shows the elapsed time and read state. onInitialize looks
 * up the child views once and wires the swipe, row-click and mark-read handlers. onBindData then
 * takes one of three paths: the due-soon reminder, task notifications (split into approval and
 * other task wording), or people-based social notifications. Each path picks a string resource and
 * fills its placeholders through LocalizeFunc callbacks handed to LocalizeHelper. The bound
 * notification is kept in a field that the click handlers and task helpers read, so a bind must
 * happen before any click or task text is built.
 */
package drataren.workmates.InAppNotification.ui;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.InAppNotification.action.MarkReadNotificationAction;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.business.EntityHelper;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.view.SwipeLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.Notification;
import drataren.workmates.social.models.NotificationUIModel;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.constants.GroupMemberType;
import drataren.workmates.social.models.constants.NotificationType;
import drataren.workmates.social.models.constants.PostApprovalType;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.models.constants.ApprovalProcessStatus;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Child views are looked up once and reused on every bind, so onBindData first resets the
 * visibility it may have changed for an earlier notification before any branch runs.
 */
public class InAppNotificationViewHolder extends RecyclerViewHolder<NotificationUIModel> {

    /**
     * Receives the currently bound notification when the row is clicked; may be null, and the
     * click handler checks for that before calling it.
     */
    Action1<Notification> _onItemClick;
    /**
     * Receives this holder and the new open state whenever the swipe layout opens or closes, so
     * the owner can later call toggle on the same holder.
     */
    private Action2<InAppNotificationViewHolder, Boolean> _onSwipeAction;

    private TextView _txtName;
    private TextView _txtTime;
    private TextView _txtMarkRead;
    private ImageView _imgMain;
    private ImageView _imgTaskIcon;
    private ImageView _imgSub;
    private View _taskIconView;
    private SwipeLayout _swipeLayout;
    private View _containerView;
    /**
     * Last notification passed to onBindData; the click listeners and all task text helpers read
     * it, so it is null until the first bind.
     */
    private Notification _notification;

    /**
     * Captured once at construction and compared with the notification's employee and owner ids to
     * choose the "you" wordings; a later change of signed-in user is not seen by an existing
     * holder.
     */
    private String  _loginUserId;
    /**
     * Resolved once here so every inactive-employee span reuses the same color value instead of
     * looking it up per bind.
     */
    private int _inActiveTextColor;

    public InAppNotificationViewHolder(View itemView, Action1<Notification> onItemClick, Action2<InAppNotificationViewHolder, Boolean> onSwipeAction) {
        super(itemView);

        _onItemClick = onItemClick;
        _onSwipeAction = onSwipeAction;
        _loginUserId = AuthenticationStore.getUserId();
        _inActiveTextColor = itemView.getResources().getColor(R.color.inactive_text);
    }

    @Override
    protected void onInitialize() {
        // Each of these views is used later without a null check (except in toggle), so the item
        // layout must contain every one of these ids.
        _imgSub = itemView.findViewById(R.id.imgSub);
        _imgMain = itemView.findViewById(R.id.imgMain);
        _swipeLayout = itemView.findViewById(R.id.swipeLayout);
        _containerView = itemView.findViewById(R.id.containerView);
        _txtName = itemView.findViewById(R.id.txtName);
        _txtTime = itemView.findViewById(R.id.txtTime);
        _imgTaskIcon = itemView.findViewById(R.id.imgTaskIcon);
        _txtMarkRead = itemView.findViewById(R.id.txtMarkRead);
        _taskIconView = itemView.findViewById(R.id.taskIconView);

        // Forwards the swipe layout's open or closed state, paired with this holder, to the
        // owner's swipe callback when one was supplied.
        _swipeLayout.setSwipeAction(new Action1<Boolean>() {
            @Override
            public void call(Boolean isOpen) {
                if(_onSwipeAction != null){
                    _onSwipeAction.call(InAppNotificationViewHolder.this, isOpen );
                }
            }
        });

        // A tap on the row logs an analytics event, hands the notification to the owner, then
        // sends mark-read; mark-read is sent even when there is no click callback, and it relies
        // on _notification having been set by a bind.
        _swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnalyticAction(AnalyticType.Notifications, LocalizeUtil.localize.clickOnNotificationItem()).start();
                if(_onItemClick != null){
                    _onItemClick.call(_notification);
                }
                //Mark read
                new MarkReadNotificationAction(_notification.getId()).start();
            }
        });

        // Unlike a row tap, this only marks the notification read: it logs no analytics and does
        // not call the item click callback.
        _txtMarkRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Mark read
                new MarkReadNotificationAction(_notification.getId()).start();
            }
        });

    }

    @Override
    public void onBindData(NotificationUIModel notificationUIModel) {
        Notification notification = notificationUIModel.notification;
        _notification = notification;
        // Starts empty so a path that sets no text still clears whatever the reused row showed
        // before.
        CharSequence text = "";

        // Restores the person-image layout because the task path hides both images and shows the
        // task icon instead; without this a reused row could keep the task layout.
        _imgSub.setVisibility(View.VISIBLE);
        _imgMain.setVisibility(View.VISIBLE);
        _taskIconView.setVisibility(View.GONE);
        // Due-soon reminders take priority over every other kind: the template gets the due-soon
        // count as its number and the sub image is cleared with resource 0.
        if(notification.type == NotificationType.TaskDueSoonReminder) {
            SpannableStringBuilder localizeNumberBuilder = new SpannableStringBuilder();
            String localizeNumber = itemView.getResources().getString(R.string.you_have_number_tasks_due_soon);
            LocalizeFunc localizeFunc = new LocalizeFunc();
            // The number callback ignores its model argument and always returns the reminder's
            // count of due-soon tasks.
            localizeFunc.setNumber(model -> notificationUIModel.notification.numberOfDueSoonTasks);
            LocalizeHelper.INSTANCE.localize(localizeNumber, localizeNumberBuilder, localizeFunc);
            text = localizeNumberBuilder;
            _imgMain.setImageResource(R.drawable.ic_due_soon);
            _imgSub.setImageResource(0);
        } else if(notificationUIModel.notification.taskDetails != null) {
            _imgSub.setVisibility(View.GONE);
            _imgMain.setVisibility(View.GONE);
            _taskIconView.setVisibility(View.VISIBLE);
            _imgTaskIcon.setImageResource(_getTaskNotificationIcon(notification.applicationIcon));

            text = _getTaskNotificationText(notificationUIModel.taskRelatedTo, notificationUIModel.submittedBy, notificationUIModel.actionTaker);
        } else {
            People people;
            // For a created post the actor shown is the post owner; every other type uses the
            // model's people entry.
            if (notification.type == NotificationType.PostCreated) {
                people = notificationUIModel.postOwner;
            } else {
                people = notificationUIModel.people;
            }
            if (people != null) {
                UIHelper.setPeopleImageView(_imgMain, PeopleHelper.getPeopleImageResourceUrl(people));

                // The person's name and active flag feed the first name placeholder, which is bold
                // for active users and greyed for inactive ones.
                text = _getNotificationText(notification, notificationUIModel, people.fullName, people.isActiveUser());

                // The sub image shows the icon configured for the person's leave status.
                _imgSub.setImageResource(SocialItemUIHelper.getLeaveDisplayConfig(people.leaveStatus).iconId);

            } else {
                // With no person to show, the label falls back to the raw enum constant name, for
                // example PostCreated, or stays empty when the type is null.
                text = notification.type == null ? "" : notification.type.name();
                _imgMain.setImageResource(0);
                _imgSub.setImageResource(0);
            }
        }

        _txtName.setText(text);

        // Swiping is enabled only while the notification is unread.
        _swipeLayout.toggleSwipe(!notification.isRead);

        // The tag keeps the creation time in milliseconds, or null, beside the formatted elapsed
        // text, so the raw timestamp can be read back from the view.
        _txtTime.setTag(notification.createdOn != null ? notification.createdOn.getTime() : null);
        _txtTime.setText(notification.createdOn == null
                ? ""
                : DateTimeHelper.getElapsedTime(notification.createdOn.getTime()));
        // Read and unread notifications get different background colors, chosen again on every
        // bind.
        _containerView.setBackgroundResource(notification.isRead
            ? R.color.bg_notification_color
            : R.color.bg_unread_notification_color) ;
    }

    private CharSequence _getBoldText(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Applies exactly one style to the whole builder, grey for an inactive user and bold for an
     * active one, so it must be given a builder that holds only the name.
     */
    private void _buildEmployeeText(SpannableStringBuilder text, boolean isActive) {
        if(!isActive) {
            text.setSpan(new ForegroundColorSpan(_inActiveTextColor),0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Loads the template and registers one callback per placeholder kind; LocalizeHelper calls
     * these while it expands the template into a new builder. Callers pass null or 0 for
     * placeholders their template does not use.
     */
    private CharSequence _getNotificationText(int notificationTextResourceId,
                                              String firstEmployeeName,
                                              boolean isActive,
                                              List<People> relatedEmployees,
                                              String groupName,
                                              String relatedToName,
                                              String roleName,
                                              String leaveStatus,
                                              int numberOfPoint) {
        LocalizeFunc localizeFunc = new LocalizeFunc();

        String localizeText = itemView.getResources().getString(notificationTextResourceId);
        SpannableStringBuilder firstNameBuilder = new SpannableStringBuilder();

        // Treated as zero related employees when the list is null, so the "others" count below
        // never touches a null list.
        int sizeEmployees = relatedEmployees != null ? relatedEmployees.size() : 0;

        // Name index 0 is the actor; index n above 0 maps to related employee n - 1, so the second
        // name placeholder shows relatedEmployees[0] in bold. An index past the list, or a null
        // entry, yields null.
        localizeFunc.setName(model -> {
            if (model.getNameIndex() == 0) {
                SpannableStringBuilder text = new SpannableStringBuilder();
                text.append(firstEmployeeName);
                _buildEmployeeText(text, isActive);
                return text;
            } else if (model.getNameIndex() > 0) {
                int index = model.getNameIndex() - 1;
                if (relatedEmployees != null && index < relatedEmployees.size()) {
                    People people = relatedEmployees.get(index);
                    if (people != null) {
                        return ShareHelper.INSTANCE.buildBoldSpan(people.fullName);
                    }
                }
                return null;
            }
            return null;
        });
        localizeFunc.setRole(model -> roleName);
        // The point count is rendered as a plain decimal string, for example 5 becomes "5".
        localizeFunc.setNumber(model -> String.valueOf(numberOfPoint));
        // The first related employee is named separately, so the others count is one less than the
        // list size: with 4 related employees this returns "3". With an empty list it returns
        // "-1".
        localizeFunc.setNumberFormat(model -> String.valueOf(sizeEmployees - 1));
        localizeFunc.setGroup(model -> ShareHelper.INSTANCE.buildBoldSpan(groupName));
        localizeFunc.setStatus(model -> ShareHelper.INSTANCE.buildBoldSpan(leaveStatus));
        localizeFunc.setRelated(model -> ShareHelper.INSTANCE.buildBoldSpan(relatedToName));
        // Any other placeholder is rendered as its own text in bold.
        localizeFunc.setOther(model -> ShareHelper.INSTANCE.buildBoldSpan(model.getText()));
        LocalizeHelper.INSTANCE.localize(localizeText, firstNameBuilder, localizeFunc);
        return firstNameBuilder;
    }

    /**
     * Maps the notification type, and for some types its content type and the signed-in user's
     * role in it, to a template id, and gathers the extra values a few templates need before
     * delegating to the builder above.
     */
    private CharSequence _getNotificationText(Notification notification, NotificationUIModel notificationUIModel, String firstEmployeeName, boolean isActive) {
        int notificationTextResourceId;

        // A null type cannot enter the switch, so it gets the unknown template with no related
        // people or extra values.
        if (notification.type == null) {
            notificationTextResourceId = R.string.unknown_ones_at_this_point;
            return _getNotificationText(notificationTextResourceId, firstEmployeeName, isActive,null, null, null, null, null, 0);
        }

        // These stay null or 0 unless a case below sets them; only promotions, role changes,
        // status changes and points do.
        String relative = null;
        String role = null;
        String status = null;
        int points = 0;

        switch (notification.type){
            case PostCreated:
                notificationTextResourceId = R.string.name_created_a_post;
                // The generic created-a-post text stays in place for a null content type or one
                // the inner switch does not list.
                if(notification.postContentType != null) {
                    switch (notification.postContentType) {
                        case AdvocacyPost:
                            notificationTextResourceId = R.string.name_created_an_Advocacy_Post;
                            break;
                        case MandatoryReadPost:
                            notificationTextResourceId = R.string.name_created_an_Mandatory_Read;
                            break;
                        case KudosPost:
                            // When the signed-in user is among the recipients the received-kudos
                            // wording wins; the break leaves the inner switch at once, skipping
                            // the recipient count.
                            if (!CollectionHelper.isEmpty(notification.relatedEmployeeIds) && notification.relatedEmployeeIds.contains(_loginUserId)) {
                                notificationTextResourceId = R.string.you_have_received_a_kudos_from_name;
                                break;
                            }
                            // Worked counts: 1 recipient gives "to name", 2 give "to name and
                            // name", 3 or more give "to name and number others", and 0 falls back
                            // to the generic created-a-post text.
                            int kudosSize = notificationUIModel.relatedEmployees != null ? notificationUIModel.relatedEmployees.size() : 0;
                            notificationTextResourceId = kudosSize > 0
                                    ? (kudosSize == 1
                                     ? R.string.name_gave_kudos_to_name
                                     : (kudosSize == 2
                                        ? R.string.name_gave_kudos_to_name_and_name
                                        : R.string.name_gave_kudos_to_name_and_number_others))
                                    : R.string.name_created_a_post;
                            break;
                        case PagePost:
                            notificationTextResourceId = R.string.name_shared_a_page;
                            break;
                        case PollPost:
                            notificationTextResourceId = R.string.name_created_a_poll;
                            break;
                        case TextPost:
                            notificationTextResourceId = R.string.name_created_a_post;
                            break;
                        case PromotionPost:
                            // The wording depends on whether the promoted employee is the
                            // signed-in user; the promoted person's full name fills the related
                            // placeholder, or an empty string when that person is absent.
                            notificationTextResourceId  = StringHelper.equals(notification.relatedEmployeeId, _loginUserId)
                                    ? R.string.name_announced_your_promotion
                                    : R.string.name_announced_related_s_promotion;
                            relative = "";
                            if(notificationUIModel.relatedTo != null) {
                                relative = notificationUIModel.relatedTo.fullName;
                            }
                            break;
                        case AnnounceHirePost:
                            // A new-hire post about the signed-in user uses the introduced
                            // wording; any other hire post uses the general announcement.
                            notificationTextResourceId  = StringHelper.equals(notification.relatedEmployeeId, _loginUserId)
                                    ? R.string.name_introduced_to_everyone_in_a_new_hire_post
                                    : R.string.name_empty_announced_a_new_hire;
                            break;
                    }
                }
                break;

            case PollPostUpdated:
                notificationTextResourceId = R.string.name_updated_the_poll_you_voted_on;
                break;

            case Kudos:
            case MultipleKudos:
                // Same recipient logic as kudos posts, except that zero recipients fall back to
                // the unknown template rather than the created-a-post text.
                if(!CollectionHelper.isEmpty(notification.relatedEmployeeIds) && notification.relatedEmployeeIds.contains(_loginUserId)) {
                    notificationTextResourceId = R.string.you_have_received_a_kudos_from_name;
                } else {

                    int size = notificationUIModel.relatedEmployees != null ? notificationUIModel.relatedEmployees.size() : 0;
                    notificationTextResourceId = size > 0
                            ? (size == 1
                            ? R.string.name_gave_kudos_to_name
                            : (size == 2
                            ? R.string.name_gave_kudos_to_name_and_name
                            : R.string.name_gave_kudos_to_name_and_number_others))
                            : R.string.unknown_ones_at_this_point;
                }
                break;

            // Precedence: a comment on the user's own promotion, then on a kudos the user
            // received, then the tagged wording when the user does not own the post; a post the
            // user owns keeps "commented on your post".
            case Comment:
                notificationTextResourceId = R.string.name_commented_on_your_post;
                if(StringHelper.equals(notification.relatedEmployeeId, _loginUserId)
                        && notification.postContentType == ContentType.PromotionPost) {
                    notificationTextResourceId = R.string.name_commented_on_your_promotion;
                } else if (!CollectionHelper.isEmpty(notification.relatedEmployeeIds) && notification.relatedEmployeeIds.contains(_loginUserId)
                        && notification.postContentType == ContentType.KudosPost) {
                    notificationTextResourceId = R.string.name_commented_on_your_kudos;
                } else if(!StringHelper.equals(_loginUserId, notification.postOwnerId)) {
                    notificationTextResourceId = notification.postContentType == ContentType.PollPost
                            ? R.string.name_commented_on_a_poll_you_were_tagged_in
                            : R.string.name_commented_on_a_post_you_were_tagged_in;
                }
                break;

            case LeaveGroup:
                notificationTextResourceId = R.string.name_removed_you_from_the_channel_name;
                break;

            case JoinGroup:
                notificationTextResourceId = R.string.name_added_you_to_the_channel_name;
                break;

            // Each override needs a different content type, so at most one of the two can apply.
            case Reaction:
                notificationTextResourceId = R.string.name_reacted_to_your_post;
                if(StringHelper.equals(notification.relatedEmployeeId, _loginUserId)
                        && notification.postContentType == ContentType.PromotionPost) {
                    notificationTextResourceId = R.string.name_reacted_to_your_promotion;
                }
                if (!CollectionHelper.isEmpty(notification.relatedEmployeeIds) && notification.relatedEmployeeIds.contains(_loginUserId)
                        && notification.postContentType == ContentType.KudosPost) {
                    notificationTextResourceId = R.string.name_reacted_to_your_kudos;
                }
                break;

            // Precedence: a mention in a comment ends here; then a promotion about the user, then
            // a kudos the user received, then the post's content type.
            case Mention:
                boolean isMentionedInComment = !StringHelper.isEmpty(notification.commentId);
                notificationTextResourceId =  isMentionedInComment
                        ? R.string.name_mentioned_you_in_a_comment
                        :   R.string.name_mentioned_you_in_a_post;
                if(isMentionedInComment){
                    break;
                }

                // A mention inside a promotion post about the signed-in user reads as an announced
                // promotion, not as a mention.
                if(notification.postContentType == ContentType.PromotionPost
                        && StringHelper.equals(notification.relatedEmployeeId, _loginUserId)) {
                    notificationTextResourceId = R.string.name_announced_a_promotion;
                    break;
                }

                if(notification.postContentType == ContentType.KudosPost
                        && !CollectionHelper.isEmpty(notification.relatedEmployeeIds)
                        && notification.relatedEmployeeIds.contains(_loginUserId)) {
                    notificationTextResourceId = R.string.name_mentioned_you_in_a_kudos;
                    break;
                }
                // A null content type keeps the plain mentioned-in-a-post wording set above.
                if(notification.postContentType != null) {
                    switch (notification.postContentType) {
                        case AdvocacyPost:
                            notificationTextResourceId = R.string.name_created_an_Advocacy_Post_and_mentioned_you;
                            break;
                        case MandatoryReadPost:
                            notificationTextResourceId = R.string.name_created_a_Mandatory_Read_and_mentioned_you;
                            break;
                        case KudosPost:
                            notificationTextResourceId = R.string.name_mentioned_you_in_a_post;
                            break;
                        case PagePost:
                            notificationTextResourceId = R.string.name_shared_a_page_and_mentioned_you;
                            break;
                        case PollPost:
                            notificationTextResourceId = R.string.name_created_a_poll_and_mentioned_you;
                            break;
                        case TextPost:
                            notificationTextResourceId = R.string.name_created_a_post_and_mentioned_you;
                            break;
                        default:
                            notificationTextResourceId = R.string.name_mentioned_you_in_a_post;
                            break;
                    }
                }
                break;
            // A status change linked to a post uses the posted wording; with no post id it uses
            // the plain update wording. For this type the leave status fills the status
            // placeholder.
            case LeaveStatusChanged:
                notificationTextResourceId = StringHelper.isEmpty(notification.postId)
                        ? R.string.your_status_has_been_updated_to_status
                        : R.string.your_status_has_been_posted_and_updated_to_status;
                status = notification.type == NotificationType.LeaveStatusChanged ? notification.leaveStatus : notification.timeOffLeaveStatus;
                break;
            case RequestToJoinGroup:
                notificationTextResourceId = R.string.name_requested_to_join_group;
                break;
            case RequestToJoinGroupApproved:
                notificationTextResourceId = R.string.your_request_to_join_group_was_approved;
                break;
            case RequestToJoinGroupDenied:
                notificationTextResourceId = R.string.your_request_to_join_group_was_not_approved_tap_here_to_discover_other_channels;
                break;
            // Only an Approved state reads as published; any other value, including null, uses the
            // deleted wording.
            case PostApproval:
                notificationTextResourceId = notificationUIModel.notification.postApprovalStatus
                        == PostApprovalType.Approved
                        ? R.string.your_post_was_approved_and_published_to_group
                        : R.string.your_post_request_in_group_was_deleted;
                break;
            case TeamMemberPromoted:
                // Left empty when the member type is none of the three listed, including null, so
                // the role placeholder then renders as nothing.
                role = "";
                if (notificationUIModel.notification.groupMemberType == GroupMemberType.Admin) {
                    role = "Admin";
                } else if (notificationUIModel.notification.groupMemberType == GroupMemberType.Moderator) {
                    role = "Moderator";
                } else if (notificationUIModel.notification.groupMemberType == GroupMemberType.Member) {
                    role = "Member";
                }
                notificationTextResourceId = R.string.name_promoted_you_to_role_of_the_channel_group;
                break;
            case CompanyAnnouncement:
                // Advocacy and mandatory-read announcements reuse the post-creation wording; other
                // content types keep the announcement wording.
                boolean isCompanyAnnouncementAdvocacy = notificationUIModel.notification.postContentType == ContentType.AdvocacyPost;
                boolean isCompanyAnnouncementMandatoryRead = notificationUIModel.notification.postContentType == ContentType.MandatoryReadPost;
                notificationTextResourceId = R.string.name_posted_a_new_Company_Announcement;
                if (isCompanyAnnouncementAdvocacy) {
                    notificationTextResourceId = R.string.name_created_an_Advocacy_Post;
                } else if (isCompanyAnnouncementMandatoryRead) {
                    notificationTextResourceId = R.string.name_created_an_Mandatory_Read;
                }
                break;
            case CompanyAnnouncementWithMention:
                boolean isCompanyAnnouncementMentionAdvocacy = notificationUIModel.notification.postContentType == ContentType.AdvocacyPost;
                boolean isCompanyAnnouncementMentionMandatoryRead = notificationUIModel.notification.postContentType == ContentType.MandatoryReadPost;
                // Advocacy is checked first, but a mandatory-read content type overrides the
                // result afterwards.
                notificationTextResourceId = isCompanyAnnouncementMentionAdvocacy
                        ? R.string.name_created_an_Advocacy_Post_and_mentioned_you
                        : R.string.name_created_a_Company_Announcement_and_mentioned_you;
                if (isCompanyAnnouncementMentionMandatoryRead) {
                    notificationTextResourceId = R.string.name_created_a_Mandatory_Read_and_mentioned_you;
                }
                break;
            case Points:
                // Only counts above 1 use the plural template: 3 points gives "points" and 1 point
                // gives "point"; 0 or a negative count also takes the singular form.
                points = notification.points;
                notificationTextResourceId = notification.points > 1 ? R.string.name_gifted_points_to_you : R.string.name_gifted_point_to_you;
                break;
            // Same template choice as LeaveStatusChanged, but for this type the time-off leave
            // status fills the status placeholder.
            case TimeOffLeaveStatusChanged:
                notificationTextResourceId = StringHelper.isEmpty(notification.postId)
                        ? R.string.your_status_has_been_updated_to_status
                        : R.string.your_status_has_been_posted_and_updated_to_status;

                status = notification.type == NotificationType.LeaveStatusChanged ? notification.leaveStatus : notification.timeOffLeaveStatus;
                break;
            // Types not listed, such as the task types handled elsewhere, fall back to the unknown
            // template.
            default:
                notificationTextResourceId = R.string.unknown_ones_at_this_point;
                break;
        }
        // The group name and related employees are passed for every type; only templates that
        // contain those placeholders use them.
        return _getNotificationText(notificationTextResourceId, firstEmployeeName, isActive, notificationUIModel.relatedEmployees, notification.groupName, relative, role, status, points);
    }

    /**
     * Each party missing from the model shows as a bold "System Admin"; the three bold names then
     * go to either the approval or the general task wording, chosen by the task type of the bound
     * notification.
     */
    private CharSequence _getTaskNotificationText(People relatedToTask, People submittedBy, People taker) {

        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString relatedToText = relatedToTask == null ? new SpannableString("System Admin") : new SpannableString(relatedToTask.fullName);
        relatedToText.setSpan(new StyleSpan(Typeface.BOLD), 0, relatedToText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString submittedByText = submittedBy == null ? new SpannableString("System Admin") : new SpannableString(submittedBy.fullName);
        submittedByText.setSpan(new StyleSpan(Typeface.BOLD), 0, submittedByText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString takerText = taker == null ? new SpannableString("System Admin") : new SpannableString(taker.fullName);
        takerText.setSpan(new StyleSpan(Typeface.BOLD), 0, takerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The raw task type comes from the bound notification's task details, so this needs a bind
        // whose notification has task details.
        TaskType taskType = TaskHelper.getTaskType(_notification.taskDetails.taskType);

        if (taskType == TaskType.APPROVAL) {
            _getApprovalString(taker, submittedBy, relatedToTask, takerText, submittedByText, relatedToText, sb);
        } else {
            _getPortalString(takerText, sb);
        }
        return sb;

    }

    /**
     * Picks a template from the notification type, the approval status and how the submitter, the
     * subject and the signed-in user relate, then expands it into sb.
     */
    private void _getApprovalString(People taker, People submittedBy, People relatedToTask, SpannableString takerText, SpannableString submittedByText, SpannableString relatedToText, SpannableStringBuilder sb) {
        int notificationTextResourceId = 0;
        ApprovalProcessStatus approvalProcessStatus = _notification.taskDetails.approvalProcessStatus;
        // The approval name is wrapped in single quotes before it is made bold.
        SpannableString approveNameText = new SpannableString("'" + _notification.taskDetails.approvalName + "'");
        approveNameText.setSpan(new StyleSpan(Typeface.BOLD), 0, approveNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // True when the submitter is also the person the request is for, which selects the shorter
        // wordings that name only one person.
        boolean isSameRelatedOrInitialWithTaker = EntityHelper.isSame(submittedBy, relatedToTask);

        // A new task reads as a fresh request only while it is pending and the action taker is the
        // submitter; in every other case it reads as approved by the taker.
        if(_notification.type == NotificationType.NewTask) {
            boolean isTakerSubmitted = EntityHelper.isSame(taker, submittedBy);
            if(approvalProcessStatus == ApprovalProcessStatus.PENDING && isTakerSubmitted){
                notificationTextResourceId = isSameRelatedOrInitialWithTaker ? R.string.you_have_a_new_approval_request_from_related : R.string.you_have_a_new_approval_request_for_related_from_submitted;
            } else {
                notificationTextResourceId = R.string.approval_for_related_was_approved_by_taker;
            }
        } else if(_notification.type == NotificationType.TaskStatusChanged) {
            // Status changes compare the signed-in user, not the action taker, with the submitter
            // and the subject.
            People user = AuthenticationStore.getUser();
            // Statuses not listed leave the id at 0, so no text is appended.
            switch (approvalProcessStatus) {
                case PARTIAL:
                    notificationTextResourceId = R.string.approval_for_related_was_approved_by_taker;
                    break;
                case DENIED:
                case CANCELLED:
                    boolean isDeniedStatus = approvalProcessStatus == ApprovalProcessStatus.DENIED;
                    boolean isOwnerSubmitted = EntityHelper.isSame(user, submittedBy);
                    boolean isOwnerRelatedTo = EntityHelper.isSame(user, relatedToTask);
                    // When the user neither submitted the request nor is its subject, third-person
                    // wording is used, naming the submitter only when it differs from the subject.
                    if(!isOwnerSubmitted && !isOwnerRelatedTo) {
                        if(isSameRelatedOrInitialWithTaker) {
                            notificationTextResourceId = isDeniedStatus ? R.string.approval_request_for_related_was_denied : R.string.approval_request_for_related_was_canceled;
                        } else {
                            notificationTextResourceId = isDeniedStatus ? R.string.approval_request_for_related_from_submitted_was_denied : R.string.approval_request_for_related_from_submitted_was_canceled;
                        }
                    } else {
                        // When the user is involved, the check on submitter and subject being the
                        // same person comes first; otherwise the wording depends on whether the
                        // user is the subject or the submitter.
                        if(isSameRelatedOrInitialWithTaker) {
                            notificationTextResourceId = isDeniedStatus ? R.string.your_approval_request_was_denied : R.string.your_approval_request_was_canceled;
                        } else if(isOwnerRelatedTo) {
                            notificationTextResourceId = isDeniedStatus ? R.string.a_approval_request_for_you_was_denied : R.string.a_approval_request_for_you_was_canceled;
                        } else if(isOwnerSubmitted) {
                            notificationTextResourceId = isDeniedStatus ? R.string.your_approval_request_for_related_was_denied : R.string.your_approval_request_for_related_was_canceled;
                        }
                    }
                    break;
                case APPROVED:
                    // The submitter sees "your request", the subject sees "a request for you", and
                    // anyone else sees who approved it.
                    if(EntityHelper.isSame(user, submittedBy)) {
                        notificationTextResourceId = isSameRelatedOrInitialWithTaker ? R.string.your_approval_request_was_approved : R.string.your_approval_request_for_related_was_approved;
                    } else if(EntityHelper.isSame(relatedToTask, user)) {
                        notificationTextResourceId = R.string.a_approval_request_for_you_was_approved;
                    } else {
                        notificationTextResourceId = R.string.approval_for_related_was_approved_by_taker;
                    }
                    break;
            }
        }

        // No wording applies to this type and status, so the text stays empty.
        if (notificationTextResourceId == 0) {
            return;
        }

        LocalizeFunc localizeFunc = new LocalizeFunc();

        // All four placeholder kinds are registered whatever the chosen template uses, so the
        // template alone decides which names appear.
        String localizeText = itemView.getResources().getString(notificationTextResourceId);
        localizeFunc.setApproval(model -> approveNameText);
        localizeFunc.setRelated(model -> relatedToText);
        localizeFunc.setTaker(model -> takerText);
        localizeFunc.setSubmitted(model -> submittedByText);
        LocalizeHelper.INSTANCE.localize(localizeText, sb, localizeFunc);
    }

    /**
     * A status change reads as shared or personal wording, depending on whether the action taker
     * belongs to the assignee group; other statuses and every other notification type read as a
     * new task.
     */
    private void _getPortalString(SpannableString takerText, SpannableStringBuilder sb) {
        int notificationTextResourceId;
        // The task name is wrapped in single quotes, then made bold when the task placeholder is
        // filled.
        String taskName = "'"+_notification.taskDetails.taskName +"'";
        boolean isTakerBelongsToAssignees = _notification.taskDetails.isActionTakerBelongingToAssigneeGroup;

        if (_notification.type == NotificationType.TaskStatusChanged) {

            TaskStatus taskStatus = TaskHelper.getTaskStatus(_notification.taskDetails.taskStatus);

            if (taskStatus == TaskStatus.COMPLETED) {
                notificationTextResourceId = isTakerBelongsToAssignees ?  R.string.name_completed_a_shared_task_name : R.string.name_marked_your_task_as_complete_name;
            } else if (taskStatus == TaskStatus.CANCELED) {
                notificationTextResourceId = isTakerBelongsToAssignees ?  R.string.name_canceled_a_shared_task_name : R.string.name_canceled_your_task_name;
            } else if (taskStatus == TaskStatus.CURRENT) {
                notificationTextResourceId = isTakerBelongsToAssignees ?  R.string.name_changed_a_shared_task_back_to_incomplete: R.string.name_changed_your_task_back_to_incomplete;
            } else if (taskStatus == TaskStatus.SKIPPED) {
                notificationTextResourceId = isTakerBelongsToAssignees ?  R.string.name_skipped_a_shared_task_name: R.string.name_skipped_your_task_name;
            } else {
                notificationTextResourceId = R.string.you_have_a_new_task_name;
            }

        } else {
            notificationTextResourceId = R.string.you_have_a_new_task_name;
        }
        LocalizeFunc localizeFunc = new LocalizeFunc();

        String localizeText = itemView.getResources().getString(notificationTextResourceId);
        // The name placeholder here is always the action taker.
        localizeFunc.setName(model -> takerText);
        localizeFunc.setTask(model -> ShareHelper.INSTANCE.buildBoldSpan(taskName));
        LocalizeHelper.INSTANCE.localize(localizeText, sb, localizeFunc);
    }

    /**
     * Maps the application icon name to its drawable; any name not listed gets the generic people
     * icon.
     */
    private int _getTaskNotificationIcon(String icon) {
        switch (icon) {
            case "Onboard":
                return R.drawable.appicon_onboard;
            case "Offboard":
                return R.drawable.appicon_offboard;
            case "Kudos":
                return R.drawable.appicon_kudos;
            case "PE":
                return R.drawable.appicon_pe;
            case "TimeOff":
                return R.drawable.app_icon_time_off;
            case "Assets":
                return R.drawable.appicon_assets;
            case "Benefits":
                return R.drawable.appicon_benefits;
            default:
                return R.drawable.appicon_people;
        }
    }


    private String  _getRelatedText(List<People> employees, boolean requireWrapUpDot) {
        int numberOfEmployee = employees.size();
        String relatedName = !StringHelper.equals(employees.get(0).getId(), _loginUserId)
                ? employees.get(0).getShortName()
                : "you";
        if(numberOfEmployee == 2) {
            relatedName = String.format("%s and %s", relatedName, employees.get(1).getShortName());
        } else if(numberOfEmployee > 2){
            relatedName = String.format("%s and %s others", relatedName, numberOfEmployee - 1);
        }

        return requireWrapUpDot ? (relatedName +=".") : relatedName;

    }

    private CharSequence _getKudosText(SpannableStringBuilder text, boolean requireWrapUpDot, List<People> employees, String message) {

        if(CollectionHelper.isEmpty(employees)) {
            return message;
        }

        String relatedName = _getRelatedText(employees, requireWrapUpDot);
        return text
                .append(" gave kudos to ")
                .append(_getBoldText(relatedName));
    }

    /**
     * Opens or closes the swipe actions for the owner, for example from the swipe callback; it
     * does nothing if onInitialize has not run yet.
     */
    public void toggle(boolean isOpen) {
        if(_swipeLayout != null) {
            _swipeLayout.toggleAction(isOpen);
        }
    }
}
