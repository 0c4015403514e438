/*
 * Loads home page announcements and stores them in the home store. It raises the announcement
 * loading flag before the request, converts the API items into social items, and lowers the flag
 * again when the result is stored or the request fails.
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
import rx.functions.Func1;

public class SyncAnnouncementHomeAction extends AsyncActionBase<HomeStore.State, List<SocialItem>> {

    @Override
    protected Observable<List<SocialItem>> backgroundExecutor() {
        Type type = new TypeToken<List<ApiSocialItem>>() {
        }.getType();

        // The announcement flag is the first of the five UpdateHomeLoadingAction arguments; the
        // other sync actions use other positions, so the flags stay separate.
        new UpdateHomeLoadingAction(true, null, null, null, null).start();
        // The type token is needed because a generic List type is erased at runtime; the fixed
        // argument is passed to the URL builder as given.
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getAnnounceHomePageUrl(7), new ArrayList<ApiSocialItem>())
                .map(new Func1<ArrayList<ApiSocialItem>, List<SocialItem>>() {
                    @Override
                    public List<SocialItem> call(ArrayList<ApiSocialItem> apiList) {
                        return SocialItemHelper.convertSocialList(apiList);
                    }
                });
    }

    /**
     * The loading flag is cleared before the list is replaced, both while holding the mutable
     * state.
     */
    @Override
    protected void applyChangeOnBackground(HomeStore.State mutableState, List<SocialItem> socialItems) {
        new UpdateHomeLoadingAction(false, null, null, null, null).start();
        mutableState.refreshAnnouncement(socialItems);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    /**
     * Clears the flag on error as well, otherwise the announcement section would keep showing as
     * loading; retry handling is left to the base class.
     */
    @Override
    protected ErrorDecision onError(Throwable throwable, int errorCount) {
        new UpdateHomeLoadingAction(false, null, null, null, null).start();
        return super.onError(throwable, errorCount);
    }
}
