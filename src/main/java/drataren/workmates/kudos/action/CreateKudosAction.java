/*
 * Creates a kudos post, or edits one when the API item already has an id, with optimistic updates
 * to SocialStore. The constructor builds a KudosSocialItem placeholder keyed by a temp id, links
 * the request model to it through tag, and may add a pending feed item; applyChange then puts the
 * placeholder in the store. backgroundExecutor finds the stored copy, checks the content, uploads
 * pictures and calls _createKudosPost, which settles article details and sends the model by POST
 * or PUT. applyChangeOnBackground reconciles the store with the reply, starts follow-up actions
 * and sets the user message.
 */
package drataren.workmates.kudos.action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.action.GetPendingCountAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.kotlin.feed.action.AddPendingAction;
import drataren.workmates.kotlin.feed.action.DeleteFeedAction;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.home.action.SyncKudosLeaderAction;
import drataren.workmates.kotlin.share.model.SyncType;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.models.KudosPostCreateModel;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.actions.DeletePendingPostAction;
import drataren.workmates.social.actions.SyncPendingPostsAction;
import drataren.workmates.social.actions.UpdatePendingPostAction;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.ResourceModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CreateKudosAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> implements Serializable {
    /**
     * Ids of the uploaded pictures, in order. It is a field rather than a local, so a later run of
     * the upload loop continues after the pictures already handled.
     */
    protected final List<String> resourceIds;
    protected final List<ApiFileInfo> pictures;
    protected final KudosPostCreateModel model;

    /**
     * When true the post waits for approval: it goes to the group's pending list, and no pending
     * feed item is added or updated.
     */
    private boolean _mustApprovePost = false;
    private String _peopleName;
    private boolean _isSpendingLimitEnabled;
    private String _groupId;
    /**
     * Id of the post being edited. Empty means a new post: that selects POST over PUT, and only
     * then does the placeholder get a createdOn stamp and does a published post show a success
     * message.
     */
    private String _postId;
    private String _sharePostId;
    /**
     * Points copied from the model. Together with approval, zero points decides whether the feed
     * item path is used, and the count decides which success message is shown.
     */
    private int _points;
    private String _msgKudosGiven;
    private String _msgKudosPointGiven;

    protected final KudosSocialItem item;
    /**
     * Message set on the state when creation yields nothing. It is cleared when the content is
     * judged unsafe, so no message is shown in that case.
     */
    private String _errorGiveKudos;

    public CreateKudosAction(String groupId,
                             String sharePostId,
                             ApiSocialItem apiSocialItem,
                             List<ApiFileInfo> pictures,
                             boolean mustApprovePost,
                             String content,
                             KudosBadge badge,
                             String msgKudosGivenError,
                             String msgKudosPointGiven,
                             Map<PostingType, ArrayList<String>> restrictions) {

        final String userId = AuthenticationStore.getUserId();
        _groupId = groupId;
        this.pictures = pictures;
        _postId = apiSocialItem.id;
        _sharePostId = sharePostId;
        // The author and giver are set on the API item before it is passed to the model and the
        // placeholder, and they are set again on the placeholder below.
        apiSocialItem.authorId = AuthenticationStore.getUserId();
        apiSocialItem.givenByEmployeeId = AuthenticationStore.getUserId();
        this.model = new KudosPostCreateModel(_groupId, apiSocialItem, content, restrictions);
        _mustApprovePost = mustApprovePost;
        this.resourceIds = new ArrayList<>();
        _points = model.points;

        item = new KudosSocialItem(apiSocialItem);
        item.badge = badge;
        // mapping
        item.tag = item.tempId;
        item.authorId = userId;
        item.givenByEmployeeId = userId;
        item.givenToEmployeeIds = model.givenToEmployeeIds;

        // Only new posts get the current local time converted to UTC; an edited post keeps
        // whatever createdOn the KudosSocialItem constructor gave it.
        if(StringHelper.isEmpty(_postId))
            item.createdOn = DateTimeHelper.localToUtc(new Date());
        item.checkin = model.checkin;
        item.content = content;
        item.mentionIds = SocialItemHelper.extractMentionIds(content);
        item.feelingType = model.feelingType;
        item.articleDetails = model.articleDetails;
        item.taggedEmployeeIds = model.taggedEmployees;

        model.tag = item.tempId;

        _errorGiveKudos = msgKudosGivenError;
        _msgKudosPointGiven = msgKudosPointGiven;

        //  Add a pending feed item
        if (!_mustApprovePost && model.points == 0){
            FeedItem feedItem = FeedHelper.INSTANCE.createFeedItem(apiSocialItem);
            // Dates are converted to local time only when a feed item with an id was built;
            // AddPendingAction is started in either case.
            if(feedItem != null && !StringHelper.isEmpty(feedItem.getId())) {
                // Convert UTC dates to local dates
                feedItem.setCreatedOn(DateTimeHelper.utcToLocal(feedItem.getCreatedOn()));
                feedItem.setLeavingOn(DateTimeHelper.utcToLocal(feedItem.getLeavingOn()));
                feedItem.setReturningOn(DateTimeHelper.utcToLocal(feedItem.getReturningOn()));
                feedItem.setPublishedDate(DateTimeHelper.utcToLocal(feedItem.getPublishedDate()));
                feedItem.setAcknowledgedOn(DateTimeHelper.utcToLocal(feedItem.getAcknowledgedOn()));
            }
            new AddPendingAction(_groupId, feedItem, item.tempId).start();
        }

        //analytic
        new AnalyticAction(StringHelper.isEmpty(_groupId) ? AnalyticType.Feed : AnalyticType.Channels, LocalizeUtil.localize.giveKudos()).start();
    }

    /**
     * Recipient name and zero-point message that applyChangeOnBackground uses; set them before the
     * action's result is applied.
     */
    public void setKudosInfo(String peopleName, String kudosGivenMsg) {
        _peopleName = peopleName;
        _msgKudosGiven = kudosGivenMsg;
    }

    /**
     * When enabled, the success message for posts with points is built from _points and
     * _peopleName instead of using _msgKudosPointGiven.
     */
    public void setIsSpendingLimitEnabled(boolean isSpendingLimitEnabled) {
        _isSpendingLimitEnabled = isSpendingLimitEnabled;
    }

    @Override
    protected void applyChange(SocialStore.State state){
        if(_mustApprovePost) {
            item.isPending = true;
            state.updatePendingPost(_groupId, item);
        }
        else {
            state.addSocialItem(_groupId, item);
            if (!StringHelper.isEmpty(_groupId))
                state.addSocialItem(null, item);
        }
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model){
        SocialItem feedItem = null;

        // The stored copy is looked up by server id or temp id in the list that applyChange used,
        // and the company's pending list is tried next. If nothing is found, null is returned in
        // place of an observable.
        if(_mustApprovePost)
            feedItem = model.getPendingPost(_groupId, this.item.getIdOrTempId());
        else
            feedItem = model.getSocialItemById(_groupId, this.item.getIdOrTempId());

        if(feedItem == null)
            feedItem = model.getPendingPost(GroupHelper.getCompanyId(), this.item.getIdOrTempId());

        if (feedItem == null)
            return null;

        final SocialItem socialItem = feedItem;
        return UrlHelper.isSafeContent(this.item.content).flatMap(new Func1<Boolean, Observable<SocialItem>>() {
            @Override
            public Observable<SocialItem> call(Boolean isSafeContent) {
                // Unsafe content emits a null item and clears _errorGiveKudos, so
                // applyChangeOnBackground removes the placeholder without showing a message.
                if(!isSafeContent) {
                    return Observable.create(new Observable.OnSubscribe<SocialItem>() {
                        @Override
                        public void call(Subscriber<? super SocialItem> subscriber) {
                            _errorGiveKudos = null;

                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    });
                }

                if (!CollectionHelper.isEmpty(pictures)){
                    return Observable.create(new Observable.OnSubscribe<List<String>>() {
                        @Override
                        public void call(Subscriber<? super List<String>> subscriber) {
                            // If converting videos to MP4 fails, a null list is emitted; the
                            // flatMap below turns it into a null item, and applyChangeOnBackground
                            // then removes the placeholder.
                            if (!ShareHelper.convertVideoToMp4(pictures)) {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                                return;
                            }

                            boolean hasError = false;

                            // Starts after the ids already collected: e.g. with 3 pictures and 2
                            // ids from an earlier run, only index 2 is processed. A picture that
                            // already has a resource id is reused without an upload.
                            for(int i = resourceIds.size(); i < pictures.size(); i++) {
                                ApiFileInfo postPhoto = pictures.get(i);

                                if(!StringHelper.isEmpty(postPhoto.resourceId))
                                    resourceIds.add(postPhoto.resourceId);
                                else {
                                    HttpResult<String> res = NetworkHelper.apiPostImage(WebApiUrl.getUploadResourceUrl(), null, postPhoto.path, postPhoto.extension, 2048, 2048);
                                    if(res != null && res.isSuccess()){
                                        ResourceModel resourceModel = JsonHelper.deSerialize(ResourceModel.class, res.data, new ResourceModel());
                                        resourceIds.add(resourceModel.resourceId);
                                    }
                                    else {
                                        // The first failed upload stops the loop, and the ids
                                        // gathered so far stay in resourceIds. The error emitted
                                        // below is non-null, and onError returns PAUSE for any
                                        // non-null error.
                                        hasError = true;
                                        break;
                                    }
                                }
                            }

                            if (hasError)
                                subscriber.onError(new Throwable());
                            else {
                                subscriber.onNext(resourceIds);
                                subscriber.onCompleted();
                            }
                        }
                    }).flatMap(new Func1<List<String>, Observable<SocialItem>>() {
                        @Override
                        public Observable<SocialItem> call(List<String> resourceIds) {
                            if (resourceIds == null)
                                return Observable.just((SocialItem) null);

                            return _createKudosPost(resourceIds, socialItem);
                        }
                    });
                }
                else
                    return _createKudosPost(null, socialItem);
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem apiSocialItem){
        // A null result means nothing was created, so the pending placeholder is removed and the
        // user is told (unsafe content clears the message, so nothing is said then).
        if(apiSocialItem == null) {
            new DeletePendingPostAction(_groupId, item).start();
            state.removeSocialItem(_groupId, item);
            if (!StringHelper.isEmpty(_groupId))
                state.removeSocialItem(null, item);
            if (!StringHelper.isEmpty(_errorGiveKudos))
                state.setGiveKudosPointsMessage(_errorGiveKudos, true);
        }
        else if (apiSocialItem.isPending) {
            // The pending post is updated, and the pending posts and pending count are refreshed.
            // The message is _msgKudosGiven for fewer than 1 point and _msgKudosPointGiven
            // otherwise. With the spending limit it is built instead, e.g. 3 points gives "You've
            // given a kudos with 3 points to " plus the name, and 1 point uses "point".
            new UpdatePendingPostAction(_groupId, apiSocialItem).start();
            new SyncPendingPostsAction(_groupId).start();
            new GetPendingCountAction(_groupId).start();

            String msg = _msgKudosPointGiven;
            if (_isSpendingLimitEnabled)
                msg = "You've given a kudos with " + _points + (_points == 1 ? " point to " : " points to ") + _peopleName + ".";

            state.setGiveKudosPointsMessage(_points < 1 ? _msgKudosGiven : msg, false);
        }
        else if (apiSocialItem != null) {
            // For kudos tenants a published post also refreshes both kudos leader lists and the
            // user's given kudos.
            if(SettingHelper.isKudosTenant(SettingStore.instance.getSettingsModel().tenant)) {
                new SyncKudosLeaderAction(true, SyncType.LATEST).start();
                new SyncKudosLeaderAction(false, SyncType.LATEST).start();
                new SyncGivenKudosAction(AuthenticationStore.getUserId(), true).start();
            }

            state.addSocialItem(_groupId, apiSocialItem);
            if (!StringHelper.isEmpty(_groupId))
                state.addSocialItem(null, apiSocialItem);

            // Only a new post (empty _postId) shows a success message, built by the same rules as
            // in the pending branch; edits show none.
            if(StringHelper.isEmpty(_postId) && apiSocialItem != null && !apiSocialItem.isPending) {
                String msg = _msgKudosPointGiven;
                if (_isSpendingLimitEnabled)
                    msg = "You've given a kudos with " + _points + (_points == 1 ? " point to " : " points to ") + _peopleName + ".";

                state.setGiveKudosPointsMessage(_points < 1 ? _msgKudosGiven : msg, false);
            }
        }
        else {
            state.removeSocialItem(_groupId, item);
            if (!StringHelper.isEmpty(_groupId))
                state.removeSocialItem(null, item);

            if (!StringHelper.isEmpty(_errorGiveKudos))
                state.setGiveKudosPointsMessage(_errorGiveKudos, true);
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    /**
     * Any non-null error pauses the action; a null error completes it.
     */
    @Override
    protected  AsyncActionBase.ErrorDecision onError(Throwable error, int failCount){
        return error != null ? AsyncActionBase.ErrorDecision.PAUSE : AsyncActionBase.ErrorDecision.COMPLETE;
    }

    /**
     * Sends the model with the given resource ids and resolves to the created or edited item, or
     * to null when the reply is not a usable item.
     */
    private Observable<SocialItem> _createKudosPost(List<String> resourceIds, SocialItem socialItem) {
        String url = "";
        if (model.articleDetails != null) {
            // Article details still marked NotComplete are loaded from the article URL, or from
            // the image URL when the article URL is empty. Otherwise the existing details, which
            // may be null, are passed on as they are.
            if (model.articleDetails.parseResult == ArticleDetails.ParseResult.NotComplete) {
                if (StringHelper.isEmpty(model.articleDetails.articleUrl))
                    url = model.articleDetails.imageUrl;
                else
                    url = model.articleDetails.articleUrl;
            }
        }

        Observable<ArticleDetails> res = null;
        if (!StringHelper.isEmpty(url))
            res = UrlHelper.generateObsLoadArticleDetails(url);
        else {
            res = Observable.create(new Observable.OnSubscribe<ArticleDetails>() {
                @Override
                public void call(Subscriber<? super ArticleDetails> subscriber) {
                    subscriber.onNext(model.articleDetails);
                    subscriber.onCompleted();
                }
            });
        }

        return res.flatMap(new Func1<ArticleDetails, Observable<SocialItem>>() {
            @Override
            public Observable<SocialItem> call(ArticleDetails res) {
                // The model is finalized here: media gets the uploaded ids (null when there are no
                // pictures), the details are normalized with parseResult cleared, a company-feed
                // group id becomes null, and the shared post id is attached.
                model.media = resourceIds;
                model.articleDetails = res;
                if (model.articleDetails != null) {
                    model.articleDetails.normalize();
                    model.articleDetails.parseResult = null;
                }
                if(GroupHelper.isCompanyFeed(model.groupId))
                    model.groupId = null;
                model.sharedPostId = _sharePostId;

                String postBody = JsonHelper.serialize(model);

                // An empty _postId creates the post with POST; otherwise the existing post is
                // replaced with PUT at its edit URL.
                final Observable<HttpResult<String>> obs = StringHelper.isEmpty(_postId) ?
                        NetworkHelper.rx_2.post(WebApiUrl.getCreatePostUrl(), postBody) :
                        NetworkHelper.rx_2.put(WebApiUrl.getEditPostUrl(_postId), postBody);

                return obs.map(new Func1<HttpResult<String>, SocialItem>() {
                    @Override
                    public SocialItem call(HttpResult<String> result) {
                        if(result.isSuccess()) {
                            ApiSocialItem apiSocialItem = JsonHelper.deSerialize(ApiSocialItem.class, result.data, null);

                            // A reply counts as a created item only when it parses to an item with
                            // a contentType. Any other reply deletes the feed item keyed by the
                            // temp id and yields null.
                            if(apiSocialItem != null && apiSocialItem.contentType != null) {
                                if (!_mustApprovePost && _points == 0) {
                                    FeedItem feedItem = (FeedItem) drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, result.data);
                                    if(feedItem != null)
                                        new UpdateFeedAction(feedItem, item.tempId, true).start();
                                }

                                SocialItem createdItem = SocialItemFactory.getSocialItem(apiSocialItem);
                                // The new item keeps the temp id, and the server id is written
                                // onto both the placeholder and the stored copy so that later
                                // lookups by id find them.
                                createdItem.tempId = item.tempId;

                                item.setId(createdItem.getId());
                                socialItem.setId(createdItem.getId());

                                return createdItem;
                            }
                        }

                        new DeleteFeedAction(_groupId, null, item.tempId).start();
                        return null;
                    }
                });
            }
        });
    }
}
