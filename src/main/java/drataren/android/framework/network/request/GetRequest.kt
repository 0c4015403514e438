/*
 * An HTTP GET to a URL with optional headers and no body set.
 */
package drataren.android.framework.network.request

class GetRequest(url: String, header: Map<String, String>?) : HttpRequest(url, HttpMethod.GET, header)
