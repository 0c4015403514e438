/*
 * Sends the comments-enabled flag for one post to its settings URL with a PUT and maps the HTTP
 * reply to a SocialItem. applyChangeOnBackground receives that post and starts an
 * UpdateSocialAction, so the feeds holding the post pick up the new setting. The state passed to
 * applyChangeOnBackground is not edited directly. All feed writes go through the second action.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import drataren.android.network.HttpResult;

import rx.Observable;
import rx.functions.Func1;

/**
 * Turns commenting on a post on or off (PUT to its settings) and stores the post the server
 * returns.
 */
public class UpdateSocialCommentAction extends AsyncActionBase<SocialStore.State, SocialItem> {
    protected final String socialId;
    protected final boolean areCommentsEnabled;

    public UpdateSocialCommentAction(String socialId, boolean areCommentsEnabled) {
        this.socialId = socialId;
        this.areCommentsEnabled = areCommentsEnabled;
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor() {
        // The body is built by JsonHelper from the single key areCommentsEnabled and the boolean
        // given to the constructor.
        String body = JsonHelper.getJsonString("areCommentsEnabled", areCommentsEnabled);
        return NetworkHelper.rxNetwork.put(WebApiUrl.getPostSettingsUrl(socialId), body).map(new Func1<HttpResult<String>, SocialItem>() {
            @Override
            public SocialItem call(HttpResult<String> result) {
                // SocialItemHelper parses the reply into a post. A null from it is handled in
                // applyChangeOnBackground.
                return SocialItemHelper.getSocialItem(result);
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem socialItem) {
        // No post could be parsed from the reply, so the store is left unchanged.
        if (socialItem == null) return;
        // Uses the groupId of the post the server returned, not one supplied by the caller, so the
        // write reaches that post's own group feed.
        new UpdateSocialAction(socialItem.groupId, socialItem).start();
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }
}
