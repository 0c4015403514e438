/*
 * Result of an OAuth sign-up: a token, whether the tenant exists, or an error.
 */
package drataren.workmates.account.model;

public class OAuthSignupResult {
    public String signupToken;
    public boolean tenantExists;
    public String error;
}
