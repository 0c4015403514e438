package drataren.workmates.group.model;

/**
 * The user's role in a group and the group's size, as leaving a group needs them.
 */
public class GroupActionModel {
    public boolean isAdmin;
    public boolean isModerator;
    public boolean isLastAdmin;
    public int memberSize;
}
