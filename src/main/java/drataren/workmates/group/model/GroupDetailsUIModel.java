/*
 * Tightens the posting rule of GroupUIModel with a flag for whether the current user is included,
 * and reports whether posts need approval.
 */
package drataren.workmates.group.model;

public class GroupDetailsUIModel extends GroupUIModel {

	public GroupDetailsUIModel(Group group, boolean isIncludeCurrentUser) {
		super(group);
		this.isIncludeCurrentUser = isIncludeCurrentUser;
	}

	public boolean isIncludeCurrentUser;

	public boolean mustApprovePost() {
		return !isChannelAdmin && !isModerator && group.settings != null
				&& group.settings.isPostApproval;
	}

	@Override
	public boolean allowPost() {
		return isIncludeCurrentUser && super.allowPost();
	}
}
