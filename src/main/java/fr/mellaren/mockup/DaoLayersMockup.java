/*
 * Keeps WMS layers in an in-memory list in which each layer's id equals its 1-based position, and
 * saveLayer and deleteLayer keep that numbering in step. Lookups return the stored objects
 * themselves inside new lists, so changing a returned layer changes the stored one.
 */
package fr.mellaren.mockup;

import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Implémentation Mockup du dao pour les couches WMS.
 */
public class DaoLayersMockup implements IDaoLayersWMS {

    /**
     * Index i holds the layer whose id is i + 1.
     */
    private ArrayList<LayerWMS> layers = new ArrayList<>();

    /*
      * (non-Javadoc)
      * 
      * @see
      * fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS#saveLayer(fr.mellaren
      * .mobility.myclsdroiddata.model.mapdata.wms.LayerWMS)
      */
    @Override
    public int saveLayer(LayerWMS layer) {

        // An id from 1 to the list size replaces that slot. Any other id, such as 0 for a new
        // layer, appends the layer and overwrites its id with the new size. Example: with 2 layers
        // stored, saving a layer with id 0 or 7 puts it at index 2 with id 3.
        if(layer.getId() > 0 && layer.getId() <= layers.size()) {
            layers.set(layer.getId()-1 , layer);
            return 1;
        }
        this.layers.add(layer);
        layer.setId(layers.size());

        return 1;

    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS#deleteLayer(fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS)
     */

    @Override
    public int deleteLayer(LayerWMS layer) {

        // Only the id is used: the layer at index id - 1 is removed, whatever object was passed.
        // An out-of-range id returns 0 and changes nothing.
        if (layer.getId() <= layers.size() && layer.getId() > 0) {
            layers.remove(layer.getId() - 1);

            // Later layers shift down, so every id is renumbered. Example: deleting id 2 from ids
            // 1, 2, 3 leaves ids 1 and 2.
            for (int i = 0; i < layers.size(); i++) {
                layers.get(i).setId(i + 1);
            }
            return 1;
        }

        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS#getLayers(boolean onlyVisibleLayers)
     */
    @Override
    public List<LayerWMS> getLayers(boolean onlyVisibleLayers) {
        List<LayerWMS> resultlayers = new ArrayList<>();
        for (LayerWMS layer : layers) {
            // With the flag set only visible layers are added; without it every layer is added.
            if (onlyVisibleLayers) {
                if (onlyVisibleLayers && layer.isVisible()) {
                    resultlayers.add(layer);
                }
            } else {
                resultlayers.add(layer);
            }
        }
        return resultlayers;
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS#getLayerById(int)
     */
    @Override
    public LayerWMS getLayerById(int idLayer) {
        // Linear scan over the list; returns null when no layer has the id.
        for (LayerWMS layer : layers) {
            if (layer.getId() == idLayer) {
                return layer;
            }
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS#getDefaultBackground
     * ()
     */
    @Override
    public LayerWMS getDefaultBackground() {
        throw new NotImplementedException("");
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS#getAdditionalsLayers(boolean onlyVisibleLayers)
     */
    @Override
    public List<LayerWMS> getAdditionalsLayers(boolean onlyVisibleLayer) {
        throw new NotImplementedException("");
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS#getLayers()
     */
    @Override
    public List<LayerWMS> getLayers() {
        // Gives the same result as getLayers(false).
        List<LayerWMS> resultlayers = new ArrayList<>();
        for (LayerWMS layer : layers) {
            resultlayers.add(layer);
        }
        return resultlayers;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS#executeRaw(java
     * .lang.String)
     */
    @Override
    public void executeRaw(String sql) {
        throw new NotImplementedException("");
    }

}
