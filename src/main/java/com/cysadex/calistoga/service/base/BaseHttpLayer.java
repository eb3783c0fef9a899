package com.cysadex.calistoga.service.base;

import android.content.Context;

import com.cysadex.calistoga.http.HostConnectionOperator;
import com.cysadex.calistoga.http.NotingSocketFactory;
import com.cysadex.calistoga.service.net.CalistogaHttpClient;
import com.cysadex.calistoga.service.net.SocketFactoryProvider;
import com.cysadex.calistoga.util.GzipHttpClientUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Base of the HTTP layers: holds the HTTP client, the server's base URL and the socket factory
 * that notes the connection in use, so that a request can be cut off.
 */
public abstract class BaseHttpLayer {
    /** Longer than any long-poll the server holds. */
    private static final int SOCKET_TIMEOUT = 60000;
    private static final int CONNECT_TIMEOUT = 20000;

    private final Context context;

    /** Public: InterruptibleHttpLayer2 runs requests on it. */
    public CalistogaHttpClient httpClient;

    /** The server's base URL, ending with "/". */
    protected String baseUrl;

    /** The socket factory of the base URL's scheme; its last socket is the one in use. */
    protected final AtomicReference<NotingSocketFactory> connection =
            new AtomicReference<NotingSocketFactory>();

    public BaseHttpLayer(LayerContext context) {
        this.context = context.getApplicationContext();
        baseUrl = context.getBaseUrl().toString();
        initHttpClient();
    }

    /** Builds the HTTP client unless it exists. */
    protected void initHttpClient() {
        if (httpClient != null) {
            return;
        }
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        NotingSocketFactory plain = new NotingSocketFactory(PlainSocketFactory.getSocketFactory());
        NotingSocketFactory secure = (NotingSocketFactory)
                new SocketFactoryProvider(context).createSocketFactory();
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", plain, 80));
        registry.register(new Scheme("https", secure, 443));
        connection.set(baseUrl.startsWith("https:") ? secure : plain);
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry) {
            @Override
            protected ClientConnectionOperator createConnectionOperator(SchemeRegistry schreg) {
                return new HostConnectionOperator(schreg);
            }
        };
        httpClient = new CalistogaHttpClient(manager, params);
        GzipHttpClientUtils.addGzipInterceptors(httpClient);
    }

    /** Makes sure the client is ready before a request. */
    protected void prepareRequest() {
        initHttpClient();
    }
}
