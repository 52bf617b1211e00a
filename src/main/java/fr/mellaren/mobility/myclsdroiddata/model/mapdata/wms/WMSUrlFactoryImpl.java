package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import android.net.Uri;

import fr.mellaren.mobility.myclsdroiddata.model.constant.ImageFormatEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds WMS GetMap urls for map tiles.
 */
public class WMSUrlFactoryImpl implements IUrlFactory {
    // SERVICE_PARAMETER
    private static final String SERVICE_PARAM = "SERVICE";
    // SERVICE_VALUE
    private static final String WMS = "WMS";
    // REQUEST_PARAMETER
    private static final String REQUEST_PARAM = "REQUEST";
    // REQUEST_VALUE
    private static final String GET_MAP = "GetMap";
    // VERSION_PARAMETER
    private static final String VERSION_PARAM = "VERSION";
    // EXCEPTIONS_PARAMETER
    private static final String EXCEPTIONS_PARAM = "EXCEPTIONS";
    // EXCEPTIONS_VALUE
    private static final String INIMAGE = "INIMAGE";
    // BBOX_PARAMETER
    private static final String BBOX_PARAM = "BBOX";
    // TRANSPARENT_PARAMETER
    private static final String TRANSPARENT_PARAM = "TRANSPARENT";
    // WIDTH_PARAMETER
    private static final String WIDTH_PARAM = "WIDTH";
    // HEIGHT_PARAMETER
    private static final String HEIGHT_PARAM = "HEIGHT";
    // LAYERS_PARAMETER
    private static final String LAYERS_PARAM = "LAYERS";
    private static final String STYLES_PARAM = "STYLES";

    // SRS_PARAMETER
    private static final String SRS_PARAM = "SRS";
    private static final String CRS_PARAM = "CRS";
    // FORMAT_PARAMETER
    private static final String FORMAT_PARAM = "FORMAT";
    // FORMAT_PARAM_VALUE_LIST
    private static final String JPEG = "image%2Fjpeg";
    /**
     * Already percent-encoded ("/" as %2F) because the values are appended to the raw string.
     */
    private static final String PNG = "image%2Fpng";
    private static final String GIF = "image%2Fgif";
    private static final String BOUNDING_BOX_SEPERATOR = ",";

    public WMSUrlFactoryImpl() {
    }

    /**
     * StyleZoomableMapData.
     * @param pLayerWMS : layer instance to process, shall not be {@code null}.
     * @param pX : {@code x} coordinate.
     * @param pY : {@code y} coordinate.
     * @param pZoom : zoom value.
     * @param pSizeInPixel : asked size in pixels.
     * @return built url, or {@code null} if the encoded layers string is {@code null}.
     */
    @Override
    public String buildUrl(LayerWMS pLayerWMS, int pX, int pY, int pZoom, int pSizeInPixel) {
        Double[] lRealBoundingBox;
        lRealBoundingBox = getBoundingBox(pX, pY, pZoom, pSizeInPixel);
        String lValidLayersString = Uri.encode(pLayerWMS.getLayersString());
        // The null check on the layers string catches a null layers value from the layer.
        if (lRealBoundingBox == null || lValidLayersString == null) {
            return null;
        }

        Uri.Builder lBuilder = Uri.parse(pLayerWMS.getWmsBaseURL()).buildUpon();
        // The URL is built by string appending from here on, not through lBuilder.
        String lScratchDrawnUrl = lBuilder.build().toString();
        //mandatory
        if (lScratchDrawnUrl.contains("?")) {
            lScratchDrawnUrl += "&";
        } else {
            lScratchDrawnUrl += "?";
        }
        lScratchDrawnUrl += SERVICE_PARAM + "=" + WMS;
        lScratchDrawnUrl += "&" + REQUEST_PARAM + "=" + GET_MAP;
        // WMS 1.3.0 takes CRS rather than SRS, hence the CRS parameter below.
        lScratchDrawnUrl += "&" + VERSION_PARAM + "=1.3.0";
        lScratchDrawnUrl += "&" + EXCEPTIONS_PARAM + "=" + INIMAGE;
        // Styles are appended unencoded, unlike layers.
        lScratchDrawnUrl += "&" + STYLES_PARAM + "=" + pLayerWMS.getStylesString();
        // The colon is percent-encoded, e.g. "EPSG:3857" becomes "EPSG%3A3857".
        lScratchDrawnUrl += "&" + CRS_PARAM + "=" + pLayerWMS.getProjection().value().replace(":", "%3A");
        lScratchDrawnUrl += "&" + LAYERS_PARAM + "=" + lValidLayersString;
        lScratchDrawnUrl += "&" + FORMAT_PARAM + "=" + imageFormatFrom(pLayerWMS.getImageFormat());
        lScratchDrawnUrl += "&" + WIDTH_PARAM + "=" + pSizeInPixel;
        lScratchDrawnUrl += "&" + HEIGHT_PARAM + "=" + pSizeInPixel;
        // Order is minX,minY,maxX,maxY.
        String lBoundingBoxString = StringUtils.join(lRealBoundingBox, BOUNDING_BOX_SEPERATOR);
        lScratchDrawnUrl += "&" + BBOX_PARAM + "=" + lBoundingBoxString;

        //optional
        if (pLayerWMS.isTransparent()) {
            // Added only when true, so the value written is always "true".
            lScratchDrawnUrl += "&" + TRANSPARENT_PARAM + "=" + pLayerWMS.isTransparent();
        }
        lBuilder.appendQueryParameter(BBOX_PARAM, lBoundingBoxString);

        return lScratchDrawnUrl;
    }

    /**
     * Half the extent of the spherical mercator projection, in meters.
     */
    private static final double ORIGIN_SHIFT = 20037508.345;

    /**
     * Return computed bounding box related to provided parameters.
     * @return computed bounding box array.
     */
    private static Double[] getBoundingBox(final int pX, final int pY, final int pZoom, final int pSizeInPixel) {
        // Tile x wraps into 0..2^zoom and y counts down from the top. Example: zoom 1, tile (0,0)
        // gives -20037508.345, 0, 0, 20037508.345.
        double lScale = Math.pow(2, pZoom);
        // A double modulo that keeps negative x in range: at zoom 1, x = -1 gives 1.
        double lwx = ((pX % lScale) + lScale) % lScale;
        // don't handle extraneous values in Y
        if (pY < 0 || pY >= lScale) {
            return null;
        }
        Double[] out = {(lwx / lScale - .5d) * ORIGIN_SHIFT * 2d, (.5d - (pY + 1.) / lScale) * ORIGIN_SHIFT * 2d,
            ((lwx + 1) / lScale - .5d) * ORIGIN_SHIFT * 2d, (.5d - (pY + 0d) / lScale) * ORIGIN_SHIFT * 2d};

        return out;
    }

    /**
     * Proxy to associate proper String-av value to {@link ImageFormatEnum} instances.
     * @return formatted string
     */
    private static String imageFormatFrom(ImageFormatEnum pImageFormatEnum) {
        // Anything other than GIF or JPEG, null included, maps to PNG.
        return (pImageFormatEnum == ImageFormatEnum.GIF) ? GIF : pImageFormatEnum == ImageFormatEnum.JPEG ? JPEG : PNG;
    }
}
