package drataren.workmates.shared.model;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * A web page to open with its session cookie, or the error that kept it from being prepared.
 */
public class WebRequest {
    public final String url;
    public final String cookie;
    public final String error;

    public WebRequest(String url, String cookie, String error) {
        this.url = url;
        this.cookie = cookie;
        this.error = error;
    }

    public boolean isValid() {
        return !StringHelper.isEmpty(url) && StringHelper.isEmpty(error);
    }
}
