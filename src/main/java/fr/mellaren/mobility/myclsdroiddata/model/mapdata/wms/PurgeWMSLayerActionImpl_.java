/*
 * Supplies PurgeWMSLayerActionImpl objects through getInstance_, which constructs a new instance
 * on every call.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import android.content.Context;

public final class PurgeWMSLayerActionImpl_ extends PurgeWMSLayerActionImpl {

	private PurgeWMSLayerActionImpl_(Context context) {
	}

	public static PurgeWMSLayerActionImpl_ getInstance_(Context context) {
		return new PurgeWMSLayerActionImpl_(context);
	}

}
