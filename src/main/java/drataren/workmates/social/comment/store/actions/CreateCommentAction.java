/*
 * Posts a new comment, or edits an existing one, on a social post as a store action: the change is
 * applied locally first and then a network call runs in the background. When the comment has no
 * server id, construction raises the comment count at once, and it always logs an analytics event.
 * applyChange puts the comment into the state immediately. backgroundExecutor builds no request
 * unless the post exists and is synchronized; otherwise it finds the stored comment, checks the
 * text, uploads any pictures and then posts or puts the comment. applyChangeOnBackground merges
 * the server copy into the state, or, for a new comment that failed, lowers the counts again and
 * removes it.
 */
package drataren.workmates.social.comment.store.actions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.feed.action.UpdateCommentCountAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.models.CreateCommentModel;
import drataren.workmates.social.models.PictureModel;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.item.ResourceModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CreateCommentAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, CreateCommentAction.CreateComment> implements Serializable {
    protected final String groupId;
    protected final String socialId;
    /**
     * An empty commentId marks a new comment (POST); a non-empty one marks an edit (PUT).
     */
    protected final String commentId;
    protected final List<PictureModel> pictures;
    protected final SocialComment socialComment;
    /**
     * Holds resource ids in the same order as pictures and persists across attempts, so pictures
     * that were already uploaded are not sent again; this only lines up if the pictures list stays
     * unchanged.
     */
    private final List<String> _resourceIds = new ArrayList<>();

    public CreateCommentAction(String groupId, final String socialId, SocialComment comment, final List<PictureModel> pictures) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.pictures = pictures;
        this.socialComment = comment;
        this.commentId = socialComment.getId();

        // Only new comments raise the count here; the failure branch of applyChangeOnBackground
        // lowers it again.
        if (StringHelper.isEmpty(commentId)) {
            new UpdateCommentCountAction(groupId, socialId, 1).start();
        }
        // With no group the event is logged under Feed, otherwise under Channels.
        new AnalyticAction(StringHelper.isEmpty(groupId) ? AnalyticType.Feed : AnalyticType.Channels, LocalizeUtil.localize.commentToPost()).start();
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // With an empty socialId nothing is added locally, but the background step still runs.
        if (!StringHelper.isEmpty(socialId)) {
            state.addComment(socialId, socialComment);
        }

    }

    @Override
    protected Observable<CreateComment> backgroundExecutor(SocialStore.Model model) {
        SocialItem socialItem = model.getSocialItemById(groupId, socialId);

        // No request is built while the post is missing or not yet synchronized, because the URLs
        // below use the post's server id.
        if (socialItem == null || !socialItem.isSynchronized()) {
            return null;
        }

        // The stored comment is looked up under the post's temporary id first and then under its
        // server id, using the comment's id or temp id.
        SocialComment comment = model.getSocialCommentById(socialItem.tempId, socialComment.getIdOrTempId());
        if (comment == null)
            comment = model.getSocialCommentById(socialItem.getId(), socialComment.getIdOrTempId());

        // Shadows the field with the post's server id, which is what the result and the URLs use.
        final String socialId = socialItem.getId();
        final SocialComment fComment = comment;

        if (comment == null) {
            return null;
        }

        // Every path waits for the text check, so even a comment without pictures goes through
        // isSafeContent before it is sent.
        return UrlHelper.isSafeContent(socialComment.content).flatMap(new Func1<Boolean, Observable<CreateComment>>() {
            @Override
            public Observable<CreateComment> call(Boolean aBoolean) {
                // Unsafe content yields a result with a null comment. applyChangeOnBackground
                // treats that as a failure: for a new comment it lowers the counts and removes it.
                if (!aBoolean)
                    return Observable.create(new Observable.OnSubscribe<CreateComment>() {
                        @Override
                        public void call(Subscriber<? super CreateComment> subscriber) {
                            subscriber.onNext(new CreateComment(socialId, null));
                            subscriber.onCompleted();
                        }
                    });
                else if (!CollectionHelper.isEmpty(pictures)) {
                    return Observable.create(new Observable.OnSubscribe<List<String>>() {
                        @Override
                        public void call(Subscriber<? super List<String>> subscriber) {
                            boolean isError = false;
                            // resume after the pictures already uploaded by an earlier attempt
                            for (int i = _resourceIds.size(); i < pictures.size(); i++) {
                                PictureModel pictureModel = pictures.get(i);
                                // A picture that already has a resource id is reused without
                                // uploading it again.
                                if (!StringHelper.isEmpty(pictureModel.resourceId))
                                    _resourceIds.add(pictureModel.resourceId);
                                else {
                                    // Pictures are uploaded one at a time, and the first failure
                                    // stops the loop.
                                    HttpResult result = NetworkHelper.apiPostImage(WebApiUrl.getUploadResourceUrl(), null, pictureModel.path, 2048, 2048);
                                    if (result != null && result.isSuccess()) {
                                        ResourceModel resourceModel = JsonHelper.deSerialize(ResourceModel.class, (String) result.data, new ResourceModel());
                                        _resourceIds.add(resourceModel.resourceId);
                                    } else {
                                        isError = true;
                                        break;
                                    }
                                }
                            }
                            if (!isError) {
                                subscriber.onNext(_resourceIds);
                                subscriber.onCompleted();
                            } else {
                                // The error reaches onError, which returns PAUSE; the ids gathered
                                // so far stay put, so with three pictures where the second fails,
                                // _resourceIds holds one id and the next attempt restarts at index
                                // 1.
                                subscriber.onError(new Throwable());
                            }
                        }
                    }).flatMap(new Func1<List<String>, Observable<CreateComment>>() {
                        @Override
                        public Observable<CreateComment> call(List<String> resourceId) {
                            // Passes _resourceIds itself as the list of picture resource ids.
                            return _createComment(socialId, fComment, resourceId);
                        }
                    });

                } else {
                    return _createComment(socialId, fComment, null);
                }

            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, CreateComment result) {
        if (result == null)
            return;

        SocialComment comment = result.comment;
        // On success the server copy takes the local tempId and the local comment takes the server
        // id, linking the two before the state is updated under the post's server id.
        if (comment != null && comment.isSynchronized()) {
            comment.tempId = socialComment.tempId;
            socialComment.setId(comment.getId());
            state.updateComments(result.socialId, socialId);
            state.addComment(result.socialId, comment);
        } else if (StringHelper.isEmpty(commentId)) {
            new UpdateCommentCountAction(groupId, socialId, -1).start();
            new drataren.workmates.social.actions.UpdateCommentCountAction(groupId, result.socialId, -1).start();
            state.removeComment(result.socialId, socialComment);
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable e, int attempt) {
        // Any non-null error pauses the action so it can be retried, while a null one ends it.
        return e != null ? AsyncActionBase.ErrorDecision.PAUSE : AsyncActionBase.ErrorDecision.COMPLETE;
    }

    /**
     * Here pictures holds uploaded resource ids, not PictureModels; the text and article details
     * come from the action's own comment.
     */
    private Observable<CreateComment> _createComment(final String socialId, final SocialComment comment, final List<String> pictures) {
        CreateCommentModel model = new CreateCommentModel(socialComment.content, pictures, socialComment.articleDetails);
        Observable<SocialComment> action;
        // A new comment is posted to the post's comment URL, while an edit is put to the edit URL
        // built from the stored comment's id.
        if (StringHelper.isEmpty(commentId))
            action = NetworkHelper.rxNetwork.post(SocialComment.class, WebApiUrl.getSocialPostCommentUrl(socialId), JsonHelper.serialize(model), new SocialComment());
        else
            action = NetworkHelper.rxNetwork.put(SocialComment.class, WebApiUrl.getEditCommentUrl(socialId, comment.getId()), JsonHelper.serialize(model), new SocialComment());

        Observable<CreateComment> obs = action.map(new Func1<SocialComment, CreateComment>() {
            @Override
            public CreateComment call(SocialComment aComment) {
                // Copies the server id onto the stored comment and carries the tempId, likeCount
                // and liked flag over to the server copy, so local like state survives the merge.
                if (comment != null && aComment != null){
                    comment.setId(aComment.getId());
                    aComment.tempId = comment.tempId;
                    aComment.likeCount = comment.likeCount;
                    aComment.isLikedByLoggedInUser = comment.isLikedByLoggedInUser;
                }
                return new CreateComment(socialId, aComment);
            }
        });
        return obs;
    }

    /**
     * Inner class, so each result keeps a reference to its action.
     */
    public class CreateComment {
        public final SocialComment comment;
        public final String socialId;

        public CreateComment(String socialId, SocialComment comment) {
            this.socialId = socialId;
            this.comment = comment;
        }
    }
}
