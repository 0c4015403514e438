/*
 * A GET request to a URL; any body set on it is text.
 */
package drataren.android.network.request;

public class GetRequest extends HttpRequestBody<String, GetRequest> {
    public GetRequest(String url) {
        super(HttpMethod.GET, url);
    }
}
