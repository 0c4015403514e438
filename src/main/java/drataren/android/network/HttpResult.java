package drataren.android.network;

/**
 * Status code and body of an HTTP response. hasShowError marks an error the app already showed.
 */
public class HttpResult<T> extends NetworkResult {
    public int responseCode;
    public T data;
    public boolean hasShowError;

    public HttpResult() {
    }

    public HttpResult(int responseCode, T data) {
        this.responseCode = responseCode;
        this.data = data;
    }

    public boolean isSuccess() {
        return responseCode >= 200 && responseCode < 300;
    }

    public boolean isNotFound() {
        return responseCode == 404;
    }
}
