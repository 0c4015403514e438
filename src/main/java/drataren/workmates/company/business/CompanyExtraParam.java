/*
 * String keys for the terms, privacy and tenant-exists flags, kept as constants so every user
 * spells them the same way.
 */
package drataren.workmates.company.business;

public class CompanyExtraParam {
    public static final String ACCEPT_TERMS = "$AcceptTermCondition";
    public static final String ACCEPT_PRIVACY = "$AcceptPrivacyPolicy";
    public static final String TENANT_EXIST = "$TenantExist";

}
