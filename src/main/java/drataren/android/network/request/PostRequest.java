/*
 * A POST request to a URL whose body is text sent as UTF-8.
 */
package drataren.android.network.request;

public class PostRequest extends HttpRequestBody<String, PostRequest> {
    public PostRequest(String url) {
        super(HttpMethod.POST, url);
    }
}
