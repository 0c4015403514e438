/*
 * Fetches the pending posts for one group and stores them in the social store under that group's
 * id. The company feed is requested with a null group id, while the store update uses the id given
 * to the constructor. API items are converted to social items, and whether any came back is
 * recorded for callers through `hasData`, alongside `getGroupId`.
 */
package drataren.workmates.social.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncPendingPostsAction extends AsyncActionBase<SocialStore.State, DetectResult<SocialItem>> {
    private String _groupId;
    private boolean _hasData;

    public SyncPendingPostsAction(String groupId) {
        _groupId = groupId;
    }

    @Override
    protected Observable<DetectResult<SocialItem>> backgroundExecutor() {
        // The anonymous `TypeToken` subclass keeps the generic type `DetectResult<ApiSocialItem>`
        // so the response can be deserialized into it.
        Type type = new TypeToken<DetectResult<ApiSocialItem>>() {
        }.getType();

        String groupId = GroupHelper.isCompanyFeed(_groupId) ? null : _groupId;

        // The request is built only when the setting is enabled; otherwise null is returned
        // instead of an observable.
        if (SettingStore.instance.isWorkmatesEnabled())
            return NetworkHelper.rxNetwork.get(type, WebApiUrl.getPendingPostUrl(groupId), (DetectResult<ApiSocialItem>) null)
                    .map(new Func1<DetectResult<ApiSocialItem>, DetectResult<SocialItem>>() {
                        @Override
                        public DetectResult<SocialItem> call(DetectResult<ApiSocialItem> detectResult) {
                            DetectResult<SocialItem> items = SocialItemHelper.convertApiData(detectResult);

                            // False for a null result, a null item list or an empty list, and true
                            // when at least one item is present.
                            _hasData = (items != null) && (items.items != null) && (items.items.size() > 0);

                            return items;
                        }
                    });

        return null;
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, DetectResult<SocialItem> response) {
        // A null response leaves the stored pending posts untouched.
        if (response != null) {
            state.updatePendingPosts(_groupId, response.items);
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    public String getGroupId() {
        return _groupId;
    }

    public boolean hasData() {
        return _hasData;
    }
}
