/*
 * An optimistic delete in two phases. applyChange first removes the post from the group feed, the
 * main feed when a group is given, the company feed and the pending posts, keeping each removed
 * item in a field. backgroundExecutor then calls the delete endpoint, and applyChangeOnBackground
 * puts the kept items back only when the result is false. The fields link the phases, so the same
 * instance must run applyChange before its background result is applied.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

/**
 * Removes a post from the feeds at once and deletes it on the server when it was synchronized; a
 * failed delete puts it back.
 */
public class DeleteSocialAction extends AsyncActionBase<SocialStore.State, Boolean> {
    protected final String groupId;
    protected final String socialId;
    protected final boolean isSynchronized;
    private SocialItem _item;
    private SocialItem _mainItem;
    private SocialItem _companyItem;

    public DeleteSocialAction(String groupId, String socialId, boolean isSynchronized) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.isSynchronized = isSynchronized;
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        _item = state.model().getSocialItemById(groupId, socialId);
        state.removeSocialItem(groupId, _item);
        if (!StringHelper.isEmpty(groupId)) {
            // With a group id the post is also looked up in the main feed (null group), so both
            // copies go; each lookup is kept even if null, and nulls are skipped on restore.
            _mainItem = state.model().getSocialItemById(null, socialId);
            state.removeSocialItem(null, _mainItem);
        }
        _companyItem = state.model().getCompanySocialItemById(socialId);
        state.removeCompanySocialItem(_companyItem);
        state.removePendingPost(groupId, state.getPendingPost(groupId, socialId));
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        // An unsynchronized post exists only locally, so no request is sent and the observable
        // emits no value.
        if (!isSynchronized)
            return Observable.empty();

        return NetworkHelper.rxNetwork.delete(WebApiUrl.getRemovePostUrl(socialId)).map(new Func1<HttpResult<String>, Boolean>() {
            @Override
            public Boolean call(HttpResult<String> result) {
                // A not-found answer counts as success, since the post is already gone on the
                // server and must stay removed.
                return result.isSuccess() || result.isNotFound();
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, Boolean isSuccess) {
        if (isSuccess) return;
        if (_item != null) state.addSocialItem(groupId, _item);
        if (_mainItem != null) state.addSocialItem(null, _mainItem);
        // The company copy goes back through addSocialItem under the company group id; the removed
        // pending post is not restored.
        if (_companyItem != null) state.addSocialItem(drataren.workmates.group.business.GroupHelper.getCompanyId(), _companyItem);
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }
}
