/*
 * Serializable flags for whether a post may be deleted and its analytics viewed.
 */
package drataren.workmates.social.models.api;

import java.io.Serializable;

public class PostPermission implements Serializable {
    public boolean canDelete;
    public boolean canViewAnalytic;
}
