/*
 * Message kinds; each SerializedName gives the lowercase string Gson reads and writes for that
 * constant.
 */
package drataren.workmates.inbox.model;

import com.google.gson.annotations.SerializedName;

public enum MessageType {
    @SerializedName("gif")
    GIF,
    @SerializedName("file")
    FILE,
    @SerializedName("join")
    JOIN,
    @SerializedName("rename")
    RENAME,
    @SerializedName("survey")
    SURVEY,
    @SerializedName("inactive")
    INACTIVE
}
