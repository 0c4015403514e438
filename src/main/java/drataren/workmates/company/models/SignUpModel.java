package drataren.workmates.company.models;

/**
 * An invited user's answer: the accepted privacy policy and the e-mail they sign up with.
 */
public class SignUpModel {
    public boolean isPrivacyPolicyAccepted;
    public String email;
    public String signupFlow;
    public String privacyPolicyId;
}
