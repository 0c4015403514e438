package drataren.workmates.company.models;

/**
 * The token that lets an invited user set up their profile.
 */
public class SetupTokenModel {
    public String setupToken;
}
