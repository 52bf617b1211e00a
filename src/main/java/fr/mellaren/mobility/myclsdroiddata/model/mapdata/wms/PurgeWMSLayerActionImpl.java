/*
 * Deletes the cached tile folder of a layer: the directory named by its trimmed label under
 * osmdroid's tile base path, removed recursively only when it exists.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import com.jalrovel.delegates.Action;

import fr.mellaren.mobility.myclsdroiddata.common.utils.Path;

import java.io.File;

import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;

public class PurgeWMSLayerActionImpl implements Action<LayerWMS> {

	@Override
	public void execute(LayerWMS layer) {
		// A layer with a null label throws NullPointerException here.
		File existsPath = new File (OpenStreetMapTileProviderConstants.TILE_PATH_BASE, layer.getLabel().trim());
		if(existsPath.exists()){
			Path.deleteRecursive(existsPath);
		}
	}
}
