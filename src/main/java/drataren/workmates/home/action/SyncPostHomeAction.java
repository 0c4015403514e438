/*
 * Loads the latest posts for the home page into the home store. It marks the posts slot, the third
 * argument of UpdateHomeLoadingAction, as loading while the request runs. Parsed ApiSocialItem
 * lists are converted to SocialItem, and the loading mark is removed on success and on failure
 * alike.
 */
package drataren.workmates.home.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;

import rx.Observable;

/**
 * Loads the latest posts for the home page (third loading slot).
 */
public class SyncPostHomeAction extends AsyncActionBase<HomeStore.State, List<SocialItem>> {
    @Override
    protected Observable<List<SocialItem>> backgroundExecutor() {
        // Gson needs this TypeToken to see the element type of the list. A plain List class would
        // lose it.
        Type type = new TypeToken<List<ApiSocialItem>>() {
        }.getType();
        // Only the third slot is set to true; the null slots leave the other widgets' flags alone.
        new UpdateHomeLoadingAction(null, null, true, null, null).start();
        // An empty list serves as the default response before conversion to SocialItem.
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getPostHomePageUrl(7), new ArrayList<ApiSocialItem>())
                .map(SocialItemHelper::convertSocialList);
    }

    @Override
    protected void applyChangeOnBackground(HomeStore.State state, List<SocialItem> socialItems) {
        // The posts flag is turned off before refreshPosts replaces the stored posts.
        new UpdateHomeLoadingAction(null, null, false, null, null).start();
        state.refreshPosts(socialItems);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected ErrorDecision onError(Throwable throwable, int errorCount) {
        // The posts flag is turned off here as well, so a failed request cannot leave the widget
        // loading. The base class still decides what happens next.
        new UpdateHomeLoadingAction(null, null, false, null, null).start();
        return super.onError(throwable, errorCount);
    }
}
