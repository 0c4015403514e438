/*
 * Loads company events for the home page into the home store, converting API items into social
 * items. A loading flag in the fourth position of UpdateHomeLoadingAction is set before the
 * request and cleared when the result is stored or an error is reported.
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

public class SyncCompanyEventHomeAction extends AsyncActionBase<HomeStore.State, List<SocialItem>>{

    @Override
    protected Observable<List<SocialItem>> backgroundExecutor() {
        Type type = new TypeToken<List<ApiSocialItem>>() {
        }.getType();
        // Only the fourth argument is non-null, so this action touches only the company event flag
        // and not the announcement or home event flags.
        new UpdateHomeLoadingAction(null, null, null, true, null).start();
        // The TypeToken keeps the List element type for deserialization; the fixed argument goes
        // unchanged into the company event URL.
        return NetworkHelper.rxNetwork.get(type, WebApiUrl.getCompanyEventHomePageUrl(3), new ArrayList<ApiSocialItem>())
                .map(new Func1<ArrayList<ApiSocialItem>, List<SocialItem>>() {
                    @Override
                    public List<SocialItem> call(ArrayList<ApiSocialItem> apiList) {
                        return SocialItemHelper.convertSocialList(apiList);
                    }
                });

    }

    /**
     * Clears the flag and then replaces the events list through refreshEvents.
     */
    @Override
    protected void applyChangeOnBackground(HomeStore.State mutableState, List<SocialItem> socialItems) {
        new UpdateHomeLoadingAction(null, null, null, false, null).start();
        mutableState.refreshEvents(socialItems);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    /**
     * The flag is reset before the base class decides how to handle the error.
     */
    @Override
    protected ErrorDecision onError(Throwable throwable, int errorCount) {
        new UpdateHomeLoadingAction(null, null, null, false, null).start();
        return super.onError(throwable, errorCount);
    }
}
