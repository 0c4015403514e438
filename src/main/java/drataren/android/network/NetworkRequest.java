/*
 * Base for requests that collect headers, a body and a connection hook through chained setters.
 * Each setter returns the concrete subtype SELF, so calls chain without casts. start hands this
 * request and a receiver to a NetworkExecutor and returns the receiver's result. Subclasses supply
 * createConnection and sendData.
 */
package drataren.android.network;

import java.io.OutputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import drataren.android.network.receiver.NetworkReceiver;

import rx.functions.Action1;

/**
 * A request: headers, an optional body and a hook on the connection before it opens. start runs
 * it on the calling thread and returns what the receiver made of the response.
 */
public abstract class NetworkRequest<CONNECTION extends URLConnection, BODY, SELF extends NetworkRequest<CONNECTION, BODY, SELF>> {
    protected Map<String, String> header;
    protected Action1<CONNECTION> initConnection;
    protected BODY body;

    @SuppressWarnings("unchecked")
    private SELF _self() {
        // This unchecked cast is correct only while each subclass names itself as SELF.
        return (SELF) this;
    }

    /**
     * Merges into any existing headers. A null map changes nothing, and a repeated key takes the
     * new value.
     */
    public SELF header(Map<String, String> header) {
        if (header != null) {
            if (this.header == null)
                this.header = new HashMap<>();
            this.header.putAll(header);
        }
        return _self();
    }

    public SELF header(String key, String value) {
        if (header == null)
            header = new HashMap<>();
        header.put(key, value);
        return _self();
    }

    public SELF body(BODY body) {
        this.body = body;
        return _self();
    }

    public SELF initConnection(Action1<CONNECTION> initConnection) {
        this.initConnection = initConnection;
        return _self();
    }

    public <RESULT extends NetworkResult> RESULT start(NetworkReceiver<CONNECTION, RESULT> receiver) throws Throwable {
        return new NetworkExecutor<CONNECTION, BODY>(this).execute(receiver);
    }

    protected abstract CONNECTION createConnection() throws Throwable;

    protected abstract void sendData(OutputStream stream) throws Throwable;
}
