/*
 * Immutable result of one GIF query: the items returned, the count and total reported for the
 * query, and the search key that produced it.
 */
package drataren.workmates.shared.model;

import java.util.Collection;

import drataren.workmates.chat.chatDetail.models.GiphyData;

public class GiphyResult {
    public final int count;
    public final int totalCount;
    public final String searchKey;
    public final Collection<GiphyData> data;

    /**
     * Fields are final and set only here; the data collection is stored as passed, not copied.
     */
    public GiphyResult(int count, int totalCount, String searchKey, Collection<GiphyData> data) {
        this.count = count;
        this.totalCount = totalCount;
        this.searchKey = searchKey;
        this.data = data;
    }
}
