package drataren.workmates.social.models;

import java.util.List;

/**
 * The posting restrictions of the current user, and whether the user has joined any group.
 */
public class RestrictUIModel {
    public final List<RestrictModel> data;
    public final boolean hasJoinedGroup;

    public RestrictUIModel(List<RestrictModel> data, boolean hasJoinedGroup) {
        this.data = data;
        this.hasJoinedGroup = hasJoinedGroup;
    }
}
