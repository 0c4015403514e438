package drataren.workmates.group.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Body of a request that adds members to a group.
 */
public class UpdateGroupModel {
    public List<String> members;

    public UpdateGroupModel(Collection<String> memberIds) {
        members = memberIds != null ? new ArrayList<>(memberIds) : new ArrayList<String>();
    }
}
