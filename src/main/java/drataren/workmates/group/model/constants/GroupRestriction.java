/*
 * Who may post; GroupUIModel.allowPost maps each value to role flags.
 */
package drataren.workmates.group.model.constants;

public enum GroupRestriction {
    Admin,

    Anyone,

    Moderator,

    AdministratorModerator
}
