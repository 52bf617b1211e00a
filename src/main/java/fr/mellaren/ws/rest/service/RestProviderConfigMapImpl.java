/*
 * Loads REST provider settings from an app asset into this sorted map, keyed as
 * RestProviderConfig.getConfig returns them. The asset name comes from a string resource, and
 * context must be set before afterInject runs, which the subclass does in init_.
 */
package fr.mellaren.ws.rest.service;

import android.content.Context;
import android.util.Log;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.RestProviderConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

public class RestProviderConfigMapImpl extends TreeMap<String, RestProviderConfig> {

	Context context;

	private static final long serialVersionUID = -374591853174962196L;
	private static final String COMMENT_START = "#";
	private static final String NEW_LINE = "\n";
	private static final String ERROR_MESSAGE = "Error loading RestProviderConfig map";

	/**
	 * Only lines whose first character is "#" are dropped; an indented "#" line is kept and
	 * reaches the parser. Keys already present are removed from the parsed copy before putAll, so
	 * a reload adds new providers but never overwrites existing ones.
	 */
	void afterInject() {
		BufferedReader reader = null;

		final StringBuilder jsonBuilder = new StringBuilder();
		try {

			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(context.getString(R.string.restproviders_filename))));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith(COMMENT_START)) {
					jsonBuilder.append(line).append(NEW_LINE);
				}
			}

			Map<String, RestProviderConfig> config = RestProviderConfig.getConfig(jsonBuilder.toString());
			Map<String, RestProviderConfig> rpcs = new TreeMap<String, RestProviderConfig>(config);

			// on ajout tout les nouveaux restproviders dans la collection principal
			rpcs.keySet().removeAll(this.keySet());
			this.putAll(rpcs);

		} catch (IOException e) {
			// putAll has not run yet, so the map keeps its previous entries when the asset cannot
			// be read.
			throw new RuntimeException(ERROR_MESSAGE, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception exception) {
					Log.e(RestProviderConfigMapImpl.class.getSimpleName(), exception.getMessage(), exception);
				}
			}
		}
	}
}
