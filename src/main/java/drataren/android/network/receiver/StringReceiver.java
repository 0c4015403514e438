/*
 * Reads a whole HTTP response as text. For 2xx it reads the input stream, otherwise the error
 * stream. Bytes are copied 4096 at a time and decoded as UTF-8, and the status is stored in
 * result.
 */
package drataren.android.network.receiver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import drataren.android.network.HttpResult;

/**
 * Reads the status and the body as UTF-8 text; for an error status the body is the error body.
 */
public class StringReceiver extends NetworkReceiver<HttpURLConnection, HttpResult<String>> {
    @Override
    public void receive(HttpURLConnection connection) throws Throwable {
        HttpResult<String> httpResult = new HttpResult<>();
        httpResult.responseCode = connection.getResponseCode();
        InputStream stream = httpResult.isSuccess() ? connection.getInputStream() : connection.getErrorStream();
        // getErrorStream can return null, e.g. when there is no error body. data then stays null
        // and only the status is set.
        if (stream != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = stream.read(buffer)) != -1)
                    bytes.write(buffer, 0, count);
                httpResult.data = bytes.toString("UTF-8");
            } finally {
                stream.close();
            }
        }
        result = httpResult;
    }
}
