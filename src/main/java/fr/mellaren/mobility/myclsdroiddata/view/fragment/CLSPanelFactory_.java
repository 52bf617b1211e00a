/*
 * Subclass of CLSPanelFactory that holds a Context; getInstance_ builds a new instance per call,
 * and rebind replaces the context and reruns the empty init_ hook.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.content.Context;

public final class CLSPanelFactory_
    extends CLSPanelFactory
{

    private Context context;

    private CLSPanelFactory_(Context context) {
        this.context = context;
        init_();
    }

    public static CLSPanelFactory_ getInstance_(Context context) {
        return new CLSPanelFactory_(context);
    }

    public void rebind(Context context) {
        this.context = context;
        init_();
    }

    private void init_() {
    }

}
