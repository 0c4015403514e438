/*
 * Opens an HttpURLConnection for the URL with the request method and a 120-second connect and read
 * timeout. HTTPS connections get the shared TLS factory. Output is enabled only when a body is
 * set, and sendData writes that body's toString as UTF-8.
 */
package drataren.android.network.request;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import drataren.android.network.NetworkRequest;
import drataren.android.network.utilities.SSLFactoryHelper;

/**
 * An HTTP request to a URL with a method; a body, when set, is written as UTF-8 text.
 */
public abstract class HttpRequestBody<BODY, SELF extends HttpRequestBody<BODY, SELF>>
        extends NetworkRequest<HttpURLConnection, BODY, SELF> {
    /**
     * 120 * 1000 ms is 120 seconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 120 * 1000;

    protected final HttpMethod method;
    protected final String url;

    public HttpRequestBody(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    @Override
    protected HttpURLConnection createConnection() throws Throwable {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection)
            ((HttpsURLConnection) connection).setSSLSocketFactory(SSLFactoryHelper.getSSLSocketFactory());
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoInput(true);
        // With no body, no output stream is opened and nothing is sent after the headers.
        connection.setDoOutput(body != null);
        return connection;
    }

    @Override
    protected void sendData(OutputStream stream) throws Throwable {
        // The body is sent as body.toString(), so a non-String BODY is written as its string form.
        if (body != null)
            stream.write(body.toString().getBytes("UTF-8"));
    }
}
