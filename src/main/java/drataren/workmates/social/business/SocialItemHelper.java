/*
 * Converts feed posts between three models and supplies helpers that work on those posts. The UI
 * model is SocialItem with its subclasses, the server model is ApiSocialItem and the newer feed
 * model is FeedItem. Server JSON is read into ApiSocialItem and then handed to SocialItemFactory,
 * which builds the SocialItem subclass; updateItem, convert and createItem turn UI and feed items
 * back into ApiSocialItem. Mentions are stored as raw "@[name](id)" tokens, turned into
 * MentionSpan ranges for display and editing, and turned back into tokens before sending. The
 * network helpers run requests through NetworkHelper.rxNetwork on a new thread and handle the
 * result on the Android main thread, showing a progress indicator until it arrives.
 */
package drataren.workmates.social.business;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.android.network.HttpResult;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.model.MessageModel;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.analytic.model.PostShareItem;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.AnimationType;
import drataren.workmates.kotlin.feed.model.ArticleDetail;
import drataren.workmates.kotlin.feed.model.ArticleType;
import drataren.workmates.kotlin.feed.model.CheckIn;
import drataren.workmates.kotlin.feed.model.ContentType;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.model.KudosBadge;
import drataren.workmates.kotlin.feed.model.LeaveType;
import drataren.workmates.kotlin.feed.model.PollAnswer;
import drataren.workmates.kotlin.feed.model.PollDetail;
import drataren.workmates.kotlin.feed.model.Reaction;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.SignatureModel;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.receiver.PostShareReceiver;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.AcceptDialog;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.ConfirmModel;
import drataren.workmates.social.models.EventDetails;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.models.PollDetails;
import drataren.workmates.social.models.PostShareModel;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.SocialLocation;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.BirthdaySocialItem;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.models.item.HireSocialItem;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.SpotlightSocialItem;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.models.item.TimeOffLeaveSocialItem;
import drataren.workmates.social.models.item.UserPostItem;
import drataren.workmates.social.timeline.store.actions.UpdateSocialAction;
import drataren.workmates.social.ui.widget.customEditText.MentionSpan;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SocialItemHelper {
    /**
     * Group 1 captures the display name between the brackets and group 2 the id between the
     * parentheses. The reluctant quantifiers end each token at the first closing bracket and
     * parenthesis, so "@[Ann](7) and @[Bo](9)" gives two matches with ids "7" and "9" instead of
     * one long match.
     */
    public static final Pattern MENTION_PATTERN = Pattern.compile("@\\[(.*?)\\]\\((.*?)\\)");

    /**
     * Inverse of MENTION_PATTERN: formatting "Ann Lee" and "42" gives "@[Ann Lee](42)", which
     * MENTION_PATTERN reads back as name "Ann Lee" and id "42".
     */
    private static final String MENTION_FORMAT = "@[%s](%s)";
    /**
     * Entries are lowercase because getFirstLegalHashtag lowercases each match before looking it
     * up here; a mixed-case entry would never match.
     */
    private static final String[] SUPPORTED_HASHTAG = new String[] {"#newhire", "#thanks", "#congrats" };
    /**
     * Public mutable static flag that starts false; any class can set it, so its value is
     * process-wide state.
     */
    public static boolean isShowApproval = false;

    /**
     * Copies a UI item onto an existing ApiSocialItem in place; a null on either side makes the
     * call do nothing. Common fields are copied first, then each instanceof block adds the fields
     * of one subclass. The blocks are not exclusive, so an object matching several types gets
     * every matching block, and the later block wins for shared fields such as returningOn.
     */
    public static void updateItem(ApiSocialItem destinationItem, SocialItem sourceItem) {
        // return if any param is null
        if (destinationItem == null || sourceItem == null) {
            return;
        }

        // update general properties
        destinationItem.tag = sourceItem.tag;
        // The UI model keeps the server id in postId, and the API model keeps it in id.
        destinationItem.id = sourceItem.postId;
        destinationItem.title = sourceItem.title;
        destinationItem.groupId = sourceItem.groupId;
        destinationItem.authorId = sourceItem.authorId;
        destinationItem.contentType = sourceItem.contentType;
        destinationItem.createdOn = sourceItem.createdOn;
        destinationItem.publishedDate = sourceItem.publishedDate;
        destinationItem.acknowledgedOn = sourceItem.acknowledgedOn;
        destinationItem.commentCount = sourceItem.commentCount;
        destinationItem.totalReactionCount = sourceItem.totalReactionCount;
        destinationItem.numberOfAnniversaryYears = sourceItem.numberOfAnniversaryYears;
        destinationItem.isPinned = sourceItem.isPinned;
        destinationItem.isPostEdited = sourceItem.isPostEdited;
        destinationItem.isAcknowledged = sourceItem.isAcknowledged;
        destinationItem.notifyAudience = sourceItem.notifyAudience;
        destinationItem.canApprovePending = sourceItem.canApprovePending;
        destinationItem.areCommentsEnabled = sourceItem.areCommentsEnabled;
        destinationItem.isCompanyAnnouncement = sourceItem.isCompanyAnnouncement;
        destinationItem.privacyType = sourceItem.privacyType;
        destinationItem.coverImageId = sourceItem.coverImageId;
        destinationItem.postPermissions = sourceItem.postPermissions;
        destinationItem.commentPermissions = sourceItem.commentPermissions;
        destinationItem.settingsPermissions = sourceItem.settingsPermissions;
        destinationItem.coverResourceCropParametersCsv = sourceItem.coverResourceCropParametersCsv;
        // Lists and nested objects such as privacies, pollDetails and assignedReactions are
        // assigned by reference, so later changes to those objects show in both items.
        destinationItem.privacies = sourceItem.privacies;
        destinationItem.pollDetails = sourceItem.pollDetails;
        destinationItem.assignedReactions = sourceItem.assignedReactions;
        destinationItem.signature = sourceItem.signature;
        // The shared post is converted by a recursive call through convert, which returns null
        // when there is no shared post, so nesting ends where the source chain ends.
        destinationItem.sharedPost = SocialItemHelper.convert(sourceItem.sharedPost);
        destinationItem.isSignatureRequired = sourceItem.isSignatureRequired;
        destinationItem.isCurrentEmployeeAudience = sourceItem.isCurrentEmployeeAudience;

        // update user post's properties
        if (sourceItem instanceof UserPostItem) {
            UserPostItem userPostItem = (UserPostItem) sourceItem;
            destinationItem.content = userPostItem.content;
            destinationItem.checkin = userPostItem.checkin;
            destinationItem.feelingType = userPostItem.feelingType;
            destinationItem.taggedEmployees = userPostItem.taggedEmployeeIds;
        }

        // update AnniversarySocialItem
        if (sourceItem instanceof AnniversarySocialItem) {
            destinationItem.animation = ((AnniversarySocialItem) sourceItem).animation;
        }

        // update BirthdaySocialItem
        if (sourceItem instanceof BirthdaySocialItem) {
            destinationItem.animation = ((BirthdaySocialItem) sourceItem).animation;
        }

        // update CompanyEventSocialItem
        if (sourceItem instanceof CompanyEventSocialItem) {
            destinationItem.eventDetails = ((CompanyEventSocialItem) sourceItem).eventDetails;
        }

        // update HireSocialItem
        if (sourceItem instanceof HireSocialItem) {
            destinationItem.newHireId = ((HireSocialItem) sourceItem).newHireId;
        }

        // update KudosSocialItem
        if (sourceItem instanceof KudosSocialItem) {
            destinationItem.badge = ((KudosSocialItem) sourceItem).badge;
            destinationItem.givenByEmployeeId = ((KudosSocialItem) sourceItem).givenByEmployeeId;
            destinationItem.givenToEmployeeIds = ((KudosSocialItem) sourceItem).givenToEmployeeIds;
        }

        // update LeaveSocialItem
        if (sourceItem instanceof LeaveSocialItem) {
            // The leave block and the time-off block below both write isStatusNowActive,
            // returningOn and leavingOn; if a source matched both, the time-off values would stand
            // because that block runs last.
            destinationItem.status = ((LeaveSocialItem) sourceItem).status;
            destinationItem.isStatusNowActive = ((LeaveSocialItem) sourceItem).isStatusNowActive;
            destinationItem.returningOn = ((LeaveSocialItem) sourceItem).returningOn;
            destinationItem.leavingOn = ((LeaveSocialItem) sourceItem).leavingOn;
        }

        // update SpotlightSocialItem
        if (sourceItem instanceof SpotlightSocialItem) {
            destinationItem.spotlightQuestionsAndAnswers = ((SpotlightSocialItem) sourceItem).spotlightQuestionsAndAnswers;
        }

        // update TextSocialItem
        if (sourceItem instanceof TextSocialItem) {
            TextSocialItem textSocialItem = (TextSocialItem) sourceItem;
            destinationItem.media = textSocialItem.media;
            destinationItem.attachments = textSocialItem.attachments;
            destinationItem.articleDetails = textSocialItem.articleDetails;
        }

        // update TimeOffLeaveSocialItem
        if (sourceItem instanceof TimeOffLeaveSocialItem) {
            TimeOffLeaveSocialItem timeOffLeaveSocialItem = (TimeOffLeaveSocialItem) sourceItem;
            destinationItem.timeOffAvailabilityStatus = timeOffLeaveSocialItem.timeOffAvailabilityStatus;
            destinationItem.isStatusNowActive = timeOffLeaveSocialItem.isStatusNowActive;
            destinationItem.returningOn = timeOffLeaveSocialItem.returningOn;
            destinationItem.leavingOn = timeOffLeaveSocialItem.leavingOn;
        }
    }

    /**
     * Builds a new ApiSocialItem from a feed-model FeedItem and returns null for null input. Plain
     * values are copied, and enum values are mapped case by case onto the same-named constants of
     * the social model. Nested objects are rebuilt as new instances, dates move from local time to
     * UTC, and the shared post is converted by a recursive call.
     */
    public static ApiSocialItem createItem(FeedItem item) {
        if (item == null)
            return null;

        ApiSocialItem socialItem = new ApiSocialItem();
        socialItem.id = item.getId();
        socialItem.tag = item.getTag();
        socialItem.title = item.getTitle();
        socialItem.groupId = item.getGroupId();
        socialItem.content = item.getContent();
        socialItem.authorId = item.getAuthorId();
        socialItem.newHireId = item.getNewHireId();
        socialItem.signature = item.getSignature();
        socialItem.isPostEdited = item.isPostEdited();
        socialItem.feelingType = item.getFeelingType();
        socialItem.privacyType = item.getPrivacyType();
        socialItem.coverImageId = item.getCoverImageId();
        socialItem.isAutoGenerated = item.isAutoGenerated();
        socialItem.canApprovePending = item.getCanApprovePending();
        socialItem.givenByEmployeeId = item.getGivenByEmployeeId();
        socialItem.promotedEmployeeId = item.getPromotedEmployeeId();
        socialItem.givenToEmployeeIds = item.getGivenToEmployeeIds();
        socialItem.isCompanyAnnouncement = item.isCompanyAnnouncement();
        socialItem.timeOffAvailabilityStatus = item.getTimeOffAvailabilityStatus();
        socialItem.coverResourceCropParametersCsv = item.getCoverResourceCropParametersCsv();

        // Each case maps to the same-named LeaveStatusType constant. A null or unlisted value
        // leaves status unassigned by this method.
        LeaveType leaveType = item.getStatus();
        if (leaveType != null) {
            switch (leaveType) {
                case Available:
                    socialItem.status = LeaveStatusType.Available;
                    break;
                case Sick:
                    socialItem.status = LeaveStatusType.Sick;
                    break;
                case Parental:
                    socialItem.status = LeaveStatusType.Parental;
                    break;
                case Vacation:
                    socialItem.status = LeaveStatusType.Vacation;
                    break;
                case Remote:
                    socialItem.status = LeaveStatusType.Remote;
                    break;
                case OutOfOffice:
                    socialItem.status = LeaveStatusType.OutOfOffice;
                    break;
                case BusinessTrip:
                    socialItem.status = LeaveStatusType.BusinessTrip;
                    break;
            }
        }

        // The social-model ContentType is written fully qualified because the simple name
        // ContentType refers to the imported feed-model enum. Only the fourteen listed kinds are
        // mapped.
        ContentType contentType = item.getContentType();
        if (contentType != null) {
            switch (contentType) {
                case TextPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.TextPost;
                    break;
                case PollPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.PollPost;
                    break;
                case PagePost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.PagePost;
                    break;
                case KudosPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.KudosPost;
                    break;
                case BirthdayPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.BirthdayPost;
                    break;
                case SpotlightPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.SpotlightPost;
                    break;
                case AdvocacyPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.AdvocacyPost;
                    break;
                case AnnounceHirePost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.AnnounceHirePost;
                    break;
                case CompanyEventPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.CompanyEventPost;
                    break;
                case LeaveRequestPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.LeaveRequestPost;
                    break;
                case PromotionPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.PromotionPost;
                    break;
                case WorkAnniversaryPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.WorkAnniversaryPost;
                    break;
                case MandatoryReadPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.MandatoryReadPost;
                    break;
                case AvailabilityStatusPost:
                    socialItem.contentType = drataren.workmates.social.models.constants.ContentType.AvailabilityStatusPost;
                    break;
            }
        }

        // Same pattern for animations: only the four listed kinds are mapped, and anything else
        // leaves the field unset.
        AnimationType animationType = item.getAnimation();
        if (animationType != null) {
            switch (animationType) {
                case Lion:
                    socialItem.animation = drataren.workmates.social.models.constants.AnimationType.Lion;
                    break;
                case Quokka:
                    socialItem.animation = drataren.workmates.social.models.constants.AnimationType.Quokka;
                    break;
                case RedPanda:
                    socialItem.animation = drataren.workmates.social.models.constants.AnimationType.RedPanda;
                    break;
                case Shark:
                    socialItem.animation = drataren.workmates.social.models.constants.AnimationType.Shark;
                    break;
            }
        }

        // Each reaction is copied into a fresh ApiReaction. A null or empty source list leaves
        // assignedReactions unassigned here instead of setting an empty list.
        List<Reaction> assignedReactions = item.getAssignedReactions();
        if (!CollectionHelper.isEmpty(assignedReactions)) {
            socialItem.assignedReactions = new ArrayList<>();
            for (Reaction current : assignedReactions) {
                ApiReaction apiReaction = new ApiReaction();
                apiReaction.count = current.getCount();
                apiReaction.authorId = current.getAuthorId();
                apiReaction.reactionType = current.getReactionType();
                apiReaction.isReactedByLoggedInUser = current.isReactedByLoggedInUser();
                socialItem.assignedReactions.add(apiReaction);
            }
        }

        socialItem.points = item.getPoints();
        socialItem.commentCount = item.getCommentCount();
        socialItem.totalReactionCount = item.getTotalReactionCount();
        socialItem.numberOfAnniversaryYears = item.getNumberOfAnniversaryYears();
        socialItem.isPinned = item.isPinned();
        socialItem.isAcknowledged = item.isAcknowledged();
        socialItem.notifyAudience = item.getNotifyAudience();
        socialItem.isStatusNowActive = item.isStatusNowActive();
        socialItem.isSignatureRequired = item.isSignatureRequired();
        socialItem.areCommentsEnabled = item.getAreCommentsEnabled();
        socialItem.isCurrentEmployeeAudience = item.isCurrentEmployeeAudience();
        // The feed model holds local times while the API model holds UTC. The same conversion is
        // applied to the event start and end further down.
        socialItem.createdOn = DateTimeHelper.localToUtc(item.getCreatedOn());
        socialItem.leavingOn = DateTimeHelper.localToUtc(item.getLeavingOn());
        socialItem.returningOn = DateTimeHelper.localToUtc(item.getReturningOn());
        socialItem.publishedDate = DateTimeHelper.localToUtc(item.getPublishedDate());
        socialItem.acknowledgedOn = DateTimeHelper.localToUtc(item.getAcknowledgedOn());
        socialItem.tweet = item.getTweet();

        // Only the id and name go into a new kudos-model KudosBadge.
        KudosBadge badge = item.getBadge();
        if (item.getBadge() != null) {
            socialItem.badge = new drataren.workmates.kudos.models.KudosBadge();
            socialItem.badge.id = badge.getId();
            socialItem.badge.name = badge.getName();
        }

        CheckIn checkIn = item.getCheckin();
        if (checkIn != null) {
            socialItem.checkin = new SocialLocation();
            socialItem.checkin.name = checkIn.getName();
            socialItem.checkin.rating = checkIn.getRating();
            socialItem.checkin.address = checkIn.getAddress();
            socialItem.checkin.latitude = checkIn.getLatitude();
            socialItem.checkin.longitude = checkIn.getLongitude();
        }

        // pollDetails is created whenever the feed item has poll details, even without answers. In
        // that case answers is an empty list, never null.
        PollDetail pollDetail = item.getPollDetails();
        if (pollDetail != null) {
            List<PollAnswerItem> pollAnswerItems = new ArrayList<>();
            socialItem.pollDetails = new PollDetails();
            socialItem.pollDetails.answers = pollAnswerItems;

            List<PollAnswer> pollAnswers = pollDetail.getAnswers();
            if (pollAnswers != null) {
                // Answer order and sortIndex are kept as received, so callers that need display
                // order sort by sortIndex themselves.
                for (PollAnswer pollAnswer : pollAnswers) {
                    PollAnswerItem pollAnswerItem = new PollAnswerItem();
                    pollAnswerItem.id = pollAnswer.getId();
                    pollAnswerItem.content = pollAnswer.getContent();
                    pollAnswerItem.sortIndex = pollAnswer.getSortIndex();
                    pollAnswerItem.numberOfVotes = pollAnswer.getNumberOfVotes();
                    pollAnswerItem.isLoggedInUserVoted = pollAnswer.isLoggedInUserVoted();
                    pollAnswerItems.add(pollAnswerItem);
                }
            }
        }

        ArticleDetail articleDetail = item.getArticleDetails();
        if (articleDetail != null) {
            ArticleType type = articleDetail.getType();

            ArticleDetails details = new ArticleDetails();
            socialItem.articleDetails = details;

            details.title = articleDetail.getTitle();
            details.summary = articleDetail.getSummary();
            details.imageUrl = articleDetail.getImageUrl();
            details.articleUrl = articleDetail.getArticleUrl();
            details.imageWidth = articleDetail.getImageWidth();
            details.imageHeight = articleDetail.getImageHeight();
            // Only a parse result that StringHelper.equals matches to "ParseSuccess" becomes
            // ParseSuccess; every other string maps to NotComplete.
            details.parseResult = StringHelper.equals(articleDetail.getParseResult(), "ParseSuccess")
                ? ArticleDetails.ParseResult.ParseSuccess
                : ArticleDetails.ParseResult.NotComplete;

            // Maps the six article kinds one to one. A null or unlisted type leaves details.type
            // unset.
            if (type != null) {
                switch (type) {
                    case Giphy:
                        details.type = ArticleDetails.AttachmentType.Giphy;
                        break;
                    case Image:
                        details.type = ArticleDetails.AttachmentType.Image;
                        break;
                    case Website:
                        details.type = ArticleDetails.AttachmentType.Website;
                        break;
                    case VevoVideo:
                        details.type = ArticleDetails.AttachmentType.VevoVideo;
                        break;
                    case VimeoVideo:
                        details.type = ArticleDetails.AttachmentType.VimeoVideo;
                        break;
                    case YoutubeVideo:
                        details.type = ArticleDetails.AttachmentType.YoutubeVideo;
                        break;
                }
            }
        }

        // Both sides use the same EventDetails class, but a new instance is built so that the UTC
        // conversion of starts and ends does not change the FeedItem's own object.
        EventDetails eventDetails = item.getEventDetails();
        if (eventDetails != null) {
            socialItem.eventDetails = new EventDetails();
            socialItem.eventDetails.title = eventDetails.title;
            socialItem.eventDetails.location = eventDetails.location;
            socialItem.eventDetails.pictureId = eventDetails.pictureId;
            socialItem.eventDetails.description = eventDetails.description;
            socialItem.eventDetails.attendeesCount = eventDetails.attendeesCount;
            socialItem.eventDetails.ends = DateTimeHelper.localToUtc(eventDetails.ends);
            socialItem.eventDetails.starts = DateTimeHelper.localToUtc(eventDetails.starts);
            socialItem.eventDetails.isLoggedInUserAttending = eventDetails.isLoggedInUserAttending;
        }

        socialItem.isPending = item.isPending();
        socialItem.postPermissions = item.getPostPermissions();
        socialItem.commentPermissions = item.getCommentPermissions();
        socialItem.settingsPermissions = item.getSettingsPermissions();
        socialItem.media = item.getMedia();
        socialItem.privacies = item.getPrivacies();
        socialItem.attachments = item.getAttachments();
        socialItem.taggedEmployees = item.getTaggedEmployees();
        // Recursive conversion of the shared post; the recursion ends at a null shared post
        // because createItem returns null for null.
        socialItem.sharedPost = SocialItemHelper.createItem(item.getSharedPost());
        socialItem.spotlightQuestionsAndAnswers = item.getSpotlightQuestionsAndAnswers();

        return socialItem;
    }

    /**
     * Null-safe wrapper that creates a fresh ApiSocialItem and fills it through updateItem.
     * Because updateItem calls convert for sharedPost, the two methods recurse together down the
     * shared-post chain.
     */
    public static ApiSocialItem convert(SocialItem sourceItem) {
        if (sourceItem == null)
            return null;

        ApiSocialItem destinationItem = new ApiSocialItem();
        updateItem(destinationItem, sourceItem);
        return destinationItem;
    }

    /*
    get socialItem from Http result
     */
    public static SocialItem getSocialItem(HttpResult<String> httpResult) {
        // A failed request, or a body that deserialises to null, leaves apiSocialItem null and the
        // method returns null. Otherwise SocialItemFactory picks the SocialItem subclass.
        // httpResult itself must not be null.
        ApiSocialItem apiSocialItem = null;

        if (httpResult.isSuccess()) {
            // The cast gives the null literal a type, so the call resolves to the JsonHelper
            // overload that takes an ApiSocialItem.
            apiSocialItem = JsonHelper.deSerialize(ApiSocialItem.class, httpResult.data, (ApiSocialItem) null);
        }
        return apiSocialItem != null ? SocialItemFactory.getSocialItem(apiSocialItem) : null;
    }

    /**
     * An item counts as an article when it has article details; a null item gives false.
     */
    public static boolean isArticleItem(TextSocialItem textSocialItem) {
        return textSocialItem != null && textSocialItem.articleDetails != null;
    }

    public static boolean isArticleGifItem(TextSocialItem textSocialItem) {
        return isArticleItem(textSocialItem) &&
                textSocialItem.articleDetails.type == ArticleDetails.AttachmentType.Giphy;
    }

    /**
     * Unlike the checks around it, this one reads the field directly, so the caller must pass a
     * non-null item.
     */
    public  static  boolean hasSharePost(TextSocialItem textSocialItem) {
        return textSocialItem.sharedPost != null;
    }

    /**
     * Null items and null or empty media lists give false.
     */
    public static boolean hasImagesAttached(TextSocialItem textSocialItem) {
        return textSocialItem != null && !CollectionHelper.isEmpty(textSocialItem.media);
    }

    public static boolean hasAttachments(TextSocialItem textSocialItem) {
        return textSocialItem != null && !CollectionHelper.isEmpty(textSocialItem.attachments);
    }

    /**
     * True only when there are no images, the item is not a Giphy article, the first supported
     * hashtag is #thanks or #congrats, and the content has at least one mention. For "#newhire
     * #thanks @[Ann](7)" the result is false, because the first supported tag is #newhire. The
     * item must not be null, because its content is read after the first checks.
     */
    public static boolean isThanksCongratsPost(TextSocialItem textSocialItem) {
        if (hasImagesAttached(textSocialItem) || isArticleGifItem(textSocialItem)) {
            return false;
        }

        String hashtag = getFirstLegalHashtag(textSocialItem.content);

        // getFirstLegalHashtag already returns lowercase, so these comparisons are effectively
        // exact.
        if (StringHelper.isEmpty(hashtag) ||
                !(hashtag.equalsIgnoreCase("#thanks") || hashtag.equalsIgnoreCase("#congrats"))) {
            return false;
        }

        return (extractMentionIds(textSocialItem.content).size() > 0);
    }

    /**
     * Returns the ids in order of appearance, keeping duplicates. Empty content gives an empty
     * list, never null.
     */
    public static List<String> extractMentionIds(String content) {
        List<String> employeeIds = new ArrayList<>();

        if (!StringHelper.isEmpty(content)) {
            Matcher mentionMatcher = MENTION_PATTERN.matcher(content);

            while (mentionMatcher.find()) {
                employeeIds.add(mentionMatcher.group(2));
            }
        }

        return employeeIds;
    }

    /**
     * Finds "#" followed by word characters in the trimmed content and returns the first match
     * that is in SUPPORTED_HASHTAG, lowercased. Because \w+ is greedy, "#thanksAll" is read as
     * "#thanksall" and skipped, while "#Thanks!" matches as "#thanks". It returns "" instead of
     * null when nothing qualifies.
     */
    public static String getFirstLegalHashtag(String content) {
        if (StringHelper.isEmpty(content))
            return "";

        List<String> legalHashtags = Arrays.asList(SUPPORTED_HASHTAG);

        Pattern hashtagPattern = Pattern.compile("#\\w+");
        Matcher hashtagMatcher = hashtagPattern.matcher(content.trim());

        while (hashtagMatcher.find()) {
            String hashtag = hashtagMatcher.group().toLowerCase();
            if (legalHashtags.contains(hashtag)) {
                return hashtag;
            }
        }

        return "";
    }

    /**
     * Rewrites the editable in place, replacing the text under each MentionSpan with
     * "@[fullName](employeeId)", and returns the result with trailing whitespace trimmed. The
     * spans are collected once, but each span's start and end are read again at its own step,
     * because every replacement can shift the text that follows it.
     */
    public static String mentionSpanToRawText(Editable editable) {
        MentionSpan[] spans = editable.getSpans(0, editable.length(), MentionSpan.class);
        for (MentionSpan mentionSpan : spans) {
            String rawText = String.format(MENTION_FORMAT, mentionSpan.fullName, mentionSpan.employeeId);
            editable.replace(editable.getSpanStart(mentionSpan), editable.getSpanEnd(mentionSpan), rawText);
        }
        return StringHelper.trimEnd(editable.toString());
    }

    /**
     * Turns raw mention tokens into display text. A token whose id is found in peopleMap becomes
     * the person's short name, covered by a coloured MentionSpan that carries the id and names. An
     * unknown id falls back to the bracketed name in bold. Text outside tokens is kept, and empty
     * content is returned unchanged.
     */
    public static SpannableStringBuilder rawTextToMentionSpan(String content, Map<String, People> peopleMap, Context context) {

        SpannableStringBuilder mentionSpanBuilder = new SpannableStringBuilder(content);

        if (StringHelper.isEmpty(content)) return mentionSpanBuilder;

        Pattern pattern = Pattern.compile("@\\[(.*?)\\]\\((.*?)\\)");

        Matcher mentionMatcher = pattern.matcher(mentionSpanBuilder);

        while (mentionMatcher.find()) {
            String employeeId = mentionMatcher.group(2);
            People people = PeopleHelper.getPeople(peopleMap, employeeId);
            SpannableString spannableString;

            if (people != null) {
                spannableString = new SpannableString(people.getShortName());

                // Active users get the primary dark colour and inactive users the muted colour.
                // The colour is fixed into the span when it is created.
                int color = people.isActiveUser()
                        ? context.getResources().getColor(R.color.colorPrimaryDark)
                        : context.getResources().getColor(R.color.inactive_text);

                // create span
                MentionSpan mentionSpan = new MentionSpan(color);
                mentionSpan.employeeId = people.employeeId;
                mentionSpan.peopleShortName = people.getShortName();
                mentionSpan.fullName = people.fullName;
                spannableString.setSpan(mentionSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                spannableString = new SpannableString(mentionMatcher.group(1));
                spannableString.setSpan(UIHelper.createTypeFace(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The builder changes length with every replacement, so the position is looked up
            // again in the current text instead of using offsets from the matcher.
            int start = mentionSpanBuilder.toString().indexOf(mentionMatcher.group());
            mentionSpanBuilder.replace(start, start + mentionMatcher.group().length(), spannableString);
            // The matcher reads the builder itself, so after a replacement its search resumes just
            // past the inserted text, over the updated contents. Example: in "@[Ann](7) hi
            // @[Bo](9)" with Ann known by the short name "Ann", positions 0 to 9 become "Ann", the
            // region restarts at 3, and the next find reaches "@[Bo](9)".
            mentionMatcher.region(start + spannableString.length(), mentionSpanBuilder.length());
        }

        return mentionSpanBuilder;
    }

    /**
     * Gives the same ids as extractMentionIds, using a local pattern identical to MENTION_PATTERN,
     * with duplicates kept and an empty list for empty text.
     */
    public static List<String> getMentionFromText(String text) {
        List<String> employeeIds = new ArrayList<>();

        if (StringHelper.isEmpty(text)) {
            return employeeIds;
        }

        SpannableStringBuilder mentionSpanBuilder = new SpannableStringBuilder(text);
        Pattern pattern = Pattern.compile("@\\[(.*?)\\]\\((.*?)\\)");
        Matcher mentionMatcher = pattern.matcher(mentionSpanBuilder);

        while (mentionMatcher.find()) {
            String employeeId = mentionMatcher.group(2);
            employeeIds.add(employeeId);
        }

        return employeeIds;
    }

    /**
     * Switches the logged-in user's reaction to reactType in memory and keeps the counters in
     * step; it returns false only for a null item or an empty type. deleteSocialReact first takes
     * the user off their current reaction, then the loop adds them to the matching entry, or a new
     * entry with count 1 is appended. Example: Like(3, mine), Love(1), "Love" gives Like(2),
     * Love(2, mine), and totalReactionCount is unchanged.
     */
    public static boolean updateSocialReact(SocialItem socialItem, String reactType) {
        if (socialItem == null || StringHelper.isEmpty(reactType)) {
            return false;
        }
        boolean isExistReact = false;
        deleteSocialReact(socialItem);
        if (!CollectionHelper.isEmpty(socialItem.assignedReactions)) {
            for (ApiReaction assignedReaction : socialItem.assignedReactions) {
                // Any entry still flagged for the user before the match is also decremented and
                // cleared, so only one entry ends up flagged.
                if (assignedReaction.isReactedByLoggedInUser) {
                    assignedReaction.count--;
                    socialItem.totalReactionCount--;
                    assignedReaction.isReactedByLoggedInUser = false;
                }

                if (StringHelper.equals(assignedReaction.reactionType, reactType)) {
                    assignedReaction.count++;
                    socialItem.totalReactionCount++;
                    assignedReaction.isReactedByLoggedInUser = true;
                    isExistReact = true;
                    // Stops at the first entry of this type, so later entries are not visited.
                    break;
                }
            }
        }

        // if reaction not in AssignedReactions
        if (!isExistReact) {
            ApiReaction apiReaction = new ApiReaction();
            apiReaction.isReactedByLoggedInUser = true;
            apiReaction.reactionType = reactType;
            apiReaction.count = 1;
            socialItem.totalReactionCount++;
            socialItem.assignedReactions.add(apiReaction);
        }

        return true;
    }

    /**
     * Takes the user off the first reaction flagged for them by decrementing that entry and the
     * total, and returns true. It returns false for a null item, no reactions, or no flagged
     * entry. An entry whose count drops to 0 stays in the list.
     */
    public static boolean deleteSocialReact(SocialItem socialItem) {
        if (socialItem == null) {
            return false;
        }
        if (!CollectionHelper.isEmpty(socialItem.assignedReactions)) {
            for (ApiReaction assignedReaction : socialItem.assignedReactions) {
                if (assignedReaction.isReactedByLoggedInUser) {
                    assignedReaction.count--;
                    socialItem.totalReactionCount--;
                    assignedReaction.isReactedByLoggedInUser = false;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Carries the comment count, reaction total and reaction list from the old item onto the new
     * one, so locally applied reactions and counts survive a replacement. The reaction list is
     * shared by reference, not copied.
     */
    public static void updateSocialItemByOld(SocialItem oldItem, SocialItem socialItem) {
        if (oldItem == null || socialItem == null) {
            return;
        }

        socialItem.commentCount = oldItem.commentCount;
        socialItem.totalReactionCount = oldItem.totalReactionCount;
        socialItem.assignedReactions = oldItem.assignedReactions;
    }

    /**
     * True when the first supported hashtag is #newhire and the content has at least one mention.
     * "@[Ann](7) #newhire" gives true; "#thanks #newhire @[Ann](7)" gives false.
     */
    public static boolean isNewHirePost(String content) {
        String hashtag = getFirstLegalHashtag(content);
        return !StringHelper.isEmpty(hashtag) &&
                hashtag.equalsIgnoreCase("#newhire") &&
                !CollectionHelper.isEmpty(extractMentionIds(content));
    }

    /**
     * Builds the query for the pinned top posts. filter must not be null. Only the search text is
     * URL-encoded; groupId and the type and scope values are appended as they are, joined with
     * commas. Example: groupId "g1", search "a b", types [X, Y] give
     * "?isTopMost=true&isCompanyFeed=false&groupId=g1&search=a%20b&filterType=X,Y" after the base
     * URL.
     */
    public static String buildTopPostUrl(FeedFilter filter,
                                         String groupId,
                                         boolean isGettingCompanyFeed) {
        StringBuilder builder = new StringBuilder(WebApiUrl.getAllPostUrl());

        builder.append("?isTopMost=true").append("&isCompanyFeed=")
                .append(isGettingCompanyFeed ? "true" : "false");

        if (!StringHelper.isEmpty(groupId)) {
            builder.append("&groupId=").append(groupId);
        }

        if (!StringHelper.isEmpty(filter.search)) {
            builder.append("&search=").append(Uri.encode(filter.search));
        }

        if (!CollectionHelper.isEmpty(filter.types)) {
            builder.append("&filterType=").append(TextUtils.join(",", filter.types));
        }

        if (!CollectionHelper.isEmpty(filter.scopes)) {
            builder.append("&filterScope=").append(TextUtils.join(",", filter.scopes));
        }

        return builder.toString();
    }

    /**
     * Builds the paged query for the rest of the feed. It differs from buildTopPostUrl by
     * isTopMost=false, the paging values, the optional change detection, and the bundle filter for
     * birthday and anniversary posts.
     */
    public static String buildSearchUrl(FeedFilter filter,
                                        String groupId,
                                        boolean isGettingCompanyFeed,
                                        int pageIndex,
                                        int pageSize,
                                        boolean detectChangeOnly,
                                        Date lastSync,
                                        Date birthdayDate,
                                        Date anniversaryDate) {
        StringBuilder builder = new StringBuilder(WebApiUrl.getAllPostUrl());

        builder.append("?isTopMost=false").append("&isCompanyFeed=")
                .append(isGettingCompanyFeed ? "true" : "false")
                .append("&pageIndex=").append(pageIndex)
                .append("&pageSize=").append(pageSize);

        if (!StringHelper.isEmpty(groupId)) {
            builder.append("&groupId=").append(groupId);
        }

        // Change detection is requested only when the flag is set and a last sync time exists, so
        // detectChangesOnly is always written as "true". Without lastSync the full page is asked
        // for.
        if (detectChangeOnly && lastSync != null) {
            String lastSyncUtc = DateTimeHelper.toServerFormatWithFraction(lastSync);
            builder.append("&detectChangesOnly=").append(detectChangeOnly)
                    .append("&lastSync=").append(lastSyncUtc);
        }

        if (!StringHelper.isEmpty(filter.search)) {
            builder.append("&search=").append(Uri.encode(filter.search));
        }

        if (!CollectionHelper.isEmpty(filter.types)) {
            builder.append("&filterType=").append(TextUtils.join(",", filter.types));
        }


        if (!CollectionHelper.isEmpty(filter.scopes)) {
            builder.append("&filterScope=").append(TextUtils.join(",", filter.scopes));
        }

        // When either date is given, both pairs are written and a missing date becomes an empty
        // string. For example, with only a birthday date the query ends
        // "&bundlePostFilter=BirthdayPost,<date>;WorkAnniversaryPost,". These values are not
        // URL-encoded.
        if (birthdayDate != null || anniversaryDate != null) {
            String birthdayStr = birthdayDate == null ? "" : DateTimeHelper.toServerFormatWithFraction(birthdayDate);
            String anniversaryStr = anniversaryDate == null ? "" : DateTimeHelper.toServerFormatWithFraction(anniversaryDate);
            builder.append("&bundlePostFilter=")
                    .append("BirthdayPost").append(",").append(birthdayStr)
                    .append(";")
                    .append("WorkAnniversaryPost").append(",").append(anniversaryStr);
        }

        return builder.toString();
    }

    /**
     * Maps a posting audience to its server privacy string. A null type and any type without a
     * case give "".
     */
    public static String getPostPrivacy(PostingType type) {
        if (type == null)
            return "";

        String privacy;
        switch (type) {
            case DEPARTMENT:
                privacy = "RestrictedDepartments";
                break;
            case DIVISION:
                privacy = "RestrictedDivisions";
                break;
            case EVERYONE:
                privacy = "Everyone";
                break;
            case LOCATION:
                privacy = "RestrictedLocations";
                break;
            default:
                privacy = "";
        }

        return privacy;
    }

    /**
     * Defaults for a new post: comments are enabled and the audience is not notified.
     */
    public static ApiSocialItem createSocialItem() {
        ApiSocialItem socialItem = new ApiSocialItem();
        socialItem.areCommentsEnabled = true;
        socialItem.notifyAudience = false;
        return socialItem;
    }

    /**
     * POSTs the serialised share record to the share endpoint for the post and emits the parsed
     * PostShareModel.
     */
    public static Observable<PostShareModel> postShare(final PostShareItem shareItem) {
        String requestUrl = WebApiUrl.getShareAppUrl(shareItem.postId);
        return NetworkHelper.rxNetwork.post(PostShareModel.class, requestUrl,
                JsonHelper.serialize(shareItem), null);
    }

    /**
     * Shows progress and registers the share, then opens the system chooser with the returned URL
     * as plain text. Each call creates a new unique id for the share record. Both the success and
     * the error path hide the progress, and the callbacks run on the main thread, so context must
     * still be usable when the response arrives.
     */
    public static void sharePost(final Context context, String postId) {
        UIHelper.showWorkingProgress(context);
        final PostShareItem shareItem = new PostShareItem(StringHelper.createUniqueString(),
                postId, "Other", "Android");

        SocialItemHelper.postShare(shareItem).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostShareModel>() {
                    @Override
                    public void call(PostShareModel shareModel) {
                        UIHelper.hideProgress();

                        // A null model ends the flow quietly: progress is already hidden and no
                        // chooser opens.
                        if (shareModel == null) {
                            return;
                        }

                        Intent shareItemIntent = new Intent();
                        shareItemIntent.setType("text/plain");
                        shareItemIntent.setAction(Intent.ACTION_SEND);

                        shareItemIntent.putExtra(Intent.EXTRA_TEXT, shareModel.url);

                        // hand the shared item to the receiver that handles the chosen target
                        shareItem.appId = shareModel.appId;
                        // The receiver reads the share from this static field when the user picks
                        // a target, so only one pending share is held and a later share replaces
                        // it. appId is set first so the receiver sees the server-assigned value.
                        PostShareReceiver.shareItem = shareItem;

                        // create new analytic
                        AnalyticAction analyticAction = new AnalyticAction(AnalyticType.Share,
                                LocalizeUtil.localize.loadSharingOption());
                        analyticAction.start();

                        // The chooser is given this broadcast's IntentSender, so Android notifies
                        // PostShareReceiver of the chosen app. The fixed request code 100 with
                        // FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
                        PendingIntent pendingIntent = PendingIntent
                                .getBroadcast(context, 100,
                                        new Intent(context, PostShareReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

                        context.startActivity(Intent.createChooser(shareItemIntent, "Share using...",
                                pendingIntent.getIntentSender()));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        UIHelper.hideProgress();
                        // An UnknownHostException, which occurs when the host cannot be resolved,
                        // produces no message; any other error shows the generic error.
                        if (throwable instanceof UnknownHostException == false)
                            SnackBarMessage.showError(context.getResources().getString(R.string.generic_error_msg));
                    }
                });
    }

    /**
     * content is only checked for emptiness; the spans are built from the text already set on
     * txtContent. Mention spans come first, using a map from People id to person, then link tags.
     * The search highlight is then applied to a copy of the resulting text, which is set back on
     * the view. socialItem must not be null, because its mentionEmployees are read.
     */
    public static void processContent(TextView txtContent, UserPostItem socialItem, String content, String searchValue, int isSearchTarget, Action1<People> onMentionEmployeeClick) {
        if (StringHelper.isEmpty(content)) {
            return;
        }

        Map<String, People> employeeMaps = CollectionHelper.toMap(socialItem.mentionEmployees, new Func1<People, String>() {
            @Override
            public String call(People people) {
                return people.getId();
            }
        });
        SocialItemUIHelper.createMentionSpan(txtContent, employeeMaps, onMentionEmployeeClick);
        UIHelper.createLinkTag(txtContent);

        CharSequence text = txtContent.getText();
        if (StringHelper.isEmpty(text)) {
            return;
        }

        SpannableStringBuilder spBuilder = new SpannableStringBuilder(text);
        SocialItemUIHelper.processSearch(spBuilder, searchValue, isSearchTarget);
        txtContent.setText(spBuilder);
    }

    /**
     * Fetches the analytic URL for the post, deserialises it as a string, and chains it into a
     * cookie-carrying web request that openWebRequestActivity opens. A non-success response
     * becomes an error signal on that Observable instead of a request.
     */
    public static void openAnalyticPost(final Context context, final String postId) {

        Observable<HttpResult<String>> obsHttpResult = NetworkHelper.rxNetwork.get(WebApiUrl.getMandatoryAnalyticUrl(postId));
        Observable<WebRequest> obsWebRequest = obsHttpResult.flatMap(new Func1<HttpResult<String>, Observable<WebRequest>>() {
            @Override
            public Observable<WebRequest> call(HttpResult<String> httpResult) {
                if (!httpResult.isSuccess())
                    return Observable.error(new Throwable());

                String analyticUrl = JsonHelper.deSerialize(String.class, httpResult.data, (String) null);
                return WebRequestHelper.obsCookieRequest(analyticUrl);
            }
        });

        WebRequestHelper.openWebRequestActivity(context, true, obsWebRequest);
    }

    /**
     * Converts each item, and each added and updated change, through SocialItemFactory. The
     * deleted list and the paging fields are copied as they are. Null input gives an empty
     * DetectResult whose lists come from its own constructor. The change lists are checked with
     * the shared-utilities CollectionHelper instead of the one imported at the top.
     */
    public static DetectResult<SocialItem> convertApiData(DetectResult<ApiSocialItem> apiResult) {
        DetectResult<SocialItem> result = new DetectResult<>();

        if (apiResult == null)
            return result;

        if (!CollectionHelper.isEmpty(apiResult.items)) {
            for (ApiSocialItem item : apiResult.items) {
                result.items.add(SocialItemFactory.getSocialItem(item));
            }
        }

        if (apiResult.changes != null) {
            if (!drataren.workmates.shared.utilities.CollectionHelper.isEmpty(apiResult.changes.added)) {
                for (ApiSocialItem item : apiResult.changes.added) {
                    result.changes.added.add(SocialItemFactory.getSocialItem(item));
                }
            }

            if (!drataren.workmates.shared.utilities.CollectionHelper.isEmpty(apiResult.changes.updated)) {
                for (ApiSocialItem item : apiResult.changes.updated) {
                    result.changes.updated.add(SocialItemFactory.getSocialItem(item));
                }
            }

            result.changes.deleted = apiResult.changes.deleted;
        }

        result.itemsLeft = apiResult.itemsLeft;
        result.shouldReset = apiResult.shouldReset;
        result.lastUpdatedOn = apiResult.lastUpdatedOn;

        return result;
    }

    /**
     * Null input gives null and an empty list gives an empty list; otherwise the output has one
     * converted item per input item, in the same order.
     */
    public static List<SocialItem> convertSocialList(List<ApiSocialItem> apiSocialItems) {
        if (apiSocialItems == null)
            return null;

        List<SocialItem> items = new ArrayList<>();

        for (ApiSocialItem apiSocialItem : apiSocialItems) {
            items.add(SocialItemFactory.getSocialItem(apiSocialItem));
        }

        return items;
    }

    /**
     * Compares the status with the exact server strings "Attending" and, below, "NotAttending".
     */
    public static boolean eventAttending(String status) {
        return StringHelper.equals(status,"Attending");
    }

    public static boolean eventNotAttending(String status) {
        return StringHelper.equals(status, "NotAttending");
    }

    /**
     * Does nothing when the offline message is showing or there is no context; otherwise it opens
     * the given URL in the web request screen with cookies.
     */
    public static void openCreateCompanyEvent(Context context, String createUrl) {
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        Observable<WebRequest> obsWebRequest = WebRequestHelper.obsCookieRequest(createUrl);

        WebRequestHelper.openWebRequestActivity(context, true, obsWebRequest);
    }

    /**
     * Shows an AcceptDialog, and only when the user confirms does it PUT the payload to the
     * mandatory-read endpoint for the post. A success response updates the feed store and the
     * social store; a 400 response shows the server's message; anything else shows a generic
     * error. onSuccessAction runs only after a successful parse. An empty postId, an offline state
     * or a null context stops the call before the dialog opens.
     */
    public static void confirmMandatory(final Context context, final String postId, final String payloadSerialized, final Action0 onSuccessAction) {
        if (StringHelper.isEmpty(postId) )
            return;

        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        AcceptDialog dialog = new AcceptDialog(context);
        dialog.setConfirmAction(new Action0() {
            @Override
            public void call() {
                UIHelper.showWorkingProgress(context);

                // subscribeOn puts the request and this map on a new thread, so parsing and the
                // start of UpdateFeedAction happen off the main thread; the subscriber moves back
                // to the main thread.
                Observable<ConfirmModel> observable = NetworkHelper.rxNetwork.put(WebApiUrl.getMandatoryReadUrl(postId), payloadSerialized)
                        .subscribeOn(Schedulers.newThread())
                        .map(new Func1<HttpResult<String>, ConfirmModel>() {
                            @Override
                            public ConfirmModel call(HttpResult<String> httpResult) {
                                SocialItem socialItem = null;
                                MessageModel messageModel = null;

                                if (httpResult.isSuccess()) {
                                    // The same body is parsed twice, once into the feed model for
                                    // UpdateFeedAction and once into a SocialItem through
                                    // getSocialItem, so both stores receive the confirmed post.
                                    FeedItem feedItem = (FeedItem) drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, httpResult.data);
                                    if (feedItem != null) {
                                        UpdateFeedAction action = new UpdateFeedAction(feedItem, null, false);
                                        action.start();
                                    }

                                    socialItem = SocialItemHelper.getSocialItem(httpResult);
                                } else if (httpResult.responseCode == 400) {
                                    messageModel = JsonHelper.deSerialize(MessageModel.class, httpResult.data, (MessageModel) null);
                                }

                                return new ConfirmModel(socialItem, messageModel);
                            }
                        });

                observable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ConfirmModel>() {
                            @Override
                            public void call(ConfirmModel confirmModel) {
                                UIHelper.hideProgress();

                                // The checks run in priority order: a parsed post wins, then a
                                // server message, and otherwise the generic error.
                                if (confirmModel.socialItem != null) {
                                    UpdateSocialAction action = new UpdateSocialAction(confirmModel.socialItem.groupId, confirmModel.socialItem);
                                    action.start();

                                    if (onSuccessAction != null) {
                                        onSuccessAction.call();
                                    }
                                } else if (confirmModel.messageModel != null) {
                                    SnackBarMessage.showError(confirmModel.messageModel.message);
                                } else {
                                    SnackBarMessage.showGenericError();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                                if (throwable instanceof UnknownHostException == false)
                                    SnackBarMessage.showError(context.getResources().getString(R.string.generic_error_msg));
                            }
                        });
            }
        });
        dialog.show();
    }

    /**
     * Builds a JSON array string of stroke segments, each scaled by factor. The models are changed
     * in place, so calling it twice on the same list scales them twice. Example: factor 2 and one
     * model with mx 1, my 2, lx 3, ly 4 give [{"lx":6.0,"ly":8.0,"mx":2.0,"my":4.0}]. Null or
     * empty input gives "".
     */
    public static String parseSignature(List<SignatureModel> signatures, float factor) {
        if (signatures == null || signatures.size() == 0)
            return "";

        int current = 0;
        int size = signatures.size();

        StringBuilder builder = new StringBuilder("[");
        for (SignatureModel model : signatures) {
            current++;

            model.mx = model.mx * factor;
            model.my = model.my * factor;
            model.lx = model.lx * factor;
            model.ly = model.ly * factor;

            builder.append("{\"lx\":").append(model.lx).append(",\"ly\":")
                    .append(model.ly).append(",\"mx\":").append(model.mx).append(",\"my\":")
                    .append(model.my).append("}");

            // Appends a comma after every entry except the last, so the array has no trailing
            // comma.
            if (current > 0 && current < size)
                builder.append(",");
        }

        return builder.append("]").toString();
    }

    /**
     * A post goes to a group only when a group id is present and it is not the company feed id.
     */
    public static boolean isPostToGroup(String groupId) {
        return !StringHelper.isEmpty(groupId) && !GroupHelper.isCompanyFeed(groupId);
    }

    public static boolean isArticleGif(ArticleDetails articleDetails) {
        return articleDetails != null &&
                articleDetails.type == ArticleDetails.AttachmentType.Giphy;
    }

    /**
     * Returns a new list that starts with up to bundleSize items picked at random, in pick order,
     * followed by the remaining items in their original order. Lists of 0 or 1 items are returned
     * as copies. Example: 5 items and bundleSize 2 with picks 3 then 0 give [item3, item0, item1,
     * item2, item4].
     */
    public static List<SocialItem> getBundleList(List<SocialItem> socialItems, int bundleSize) {
        if (socialItems == null)
            return null;

        List<SocialItem> bundleList = new ArrayList<>();

        int size = socialItems.size();
        if (size < 2) {
            bundleList.addAll(socialItems);
            return bundleList;
        }

        List<Integer> range = new ArrayList<>();
        do {
            // A repeated index is drawn again, since continue jumps to the always-true condition.
            // The loop ends when bundleSize items are picked or every item is used, so a
            // bundleSize of 0 or less shuffles the whole list.
            Integer i = new Random().nextInt(size);
            if (range.contains(i))
                continue;

            range.add(i);
            bundleList.add(socialItems.get(i));
            int bundleCount = range.size();

            if (bundleCount == bundleSize || bundleCount == size)
                break;

        } while (true);

        for (int i = 0; i < size; i++) {
            if (range.contains(i))
                continue;

            bundleList.add(socialItems.get(i));
        }

        return bundleList;
    }

    /**
     * Joins the privacy strings for the map's keys with commas, in the map's iteration order; the
     * value lists are ignored. A null or empty map gives "Everyone". A key that maps to "" still
     * adds a comma, so DEPARTMENT plus an unmapped type gives "RestrictedDepartments,".
     */
    public static String getPolicyType(Map<PostingType, ArrayList<String>> filteringMap) {
        if (filteringMap == null || filteringMap.size() == 0)
            return getPostPrivacy(PostingType.EVERYONE);

        StringBuilder builder = new StringBuilder();

        for (Map.Entry<PostingType, ArrayList<String>> entry : filteringMap.entrySet()) {
            PostingType type = entry.getKey();
            if (builder.length() > 0)
                builder.append(",");
            builder.append(SocialItemHelper.getPostPrivacy(type));
        }

        return builder.toString();
    }

    /**
     * True when both lists are non-null, have the same size, and every postId in newItems appears
     * somewhere in currentItems. Order is ignored and matches are not counted one to one, so ids
     * ["a","a"] against ["a","b"] give true. isSame stays false throughout, so the final !isSame
     * is the true result.
     */
    public static boolean isSameSource(List<SocialItem> newItems, List<SocialItem> currentItems) {
        boolean isSame = false;

        if (newItems == null || currentItems == null || (newItems.size() != currentItems.size()))
            return isSame;

        for (SocialItem oldItem : newItems) {
            boolean hasSame = false;
            for (SocialItem item : currentItems) {
                if (StringHelper.equals(item.postId, oldItem.postId)) {
                    hasSame = true;
                    break;
                }
            }
            if (!hasSame)
                return isSame;
        }

        return !isSame;
    }
}
