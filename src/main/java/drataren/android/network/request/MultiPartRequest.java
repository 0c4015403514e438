/*
 * Sends a list of parts as multipart/form-data with a boundary unique to each instance. Each part
 * is a boundary line, the item's own bytes and a CRLF. The closing boundary, with two trailing
 * dashes, ends the body.
 */
package drataren.android.network.request;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.UUID;

import drataren.android.network.MultiPartItem;

/**
 * A multipart/form-data POST: each item writes one part between the boundaries.
 */
public class MultiPartRequest extends HttpRequestBody<List<MultiPartItem>, MultiPartRequest> {
    private static final String NEWLINE = "\r\n";
    /**
     * Four dashes plus the UUID's 32 hex digits with its four dashes removed, giving 36 characters
     * in all.
     */
    private final String _boundary = "----" + UUID.randomUUID().toString().replace("-", "");

    public MultiPartRequest(String url) {
        super(HttpMethod.POST, url);
    }

    @Override
    protected HttpURLConnection createConnection() throws Throwable {
        HttpURLConnection connection = super.createConnection();
        // Enabled even when no parts are set; sendData then writes nothing, not even the closing
        // boundary.
        connection.setDoOutput(true);
        // The header must name the same boundary that sendData writes between parts.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + _boundary);
        return connection;
    }

    @Override
    protected void sendData(OutputStream stream) throws Throwable {
        if (body == null)
            return;
        for (MultiPartItem item : body) {
            stream.write(("--" + _boundary + NEWLINE).getBytes("UTF-8"));
            item.sendData(stream);
            stream.write(NEWLINE.getBytes("UTF-8"));
        }
        stream.write(("--" + _boundary + "--" + NEWLINE).getBytes("UTF-8"));
    }
}
