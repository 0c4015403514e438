package drataren.workmates.company.models;

/**
 * The invitation behind a sign-up link: who was invited, how they sign up, and the token to answer
 * it with.
 */
public class AcceptInviteModel {
    public String invitedEmail;
    public String signupFlow;
    public String invitationToken;
}
