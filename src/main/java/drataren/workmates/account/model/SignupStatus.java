/*
 * Holds a sign-up status exactly as the server sends it.
 */
package drataren.workmates.account.model;

public class SignupStatus {
    public String status;
}
