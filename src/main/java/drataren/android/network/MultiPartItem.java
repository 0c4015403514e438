package drataren.android.network;

import java.io.OutputStream;

/**
 * One part of a multipart body: writes its part headers, a blank line, then its content.
 */
public interface MultiPartItem {
    void sendData(OutputStream outputStream) throws Exception;
}
