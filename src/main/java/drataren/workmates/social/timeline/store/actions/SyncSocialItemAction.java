/*
 * Refreshes one post from the server and routes the result to the right store. The mapper records
 * a 404 as deleted by the author, sets view flags on a 401, throws on other failures, and
 * otherwise refreshes the feed copy and builds a SocialItem. applyChangeOnBackground sends pending
 * posts to the pending-post action and home-page syncs to the home action. Otherwise it updates or
 * removes the group, no-group and company copies. The flags are read by callers after the action
 * runs.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.home.action.UpdateSocialHomeAction;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.DeletePendingPostAction;
import drataren.workmates.social.actions.UpdatePendingPostAction;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncSocialItemAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> {

    protected final String groupId;
    protected final String socialId;
    /**
     * These flags are written from the network mapper; both view flags start true and only a 401
     * lowers them.
     */
    protected boolean isDeleteByAuthor;
    protected boolean isFromHomePage;
    protected boolean showCommentView = true;
    protected boolean showPostView = true;

    public SyncSocialItemAction(String groupId, String socialId, boolean isFromHomePage) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.isFromHomePage = isFromHomePage;
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model) {
        // An empty post id skips the request and emits null, which leads to the removal path
        // unless the sync is for the home page.
        if (StringHelper.isEmpty(this.socialId))
            return Observable.just(null);
        Observable<HttpResult<String>> observable = NetworkHelper.rxNetwork.get(WebApiUrl.getPostUrl(this.socialId));
        return observable.map(new Func1<HttpResult<String>, SocialItem>() {
            @Override
            public SocialItem call(HttpResult<String> socialDetailHttpResult) {
                /** post not found */
                if (socialDetailHttpResult.isNotFound()) {
                    // A 404 marks the post as deleted and yields null, so its cached copies are
                    // removed.
                    isDeleteByAuthor = true;
                    return null;
                }

                // A 401 always hides comments. The post stays visible only when the error body
                // parses and its error is not "NotAllowedToViewPost". That error, or an unparsable
                // body, sets showPostView to false.
                if (socialDetailHttpResult.responseCode == 401) {
                    showCommentView = false;
                    ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, socialDetailHttpResult.data, null);
                    showPostView = errorModel != null && !StringHelper.equals(errorModel.error, "NotAllowedToViewPost");
                    return null;
                }

                // Any other failure becomes an error for the base class instead of a removal.
                if (!socialDetailHttpResult.isSuccess()) {
                    throw new IllegalStateException("Unexpected response code " + socialDetailHttpResult.responseCode);
                }

                // A 401 has already returned above, so this always sets true here.
                showCommentView = socialDetailHttpResult.responseCode != 401;
                ApiSocialItem apiSocialItem = JsonHelper.deSerialize(ApiSocialItem.class, socialDetailHttpResult.data, null);

                // The feed copy is refreshed only on success.
                if (socialDetailHttpResult.isSuccess()) {
                    FeedItem detail = (FeedItem) drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, socialDetailHttpResult.data);
                    if (detail != null) {
                        (new UpdateFeedAction(detail, null, false)).start();
                    }
                }

                // An unparsable success body yields null and so removes the cached copies.
                if (apiSocialItem == null) {
                    return null;
                }

                return SocialItemFactory.getSocialItem(apiSocialItem);
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem socialItem) {
        // Pending posts are handed off whole and never enter the timeline lists here.
        if (socialItem != null && socialItem.isPending) {
            (new UpdatePendingPostAction(this.groupId, socialItem)).start();
            return;
        }

        // Home-page syncs forward the item, even a null one, to the home action and leave the
        // social store untouched.
        if (this.isFromHomePage) {
            (new UpdateSocialHomeAction(socialItem)).start();
            return;
        }

        // With no item, the pending container, the group copy, the no-group copy and the company
        // copy are all removed.
        if (socialItem == null) {
            // Remove pending post container if exist
            (new DeletePendingPostAction(this.groupId, state.getPendingPost(this.groupId, this.socialId))).start();

            // Each removal is given the result of a fresh lookup, which may be null when that list
            // never held the post.
            state.removeSocialItem(this.groupId, state.model().getSocialItemById(this.groupId, this.socialId));
            if (!StringHelper.isEmpty(this.groupId)) {
                state.removeSocialItem(null, state.model().getSocialItemById(null, this.socialId));
            }
            // The company copy is removed whether or not a group id is set.
            state.removeCompanySocialItem(state.model().getCompanySocialItemById(this.socialId));

            return;
        }

        boolean hasGroupId = !StringHelper.isEmpty(this.groupId);
        // A synchronized item replaces the cached copies. An unsynchronized one removes them, from
        // the group slot and then the no-group slot with a group id or the company slot without
        // one.
        if (socialItem.isSynchronized()) {
            state.updateSocialItem(this.groupId, socialItem);
            if (hasGroupId) {
                state.updateSocialItem(null, socialItem);
            } else {
                state.updateCompanySocialItem(socialItem);
            }
        } else {
            state.removeSocialItem(this.groupId, state.model().getSocialItemById(this.groupId, this.socialId));

            if (hasGroupId) {
                state.removeSocialItem(null, state.model().getSocialItemById(null, this.socialId));
            } else {
                state.removeCompanySocialItem(state.model().getCompanySocialItemById(this.socialId));
            }
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    /**
     * Lets callers match a finished sync to the post it was for.
     */
    public String getSocialId() {
        return this.socialId;
    }

    public boolean isDeleteByAuthor() {
        return this.isDeleteByAuthor;
    }

    public boolean showCommentView() {
        return this.showCommentView;
    }

    public boolean showPostView() {
        return this.showPostView;
    }
}
