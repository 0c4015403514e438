/*
 * Extends People with a skills list. The constructor never sets skills, so it starts null and must
 * be assigned separately. The constructor takes the same 39 arguments, in the same order, as the
 * long People constructor and passes them straight through. So null spotlight or admin actions
 * become empty objects there, and the fields that the long constructor has no parameter for stay
 * null here as well.
 */
package drataren.workmates.people.models;

import java.util.Date;
import java.util.List;

import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.models.constants.SecurityRoleType;

public class UpdatePeople extends People {
    /**
     * Declared only in this subclass; the inherited People fields carry all other profile data.
     */
    public List<SkillItem> skills;

    public UpdatePeople(String firstName, String lastName, String fullName, String nickName
            , String email, String personalEmail, String positionName, String departmentName
            , String locationName, String workPhone, String cellPhone, Date startDate
            , Date birthDate, String aboutMe, String funThingsAboutMe, String responsibilitiesAtWork
            , Boolean isActive, String originalPictureId, String skypeName, String hangoutsUsername
            , String linkedInUrl, String yammerUrl, String googlePlusId, String twitterHandle
            , Date updatedOn, String employeeId, String tenantId, Spotlight spotlight
            , AdminActions availableAdminActions, SecurityRoleType securityRole, AccountStatusType accountStatus
            , Boolean canChangePassword, int avatarId, Boolean canChangeManager, String managerId
            , Boolean neverBeenActivated, String mediumPictureId, String smallPictureId, PeoplePermission permissions) {
        // The argument order must match the People signature exactly. Many neighbouring parameters
        // are Strings, so a swapped pair would still compile and silently fill the wrong fields.
        super(firstName, lastName, fullName, nickName, email, personalEmail, positionName, departmentName
                , locationName, workPhone, cellPhone, startDate, birthDate, aboutMe, funThingsAboutMe
                , responsibilitiesAtWork, isActive, originalPictureId, skypeName, hangoutsUsername, linkedInUrl
                , yammerUrl, googlePlusId, twitterHandle, updatedOn, employeeId, tenantId, spotlight
                , availableAdminActions, securityRole, accountStatus, canChangePassword, avatarId, canChangeManager
                , managerId, neverBeenActivated, mediumPictureId, smallPictureId, permissions);
    }
}
