/*
 * Builds live view models for a post's comments by combining the social store's comment stream
 * with the organisation's people map, so that each comment is paired with its author and with the
 * people its text mentions. A group variant also takes the caller's group membership into account:
 * it marks each model as joined or not and raises each comment's lastChanged to at least the
 * group's. The detail methods reuse the plain comment stream and pair one comment with its post,
 * which comes either from the timeline items or from a group lookup, and they emit null until both
 * are found. Every method returns a combineLatest observable, so it emits nothing until each
 * source has emitted once, and then emits again whenever any source changes.
 */
package drataren.workmates.social.comment.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.helper.DateHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.SocialCommentDetailUIModel;
import drataren.workmates.social.models.SocialCommentModel;
import drataren.workmates.social.models.SocialCommentUIModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.SocialUISource;

import rx.Observable;
import rx.functions.Func2;
import rx.functions.Func3;

public class SocialCommentUISource
{
    private SocialUISource _socialUISource = new SocialUISource();
    /**
     * The store is fetched from StoreFactory when the instance is created, and both dataSource
     * overloads subscribe to its per-post comment stream.
     */
    private SocialStore _socialStore = StoreFactory.get(SocialStore.class);
    private GroupSocialUISource _groupSocialUISource = new GroupSocialUISource();

    /**
     * Rebuilds the whole list on every change of the comments or of the people map, keeping the
     * store's comment order.
     */
    public Observable<Collection<SocialCommentUIModel>> dataSource(final String socialId){
        return Observable.combineLatest(_socialStore.commentsChanged(socialId), PeopleHelper.obsOrgPeople(),
                new Func2<SocialCommentModel, Map<String, People>, Collection<SocialCommentUIModel>>() {

            @Override
            public Collection<SocialCommentUIModel> call(SocialCommentModel socialCommentModel, Map<String, People> peopleList) {
                Collection<SocialCommentUIModel> comments = new ArrayList<>();
                for (SocialComment comment : socialCommentModel.comments){
                    People people = PeopleHelper.getPeople(peopleList, comment.authorId);
                    // A comment whose author is not in the people map is dropped from the list
                    // instead of being shown without an author.
                    if (people == null) continue;

                    Set<People> mentionPeople = new HashSet<>();
                    // Mention ids come from the comment text, and any id that matches no known
                    // person is skipped.
                    List<String> mentionIds = SocialItemHelper.getMentionFromText(comment.content);
                    for (String id : mentionIds){
                        People mention = PeopleHelper.getPeople(peopleList, id);
                        if (mention != null){
                            mentionPeople.add(mention);
                        }
                    }
                    comments.add(new SocialCommentUIModel(comment, people, mentionPeople));
                }
                return comments;
            }
        });
    }

    /**
     * Same mapping as the single-argument overload, plus the caller's membership: a null group
     * counts as not joined.
     */
    public Observable<Collection<SocialCommentUIModel>> dataSource(final String groupId, final String socialId){
        return Observable.combineLatest(_groupSocialUISource.checkInMyGroup(groupId), _socialStore.commentsChanged(socialId), PeopleHelper.obsOrgPeople(),
                new Func3<Group, SocialCommentModel, Map<String, People>, Collection<SocialCommentUIModel>>() {

            @Override
            public Collection<SocialCommentUIModel> call(Group group, SocialCommentModel socialCommentModel, Map<String, People> peopleList) {
                final boolean isJoinedGroup = group != null;
                Collection<SocialCommentUIModel> comments = new ArrayList<>();
                // With no group the current time is used instead, so in that case every comment's
                // lastChanged is pushed to the emission time.
                final Date groupLastChanged = group != null ? group.lastChanged : new Date();
                for (SocialComment comment : socialCommentModel.comments) {
                    People people = PeopleHelper.getPeople(peopleList, comment.authorId);
                    if (people == null) continue;

                    Set<People> mentionPeople = new HashSet<>();
                    List<String> mentionIds = SocialItemHelper.getMentionFromText(comment.content);
                    for (String id : mentionIds) {
                        People mention = PeopleHelper.getPeople(peopleList, id);
                        if (mention != null) {
                            mentionPeople.add(mention);
                        }
                    }

                    // The later of the two dates wins: for example, a group changed at 10:05 and a
                    // comment changed at 10:00 gives the comment 10:05.
                    comment.lastChanged = DateHelper.max(groupLastChanged, comment.lastChanged);
                    comments.add(new SocialCommentUIModel(comment, people, mentionPeople, isJoinedGroup));
                }
                return comments;
            }
        });
    }

    /**
     * Emits null whenever the timeline items or the comments are empty, the post is not among the
     * items, or the comment id is not found, so subscribers must handle null.
     */
    public Observable<SocialCommentDetailUIModel> commentDetail(final String socialId , final String commentId){
        return Observable.combineLatest(dataSource(socialId), _socialUISource.dataSource(),
                new Func2<Collection<SocialCommentUIModel>, Collection<SocialItemUIModel<SocialItem>>, SocialCommentDetailUIModel>() {

            @Override
            public SocialCommentDetailUIModel call(Collection<SocialCommentUIModel> comments, Collection<SocialItemUIModel<SocialItem>> items) {
                if (CollectionHelper.isEmpty(items) || CollectionHelper.isEmpty(comments))
                    return null;

                SocialItemUIModel<SocialItem> socialItemUIModel = null;
                for (SocialItemUIModel<SocialItem> item : items){
                    // Items without a social item are skipped, and the first item whose id equals
                    // socialId is used.
                    if (item.socialItem != null && StringHelper.equals(item.socialItem.getId(), socialId)){
                        socialItemUIModel = item;
                        break;
                    }
                }

                SocialCommentUIModel currentComment = null;
                // The comment search only runs once the post has been found.
                if (socialItemUIModel != null){
                    for (SocialCommentUIModel temp : comments){
                        if (temp.comment != null && StringHelper.equals(temp.comment.getId(), commentId)){
                            currentComment = temp;
                            break;
                        }
                    }
                }

                SocialCommentDetailUIModel uiModel = null;
                if (socialItemUIModel!= null && currentComment != null){
                    uiModel = new SocialCommentDetailUIModel(currentComment, socialItemUIModel);
                }
                return uiModel;
            }
        });
    }

    /**
     * Uses the non-group comment stream, with the post looked up within the group; a null item or
     * an unknown comment id yields null.
     */
    public Observable<SocialCommentDetailUIModel> commentDetail(final String groupId, final String socialId , final String commentId){
        return Observable.combineLatest(dataSource(socialId), _groupSocialUISource.getGroupSocialItemById(groupId, socialId),
                new Func2<Collection<SocialCommentUIModel>, SocialItemUIModel<SocialItem>, SocialCommentDetailUIModel>() {

            @Override
            public SocialCommentDetailUIModel call(Collection<SocialCommentUIModel> comments, SocialItemUIModel<SocialItem> item) {
                SocialCommentUIModel currentComment = null;
                if (item != null){
                    // Unlike the other overload, there is no empty check here: an empty comment
                    // list simply finds no match and gives null.
                    for (SocialCommentUIModel temp : comments){
                        if (temp.comment != null && StringHelper.equals(temp.comment.getId(), commentId)){
                            currentComment = temp;
                            break;
                        }
                    }
                }

                SocialCommentDetailUIModel uiModel = null;
                if (item!= null && currentComment != null){
                    uiModel = new SocialCommentDetailUIModel(currentComment, item);
                }
                return uiModel;
            }
        });
    }
}
