/*
 * Turns a layer's base URL template into a tile URL by putting the zoom, column and row numbers in
 * place of their placeholders.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import android.util.Log;

/**
 * Builds TMS tile urls by replacing the {z}, {x} and {y} placeholders of the base url.
 */
public class TMSUrlFactoryImpl implements IUrlFactory {
    private static final String TAG = "TMS";

    public TMSUrlFactoryImpl() {
    }

    @Override
    public String buildUrl(LayerWMS pLayerWMS, int pX, int pY, int pZoom, int pSizeInPixel) {
        StringBuilder lPathFormat = new StringBuilder();
        lPathFormat.append(pLayerWMS.getWmsBaseURL());

        int lIndex = lPathFormat.indexOf("{z}");

        if (lIndex != -1)
            lPathFormat.replace(lIndex, lIndex + 3, Integer.toString(pZoom));

        lIndex = lPathFormat.indexOf("{x}");

        if (lIndex != -1)
            lPathFormat.replace(lIndex, lIndex + 3, Integer.toString(pX));

        lIndex = lPathFormat.indexOf("{y}");

        if (lIndex != -1)
            lPathFormat.replace(lIndex, lIndex + 3, Integer.toString(pY));

        Log.d(TAG, "[buildUrl] finalUrl: " + lPathFormat);

        return lPathFormat.toString();
    }

}
