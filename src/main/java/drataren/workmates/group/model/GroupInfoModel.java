package drataren.workmates.group.model;

import drataren.workmates.shared.model.EntityBase;

import drataren.android.utils.structure.ImmutableSet;

/**
 * Pending requests of one group: the counts the server reports and the member requests loaded.
 */
public class GroupInfoModel extends EntityBase<String> {
    public String groupId;
    public int postRequestCount;
    public int membershipRequestCount;
    public int pendingPostCount;
    public ImmutableSet<PendingMemberItem> memberRequests = new ImmutableSet<>();

    @Override
    public String getId() {
        return groupId;
    }

    @Override
    public void setId(String value) {
        groupId = value;
    }
}
