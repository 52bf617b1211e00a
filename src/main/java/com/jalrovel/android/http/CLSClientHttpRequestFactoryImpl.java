/*
 * Supplies a Spring ClientHttpRequestFactory through the Func delegate. It ignores the Void
 * argument and returns whatever HttpFactory.createRequestFactory builds on each call.
 */
package com.jalrovel.android.http;

import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.common.utils.HttpFactory;

import org.springframework.http.client.ClientHttpRequestFactory;

public class CLSClientHttpRequestFactoryImpl implements Func<Void, ClientHttpRequestFactory> {
    @Override
    public ClientHttpRequestFactory execute(Void parameter) {
        return HttpFactory.createRequestFactory();
    }
}
