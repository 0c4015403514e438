/*
 * Names the market for ADP sign-in; Adp is its only value.
 */
package drataren.workmates.account.model;

public enum MarketType {
    Adp
}
