/*
 * Pages through a post's comments. backgroundExecutor builds the URL from socialId, referentId,
 * page and direction and fetches a PagingResult. applyChangeOnBackground hands its items to
 * SocialStore's setComments together with a refresh flag and an itemsLeft value. The subclasses
 * fix the referent and direction, and RealTimeSyncCommentAction also reloads the post after
 * storing.
 */
package drataren.workmates.social.comment.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;

/**
 * Loads a page of a post's comments around referentId: newer ones (isNewer) or older ones. Without
 * a referent the page replaces the stored comments. A page of -1 asks for all of them.
 */
public class SyncCommentListAction extends AsyncActionBase<SocialStore.State, PagingResult<SocialComment>> {
    protected final String groupId;
    protected final String socialId;
    protected final String referentId;
    protected final int page;
    protected final boolean isNewer;
    protected final boolean isRefresh;

    public SyncCommentListAction(String groupId, String socialId, String referentId, int page, boolean isNewer, boolean isRefresh) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.referentId = referentId;
        this.page = page;
        this.isNewer = isNewer;
        this.isRefresh = isRefresh;
    }

    @Override
    protected Observable<PagingResult<SocialComment>> backgroundExecutor() {
        // Without a post id there is no URL to build, so nothing is fetched.
        if (StringHelper.isEmpty(socialId))
            return Observable.empty();

        Type type = new TypeToken<PagingResult<SocialComment>>() {
        }.getType();
        String url = WebApiUrl.getSocialPostCommentUrl(socialId, referentId, page, isNewer);
        return NetworkHelper.rxNetwork.get(type, url, (PagingResult<SocialComment>) null);
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, PagingResult<SocialComment> result) {
        // A null result, the default passed to get, leaves the stored comments unchanged.
        if (result == null) return;
        // Traced: SyncNextCommentAction (referent set, isNewer false) gives refresh false and
        // passes itemsLeft. SyncPreviousCommentAction with a referent gives refresh false and
        // passes null. RealTimeSyncCommentAction (referent null) gives refresh true and passes
        // itemsLeft. Null items become an empty list, so setComments never receives null.
        boolean refresh = isRefresh || StringHelper.isEmpty(referentId);
        // Only a page of older comments tells whether more remain below.
        state.setComments(socialId, result.items != null ? result.items : new ArrayList<SocialComment>(), refresh,
                isNewer && !refresh ? null : result.itemsLeft);
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    public String getSocialId() {
        return socialId;
    }
}
