package fr.mellaren.mobility.myclsdroiddata.model.dao;

import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;

import java.util.List;

/**
 * Interface IDaoLayers :
 * 
 * 
 * 
 */
public interface IDaoLayersWMS {
	/**
	 * Saved a Layer
	 * 
	 * @param lay
	 * @return
	 */
	public int saveLayer(LayerWMS lay);

	/**
	 * delete a Layer
	 * 
	 * @param lay
	 * @return
	 */
	public int deleteLayer(LayerWMS lay);

	/**
	 * Get a layer
	 * 
	 * @param id
	 * @return Layer
	 */
	public LayerWMS getLayerById(int id);

	/**
	 * Get list of Layer
	 * 
	 * @return List of Layer
	 */
	public List<LayerWMS> getLayers();
	
	/**
	 * Get list of Layer
	 * 
	 * @return List of Layer
	 */
	public List<LayerWMS> getLayers(boolean visibleOnly);
	
	/**
	 * The flag chooses which layers are returned, unlike getLayers(boolean), which filters on
	 * visibility.
	 */
	public List<LayerWMS> getAdditionalsLayers(boolean isAdditional);
	
	/**
	 * Get the default background layer.
	 * @return LayerWMS
	 */
	public LayerWMS getDefaultBackground();

	public void executeRaw(String sql);
}
