/*
 * Extends the core Employee record with contact details, social handles, profile text and picture
 * ids. It also holds nested spotlight, permission and admin-action objects, while avatarId
 * defaults to 0.
 */
package drataren.workmates.kotlin.employee.model

import java.util.Date

class EmployeeDetail : Employee() {
    var updatedOn: Date? = null
    var tenantId: String? = null
    var avatarId: Int=0
    var googlePlusId: String? = null
    var email: String? = null
    var aboutMe: String? = null
    var workPhone: String? = null
    var cellPhone: String? = null
    var skypeName: String? = null
    var yammerUrl: String? = null
    var linkedInUrl: String? = null
    var personalEmail: String? = null
    var birthDate: Date? = null
    var twitterHandle: String? = null
    var funThingsAboutMe: String? = null
    var hangoutsUsername: String? = null
    var responsibilitiesAtWork: String? = null
    var smallPictureId: String? = null
    var spotlight: EmployeeSpotlight? = null
    var permissions: EmployeePermission? = null
    var availableAdminActions: EmployeeAction? = null
    /**
     * These flags are nullable, so an absent value stays null rather than reading as false.
     */
    var canUpdateSkill: Boolean? = null
    var canChangeManager: Boolean? = null
    var canChangePassword: Boolean? = null
    var neverBeenActivated: Boolean? = null

}
