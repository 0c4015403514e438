/*
 * Removes a reaction from a social post in two phases. applyChange edits the cached item right
 * away and starts the matching feed and external-store delete actions. backgroundExecutor posts
 * the unreact request and turns the reply into a SocialItem. applyChangeOnBackground then writes
 * that item into the same store slots. In both phases the group copy is updated first, then the
 * no-group copy when a group id is set, or the company copy when it is not.
 */
package drataren.workmates.social.timeline.store.actions;

import java.io.Serializable;
import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.store.external.actions.DeleteExternalReactAction;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

/**
 * Serializable; all three fields are Strings, so the action state can be serialized as it stands.
 */
public class DeleteReactAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> implements Serializable {

    protected final String groupId;
    protected final String socialId;
    protected final String reactionType;

    public DeleteReactAction(String groupId, String socialId, String reactionType) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.reactionType = reactionType;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // The lookup can return null; the item is stamped and stored only when deleteSocialReact
        // reports true.
        SocialItem socialItem = state.model().getSocialItemById(groupId, socialId);
        if (SocialItemHelper.deleteSocialReact(socialItem)) {
            // The fresh lastChanged time is set before the item goes back into the store, so the
            // stored copy carries the time of this edit.
            socialItem.lastChanged = new Date();
            state.updateSocialItem(groupId, socialItem);

            if (!StringHelper.isEmpty(groupId)) {
                // The no-group list gets its own lookup, and its own removal check, rather than
                // reusing the group instance. This reassignment also means the null flag passed to
                // the external action afterwards reflects this lookup when a group id is set.
                socialItem = state.model().getSocialItemById(null, socialId);
                if (SocialItemHelper.deleteSocialReact(socialItem)) {
                    socialItem.lastChanged = new Date();
                    state.updateSocialItem(null, socialItem);
                }
            } else {
                // Without a group the post belongs to the company timeline, so the company list
                // gets the edited item instead.
                state.updateCompanySocialItem(socialItem);
            }
        }

        (new drataren.workmates.kotlin.feed.action.DeleteReactAction(groupId, socialId)).start();
        (new DeleteExternalReactAction(socialId, reactionType, socialItem == null)).start();
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model) {
        // The body holds the post id and reaction type, the same payload shape UpdateReactAction
        // sends to the reaction URL.
        String body = JsonHelper.serialize(new ApiReaction.React(socialId, reactionType));
        Observable<HttpResult<String>> observable = NetworkHelper.rxNetwork.post(WebApiUrl.getUnreactUrl(), body);
        return observable.map(new Func1<HttpResult<String>, SocialItem>() {
            @Override
            public SocialItem call(HttpResult<String> stringHttpResult) {
                // The reply body is parsed twice. The FeedItem parse runs whatever the status and
                // refreshes the feed store when it yields an item.
                FeedItem detail = (FeedItem) drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, stringHttpResult.data);
                if (detail != null) {
                    (new UpdateFeedAction(detail, null, false)).start();
                }
                // A failed status or an unparsable body gives null here, and so a null result.
                ApiSocialItem socialItem = stringHttpResult.isSuccess() ? JsonHelper.deSerialize(ApiSocialItem.class, stringHttpResult.data, (ApiSocialItem) null) : null;
                return socialItem != null ? SocialItemFactory.getSocialItem(socialItem) : null;
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem socialItem) {
        // Mirrors the slot order of applyChange, but with the server's item.
        state.updateSocialItem(groupId, socialItem);

        if (!StringHelper.isEmpty(groupId)) {
            state.updateSocialItem(null, socialItem);
        } else {
            state.updateCompanySocialItem(socialItem);
        }
    }
}
