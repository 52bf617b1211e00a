package org.osmdroid.tileprovider.modules;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Builds the HTTP client used to fetch tiles outside the tile provider.
 */
public final class HttpClientFactory {

    /**
     * The client has the same defaults as HttpFactory.createHttpClient(), and sends the given
     * User-Agent header with every request.
     */
    public static HttpClient createHttpClient(final String userAgent) {
        return HttpClients.custom().setUserAgent(userAgent).build();
    }
}
