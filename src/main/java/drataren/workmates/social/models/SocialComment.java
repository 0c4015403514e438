/*
 * Holds one comment that can be synced, with its author, content, pictures, like state,
 * permissions and an optional attachment. getIdOrTempId returns the id when set and otherwise the
 * inherited tempId, so a comment always has some key.
 */
package drataren.workmates.social.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.workmates.shared.model.SyncEntity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.api.PostPermission;

public class SocialComment extends SyncEntity<String> {
    protected String id;

    public String authorId;
    public String content;
    /**
     * Starts as an empty list rather than null.
     */
    public List<String> pictures = new ArrayList<>();
    public Date createdOn;
    public long likeCount;
    public boolean isLikedByLoggedInUser, isCommentEdited;
    public PostPermission permissions;
    public ArticleDetails articleDetails;

    //Caution: This property for control to show comment from web (in cache) or temp comment.
    public boolean isAlreadyInCache = true;

    public String getIdOrTempId() {
        return !StringHelper.isEmpty(id) ? id : tempId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
