/*
 * Loads the list of likers for one comment into the reaction store. The mapper records a 404 and
 * parses a successful body as a list of strings. It yields null for a 404 or any other failure.
 * applyChangeOnBackground wraps the result with the comment id and either removes or updates that
 * comment's like entry.
 */
package drataren.workmates.social.timeline.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.CommentLikeModel;
import drataren.workmates.social.timeline.store.ReactionStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncCommentLikeAction extends AsyncActionBase<ReactionStore.State, List<String>> {

    private String _commentId;
    /**
     * Written inside the network mapper and read through isNotFound after the action has run.
     */
    private boolean _isNotFound;

    public SyncCommentLikeAction(String commentId) {
        this._commentId = commentId;
    }

    @Override
    protected Observable<List<String>> backgroundExecutor() {
        Observable<HttpResult<String>> observable = NetworkHelper.rxNetwork.get(WebApiUrl.getCommentLikeUrl(this._commentId));
        return observable.map(new Func1<HttpResult<String>, List<String>>() {
            @Override
            public List<String> call(HttpResult<String> httpResult) {
                if (httpResult.isNotFound()) {
                    _isNotFound = true;
                    return null;
                }

                // The anonymous TypeToken subclass keeps the generic List<String> type for Gson,
                // which a plain List.class would lose.
                Type type = new TypeToken<List<String>>() {
                }.getType();
                // A status other than 404 or success also yields null, so it too leads to removal.
                return httpResult.isSuccess() ? JsonHelper.deSerialize(type, httpResult.data, (List) null) : null;
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(ReactionStore.State state, List<String> likeList) {
        CommentLikeModel commentLike = new CommentLikeModel();
        commentLike.list = likeList;
        commentLike.id = _commentId;

        // A null list removes the cached entry, so a failed fetch clears the likes rather than
        // keeping stale ones.
        if (likeList == null) {
            state.removeCommentLike(commentLike);
        } else {
            state.updateCommentLike(commentLike);
        }
    }

    @Override
    protected StoreBase<ReactionStore.State> getStore() {
        return StoreFactory.get(ReactionStore.class);
    }

    public String getCommentId() {
        return this._commentId;
    }

    public boolean isNotFound() {
        return this._isNotFound;
    }
}
