/*
 * Holds the outcome of an ADP authorization in two static fields shared across the process, and
 * fetches the URL that starts that authorization. getADPUrl returns a cold Observable, so the
 * request runs again on each subscription and on the subscribing thread. setADPInfo stores the
 * returned token or error, the getters read it back, hasADPInfo reports whether either is present,
 * and clearADPInfo resets both.
 */
package drataren.workmates.account.business;

import drataren.workmates.account.model.AdpSystemType;
import drataren.workmates.account.model.AdpType;
import drataren.workmates.account.model.MarketType;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.Subscriber;

/**
 * Support for ADP integration
 *
 */
public class ADPApp {
    /**
     * Set together by setADPInfo and cleared together by clearADPInfo.
     */
    private static String _accessToken;
    private static String _error;

    public static Observable<String> getADPUrl(final AdpType adpType, final AdpSystemType systemType, final MarketType marketType) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> observer) {
                // Sent without the auth token. The body is read as a String and emitted once,
                // followed by completion.
                String result = NetworkHelper.getWithoutToken(String.class,
                        WebApiUrl.getADPAuthorizationUrl(adpType, systemType, marketType), "");
                observer.onNext(result);
                observer.onCompleted();
            }
        });
    }

    public static void setADPInfo(String accessToken, String error) {
        _accessToken = accessToken;
        _error = error;
    }

    public static String getAccessToken() {
        return _accessToken;
    }

    public static String getError() {
        return _error;
    }

    public static boolean hasADPInfo() {
        // True if either field is non-empty, so an error alone also counts: a null token with a
        // set error yields true.
        return !StringHelper.isEmpty(_accessToken) || !StringHelper.isEmpty(_error);
    }

    public static void clearADPInfo() {
        _accessToken = null;
        _error = null;
    }
}
