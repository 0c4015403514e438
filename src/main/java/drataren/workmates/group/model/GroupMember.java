/*
 * Pairs a member id with its role; GroupUIModel compares it against the current user.
 */
package drataren.workmates.group.model;

import java.io.Serializable;

import drataren.workmates.group.model.constants.MemberType;

public class GroupMember implements Serializable {
	public String memberId;
	public MemberType memberType;
}
