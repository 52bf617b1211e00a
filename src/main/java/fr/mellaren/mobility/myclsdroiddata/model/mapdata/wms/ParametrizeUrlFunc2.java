/*
 * Builds a URL by appending each map entry to a root URL as a query parameter through Android's
 * Uri.Builder, which encodes the names and values.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import android.net.Uri;

import com.jalrovel.delegates.Func2;

import java.util.Map;

public class ParametrizeUrlFunc2 implements Func2<String, Map<String, Object>, String> {

	@Override
	public String execute(String rootUrl, Map<String, Object> params) {		
		Uri.Builder builder = Uri.parse(rootUrl).buildUpon();
		// Parameters follow the map's iteration order; a null value throws NullPointerException on
		// toString.
		for (String key: params.keySet()) {
			builder.appendQueryParameter(key, params.get(key).toString());			
		}
		return builder.toString();
	}

}
