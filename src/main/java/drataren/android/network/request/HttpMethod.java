package drataren.android.network.request;

/**
 * The constant name is the connection's request method.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
