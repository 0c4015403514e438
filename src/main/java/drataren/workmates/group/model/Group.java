/*
 * Mutable group record that holds identity, privacy, the current user's relation to the group,
 * activity dates, settings and members in public fields. The id field also serves as the
 * EntityBase key through getId and setId.
 */
package drataren.workmates.group.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.shared.model.EntityBase;

public class Group extends EntityBase<String> {

	public String id;
	public String name;
	public String description;
	public GroupType privacyType;
	public boolean isOwner;
	public boolean isMember;
	public boolean isFollowing;
	public int numberOfMembers;
	public Date lastPostedOn;
	public Date lastVisitedOn;
	public boolean isDeleted;
	public GroupSetting settings;
	public String colorId;
	public boolean hasPendingRequestToJoin;

	// member
	public GroupHeader header = new GroupHeader();
	public List<GroupMember> memberList = new ArrayList<>();

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String value) {
		id = value;
	}

	/**
	 * Replaces a null header or member list with an empty one, so later code can iterate
	 * memberList without a null check.
	 */
	public void setDefault() {
		if (header == null) {
			header = new GroupHeader();
		}
		if (memberList == null) {
			memberList = new ArrayList<>();
		}
	}
}
