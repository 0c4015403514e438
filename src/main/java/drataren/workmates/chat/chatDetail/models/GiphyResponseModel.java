/*
 * Top-level shape of a Giphy API reply: status metadata, the list of items and the paging
 * counters, each created non-null up front.
 */
package drataren.workmates.chat.chatDetail.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GiphyResponseModel {
    public GiphyMeta meta = new GiphyMeta();
    public List<GiphyData> data = new ArrayList<>();
    public GiphyPagination pagination = new GiphyPagination();

    public class GiphyPagination {
        public int count;
        public int offset;

        /**
         * offset and count locate this page, while total_count is the size of the whole result
         * set.
         */
        @SerializedName("total_count")
        public int totalCount;
    }

    public class GiphyMeta {
        public int status;
        public String msg;
    }
}
