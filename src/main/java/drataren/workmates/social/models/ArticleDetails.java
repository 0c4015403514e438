/*
 * Holds a link or media attachment with its title, summary, image URL, page URL, image size and
 * kind, and it can be serialized. The attachment kinds map to fixed Gson names. normalize prepares
 * the object for storage: it cuts the title and summary to the server limit, turns an empty image
 * URL into null and drops the transient parse result. isEmpty and getUrl both look at the page URL
 * first and fall back to the image URL.
 */
package drataren.workmates.social.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import drataren.android.utils.helper.StringHelper;

public class ArticleDetails implements Serializable {

    public String title;

    public String summary;

    public String imageUrl;

    public String articleUrl;

    //need validate server: title: max 300 characters, summary: max 300 characters,
    private static final int SERVER_VALIDATE_MAX_LENGTH = 300;

    public Integer imageHeight;
    public Integer imageWidth;

    public AttachmentType type;

    //hold temporarily to edit or give back to server
    // will be reset to null when save by calling normalize method
    public ParseResult parseResult;

    /**
     * Each constant serializes under a name identical to its Java name, so renaming a constant
     * needs its SerializedName kept.
     */
    public enum AttachmentType {
        @SerializedName("Website")
        Website,
        @SerializedName("Image")
        Image,
        @SerializedName("YoutubeVideo")
        YoutubeVideo,
        @SerializedName("VimeoVideo")
        VimeoVideo,
        @SerializedName("VevoVideo")
        VevoVideo,
        @SerializedName("Giphy")
        Giphy
    }

    public enum ParseResult {
        ParseSuccess,
        NotComplete
    }

    /**
     * POJO object
     */
    public ArticleDetails() {
    }

    public ArticleDetails(String title, String summary, String imageUrl, String articleUrl) {
        this.title = title;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.articleUrl = articleUrl;
    }

    /**
     * Builds an attachment known only by URL; title, summary and image URL stay null until filled
     * later.
     */
    public ArticleDetails(String url, AttachmentType type, ParseResult parseResult) {
        this.articleUrl = url;
        this.type = type;
        this.parseResult = parseResult;
    }

    //normalize all properties before save to local and send to server
    public void normalize() {
        // Null or empty text is left alone. Example: a 450-character title becomes its first 300
        // characters, while a title of exactly 300 is kept whole.
        if (!StringHelper.isEmpty(title)) {
            title = title.length() > SERVER_VALIDATE_MAX_LENGTH ?
                    title.substring(0, SERVER_VALIDATE_MAX_LENGTH) : title;
        }

        if (!StringHelper.isEmpty(summary)) {
            summary = summary.length() > SERVER_VALIDATE_MAX_LENGTH ?
                    summary.substring(0, SERVER_VALIDATE_MAX_LENGTH) : summary ;
        }

        // An empty image URL is stored as null, so an empty string and a missing value end up the
        // same.
        if (StringHelper.isEmpty(imageUrl)) {
            imageUrl = null;
        }

        //reset after saved
        parseResult = null;
    }

    /**
     * True only when both URLs are null or empty; title and summary play no part.
     */
    public boolean isEmpty() {
        return StringHelper.isEmpty(articleUrl) && StringHelper.isEmpty(imageUrl);
    }

    /**
     * Returns the page URL when it is set, otherwise the image URL, which may itself be null or
     * empty.
     */
    public String getUrl() {
        return !StringHelper.isEmpty(articleUrl) ? articleUrl : imageUrl;
    }
}
