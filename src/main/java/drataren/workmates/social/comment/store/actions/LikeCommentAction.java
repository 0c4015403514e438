package drataren.workmates.social.comment.store.actions;

import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

/**
 * Sends the current user's like of a comment as the comment screen has just flipped it (POST to
 * like, DELETE to unlike), once applyChange has read it: the request goes through the store's
 * queue after it. A failed request undoes it.
 */
public class LikeCommentAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, Boolean> {
    protected final String socialId;
    protected final String commentId;
    private boolean _isLike;

    public LikeCommentAction(String socialId, String commentId) {
        this.socialId = socialId;
        this.commentId = commentId;
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        SocialComment comment = state.model().getSocialCommentById(socialId, commentId);
        if (comment == null) return;
        // the comment screen has already flipped the like in place: that is the state to send
        _isLike = comment.isLikedByLoggedInUser;
        comment.lastChanged = new Date();
        state.addComment(socialId, comment);
    }

    private void _toggle(SocialStore.State state, SocialComment comment, boolean isLike) {
        comment.isLikedByLoggedInUser = isLike;
        comment.likeCount = Math.max(0, comment.likeCount + (isLike ? 1 : -1));
        comment.lastChanged = new Date();
        state.addComment(socialId, comment);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor(SocialStore.Model model) {
        String url = WebApiUrl.getSocialPostLikeUrl(socialId, commentId);
        Observable<HttpResult<String>> request = _isLike ? NetworkHelper.rxNetwork.post(url, "") : NetworkHelper.rxNetwork.delete(url);
        return request.map(new Func1<HttpResult<String>, Boolean>() {
            @Override
            public Boolean call(HttpResult<String> result) {
                return result.isSuccess();
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, Boolean isSuccess) {
        SocialComment comment = state.model().getSocialCommentById(socialId, commentId);
        if (!isSuccess && comment != null && comment.isLikedByLoggedInUser == _isLike) {
            _toggle(state, comment, !_isLike);
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }
}
