/*
 * Loads one page of an employee's posts from the web API, turns each API item into a SocialItem,
 * and applies the page to the ExternalSocialStore state. backgroundExecutor decides what to fetch:
 * with no anchor it fetches the pinned posts and the first normal page together and puts the
 * pinned posts first; with an anchor it fetches only the next normal page. applyChangeOnBackground
 * then either replaces the stored items or appends to them, and records whether more pages remain.
 * Both methods work on the PagingResult<SocialItem> type that the base class is parameterised
 * with.
 */
package drataren.workmates.social.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.store.external.ExternalSocialStore;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class SyncExternalSocialAction extends AsyncActionBase<ExternalSocialStore.State, PagingResult<SocialItem>> {

    /**
     * Sent to the posts URL as the number of posts to request for one page.
     */
    protected final int pageSize;
    /**
     * Position in the feed that the page continues from; when it is empty this is a first load,
     * and pinned posts are fetched too.
     */
    protected final String anchorId;
    protected final String employeeId;
    protected final String tweetReferentId;
    protected final boolean isRefresh;


    public SyncExternalSocialAction(String employeeId, String anchorId, String tweetReferentId, int size, boolean isRefresh) {
        this.pageSize = size;
        this.anchorId = anchorId;
        this.employeeId = employeeId;
        this.tweetReferentId = tweetReferentId;
        // A refresh replaces the stored items; otherwise the page is appended as the next page.
        this.isRefresh = isRefresh;
    }

    @Override
    protected StoreBase<ExternalSocialStore.State> getStore() {
        return StoreFactory.get(ExternalSocialStore.class);
    }

    @Override
    protected void applyChangeOnBackground(ExternalSocialStore.State state, PagingResult<SocialItem> result) {
        if (isRefresh)
            state.refreshSocialItems(result.items);
        else
            state.addSocialItems(result.items);

        // The more-items flag is overwritten on every page, so it always reflects the most recent
        // response.
        state.setHasMoreItems(result.itemsLeft);
    }

    @Override
    protected Observable<PagingResult<SocialItem>> backgroundExecutor() {
        // Only an empty anchor (the top of the feed) includes pinned posts, so later pages never
        // repeat them.
        if (StringHelper.isEmpty(anchorId))
            return Observable.combineLatest(_obsLoadNormaPost(), _obsLoadPinnedPost(), new Func2<PagingResult<SocialItem>, ArrayList<SocialItem>, PagingResult<SocialItem>>() {
                @Override
                public PagingResult<SocialItem> call(PagingResult<SocialItem> normalPosts, ArrayList<SocialItem> pinnedPosts) {
                    // The pinned list goes ahead of the page's items, and itemsLeft comes only
                    // from the normal page because the pinned response is a bare list with no
                    // paging data; for example, 2 pinned posts and 20 normal posts give 22 items
                    // with the normal page's itemsLeft.
                    return new PagingResult<>(CollectionHelper.combine(pinnedPosts, normalPosts.items), normalPosts.itemsLeft);
                }
            });
        else return _obsLoadNormaPost();

    }

    private Observable<PagingResult<SocialItem>> _obsLoadNormaPost() {
        // The anonymous TypeToken subclass keeps the full generic type, which would otherwise be
        // erased, so that Gson can deserialize the nested ApiSocialItem elements.
        Type type = new TypeToken<PagingResult<ApiSocialItem>>() {
        }.getType();

        String url = WebApiUrl.getEmployeePostsUrl(employeeId, anchorId, tweetReferentId, pageSize, false);
        return NetworkHelper.rx_2.get(type, url, new PagingResult<ApiSocialItem>()).map(new Func1<PagingResult<ApiSocialItem>, PagingResult<SocialItem>>() {
            @Override
            public PagingResult<SocialItem> call(PagingResult<ApiSocialItem> apiSocialItems) {
                // The list is presized to the response size, and each item is converted in
                // response order through SocialItemFactory.
                List<SocialItem> socialItems = new ArrayList<>(apiSocialItems.items.size());

                for (ApiSocialItem apiItem : apiSocialItems.items) {
                    socialItems.add(SocialItemFactory.getSocialItem(apiItem));
                }

                // itemsLeft is copied unchanged so the paging state survives the conversion.
                return new PagingResult<>(socialItems, apiSocialItems.itemsLeft);
            }
        });
    }

    private Observable<ArrayList<SocialItem>> _obsLoadPinnedPost() {
        Type type = new TypeToken<ArrayList<ApiSocialItem>>() {
        }.getType();

        // The pinned URL depends only on the employee, not on the anchor or the page size.
        String url = WebApiUrl.getPinnedEmpPost(employeeId);
        return NetworkHelper.rx_2.get(type, url, new ArrayList<ApiSocialItem>()).map(new Func1<ArrayList<ApiSocialItem>, ArrayList<SocialItem>>() {
            @Override
            public ArrayList<SocialItem> call(ArrayList<ApiSocialItem> apiSocialItems) {

                ArrayList<SocialItem> socialItems = new ArrayList<>(apiSocialItems.size());

                for (ApiSocialItem apiItem : apiSocialItems) {
                    socialItems.add(SocialItemFactory.getSocialItem(apiItem));
                }

                return socialItems;
            }
        });
    }

}
