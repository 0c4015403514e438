/*
 * Names the ADP product to sign in with; Core is its only value.
 */
package drataren.workmates.account.model;

public enum AdpType {
    Core
}
