/*
 * Merges the latest group details, the full people list and the role filter code into the rows the
 * members screen displays. Each person is looked up in the group's member list to find their role,
 * then kept or dropped by the filter. Along the way it writes side effects into its
 * MembersDataView and that view's activity: the filter flag, whether the add button shows, the
 * current group and the ids of the rows returned.
 */
package drataren.workmates.group.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.group.model.GroupDetailsUIModel;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Func3;

class MembersCombiner implements Func3<GroupDetailsUIModel, Collection<PeopleUIModel>, Integer, Collection<PeopleUIModel>> {
    final MembersDataView dataView;
    MembersCombiner(MembersDataView dataView){
        this.dataView = dataView;
    }

    @Override
    public Collection<PeopleUIModel> call(GroupDetailsUIModel groupUIModel, Collection<PeopleUIModel> peopleUIModels, Integer filter) {
        // This is set before the null checks, so the empty-state logic knows about an active role
        // filter even when no list is produced. Both null and -1 mean no filter.
        dataView.hasFilter = filter != null && filter != -1;
        if (groupUIModel != null && peopleUIModels != null) {

            // The activity's add action relies on this assignment to get its group.
            dataView.activity._group = groupUIModel.group;
            final List<PeopleUIModel> filterList = new ArrayList<>();
            final List<String> temptIds = new ArrayList<>();

            if (groupUIModel != null && groupUIModel.group != null && groupUIModel.group.memberList != null) {
                // The codes match the filter positions in the activity: -1 all, 0 admins, 1
                // moderators, 2 members.
                boolean isAll = filter == -1;
                boolean isAdmin = filter == 0;
                boolean isMember = filter == 2;
                boolean isModerator = filter == 1;

                for (PeopleUIModel people : peopleUIModels) {
                    // People outside the member list still show in the company channel, as plain members
                    boolean isChooseMember = dataView.activity._isCompanyChannel;
                    // The defaults make a person who is not found in the member list count as a
                    // plain member.
                    boolean isChannelMember = true;
                    boolean isChannelAdmin = false;
                    boolean isChannelModerator = false;

                    for (GroupMember groupMember : groupUIModel.group.memberList) {
                        // This is a linear scan of the member list for each person, so the cost
                        // grows with people times members.
                        if (StringHelper.equals(groupMember.memberId, people.people.getId())) {
                            isChooseMember = true;
                            isChannelMember = groupMember.memberType == MemberType.Member;
                            isChannelAdmin = groupMember.memberType == MemberType.Admin;
                            isChannelModerator = groupMember.memberType == MemberType.Moderator;

                            if (StringHelper.equals(groupMember.memberId, dataView.activity._loginUserId)) {
                                // showAdd changes only when the logged-in user is found among the
                                // members. It is always false on the company channel and otherwise
                                // true for admins and moderators.
                                dataView.showAdd = !dataView.activity._isCompanyChannel && (isChannelAdmin || isChannelModerator);
                            }
                            // If the member list has duplicate entries for a person, the first
                            // match decides their role.
                            break;
                        }
                    }

                    // Example: with filter 1, a moderator is kept and an admin is dropped. With
                    // -1, every matched person is kept, plus unmatched people on the company
                    // channel.
                    if (isChooseMember && (isAll || (isAdmin && isChannelAdmin) || (isMember && isChannelMember) || (isModerator && isChannelModerator))) {
                        people.isChannelAdmin = isChannelAdmin;
                        people.isModerator = isChannelModerator;
                        people.isMember = isChannelMember;
                        people.showChannel = true;
                        filterList.add(people);
                        temptIds.add(people.getId());
                    }
                }
            }

            // The id set is rebuilt on every emission, so it always mirrors the rows just
            // returned.
            dataView.activity.peopleIds = new ImmutableSet<>(temptIds);
            return filterList;
        }

        // If either the group details or the people list is null, the result is null.
        return null;
    }
}
