package drataren.android.network;

/**
 * A transfer in progress: the bytes sent or received so far, then the final status and data.
 */
public class HttpProgressResult<T> extends HttpResult<T> {
    public int progressInBytes;

    public HttpProgressResult(int responseCode, int progressInBytes) {
        super(responseCode, null);
        this.progressInBytes = progressInBytes;
    }
}
