// Stand-in for Twitter Kit's Tweet model: the fields of the tweet JSON the feed carries (Gson).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class Tweet {
    @SerializedName("id")
    public long id;

    @SerializedName("id_str")
    public String idStr;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("text")
    public String text;

    @SerializedName("user")
    public User user;

    /** The tweet's author as the tweet JSON nests it. */
    public static class User {
        @SerializedName("name")
        public String name;

        @SerializedName("screen_name")
        public String screenName;
    }
}
