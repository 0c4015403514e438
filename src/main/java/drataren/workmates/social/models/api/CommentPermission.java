/*
 * Serializable flag for whether creating a comment is permitted.
 */
package drataren.workmates.social.models.api;

import java.io.Serializable;

public class CommentPermission implements Serializable {
    public boolean canCreate;
}
