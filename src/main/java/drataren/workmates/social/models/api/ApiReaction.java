package drataren.workmates.social.models.api;

import java.io.Serializable;

/**
 * One reaction type on a post: how many gave it, and whether the current user did.
 */
public class ApiReaction implements Serializable {
    public String authorId;
    public String reactionType;
    public int count;
    public boolean isReactedByLoggedInUser;

    /**
     * Body of a react or un-react request.
     */
    public static class React {
        public String postId;
        public String reactionType;

        public React(String postId, String reactionType) {
            this.postId = postId;
            this.reactionType = reactionType;
        }
    }
}
