package drataren.workmates.invite.models;

/**
 * One e-mail address to invite.
 */
public class Invite {
    public final String email;

    public Invite(String email) {
        this.email = email.trim();
    }
}
