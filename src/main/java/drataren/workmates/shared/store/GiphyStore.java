/*
 * In-memory store that publishes each batch of GIF results to subscribers instead of keeping them.
 */
package drataren.workmates.shared.store;

import java.util.ArrayList;
import java.util.Collection;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.chat.chatDetail.models.GiphyData;
import drataren.workmates.shared.model.GiphyResult;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.subjects.PublishSubject;

public class GiphyStore extends MemoryStore<GiphyStore.State> {
    /**
     * PublishSubject delivers only results emitted after a subscriber attaches; earlier batches
     * are not replayed.
     */
    private PublishSubject<GiphyResult> _dataChangedSource;

    public final Observable<GiphyResult> giphyDataChanged;

    public GiphyStore() {
        state = new State();
        _dataChangedSource = PublishSubject.create();
        giphyDataChanged = _dataChangedSource.asObservable();
    }

    /**
     * Inner, not static, so it can reach the enclosing store's subject.
     */
    public class State {
        /**
         * When CollectionHelper.isEmpty reports the data as empty, a new empty ArrayList is
         * published in its place.
         */
        public void addGiphyData(int count, int total, String searchKey, Collection<GiphyData> giphyData) {
            if (CollectionHelper.isEmpty(giphyData)) giphyData = new ArrayList<>();

            _dataChangedSource.onNext(new GiphyResult(count, total, searchKey, giphyData));
        }
    }
}
