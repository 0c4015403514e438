/*
 * Fetches one post by id off the main thread, applies the parsed post to ExternalSocialStore, or
 * removes the held copy when the server reports it not found. While the reply is read, it records
 * whether the post is gone and what the viewer may see. These flags are set inside
 * backgroundExecutor's mapping and read through the getters, so they hold their final values only
 * after the request has run.
 */
package drataren.workmates.social.store.external.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.store.external.ExternalSocialStore;

import rx.Observable;
import rx.functions.Func1;

/**
 * Reloads one post of the profile feed; a post the server no longer has is removed and
 * isDeleteByAuthor reports it.
 */
public class SyncExternalSocialItemAction extends AsyncActionBase<ExternalSocialStore.State, SocialItem> {
    private final String _socialId;
    private boolean _isDeleteByAuthor;
    /**
     * Both views default to shown; only a 401 reply turns them off.
     */
    private boolean _showCommentView = true;
    private boolean _showPostView = true;

    public SyncExternalSocialItemAction(String socialId) {
        _socialId = socialId;
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor() {
        // An empty or null id makes no request and emits nothing.
        if (StringHelper.isEmpty(_socialId))
            return Observable.empty();

        return NetworkHelper.rxNetwork.get(WebApiUrl.getPostUrl(_socialId)).map(new Func1<HttpResult<String>, SocialItem>() {
            @Override
            public SocialItem call(HttpResult<String> result) {
                // Set on every reply, so a found post clears the flag.
                _isDeleteByAuthor = result.isNotFound();
                // 401: the post may not be seen (NotAllowedToViewPost) or only not commented on.
                if (result.responseCode == 401) {
                    _showCommentView = false;
                    // A body that does not parse gives null.
                    ErrorModel error = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
                    // The post stays visible only when the error body parses and its code is
                    // anything but NotAllowedToViewPost. An unparseable body therefore hides both
                    // the comments and the post.
                    _showPostView = error != null && !StringHelper.equals(error.error, "NotAllowedToViewPost");
                }
                return SocialItemHelper.getSocialItem(result);
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(ExternalSocialStore.State state, SocialItem socialItem) {
        // A parsed post replaces the held one. Without a post, the held copy is removed only after
        // a not-found reply, so other failures leave the feed as it was. If the profile feed never
        // held the post, the lookup gives null and removeSocialItem ignores it.
        if (socialItem != null)
            state.updateSocialItem(socialItem);
        else if (_isDeleteByAuthor)
            state.removeSocialItem(state.getSocialItemById(_socialId));
    }

    @Override
    protected StoreBase<ExternalSocialStore.State> getStore() {
        return StoreFactory.get(ExternalSocialStore.class);
    }

    public String getSocialId() {
        return _socialId;
    }

    public boolean showCommentView() {
        return _showCommentView;
    }

    public boolean showPostView() {
        return _showPostView;
    }

    public boolean isDeleteByAuthor() {
        return _isDeleteByAuthor;
    }
}
