package drataren.workmates.account.model;

import java.util.Map;

/**
 * Name and picture read from a sign-in provider's profile, with the header needed to fetch the
 * picture.
 */
public class SignupProfileModel {
    public String firstName;
    public String lastName;
    public String avatar;
    public Map<String, String> office365Header;
}
