/*
 * Names the ADP system to sign in from; Mobile is its only value.
 */
package drataren.workmates.account.model;

public enum AdpSystemType {
    Mobile
}
