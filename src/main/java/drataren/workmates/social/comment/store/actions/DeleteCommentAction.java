/*
 * Optimistic comment delete on SocialStore. applyChange keeps a reference to the comment and
 * removes it from state. backgroundExecutor then sends the DELETE, and applyChangeOnBackground
 * re-adds the kept comment when the server answer counts as failure. _comment is the state shared
 * between these steps, so applyChange must run before applyChangeOnBackground.
 */
package drataren.workmates.social.comment.store.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

/**
 * Removes a comment at once and deletes it on the server when it was synchronized; a failed
 * delete brings it back.
 */
public class DeleteCommentAction extends AsyncActionBase<SocialStore.State, Boolean> {
    protected final String groupId;
    protected final String socialId;
    protected final String commentId;
    protected final boolean isSynchronized;
    /**
     * Set in applyChange. It stays null when the comment was not cached, and then there is nothing
     * to restore.
     */
    private SocialComment _comment;

    public DeleteCommentAction(String groupId, String socialId, String commentId, boolean isSynchronized) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.commentId = commentId;
        this.isSynchronized = isSynchronized;
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // The lookup must come before removal, or there would be nothing left to restore.
        _comment = state.model().getSocialCommentById(socialId, commentId);
        state.removeComment(socialId, commentId);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        // An unsynchronized comment exists only locally, so removing it from state is enough and
        // no request is sent.
        if (!isSynchronized)
            return Observable.empty();

        return NetworkHelper.rxNetwork.delete(WebApiUrl.getSocialPostCommentDetailUrl(socialId, commentId))
                .map(new Func1<HttpResult<String>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<String> result) {
                        // A not-found answer counts as success because the comment is already gone
                        // on the server, so it is not brought back.
                        return result.isSuccess() || result.isNotFound();
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, Boolean isSuccess) {
        if (!isSuccess && _comment != null) {
            state.addComment(socialId, _comment);
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }
}
