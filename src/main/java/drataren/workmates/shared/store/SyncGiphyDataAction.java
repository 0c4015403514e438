/*
 * Background action that fetches one page of GIFs from the Giphy API and pushes it into
 * GiphyStore. backgroundExecutor builds the request URL from the search key and offset, performs a
 * GET without an auth token, and emits a single GiphyDataResult before completing.
 * applyChangeOnBackground passes that result's pagination count and total, this action's search
 * key and the items to GiphyStore.State.addGiphyData, which publishes them to subscribers.
 */
package drataren.workmates.shared.store;

import android.net.Uri;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.chat.chatDetail.models.GiphyDataResult;
import drataren.workmates.chat.chatDetail.models.GiphyResponseModel;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.Subscriber;

public class SyncGiphyDataAction extends AsyncActionBase<GiphyStore.State, GiphyDataResult> {
    /**
     * Page size sent as the limit parameter; callers advance offset by pages of this size.
     */
    private final int DATA_LIMIT = 50;
    private final String DEFAULT_KEY = "trending";
    private final String API_KEY = "YOUR_GIPHY_API_KEY";
    /**
     * The base URL can be overridden with the giphy.root system property; otherwise the public
     * endpoint is used.
     */
    private final String GIPHY_API_URL = System.getProperty("giphy.root", "https://api.giphy.com/v1/gifs");

    protected final String searchKey;
    protected final int offset;

    public SyncGiphyDataAction(String keyword, int offset) {
        this.searchKey = keyword;
        this.offset = offset;
    }

    @Override
    protected Observable<GiphyDataResult> backgroundExecutor() {
        return Observable.create(new Observable.OnSubscribe<GiphyDataResult>() {
            @Override
            public void call(Subscriber<? super GiphyDataResult> subscriber) {
                // The empty GiphyResponseModel is the default argument passed to
                // NetworkHelper.getWithoutToken.
                GiphyResponseModel response = NetworkHelper.getWithoutToken(GiphyResponseModel.class, _buildUrl(), new GiphyResponseModel());

                subscriber.onNext(new GiphyDataResult(searchKey, response.data, response.pagination));

                subscriber.onCompleted();
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(GiphyStore.State state, GiphyDataResult data) {
        // A null result leaves the store untouched and publishes nothing.
        if (data == null) return;

        // The action's own searchKey is forwarded, so subscribers can match each batch to the
        // query that produced it.
        state.addGiphyData(data.pagination.count, data.pagination.totalCount, searchKey, data.datas);
    }

    @Override
    protected StoreBase<GiphyStore.State> getStore() {
        return StoreFactory.get(GiphyStore.class);
    }

    /**
     * A null or empty keyword, or the literal trending, all select the trending endpoint.
     */
    private boolean _isDefaultSearch(String keyword) {
        return StringHelper.isEmpty(keyword) || StringHelper.equals(keyword, DEFAULT_KEY);
    }

    /**
     * Example: searchKey cats with offset 50 yields the base URL plus
     * /search?api_key=...&limit=50&offset=50&q=cats; an empty key with offset 0 yields
     * /trending?api_key=...&limit=50&offset=0 with no q parameter.
     */
    private String _buildUrl() {
        boolean isDefaultSearch = _isDefaultSearch(searchKey);

        StringBuilder sb = new StringBuilder();
        sb.append(GIPHY_API_URL);
        if (isDefaultSearch) {
            sb.append("/trending");
        }
        else {
            sb.append("/search");
        }

        sb.append("?api_key=").append(API_KEY);
        sb.append("&limit=").append(DATA_LIMIT);
        sb.append("&offset=").append(offset);
        if (!isDefaultSearch) {
            // Uri.encode escapes spaces and reserved characters so a multi-word query stays one
            // parameter value.
            sb.append("&q=").append(Uri.encode(searchKey));
        }
        return sb.toString();
    }
}
