/*
 * Contract for turning a layer's tile coordinates and zoom into a URL.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

public interface IUrlFactory {

    String buildUrl(LayerWMS layer, int txTile, int tyTile, int zoom, int logicalPixelToPhysicalPixelRatio);

}
