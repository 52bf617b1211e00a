/*
 * Sets the REST provider before calling the parent's onCreate, so it is already in place there;
 * each creation takes a new instance.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.os.Bundle;

import fr.mellaren.ws.rest.service.RestProviderConfigMapImpl_;

public final class EditAccountFragment_ extends EditAccountFragment {

    public EditAccountFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restProvider = RestProviderConfigMapImpl_.getInstance_(getActivity());
        super.onCreate(savedInstanceState);
    }

}
