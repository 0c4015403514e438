package drataren.workmates.shared.infrastructure.dataStructure;

/**
 * The status of a finished HTTP request.
 */
public abstract class HttpResultBase {
    public final int responseCode;

    protected HttpResultBase(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isSuccess() {
        return responseCode >= 200 && responseCode < 300;
    }
}
