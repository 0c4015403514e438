/*
 * Sign-up in progress: the e-mail, the backend's sign-up token, the provider's token and the
 * sign-up type.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

import drataren.workmates.account.business.AccountHelper;

public class SignupDataModel implements Serializable {
    public String email;
    public String apiSignupToken;
    /**
     * Tells whether the e-mail's company already has a tenant.
     */
    public boolean tenantExists;
    public String thirdPartyToken;
    public AccountHelper.SignUpType type;
}
