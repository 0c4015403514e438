/*
 * Applies a poll vote to the social timeline store, posts it to the server, and merges the item
 * the server returns. applyChange edits the state directly: it recomputes the voted post, copies
 * it into the group, all-posts or company lists, and starts follow-up actions for the home screen
 * and the feed poll. backgroundExecutor sends the chosen answer to the poll-vote endpoint and maps
 * the reply to a SocialItem. applyChangeOnBackground writes that item into the same lists and
 * refreshes any post that shares it.
 */
package drataren.workmates.social.timeline.store.actions;

import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.action.HomeVotePollAction;
import drataren.workmates.home.action.UpdateSocialHomeAction;
import drataren.workmates.kotlin.feed.action.UpdatePollAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

/**
 * The three ids stay fixed for the action's life. groupId selects the feed: an empty or null
 * groupId routes updates to the company list instead of the all-posts list.
 */
public class VotePollAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> {
    protected String groupId = null;
    protected String socialId = null;
    protected String answerId = null;
    public VotePollAction(String groupId, String socialId, String answerId) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.answerId = answerId;
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // A null result means the vote could not be applied in this store, so the vote is handed
        // to the home screen's action instead of updating the lists here.
        SocialItem updatedSocialItem = state.updatePostVote(groupId, socialId, answerId);
        if (updatedSocialItem != null) {
            state.updateSocialItem(groupId, updatedSocialItem);
            // A group post is written twice, once under its group and once under the null
            // (all-posts) key. A post without a group goes to the company list instead.
            if (!StringHelper.isEmpty(groupId))
                state.updateSocialItem(null, updatedSocialItem);
            else
                state.updateCompanySocialItem(updatedSocialItem);
            new UpdateSocialHomeAction(updatedSocialItem).start();
        } else {
            new HomeVotePollAction(groupId, socialId, answerId).start();
        }

        // This runs whether or not the post was found here, so shared copies and the feed module's
        // poll also record the vote.
        state.updateSharePostVote(socialId, answerId);
        new UpdatePollAction(socialId, answerId).start();
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model) {
        // The request body is a JSON object holding only answerId. groupId and socialId are used
        // only for the local store updates.
        return NetworkHelper.rx_2
                .post(WebApiUrl.getPollVoteUrl(), JsonHelper.getJsonString("answerId", answerId))
                .map(new Func1<HttpResult<String>, SocialItem>() {
                    @Override
                    public SocialItem call(HttpResult<String> httpResult) {
                        // A reply that SocialItemHelper cannot turn into an item yields null,
                        // which applyChangeOnBackground treats as nothing to merge.
                        return SocialItemHelper.getSocialItem(httpResult);
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem updatedSocialItem) {
        // With no server item, the state from applyChange is left as it is.
        if (updatedSocialItem == null)
            return;
        state.updateSocialItem(groupId, updatedSocialItem);
        if (!StringHelper.isEmpty(groupId))
            state.updateSocialItem(null, updatedSocialItem);
        else
            state.updateCompanySocialItem(updatedSocialItem);
        new UpdateSocialHomeAction(updatedSocialItem).start();
        // Looks up a post in the same group that shares this poll. Its embedded sharedPost is
        // replaced with the fresh server item, and it is stamped with the current time before
        // being stored again.
        SocialItem sharePost = state.model().getSocialItemByShareId(groupId, socialId);
        if (sharePost != null && updatedSocialItem != null) {
            sharePost.lastChanged = new Date();
            sharePost.sharedPost = updatedSocialItem;
            if (!StringHelper.isEmpty(groupId))
                state.updateSocialItem(null, sharePost);
            else
                state.updateCompanySocialItem(sharePost);
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected ErrorDecision onError(Throwable error, int retryCount) {
        // retryCount is ignored. Any non-null error pauses the action, and a null error completes
        // it.
        return error != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
}
