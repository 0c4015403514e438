/*
 * Models one Giphy item as Gson reads it from a search response. It can also rebuild an item from
 * an ArticleDetails attachment, so a saved Giphy attachment can be shown like a search result. In
 * that case only images.original is filled.
 */
package drataren.workmates.chat.chatDetail.models;

import com.google.gson.annotations.SerializedName;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.social.models.ArticleDetails;

public class GiphyData extends DetectableChangeEntity {
    public String url;
    public String type;
    public String id;
    public GiphyImage images;

    /**
     * Every field stays null unless the article is a Giphy attachment. A missing width or height
     * becomes 0.
     */
    public GiphyData(ArticleDetails articleDetails) {
        if (articleDetails != null && articleDetails.type == ArticleDetails.AttachmentType.Giphy) {
            images = new GiphyImage();
            images.original = new GiphyImageData();
            images.original.url = articleDetails.getUrl();
            images.original.width = articleDetails.imageWidth == null ? 0 : articleDetails.imageWidth.intValue();
            images.original.height = articleDetails.imageHeight == null ? 0 : articleDetails.imageHeight.intValue();
        }
    }

    public static class GiphyImage {
        @SerializedName("original")
        public GiphyImageData original;

        /**
         * Maps the downsampled fixed-width rendition. The ArticleDetails constructor never sets
         * it.
         */
        @SerializedName("fixed_width_downsampled")
        public GiphyImageData fixedWidth;
    }

    public static class GiphyImageData {
        public String url;
        public int width;
        public int height;
    }
}
