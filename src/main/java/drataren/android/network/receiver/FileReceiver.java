/*
 * Downloads a response body to a file. receive records the status and, only for 2xx, streams the
 * body through FileHelper.save. The progress overload is used when a callback exists, and the
 * cancellation is passed in either way. For a non-2xx status or a cancelled download, data stays
 * null.
 */
package drataren.android.network.receiver;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

import drataren.android.network.HttpResult;
import drataren.android.storage.file.Cancellation;
import drataren.android.storage.file.FileHelper;

import rx.functions.Action1;

/**
 * Saves a successful response body as dirPath/fileName, reporting the bytes written; the result
 * holds the file, or no data for an error status or a cancelled download.
 */
public class FileReceiver extends NetworkReceiver<HttpURLConnection, HttpResult<File>> {
    private final String _dirPath;
    private final String _fileName;
    private final Action1<Integer> _progress;
    private final Cancellation _cancellation;

    public FileReceiver(String dirPath, String fileName, Action1<Integer> progress, Cancellation cancellation) {
        _dirPath = dirPath;
        _fileName = fileName;
        _progress = progress;
        _cancellation = cancellation;
    }

    @Override
    public void receive(HttpURLConnection connection) throws Throwable {
        HttpResult<File> httpResult = new HttpResult<>();
        httpResult.responseCode = connection.getResponseCode();
        if (httpResult.isSuccess()) {
            InputStream stream = connection.getInputStream();
            try {
                File file = _progress == null
                        ? FileHelper.save(_dirPath, _fileName, stream, _cancellation)
                        : FileHelper.save(_dirPath, _fileName, stream, _cancellation, _progress);
                // A cancellation seen after save returns still discards the file, so a
                // half-written download is never handed out.
                if (_cancellation != null && _cancellation.isCancel)
                    FileHelper.delete(file);
                else
                    httpResult.data = file;
            } finally {
                // Closed in finally, so the stream is released even if saving throws.
                stream.close();
            }
        }
        // Assigned for error statuses too, so callers can still read responseCode.
        result = httpResult;
    }
}
