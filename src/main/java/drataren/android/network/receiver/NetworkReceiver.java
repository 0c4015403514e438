package drataren.android.network.receiver;

import java.net.URLConnection;

import drataren.android.network.NetworkResult;

/**
 * Reads a response from an open connection into result.
 */
public abstract class NetworkReceiver<CONNECTION extends URLConnection, RESULT extends NetworkResult> {
    public RESULT result;

    public abstract void receive(CONNECTION connection) throws Throwable;
}
