/*
 * Holds one employee profile as read and written through Gson, where the JSON key "id" fills
 * employeeId, which also serves as the EntityBase id. Two nested types carry free-text spotlight
 * answers and boolean admin-action flags, and both start as empty objects so readers need no null
 * check. The helper methods build display strings from the first and last name, the active state,
 * the location and the position. setDefaultValues blanks out sample placeholder text, and
 * normalize turns an empty personal email into null.
 */
package drataren.workmates.people.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class People extends EntityBase<String> implements Serializable {
    /**
     * Public size limits for a profile image, both 624, so the allowed box is square.
     */
    public static final int MAX_PROFILE_IMAGE_WIDTH = 624;
    public static final int MAX_PROFILE_IMAGE_HEIGHT = 624;

    /**
     * Placeholder values that setDefaultValues compares against, ignoring case, and replaces with
     * an empty string.
     */
    private static final String DEFAULT_POSITION = "sample position name";
    private static final String DEFAULT_DEPARTMENT = "sample department name";
    private static final String DEFAULT_LOCATION = "sample location name";

    /**
     * Seven free-text profile answers, with a copy constructor and an in-place trim.
     */
    public static class Spotlight implements Serializable {
        public String doingNow;
        public String hiddenTalent;
        public String doingBefore;
        public String anotherJob;
        public String favorites;
        public String animal;
        public String wishToDo;

        public Spotlight() {
        }

        /**
         * A null source leaves all seven fields null, the same as the no-argument constructor;
         * otherwise the seven references are copied one by one.
         */
        public Spotlight(Spotlight model) {
            if (model == null) return;

            doingNow = model.doingNow;
            hiddenTalent = model.hiddenTalent;
            doingBefore = model.doingBefore;
            anotherJob = model.anotherJob;
            favorites = model.favorites;
            animal = model.animal;
            wishToDo = model.wishToDo;
        }

        /**
         * Uses the Android utils StringHelper, not the shared StringHelper imported above. Each
         * field is reassigned, so new Spotlight(s).trim() leaves s unchanged. Returning this lets
         * a call be chained.
         */
        public Spotlight trim() {
            doingNow = drataren.android.utils.helper.StringHelper.trim(doingNow);
            hiddenTalent = drataren.android.utils.helper.StringHelper.trim(hiddenTalent);
            doingBefore = drataren.android.utils.helper.StringHelper.trim(doingBefore);
            anotherJob = drataren.android.utils.helper.StringHelper.trim(anotherJob);
            favorites = drataren.android.utils.helper.StringHelper.trim(favorites);
            animal = drataren.android.utils.helper.StringHelper.trim(animal);
            wishToDo = drataren.android.utils.helper.StringHelper.trim(wishToDo);
            return this;
        }
    }

    /**
     * Each flag starts false, so a new instance grants none of the four actions until it is set or
     * read from data.
     */
    public static class AdminActions implements Serializable {
        public Boolean canResendActivationEmail = false;
        public Boolean canResetPassword = false;
        public Boolean canChangeSecurityProfile = false;
        public Boolean canChangeAccountStatus = false;

        public AdminActions() {
        }
    }

    /**
     * Both start non-null, and the long constructor keeps them that way by replacing null
     * arguments with new instances.
     */
    public Spotlight spotlight = new Spotlight();
    public AdminActions availableAdminActions = new AdminActions();

    public String firstName;
    public String lastName;
    public String positionName;

    public String email;
    public String fullName;
    public String nickName;
    public String personalEmail;

    public String departmentName;
    public String locationName;
    public String workPhone;
    public String cellPhone;
    public Date startDate;
    public Date birthDate;

    public String aboutMe;
    public String funThingsAboutMe;

    public String responsibilitiesAtWork;
    public Boolean isActive;
    public String originalPictureId;

    public String managerId;
    public String skypeName;
    public String hangoutsUsername;
    public String linkedInUrl;
    public String yammerUrl;
    public String googlePlusId;
    public String twitterHandle;
    public Date updatedOn;
    /**
     * Gson maps this field to the JSON key "id", and getId/setId expose it as the EntityBase id.
     */
    @SerializedName("id")
    public String employeeId;
    public String tenantId;

    public SecurityRoleType securityRole;
    public AccountStatusType accountStatus;

    public Boolean canChangePassword;

    public String currentTimeOffLeaveRequest;

    public LeaveStatusType leaveStatus;
    public Boolean canChangeManager;
    /**
     * A primitive, so it defaults to 0 rather than null when it is not set.
     */
    public int avatarId;

    public String locationId;
    public String departmentId;
    public String divisionId;
    public String divisionName;
    public Boolean neverBeenActivated;
    public String mediumPictureId;
    public String smallPictureId;

    public PeoplePermission permissions;


    public People() {
    }

    /**
     * Sets only these four fields. The others stay null, except spotlight and
     * availableAdminActions (empty objects from their initializers) and avatarId (0).
     */
    public People(String firstName, String lastName, String positionName, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.positionName = positionName;
        this.email = email;
    }

    /**
     * Delegates the four basic fields, then copies the rest. leaveStatus,
     * currentTimeOffLeaveRequest, locationId, departmentId, divisionId and divisionName are not
     * parameters and stay null.
     */
    @SuppressWarnings("unused")
    public People(String firstName, String lastName, String fullName, String nickName, String email, String personalEmail
            , String positionName, String departmentName, String locationName, String workPhone, String cellPhone
            , Date startDate, Date birthDate, String aboutMe, String funThingsAboutMe, String responsibilitiesAtWork
            , Boolean isActive, String originalPictureId, String skypeName, String hangoutsUsername, String linkedInUrl
            , String yammerUrl, String googlePlusId, String twitterHandle, Date updatedOn, String employeeId
            , String tenantId, Spotlight spotlight, AdminActions availableAdminActions, SecurityRoleType securityRole
            , AccountStatusType accountStatus, Boolean canChangePassword, int avatarId, Boolean canChangeManager
            , String managerId, Boolean neverBeenActivated, String mediumPictureId, String smallPictureId
            , PeoplePermission permissions) {
        this(firstName, lastName, positionName, email);

        this.fullName = fullName;
        this.nickName = nickName;
        this.personalEmail = personalEmail;

        this.departmentName = departmentName;
        this.locationName = locationName;
        this.workPhone = workPhone;
        this.cellPhone = cellPhone;
        this.startDate = startDate;
        this.birthDate = birthDate;

        this.aboutMe = aboutMe;
        this.funThingsAboutMe = funThingsAboutMe;

        this.responsibilitiesAtWork = responsibilitiesAtWork;
        this.isActive = isActive;
        this.originalPictureId = originalPictureId;

        this.managerId = managerId;
        this.skypeName = skypeName;
        this.hangoutsUsername = hangoutsUsername;
        this.linkedInUrl = linkedInUrl;
        this.yammerUrl = yammerUrl;
        this.googlePlusId = googlePlusId;
        this.twitterHandle = twitterHandle;

        this.updatedOn = updatedOn;
        this.employeeId = employeeId;
        this.tenantId = tenantId;

        // A null argument is replaced by an empty Spotlight, so code that reads spotlight.doingNow
        // never meets a null holder.
        this.spotlight = spotlight;
        if (spotlight == null) {
            this.spotlight = new Spotlight();
        }

        this.availableAdminActions = availableAdminActions;
        if (availableAdminActions == null) {
            this.availableAdminActions = new AdminActions();
        }
        this.securityRole = securityRole;
        this.accountStatus = accountStatus;
        this.canChangePassword = canChangePassword;
        this.canChangeManager = canChangeManager;
        this.avatarId = avatarId;
        this.neverBeenActivated = neverBeenActivated;
        this.mediumPictureId = mediumPictureId;
        this.smallPictureId = smallPictureId;
        this.permissions = permissions;
    }

    @Override
    public String getId() {
        return employeeId;
    }

    @Override
    public void setId(String employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * A null name counts as empty, and trim drops the joining space when one part is missing. For
     * example, "Ann" and null give "Ann", and two nulls give "".
     */
    public String getShortName() {
        return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }

    /**
     * An inactive person gets " (Inactive) " with a space before and after, for example "Ann Lee
     * (Inactive) ", so the result ends in a space.
     */
    public String getMentionName() {
        return getShortName() + (isActiveUser() ? "" : " (Inactive) ");
    }

    public String getDisplayName() {
        // Builds the same string as getMentionName, through a conditional instead of
        // concatenation.
        return isActiveUser() ? getShortName() : getShortName() + " (Inactive) ";
    }

    /**
     * Passes the isActive flag and whether accountStatus differs from InActive; PeopleHelper
     * decides how the two combine. A null accountStatus counts as not InActive.
     */
    public boolean isActiveUser() {
        return PeopleHelper.isActiveUser(isActive,
                accountStatus != AccountStatusType.InActive);
    }

    /**
     * A null role gives false.
     */
    public boolean isHrAdmin() {
        return securityRole == SecurityRoleType.HrAdmin;
    }

    /**
     * With both values set, the result is "Paris • Designer", with a bullet (U+2022) between
     * spaces. With only a location, it is the location. Otherwise positionName is returned as it
     * is, which may be empty or null.
     */
    public String getLocationAndPosition() {
        if (!StringHelper.isEmpty(locationName) &&
                !StringHelper.isEmpty(positionName))
            return String.format("%s \u2022 %s", locationName, positionName);

        if (!StringHelper.isEmpty(locationName))
            return locationName;

        return positionName;
    }

    /**
     * The match ignores case, so "Sample Position Name" also becomes "". Any other value is kept
     * unchanged.
     */
    public void setDefaultValues() {
        // clear sample placeholder values
        positionName = StringHelper.equalsIgnoreCase(positionName, DEFAULT_POSITION) ? "" : positionName;
        departmentName = StringHelper.equalsIgnoreCase(departmentName, DEFAULT_DEPARTMENT) ? "" : departmentName;
        locationName = StringHelper.equalsIgnoreCase(locationName, DEFAULT_LOCATION) ? "" : locationName;
    }

    /**
     * A null status, Available and NoStatus all mean not on leave; any other LeaveStatusType value
     * means on leave.
     */
    public boolean isOnLeave() {
        return leaveStatus != null && leaveStatus != LeaveStatusType.Available && leaveStatus != LeaveStatusType.NoStatus;
    }

    /**
     * True only when the request value is not empty by StringHelper.isEmpty.
     */
    public boolean hasTimeOffRequest() {
        return !StringHelper.isEmpty(currentTimeOffLeaveRequest);
    }

    /**
     * Only originalPictureId and mediumPictureId are checked; smallPictureId and avatarId do not
     * count.
     */
    public boolean hasAvatar() {
        return !StringHelper.isEmpty(originalPictureId) || !StringHelper.isEmpty(mediumPictureId);
    }

    /**
     * Only personalEmail is changed, and only when StringHelper.isEmpty reports it empty. Returns
     * this so it can be chained after loading.
     */
    public People normalize() {
        if (StringHelper.isEmpty(personalEmail)) {
            personalEmail = null;
        }
        return this;
    }
}
