/*
 * Adds the given member ids to a group as plain members and saves the group in the group store.
 * The passed Group object is changed in place before it is stored, and numberOfMembers and
 * lastChanged are brought up to date.
 */
package drataren.workmates.group.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.group.model.constants.MemberType;

/**
 * Adds the people the server accepted as members to the stored group.
 */
public class UpdateMembersAction extends ActionBase<GroupStore.State> {

    private final Group _group;
    private final Collection<String> _memberIds;

    public UpdateMembersAction(Group group, Collection<String> memberIds) {
        _group = group;
        _memberIds = memberIds;
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected void applyChange(GroupStore.State state) {
        // With no group or no ids nothing changes and nothing is stored.
        if (_group == null || _memberIds == null) return;

        // A group read without members gets an empty list so the additions below have somewhere to
        // go.
        if (_group.memberList == null) _group.memberList = new ArrayList<>();

        for (String memberId : _memberIds) {
            // People already in the group keep their role.
            if (GroupHelper.containInGroup(_group.memberList, memberId)) continue;

            GroupMember member = new GroupMember();
            member.memberId = memberId;
            member.memberType = MemberType.Member;
            _group.memberList.add(member);
        }

        // Recounted from the list, e.g. 5 members plus ids {a, b, c} where a is already in gives
        // 7.
        _group.numberOfMembers = _group.memberList.size();
        // A fresh lastChanged marks the group as changed for anything that compares this value.
        _group.lastChanged = new Date();

        state.addGroupDetails(_group);
    }
}
