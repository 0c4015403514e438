/*
 * Wraps a Group for display and sets the current user's admin and moderator flags from the member
 * list when it is constructed. allowPost and updateColor then read these flags and the group's
 * settings. Two models are equal when their wrapped groups are equal, and they share that group's
 * hash.
 */
package drataren.workmates.group.model;

import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.shared.utilities.StringHelper;

public class GroupUIModel extends DetectableChangeEntity {
	/**
	 * The flags are computed only here, so later edits to memberList are not reflected. If the
	 * user appears more than once, the last matching entry wins. A user who is not listed keeps
	 * both flags false.
	 */
	private void _init() {
		if (group.memberList != null) {
			String partyId = AuthenticationStore.getUserId();
			for (GroupMember member : group.memberList) {
				if (StringHelper.equals(partyId, member.memberId)) {
					isChannelAdmin = member.memberType == MemberType.Admin;
					isModerator = member.memberType == MemberType.Moderator;
				}
			}
		}
	}

	public GroupUIModel(Group group) {
		this.group = group;
		_init();
	}

	/**
	 * Writes the id and name into the passed group before wrapping it, so the caller's Group
	 * object changes too.
	 */
	public GroupUIModel(Group group, String groupId, String groupName) {
		group.id = groupId;
		group.name = groupName;
		this.group = group;

		_init();
	}

	public Group group;

	public boolean isChannelAdmin;

	public boolean isModerator;

	public GroupColor groupColor;

	///region equals
	@Override
	public int hashCode() {
		return group.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		GroupUIModel uiModel = (obj instanceof GroupUIModel) ? (GroupUIModel) obj : null;

		return group != null && uiModel != null && group.equals(uiModel.group);
	}
	///endregion

	public boolean allowPost() {
		// Missing settings or a missing restriction means no one may post. For example, a
		// Moderator restriction with isModerator false returns false.
		if (group.settings == null || group.settings.postRestriction == null) return false;

		switch (group.settings.postRestriction) {
			case Anyone:
				return true;
			case Admin:
				return isChannelAdmin;
			case Moderator:
				return isModerator;
			case AdministratorModerator:
				return isChannelAdmin || isModerator;
		}
		return false;
	}

	public boolean updateColor(Map<String, GroupColor> colorsMap) {
		if (colorsMap != null && !colorsMap.isEmpty() &&
				!StringHelper.isEmpty(group.colorId) && colorsMap.containsKey(group.colorId)) {
			groupColor = colorsMap.get(group.colorId);
			return true;
		}
		return false;
	}
}
