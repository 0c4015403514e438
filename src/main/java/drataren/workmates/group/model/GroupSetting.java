/*
 * Rules for a single group; a null postRestriction makes GroupUIModel.allowPost refuse posting.
 */
package drataren.workmates.group.model;

import java.io.Serializable;

import drataren.workmates.group.model.constants.GroupRestriction;

public class GroupSetting implements Serializable {
	public boolean isPostApproval;
	public GroupRestriction memberApprovalRestriction;
	public GroupRestriction postRestriction;
}
