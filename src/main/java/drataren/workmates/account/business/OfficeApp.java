package drataren.workmates.account.business;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * Holds what the Microsoft sign-in web page handed back (an authorization code or an error) until
 * the sign-in dialog picks it up.
 */
public class OfficeApp {
    private static String _accessToken;
    private static String _error;

    public static void setOfficeInfo(String accessToken, String error) {
        _accessToken = accessToken;
        _error = error;
    }

    public static String getAccessToken() {
        return _accessToken;
    }

    public static String getError() {
        return _error;
    }

    public static boolean hasOfficeInfo() {
        return !StringHelper.isEmpty(_accessToken) || !StringHelper.isEmpty(_error);
    }

    public static void clearOfficeInfo() {
        _accessToken = null;
        _error = null;
    }
}
