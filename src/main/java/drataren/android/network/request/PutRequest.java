/*
 * A PUT request to a URL whose body is text sent as UTF-8.
 */
package drataren.android.network.request;

public class PutRequest extends HttpRequestBody<String, PutRequest> {
    public PutRequest(String url) {
        super(HttpMethod.PUT, url);
    }
}
