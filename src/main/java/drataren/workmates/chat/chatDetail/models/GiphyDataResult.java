/*
 * Bundles one page of Giphy items with the pagination that came with it and the search key that
 * produced it, which keeps each page tied to its query.
 */
package drataren.workmates.chat.chatDetail.models;

import java.util.List;

public class GiphyDataResult {
    public List<GiphyData> datas;
    public GiphyResponseModel.GiphyPagination pagination;
    public String searchKey;

    public GiphyDataResult(String searchKey, List<GiphyData> datas,
                           GiphyResponseModel.GiphyPagination pagination) {
        this.datas = datas;
        this.searchKey = searchKey;
        this.pagination = pagination;

    }
}
