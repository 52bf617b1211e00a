/*
 * Builds a new PositionProvider on each getInstance_ call and wires in the REST service connection
 * and the context.
 */
package fr.mellaren.mobility.myclsdroiddata.view.application;

import android.content.Context;

import fr.mellaren.mobility.myclsdroiddata.service.WSRestServiceConnectionImpl_;

public final class PositionProvider_
    extends PositionProvider
{

    private Context context_;

    private PositionProvider_(Context context) {
        context_ = context;
        init_();
    }

    public static PositionProvider_ getInstance_(Context context) {
        return new PositionProvider_(context);
    }

    private void init_() {
        connection = WSRestServiceConnectionImpl_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        // Swaps the context and re-runs init_, so the connection is fetched again for the new
        // context.
        context_ = context;
        init_();
    }

}
