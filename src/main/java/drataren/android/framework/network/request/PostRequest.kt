/*
 * An HTTP POST to a URL with optional headers; the init block sets the data as its body when it is
 * built.
 */
package drataren.android.framework.network.request

class PostRequest(url: String, header: Map<String, String>?, data: String?) : HttpRequest(url, HttpMethod.POST, header) {
    init {
        setBody(data)
    }
}
