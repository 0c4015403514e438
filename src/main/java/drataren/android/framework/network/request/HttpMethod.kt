/*
 * HTTP verbs; HttpRequest sends each constant's name as the request method.
 */
package drataren.android.framework.network.request

enum class HttpMethod { GET, PUT, POST, DELETE }
