/*
 * Tile source for a configured map layer. Tile URLs are built by one of three shared URL
 * factories, chosen by the layer's server type: WMS, TMS or Bing. getTileURLString first refreshes
 * the layer from the application's layer DAO, and uses the base XYTileSource URL scheme when
 * getLayer returns null. Decoded tiles of layers that are not background layers get the layer's
 * alpha.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.graphics.drawable.Drawable;

import fr.mellaren.mobility.myclsdroiddata.model.constant.ServerTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.BingMapUrlFactoryImpl;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.IUrlFactory;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.TMSUrlFactoryImpl;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.WMSUrlFactoryImpl;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.io.InputStream;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

public class LayerWMSTileSource extends XYTileSource {
    /**
     * The three factories are static and shared by every instance.
     */
    private static final IUrlFactory WMS_FACTORY = new WMSUrlFactoryImpl();
    private static final IUrlFactory TMS_FACTORY = new TMSUrlFactoryImpl();
    private static final IUrlFactory BING_FACTORY = new BingMapUrlFactoryImpl();

    private LayerWMS layer;

    public LayerWMSTileSource(LayerWMS layer, ResourceProxy.string name, int zoomMinLevel, int zoomMaxLevel, int tileSizePixels, String imageFilenameEnding) {
        // The layer's label becomes the source name, and its base URL the only base URL given to
        // XYTileSource.
        super(layer.getLabel(), name, zoomMinLevel, zoomMaxLevel, tileSizePixels, imageFilenameEnding, layer.getWmsBaseURL());
        this.layer = layer;
    }

    @Override
    public String getTileURLString(MapTile aTile) {
        // getLayer is called twice here, so each tile URL costs two DAO lookups.
        if (getLayer() != null) {
            return buildURL(getLayer(), aTile, getTileSizePixels());
        } else {
            return super.getTileURLString(aTile);
        }
    }

    public LayerWMS getLayer() {
        // Each call looks the layer up again by id; the found record replaces the cached one when
        // the base-URL check below fails, and the cached field is returned either way.
        LayerWMS foundLayer = CLSApplication.getInstance().getDaoFactory().getDaoLayers().getLayerById(layer.getId());
        if (foundLayer.getWmsBaseURL() !=layer.getWmsBaseURL())
            setLayer(foundLayer);
        return layer;
    }

    public void setLayer(LayerWMS layer) {
        this.layer = layer;
    }


    @Override
    public Drawable getDrawable(InputStream pInputStream) throws BitmapTileSourceBase.LowMemoryException {
        Drawable d = super.getDrawable(pInputStream);
        // Background layers keep their decoded alpha; this reads the cached field directly,
        // without the DAO refresh that getLayer performs.
        if (d != null && layer != null && !layer.isBackgroundLayer())
            d.setAlpha(layer.getAlpha());
        return d;
    }

    @Override
    public Drawable getDrawable(String pFilePath) {
        Drawable d = super.getDrawable(pFilePath);
        if (d != null && layer != null && !layer.isBackgroundLayer())
            d.setAlpha(layer.getAlpha());
        return d;
    }

    private static String buildURL(LayerWMS layer, MapTile tile , int tileSizePixels) {
        if (layer.getType() == ServerTypeEnum.WMS) {
            return WMS_FACTORY.buildUrl(layer, tile.getX(), tile.getY(), tile.getZoomLevel(), tileSizePixels);
        } else if (layer.getType() == ServerTypeEnum.TMS) {
            return TMS_FACTORY.buildUrl(layer, tile.getX(), tile.getY(), tile.getZoomLevel(), tileSizePixels);
        } else if (layer.getType() == ServerTypeEnum.BING) {
            return BING_FACTORY.buildUrl(layer, tile.getX(), tile.getY(), tile.getZoomLevel(), tileSizePixels);
        } else {
            // Any other server type gives a null URL.
            return null;
        }
    }
}
