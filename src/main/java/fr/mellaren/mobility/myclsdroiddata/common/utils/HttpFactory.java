/*
 * Builds HTTP plumbing for Spring's REST client: createRequestFactory wraps a new Apache
 * HttpClient from HttpClients.createDefault() in a request factory, so no client is shared between
 * calls.
 */
package fr.mellaren.mobility.myclsdroiddata.common.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

public final class HttpFactory {

    public static HttpClient createHttpClient() {
        return HttpClients.createDefault();
    }

    public static ClientHttpRequestFactory createRequestFactory() {
        HttpClient httpClient = createHttpClient();
        return new HttpComponentsClientHttpRequestFactory(httpClient);
    }
}
