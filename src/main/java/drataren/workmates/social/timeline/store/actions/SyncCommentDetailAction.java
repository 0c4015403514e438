/*
 * Fetches one comment of a post from the server and reconciles the cached comments with it. The
 * mapper turns a 404 into null and any other reply into a parsed SocialComment.
 * applyChangeOnBackground removes the comment on null, or adds it when it is synchronized. The
 * deletion flag is left on the action for callers to read once it has run.
 */
package drataren.workmates.social.timeline.store.actions;

import java.net.UnknownHostException;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncCommentDetailAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialComment> {
    /**
     * Set only in applyChangeOnBackground when the fetch yielded no comment; false until then.
     */
    private boolean isDeleteByAuthor;
    private String _postId;
    private String _commentId;

    public SyncCommentDetailAction(String postId, String commentId) {
        _postId = postId;
        _commentId = commentId;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected Observable<SocialComment> backgroundExecutor(SocialStore.Model model) {
        Observable<HttpResult<String>> observable = NetworkHelper.rxNetwork.get(WebApiUrl.getSocialPostCommentDetailUrl(_postId, _commentId));
        return observable.map(new Func1<HttpResult<String>, SocialComment>() {
            @Override
            public SocialComment call(HttpResult<String> commentDetailHttpResult) {
                /** comment not found */
                if (commentDetailHttpResult.isNotFound()) {
                    return null;
                }
                // A fresh SocialComment is passed as the default value for the parse.
                return JsonHelper.deSerialize(SocialComment.class, commentDetailHttpResult.data, new SocialComment());
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialComment comment) {
        // A null result comes from the 404 branch and means the comment is gone, so it is dropped
        // from the post's cache and the flag is raised.
        if (comment == null) {
            isDeleteByAuthor = true;
            state.removeComment(_postId, _commentId);
            return;
        }

        // Comments that are not synchronized leave the store unchanged.
        if (comment.isSynchronized()) {
            if (!state.isCommentInCached(_postId, _commentId)) {
                // The flag is cleared before addComment so the stored comment records that it was
                // not cached before this sync.
                comment.isAlreadyInCache = false;
            }
            state.addComment(_postId, comment);
        }
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable error, int statusCode) {
        // A host lookup failure, such as being offline, pauses the action; every other error
        // completes it.
        return error instanceof UnknownHostException ? AsyncActionBase.ErrorDecision.PAUSE : AsyncActionBase.ErrorDecision.COMPLETE;
    }

    /**
     * Meaningful only after applyChangeOnBackground has run.
     */
    public boolean isDeletedByAuthor() {
        return this.isDeleteByAuthor;
    }
}
