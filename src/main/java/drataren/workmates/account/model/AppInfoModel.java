/*
 * Holds the lowest Android app version the server still allows.
 */
package drataren.workmates.account.model;

public class AppInfoModel {
    public String androidForceUpgradeVersion;
}
