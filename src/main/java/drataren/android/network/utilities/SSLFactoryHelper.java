/*
 * Builds, lazily and once, the SSLSocketFactory that HTTPS connections share. It comes from a TLS
 * SSLContext with default settings and is wrapped so every socket it makes enables only TLS 1.2
 * and 1.3 among the protocols that socket supports. If the context cannot be set up, the platform
 * default factory is used unwrapped. Cipher suite queries go straight to the wrapped factory.
 */
package drataren.android.network.utilities;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory for HTTPS calls: the platform's TLS with every TLS 1.2+ protocol the
 * platform supports turned on (older platforms leave TLS 1.2 off by default).
 */
public class SSLFactoryHelper {
    private static SSLSocketFactory _factory;

    /**
     * Synchronized, so concurrent first calls build the factory only once and all see the same
     * instance.
     */
    public static synchronized SSLSocketFactory getSSLSocketFactory() {
        if (_factory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // Null arguments select the platform's default key managers, trust managers and
                // random source.
                context.init(null, null, null);
                _factory = new ModernTlsSocketFactory(context.getSocketFactory());
            } catch (Exception e) {
                // This fallback factory leaves each socket's enabled protocols unchanged.
                _factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            }
        }
        return _factory;
    }

    private static class ModernTlsSocketFactory extends SSLSocketFactory {
        private final SSLSocketFactory _delegate;

        ModernTlsSocketFactory(SSLSocketFactory delegate) {
            _delegate = delegate;
        }

        /**
         * Example: supported TLSv1, TLSv1.1 and TLSv1.2 become enabled TLSv1.2 only. If neither
         * TLS 1.2 nor 1.3 is supported, the enabled list is left as it was. A non-SSL socket is
         * returned untouched.
         */
        private Socket _enable(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket ssl = (SSLSocket) socket;
                List<String> protocols = new ArrayList<>();
                for (String protocol : ssl.getSupportedProtocols())
                    if (protocol.equals("TLSv1.2") || protocol.equals("TLSv1.3"))
                        protocols.add(protocol);
                if (!protocols.isEmpty())
                    ssl.setEnabledProtocols(protocols.toArray(new String[0]));
            }
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return _delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return _delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Each createSocket overload delegates and then applies the same protocol setup. The
            // result is the same whichever overload a connection calls.
            return _enable(_delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return _enable(_delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return _enable(_delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return _enable(_delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return _enable(_delegate.createSocket(address, port, localAddress, localPort));
        }
    }
}
