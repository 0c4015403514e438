/*
 * Builds a result from a finished HttpURLConnection by reading its status and then its body, or
 * holds a code and text given directly. Success comes from the base class's 2xx check, so
 * Offline's code 0 is never a success.
 */
package drataren.workmates.shared.infrastructure.dataStructure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A finished HTTP request with its body as text (the error body when it failed).
 */
public class HttpResult extends HttpResultBase {
    /**
     * The result of a request not sent because the device is offline.
     */
    public static final HttpResult Offline = new HttpResult(0, "No internet connection");

    private final String _result;

    public HttpResult(int responseCode, String result) {
        super(responseCode);
        _result = result;
    }

    public HttpResult(HttpURLConnection connection) {
        // The status is read first, then the body. readBody asks for the status again to choose
        // which stream to read.
        this(readCode(connection), readBody(connection));
    }

    public String getResult() {
        return _result;
    }

    private static int readCode(HttpURLConnection connection) {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            // A connection that fails before giving a status reads as 500, so isSuccess is false.
            return 500;
        }
    }

    private static String readBody(HttpURLConnection connection) {
        try {
            // Codes under 400 carry their body on the input stream and others on the error stream.
            // For example, a 404 reads the error stream.
            InputStream stream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream gives null when the server sent no body, so the result text is null.
            if (stream == null) return null;
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                // All bytes are collected before decoding, so a UTF-8 character split across two
                // reads still decodes correctly.
                return output.toString("UTF-8");
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // On an I/O failure, the exception message is stored as the body text.
            return e.getMessage();
        }
    }
}
