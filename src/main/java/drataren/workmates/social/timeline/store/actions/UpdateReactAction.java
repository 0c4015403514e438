/*
 * Sets a reaction on a social post in two phases. applyChange updates the cached item at once and
 * starts the feed and external-store reaction actions. backgroundExecutor posts the reaction,
 * refreshes the feed copy on success and returns the server's item; on failure it starts a post
 * resync instead. applyChangeOnBackground writes a non-null result to the group slot, then the
 * no-group slot with a group id or the company slot without one. Errors pause the action.
 */
package drataren.workmates.social.timeline.store.actions;

import java.io.Serializable;
import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.store.external.actions.UpdateExternalReactAction;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class UpdateReactAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> implements Serializable {

    protected final String groupId;
    protected final String socialId;
    protected final String reactionType;

    /**
     * The analytics event fires on construction, once per instance, tagged Feed when there is no
     * group id and Channels when there is.
     */
    public UpdateReactAction(String groupId, String socialId, String reactionType) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.reactionType = reactionType;

        (new AnalyticAction(StringHelper.isEmpty(groupId) ? AnalyticType.Feed : AnalyticType.Channels, LocalizeUtil.localize.reactToPost())).start();
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        SocialItem socialItem = state.model().getSocialItemById(groupId, socialId);
        // The item is stamped and stored only when updateSocialReact reports true; a null lookup
        // never reaches the store.
        if (SocialItemHelper.updateSocialReact(socialItem, reactionType)) {
            socialItem.lastChanged = new Date();
            state.updateSocialItem(groupId, socialItem);
            // The same instance is written to the no-group slot, with no separate lookup as the
            // delete action does.
            if (!StringHelper.isEmpty(groupId)) {
                state.updateSocialItem(null, socialItem);
            } else {
                state.updateCompanySocialItem(socialItem);
            }
        }

        (new drataren.workmates.kotlin.feed.action.UpdateReactAction(groupId, socialId, reactionType)).start();
        (new UpdateExternalReactAction(socialId, reactionType, socialItem == null)).start();
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem socialItem) {
        // A null result leaves the immediate edit from applyChange in place.
        if (socialItem == null)
            return;

        state.updateSocialItem(groupId, socialItem);

        if (!StringHelper.isEmpty(groupId)) {
            state.updateSocialItem(null, socialItem);
        } else {
            state.updateCompanySocialItem(socialItem);
        }
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model) {
        String body = JsonHelper.serialize(new ApiReaction.React(socialId, reactionType));
        Observable<HttpResult<String>> observable = NetworkHelper.rxNetwork.post(WebApiUrl.getReactionUrl(), body);
        return observable.map(new Func1<HttpResult<String>, SocialItem>() {
            @Override
            public SocialItem call(HttpResult<String> apiSocialItemHttpResult) {
                // On success the reply body is parsed once as a FeedItem for the feed store, and
                // separately through SocialItemHelper for the return value.
                if (apiSocialItemHttpResult.isSuccess()) {
                    FeedItem detail = (FeedItem) drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, apiSocialItemHttpResult.data);
                    if (detail != null) {
                        (new UpdateFeedAction(detail, null, false)).start();
                    }

                    // On failure the post is resynced with isFromHomePage true, so that sync's
                    // result goes to UpdateSocialHomeAction rather than to this store; null is
                    // returned.
                    return SocialItemHelper.getSocialItem(apiSocialItemHttpResult);
                } else {
                    (new SyncSocialItemAction(groupId, socialId, true)).start();
                }

                return null;
            }
        });
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable error, int statusCode) {
        // Any non-null error pauses the action; only a null error completes it.
        return error != null ? AsyncActionBase.ErrorDecision.PAUSE : AsyncActionBase.ErrorDecision.COMPLETE;
    }
}
