package drataren.workmates.account.business;

import android.util.Base64;

import org.json.JSONObject;

import drataren.workmates.account.action.ThirdPartyLoginAction;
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

    /**
     * The account the sign-in page handed a token for: the e-mail ("preferred_username") in the
     * token's claims, its middle part in base64url JSON.
     */
    public static ThirdPartyLoginAction.AccessTokenResult getAccount(String token) {
        ThirdPartyLoginAction.AccessTokenResult result = new ThirdPartyLoginAction.AccessTokenResult();
        result.token = token;
        try {
            result.email = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), "UTF-8")).optString("preferred_username");
        } catch (Exception e) {
            result.email = "";
        }
        return result;
    }

    public static boolean hasOfficeInfo() {
        return !StringHelper.isEmpty(_accessToken) || !StringHelper.isEmpty(_error);
    }

    public static void clearOfficeInfo() {
        _accessToken = null;
        _error = null;
    }
}
