/*
 * Runs one NetworkRequest on the calling thread. It builds the connection, applies the headers and
 * the request's own setup callback, and writes the body when there is one. It then hands the
 * connection to a NetworkReceiver and returns the result that receiver filled in. An HTTP
 * connection is disconnected on every exit path, including when the receiver throws.
 */
package drataren.android.network;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import drataren.android.network.receiver.NetworkReceiver;

class NetworkExecutor<CONNECTION extends URLConnection, BODY>
{
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static ThreadPoolExecutor _threadPoolExecutor;

    static
    {
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(128);
        // With N processors the pool keeps N + 1 core threads and grows toward N * 10 only once
        // the 128-slot queue is full; threads above the core count end after one idle second. On 4
        // cores that is 5 core threads and at most 40.
        _threadPoolExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES + 1, NUMBER_OF_CORES * 10, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, taskQueue);
    }

    private NetworkRequest<CONNECTION, BODY, ?> _request;

    public NetworkExecutor(NetworkRequest<CONNECTION, BODY, ?> request)
    {
        _request = request;
    }

    public <RESULT extends NetworkResult> RESULT execute(NetworkReceiver<CONNECTION, RESULT> receiver) throws Throwable
    {
        CONNECTION connection = null;
        DataOutputStream stream = null;
        try
        {
            connection = _request.createConnection();

            // Set header
            if(_request.header != null)
            {
                // Headers are set before any output stream is opened, because URLConnection
                // rejects request properties once it is connected.
                for(Map.Entry<String, String> entry : _request.header.entrySet())
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // Runs after the headers, so the callback can see or replace them, and before the body
            // is written, the last point at which the connection can still be configured.
            if(_request.initConnection != null)
                _request.initConnection.call(connection);

            // Write Post DATA
            if(_request.body != null)
            {
                stream = new DataOutputStream(connection.getOutputStream());
                try
                {
                    _request.sendData(stream);
                    stream.flush();
                }
                finally
                {
                    // Close failures are swallowed so they cannot hide an exception from sendData
                    // or keep the response from being read.
                    try { stream.close(); } catch(Throwable e) {}
                }
            }

            // Process the response
            receiver.receive(connection);
            // The result is read straight from the receiver once receive has returned.
            return receiver.result;
        }
        finally
        {
            // Only HTTP connections are disconnected; other URLConnection types are left as they
            // are.
            if(connection instanceof HttpURLConnection)
                ((HttpURLConnection)connection).disconnect();
        }
    }
}
