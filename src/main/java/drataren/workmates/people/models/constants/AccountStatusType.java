/*
 * Account states a person can be in: active, inactive or awaiting activation.
 */
package drataren.workmates.people.models.constants;

public enum AccountStatusType {
    Active,
    InActive,
    PendingActivation
}
