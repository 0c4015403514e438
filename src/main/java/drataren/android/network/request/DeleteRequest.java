/*
 * Sends a DELETE request with an optional string body. On API 19 only, the connection built by the
 * parent is switched to POST with a header naming DELETE; other versions keep the DELETE method.
 */
package drataren.android.network.request;

import android.os.Build;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DeleteRequest extends HttpRequestBody<String, DeleteRequest>
{
    public DeleteRequest(String delete)
    {
        super(HttpMethod.DELETE, delete);
    }

    @Override
    protected HttpURLConnection createConnection() throws Throwable
    {
        HttpURLConnection connection = super.createConnection();
        // On API 19 the request is sent as POST and the server is told the intended method via header
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
        {
            connection.setRequestMethod(HttpMethod.POST.name());
            connection.setRequestProperty("X-HTTP-Method-Override", "DELETE");
        }

        return connection;
    }

    @Override
    protected void sendData(OutputStream stream) throws Throwable
    {
        if (body != null)
        {
            // String.getBytes with no charset uses the platform default, which is UTF-8 on
            // Android.
            stream.write(body.getBytes());
        }
    }
}
