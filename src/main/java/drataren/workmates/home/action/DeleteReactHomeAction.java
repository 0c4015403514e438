/*
 * Removes the current user's reaction from a social item in the home store in two stages. It first
 * changes the item in the store straight away, then posts an unreact request and stores the item
 * the server sends back. The network step is skipped when the item is missing or not yet
 * synchronized.
 */
package drataren.workmates.home.action;

import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;

import rx.Observable;
import rx.functions.Func1;

public class DeleteReactHomeAction extends ReadyStateAsyncActionBase<HomeStore.State, HomeStore.Model, SocialItem> {

    final protected String socialId;
    final protected String groupId;
    final protected String reactionType;

    /**
     * The arguments come in the order group, social, reaction, which differs from the order of the
     * fields, so check positions when constructing.
     */
    public DeleteReactHomeAction(String groupId, String socialId, String reactionType) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.reactionType = reactionType;
    }

    /**
     * Changes the local copy before the request, so the UI updates at once; the timestamp and
     * store update happen only when deleteSocialReact reports that it changed the item.
     */
    @Override
    protected void applyChange(HomeStore.State mutableState) {
        SocialItem socialItem = mutableState.model().getSocialItemById(socialId);
        if (SocialItemHelper.deleteSocialReact(socialItem)) {
            socialItem.lastChanged = new Date();
            mutableState.updatePost(socialItem);
        }
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(HomeStore.Model model) {
        SocialItem socialItem = model.getSocialItemById(socialId);
        // Returning null instead of an Observable means no request is sent, for example for an
        // item that exists only locally.
        if (socialItem == null || !socialItem.isSynchronized()) {
            return null;
        }

        // The request body carries the item's own id from the store and the reaction type given to
        // the constructor.
        String data = JsonHelper.serialize(new ApiReaction.React(socialItem.getId(), reactionType));

        String url = WebApiUrl.getUnreactUrl();

        return NetworkHelper.rxNetwork.post(url, data).map(new Func1<HttpResult<String>, SocialItem>() {
            @Override
            public SocialItem call(HttpResult<String> stringHttpResult) {
                // A failed HTTP result or a body that does not deserialize both give null here, so
                // no SocialItem is built from a bad response.
                ApiSocialItem response = stringHttpResult.isSuccess() ? JsonHelper.deSerialize(ApiSocialItem.class, stringHttpResult.data, (ApiSocialItem) null) : null;
                return response != null ? SocialItemFactory.getSocialItem(response) : null;
            }
        });
    }

    /**
     * Replaces the post in the store with the server's version, overwriting the change applied
     * earlier by applyChange.
     */
    @Override
    protected void applyChangeOnBackground(HomeStore.State mutableState, SocialItem socialItem) {
        mutableState.updatePost(socialItem);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }


}
