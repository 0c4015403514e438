/*
 * Answer to whether an e-mail already has an account, with the response code.
 */
package drataren.workmates.account.model;

public class EmailExistCheckingResult {
    public boolean exists;
    public int responseCode;
}
