/*
 * Holds the service metadata parsed from a capabilities document: title, version, layer limit,
 * advertised image formats and the layer tree. It also derives a default image format and
 * projection from that data.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import fr.mellaren.mobility.myclsdroiddata.model.constant.ImageFormatEnum;

import java.util.ArrayList;
import java.util.List;

public class WMSObject {

    private static final String EMPTY_STRING = "";
    /**
     * One shared instance that callers can return as a marker value.
     */
    public static final WMSObject ERROR = new WMSObject();
    private static final long serialVersionUID = 5807902440187835873L;
    private String title;
    /**
     * Starts empty because the parser only sets a version while this is empty.
     */
    private String mVersion = EMPTY_STRING;
    private int mLayerLimit = 0;
    private List<ImageFormatEnum> format;
    private Layers layers;

    public WMSObject() {
        format = new ArrayList<ImageFormatEnum>();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String pTitle) {
        this.title = pTitle;
    }

    public List<ImageFormatEnum> getFormat() {
        return format;
    }

    public void addFormat(ImageFormatEnum pFormat) {
        format.add(pFormat);
    }

    public Layers getLayers() {
        return layers;
    }

    public void setLayers(Layers pLayer) {
        this.layers = pLayer;
    }

    /**
     * Prefers PNG, then GIF, then JPEG. For example, [JPEG, PNG] gives PNG, and an empty list
     * gives JPEG.
     */
    public ImageFormatEnum getDefaultImageFormat() {
        ImageFormatEnum lPNG = ImageFormatEnum.PNG;
        ImageFormatEnum lGIF = ImageFormatEnum.GIF;
        ImageFormatEnum lJPEG = ImageFormatEnum.JPEG;
        if (format == null || format.size() == 0) {
            return lJPEG; // no format advertised: fall back to JPEG
        }
        if (isInImageFormat(lPNG)) {
            return lPNG;
        }
        if (isInImageFormat(lGIF)) {
            return lGIF;
        }
        if (isInImageFormat(lJPEG)) {
            return lJPEG;
        }
        // A non-empty list holding none of the three formats yields null.
        return (ImageFormatEnum) null;
    }

    public Projection getDefaultProjection() {
        // Relies on setLayers having been called; the parser does this only when the Capability
        // section ends.
        return layers.getProjection();
    }

    public boolean isInImageFormat(ImageFormatEnum pFormat) {
        boolean lExists = false;
        for (ImageFormatEnum lFormatItem : format) {
            if (lFormatItem.equals(pFormat)) {
                lExists = true;
                break;
            }
        }
        return lExists;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String pVersion) {
        this.mVersion = pVersion;
    }

    public int getLayerLimit() {
        return mLayerLimit;
    }

    public void setLayerLimit(int pLayerLimitValue) {
        mLayerLimit = pLayerLimitValue;
    }

}
