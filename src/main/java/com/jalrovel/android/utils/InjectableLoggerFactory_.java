/*
 * Pairs the logger factory with an Android Context. getInstance_ returns a new instance on each
 * call, and rebind replaces the context and runs the empty init_ hook again.
 */
package com.jalrovel.android.utils;

import android.content.Context;

public final class InjectableLoggerFactory_
    extends InjectableLoggerFactory
{

    private Context context_;

    private InjectableLoggerFactory_(Context context) {
        context_ = context;
        init_();
    }

    public static InjectableLoggerFactory_ getInstance_(Context context) {
        return new InjectableLoggerFactory_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
