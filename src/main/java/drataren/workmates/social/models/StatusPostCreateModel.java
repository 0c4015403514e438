/*
 * Extends the post-creation body with availability status fields: the status (serialized under
 * "status"), leaving and returning dates, and whether a feed post is also created. The superclass
 * is built with null restrictions, so its privacy starts as the everyone value before this
 * constructor decides what to keep.
 */
package drataren.workmates.social.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import drataren.workmates.social.models.api.ApiSocialItem;

public class StatusPostCreateModel extends SocialPostCreateModel implements Serializable {
    public boolean createsPost = true;
    @SerializedName("status")
    public String selectedAvailabilityStatus;
    public String returningOn;
    public String leavingOn;

    public StatusPostCreateModel(String groupId, ApiSocialItem socialItem, String content,
                                 String selectedAvailabilityStatus, boolean createsPost,
                                 String leavingOn, String returningOn, Map<PostingType, ArrayList<String>> restrictions) {
        super(groupId, socialItem, content, null);
        this.selectedAvailabilityStatus = selectedAvailabilityStatus;
        this.createsPost = createsPost;
        this.returningOn = returningOn;
        this.leavingOn = leavingOn;
        // With no post, the post content fields are cleared; restrictions are applied only when a
        // post is created, so a status-only update keeps the everyone privacy.
        if (!createsPost) {
            this.content = null;
            this.media = null;
            this.articleDetails = null;
            this.checkin = null;
            this.feelingType = null;
            this.taggedEmployees = null;
        } else {
            updatePolicy(restrictions);
        }
    }
}
