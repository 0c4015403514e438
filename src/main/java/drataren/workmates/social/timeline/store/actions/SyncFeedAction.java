/*
 * Fetches a feed page in chained phases. applyChange marks the feed loading and sets it current.
 * backgroundExecutor builds the URL from the model's item count and last sync time, and on a full
 * load zips in the top-post request. applyChangeOnBackground clears loading and merges the result
 * into search results under the filter key or into the feed. Errors also clear loading. Callers
 * read getFilterKey and hasData afterwards; hasData is set only when a non-null result is applied.
 */
package drataren.workmates.social.timeline.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.shared.model.DetectLoadType;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Loads a feed (the company-wide one, or a group's) for a filter. LATEST reloads the first page
 * with the pinned posts, CHANGE asks for what changed since the last sync, MORE loads the next
 * page. With a filter set the results are kept as the feed's search results under the filter's
 * hashCode (getFilterKey).
 */
public class SyncFeedAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, DetectResult<SocialItem>> {
    /**
     * Sent as the page size on every request and also used to turn the loaded item count into the
     * next page index.
     */
    private static final int PAGE_SIZE = 20;

    private final FeedFilter _filter;
    private final String _groupId;
    private final DetectLoadType _loadType;
    private final int _filterKey;
    private boolean _hasData;

    public SyncFeedAction(FeedFilter filter, DetectLoadType loadType) {
        this(filter, null, loadType);
    }

    public SyncFeedAction(FeedFilter filter, String groupId, DetectLoadType loadType) {
        // A null filter becomes a default FeedFilter, so _filter is never null and the key is that
        // default's hashCode.
        _filter = filter != null ? filter : new FeedFilter();
        _groupId = groupId;
        _loadType = loadType;
        _filterKey = _filter.hashCode();
    }

    private boolean _isSearch() {
        return _filter.isFilter();
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        if (_groupId != null) state.setCurrentGroup(_groupId);
        state.setLoading(_groupId, true);
    }

    @Override
    protected Observable<DetectResult<SocialItem>> backgroundExecutor(SocialStore.Model model) {
        // A null group means the company feed; a company-feed group id is sent as a null group
        // while still flagged as company feed.
        final boolean isCompanyFeed = _groupId == null || GroupHelper.isCompanyFeed(_groupId);
        final String groupId = GroupHelper.isCompanyFeed(_groupId) ? null : _groupId;
        boolean isMore = _loadType == DetectLoadType.MORE;
        // CHANGE becomes an incremental request only for a plain feed that already holds items;
        // otherwise it falls back to a first-page load with top posts.
        boolean isChange = _loadType == DetectLoadType.CHANGE && !_isSearch() && model != null && model.getItemCount(_groupId, false) > 0;
        int count = model != null ? model.getItemCount(_groupId, _isSearch()) : 0;
        // Example: with 40 items loaded, MORE asks for page 40 / 20 = 2; every other load type
        // asks for page 0.
        int pageIndex = isMore ? count / PAGE_SIZE : 0;

        String url = SocialItemHelper.buildSearchUrl(_filter, groupId, isCompanyFeed, pageIndex, PAGE_SIZE,
                isChange, isChange ? model.getLastSync(_groupId) : null, null, null);
        Observable<DetectResult<SocialItem>> page = _get(url);
        // MORE and incremental CHANGE return the page alone; only first-page loads also fetch
        // pinned top posts.
        if (isMore || isChange)
            return page;

        return Observable.zip(page, _get(SocialItemHelper.buildTopPostUrl(_filter, groupId, isCompanyFeed)),
                new Func2<DetectResult<SocialItem>, DetectResult<SocialItem>, DetectResult<SocialItem>>() {
                    @Override
                    public DetectResult<SocialItem> call(DetectResult<SocialItem> result, DetectResult<SocialItem> topPosts) {
                        // Top posts go in front of the page items; if either request gave null,
                        // the page result, possibly null, is returned as is.
                        if (result != null && topPosts != null) result.items.addAll(0, topPosts.items);
                        return result;
                    }
                });
    }

    private Observable<DetectResult<SocialItem>> _get(String url) {
        // The anonymous TypeToken subclass keeps the generic type so Gson can build the nested
        // DetectResult.
        Type type = new TypeToken<DetectResult<ApiSocialItem>>() {
        }.getType();
        // A failed request gives null, so the stored feed is kept as it is.
        return NetworkHelper.rxNetwork.get(type, url, (DetectResult<ApiSocialItem>) null)
                .map(new Func1<DetectResult<ApiSocialItem>, DetectResult<SocialItem>>() {
                    @Override
                    public DetectResult<SocialItem> call(DetectResult<ApiSocialItem> result) {
                        return result == null ? null : SocialItemHelper.convertApiData(result);
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, DetectResult<SocialItem> result) {
        state.setLoading(_groupId, false);
        if (result == null) return;

        // Keeps its earlier value, false by default, when the request failed and the result is
        // null.
        _hasData = !result.items.isEmpty() || !result.changes.added.isEmpty() || !result.changes.updated.isEmpty();
        // Replaces instead of merging when the server asks, on LATEST, or on a CHANGE for a
        // search, which was sent as a first-page request.
        boolean refresh = result.shouldReset || _loadType == DetectLoadType.LATEST
                || (_loadType == DetectLoadType.CHANGE && _isSearch());

        // Added and updated items travel together as one list of changes.
        java.util.List<SocialItem> changed = new java.util.ArrayList<>(result.changes.added);
        changed.addAll(result.changes.updated);
        if (_isSearch()) {
            state.setSearchItems(_groupId, _filterKey, result.items, refresh, changed, result.changes.deleted);
        } else {
            state.setSocialItems(_groupId, result.items, refresh, changed, result.changes.deleted, result.lastUpdatedOn);
        }
        // An incremental CHANGE on a plain feed leaves the has-more flag alone, since it says
        // nothing about further pages.
        if (_loadType != DetectLoadType.CHANGE || _isSearch())
            state.setHasMoreItems(_groupId, result.itemsLeft);
    }

    @Override
    protected ErrorDecision onError(Throwable error, int count) {
        // Clears loading through a direct store change so the feed is not left marked loading
        // after a failure.
        StoreBase<SocialStore.State> store = getStore();
        if (store != null) {
            store.applyChange(new rx.functions.Action1<SocialStore.State>() {
                @Override
                public void call(SocialStore.State state) {
                    state.setLoading(_groupId, false);
                }
            });
        }
        return ErrorDecision.COMPLETE;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    /**
     * The key search results are stored under, letting callers read them back.
     */
    public int getFilterKey() {
        return _filterKey;
    }

    public boolean hasData() {
        return _hasData;
    }
}
