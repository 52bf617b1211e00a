/*
 * Sets the purge action before calling the parent's onCreate, so it is already in place there; it
 * is built from the hosting activity.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.os.Bundle;

import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.PurgeWMSLayerActionImpl_;

public final class EditLayerFragment_ extends EditLayerFragment {

    public EditLayerFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        purgeAction = PurgeWMSLayerActionImpl_.getInstance_(getActivity());
        super.onCreate(savedInstanceState);
    }

}
