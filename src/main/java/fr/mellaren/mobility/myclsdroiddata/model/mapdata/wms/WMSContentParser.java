/*
 * Reads a WMS GetCapabilities XML document as SAX events and turns it into a WMSObject.
 * startElement resets the text buffer and sets the section flags, characters collects text, and
 * endElement stores that text in the service, format, layer or style fields selected by those
 * flags. Nested Layer elements are rebuilt as a tree by counting closed Layer tags. Inheritance is
 * applied when Capability ends. Create one parser per input source and call parse once.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import android.util.Log;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.constant.DimensionTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ImageFormatEnum;
import fr.mellaren.mobility.myclsdroiddata.model.constant.MapProjectionEnum;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ProjectionTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.model.constant.WMSContentEnum;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.io.CharArrayWriter;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class WMSContentParser extends DefaultHandler {
    private static final String ORG_XMLPULL_V1_SAX2_DRIVER = "org.xmlpull.v1.sax2.Driver";
    private static final String ORG_XML_SAX_DRIVER = "org.xml.sax.driver";
    private static final String LINE_SEPARATOR = "line.separator";
    private WMSObject wmsObject;
    private Layers layers;
    /**
     * Reset at every start tag, so at an end tag it holds only the text written since the last
     * start tag, which is the whole text of a leaf element.
     */
    private CharArrayWriter contents = new CharArrayWriter();
    /**
     * Most recent root layer; getLastLayer descends from it to find the layer that receives parsed
     * properties.
     */
    private Layer currentLayer;
    private Style currentStyle;
    private BoundingBox currentBoundingBox;
    private boolean inService = false;
    private boolean inCapability = false;
    private boolean inGetMap = false;
    private boolean inLayer = false;
    private boolean inStyle = false;
    /**
     * Number of Layer end tags seen since the last Layer start, inside a layer; the next Layer
     * start climbs this many parents before adding a child.
     */
    private int closedLayerCount = 0;
    private InputSource xmlSource;
    /**
     * Both this and attributes belong to the most recently started element; endElement reads them
     * for Dimension and BoundingBox, whose own start tag is the latest one.
     */
    private String name;
    private Attributes attributes;
    private String version;

    public WMSContentParser(InputSource xmlSource) {
        this.xmlSource = xmlSource;
        this.wmsObject = new WMSObject();
        layers = new Layers();
    }

    @Override
    public void startElement(String uri, String pName, String name, Attributes pAttributes) throws SAXException {
        contents.reset();
        this.attributes = pAttributes;
        // These values are captured before the element name is checked, so unrecognised elements
        // overwrite them too.
        this.name = pAttributes.getValue(getParamString(WMSContentEnum.NAME_VALUE));
        version = pAttributes.getValue(getParamString(WMSContentEnum.VERSION_VALUE));
        /*
         * ajout de la version WMS à l'objet wmsObject[version]
		 */
        WMSContentEnum nval = WMSContentEnum.fromValue(pName);
        if (nval == null)
            return;
        Layer lLayer = getLastLayer(currentLayer);

        // WMSObject starts with an empty version, so the first version attribute seen on any
        // element is kept and later ones are ignored.
        if (version != null && wmsObject.getVersion() != null && wmsObject.getVersion().length() == 0)
            wmsObject.setVersion(version);
        switch (nval) {
        case SERVICE:
            inService = true;
            break;
        case LAYER:
            // Layers outside the Capability section are ignored.
            if (inCapability != true) {
                break;
            }
            // Nested layer
            // After Layer end tags, the next Layer is attached one level above the deepest last
            // layer for each closed Layer, not under it.
            while (closedLayerCount > 0 && lLayer.getParent() != null) {
                // Example: A contains B, and B has just closed (count 1). The deepest last layer
                // is B, so one climb reaches A, and the new layer C becomes B's sibling.
                lLayer = lLayer.getParent();
                closedLayerCount--;
            }
            closedLayerCount = 0;
            // The first Layer seen while inLayer is false becomes a new root layer; every later
            // one is created as a child of lLayer.
            createLayer(lLayer, true);
            inLayer = true;
            break;
        case CAPABILITY:
            inCapability = true;
            break;
        case STYLE:
            if (inCapability != true) {
                break;
            }
            inStyle = true;
            currentStyle = new Style();
            break;
        case GET_MAP:
            inGetMap = true;
            break;

        default:
            break;
        }
    }

    @Override
    public void endElement(String pURI, String pLocalName, String pQName) throws SAXException {

        String lCreatedElement = contents.toString();

        WMSContentEnum nval = WMSContentEnum.fromValue(pLocalName);
        // Properties go to the deepest last descendant of currentLayer, which is the layer opened
        // most recently.
        Layer lLayer = getLastLayer(currentLayer);
        if (nval != null) {

            /*
             * Service generic parameters
             */
            if (inService && !inCapability && !inGetMap && !inLayer) {
                if (nval == WMSContentEnum.TITLE) {
                    wmsObject.setTitle(lCreatedElement);
                } else if (nval == WMSContentEnum.LAYERLIMIT) {
                    // A non-numeric limit throws NumberFormatException, which parse does not
                    // catch, so it reaches the caller.
                    int lLayerLimitValue = Integer.parseInt(lCreatedElement);
                    wmsObject.setLayerLimit(lLayerLimitValue);
                }
            }
            /*
             * GetMap parameters
             */
            else if (inGetMap && nval == WMSContentEnum.IMAGE_FORMAT) {
                // Formats that the enum does not recognise are dropped silently.
                ImageFormatEnum lFormat = ImageFormatEnum.fromValue(lCreatedElement);
                if (lFormat != null)
                    wmsObject.addFormat(lFormat);
            }
            /*
             * Layer parameter
             */
            else if (inLayer) {

                if (nval == WMSContentEnum.CRS) {
                    // The text is trimmed first; projections that the enum does not recognise are
                    // skipped.
                    MapProjectionEnum nType = MapProjectionEnum.fromValue(lCreatedElement.trim());
                    if (nType != null) {
                        Projection projection = new Projection();
                        projection.setMapProjection(nType);
                        projection.setTypeProjection(ProjectionTypeEnum.CRS);
                        lLayer.getProjections().add(projection);
                    }
                } else if (nval == WMSContentEnum.TITLE) {
                    // Inside a Style element, Title and Name belong to the style being built
                    // instead of to the layer.
                    if (inStyle) {
                        currentStyle.setTitle(lCreatedElement);
                    } else {
                        lLayer.setTitle(lCreatedElement);
                    }
                } else if (nval == WMSContentEnum.NAME) {
                    if (inStyle) {
                        currentStyle.setName(lCreatedElement);
                    } else {
                        lLayer.setName(lCreatedElement);
                    }
                } else if (nval == WMSContentEnum.ABSTRACT) {
                    if (!inStyle) {
                        lLayer.setDescription(lCreatedElement);
                    }
                } else if (nval == WMSContentEnum.BOUNDINGBOX) {
                    String minX;
                    String maxX;
                    String maxY;
                    String minY;
                    minX = attributes.getValue(getParamString(WMSContentEnum.MINX2));
                    maxX = attributes.getValue(getParamString(WMSContentEnum.MAXX2));
                    maxY = attributes.getValue(getParamString(WMSContentEnum.MAXY2));
                    minY = attributes.getValue(getParamString(WMSContentEnum.MINY2));
                    Float lMinX = null;
                    Float lMaxX = null;
                    Float lMinY = null;
                    Float lMaxY = null;
                    if (minX != null)
                        lMinX = Float.valueOf(minX);
                    if (minY != null)
                        lMinY = Float.valueOf(minY);
                    if (maxX != null)
                        lMaxX = Float.valueOf(maxX);
                    if (maxY != null)
                        lMaxY = Float.valueOf(maxY);
                    // A box is stored only when all four coordinates are present; a non-numeric
                    // coordinate throws NumberFormatException from Float.valueOf.
                    if (lMinX != null && lMinY != null && lMaxY != null && lMaxX != null) {
                        currentBoundingBox = new BoundingBox(lMinX, lMinY, lMaxX, lMaxY);
                        lLayer.setBoundingBox(currentBoundingBox);
                    }
                } else if (nval == WMSContentEnum.DIMENSION) {
                    // name holds the name attribute of the Dimension start tag, which is the most
                    // recently started element.
                    DimensionTypeEnum lDimensionEnum = DimensionTypeEnum.fromValue(name);
                    Dimension lDimension = new Dimension();
                    lDimension.setType(lDimensionEnum);
                    // The platform line separator is removed and the result is trimmed, so a value
                    // written over several lines becomes a single line.
                    lDimension.setValue(lCreatedElement.replace(System.getProperty(LINE_SEPARATOR), "").trim());
                    lLayer.setDimension(lDimension);
                }
            }

            /*
             * Sections begin and end
             */
            if (nval == WMSContentEnum.SERVICE) {
                inService = false;
            } else if (nval == WMSContentEnum.CAPABILITY) {
                inCapability = false;
                inLayer = false;
                // Inheritance runs once, after every layer has been read. The layers reach
                // wmsObject only here, so without a Capability end tag getLayers stays null.
                applyInheritanceToLayers();
                wmsObject.setLayers(layers);
            } else if (nval == WMSContentEnum.GET_MAP) {
                inGetMap = false;
            } else if (nval == WMSContentEnum.LAYER) {
                // Inside a layer this only counts the closed layer; it never creates a layer.
                createLayer(lLayer, false);
            } else if (nval == WMSContentEnum.STYLE) {

                inStyle = false;
                // The style started by the matching Style start tag is attached to the deepest
                // last layer.
                lLayer.addStyles(currentStyle);

            }
        }
    }

    /**
     * Takes the last child at each level until it reaches a layer with no children. For example,
     * root A with children B and C, where C has child D, gives D. For a null root it returns null.
     */
    private Layer getLastLayer(Layer layer) {
        /*
         * Return last nested layer
         */
        if (layer == null)
            return null;
        Layer lLayer = layer;
        if ( lLayer.getLayers().size() > 0 ) {
            int lLastLayerPos = lLayer.getLayers().size() - 1;
            lLayer = lLayer.getLayers().get(lLastLayerPos);
            Layer lSubLayer = getLastLayer(lLayer);
            if (lSubLayer != null) {
                lLayer = lSubLayer;
            }
        }
        return lLayer;
    }

    @Override
    public void characters(char[] ch, int pStart, int pLength) throws SAXException {
        // SAX may split one text node across several calls, so the chunks are appended rather than
        // replaced.
        contents.write(ch, pStart, pLength);
    }

    /**
     * When pOperation is true, a new layer is created: under layer if already inside a layer,
     * otherwise as a new root that becomes currentLayer. When it is false, the closed layer is
     * counted, and only inside a layer.
     */
    private void createLayer(Layer layer, boolean pOperation) {
        if (inLayer) {
            if (pOperation) {
                Layer lLayer = new Layer();
                lLayer.setParent(layer);
                layer.addLayer(lLayer);
            } else {
                closedLayerCount++;
            }
        } else {
            if (pOperation) {
                currentLayer = new Layer();
                layers.addLayer(currentLayer);
            }
        }
    }

    public WMSObject parse() {
        XMLReader xr;
        try {
            // The SAX driver is a JVM-wide system property, so setting it here affects every later
            // XMLReaderFactory call in the process.
            System.setProperty(ORG_XML_SAX_DRIVER, ORG_XMLPULL_V1_SAX2_DRIVER);
            xr = XMLReaderFactory.createXMLReader();
            WMSContentParser WMSContentParser = this;
            xr.setContentHandler(WMSContentParser);
            xr.parse(this.xmlSource);
            // When parsing succeeds, this object holds whatever the handler callbacks filled in.
            return wmsObject;
        } catch (SAXException e) {
            showErrorMsg();
            Log.e("", "Error", e);
            // On SAX or I/O failure, the user sees a toast and the caller gets null instead of a
            // partial object.
            return null;
        } catch (IOException e) {
            showErrorMsg();
            Log.e("", "Error", e);
            return null;
        }
    }

    /**
     * Apply some inheritance behaviors
     */
    private void applyInheritanceToLayers() {

        /*
         * For all root layers
         */
        for (Layer lChildLayer : layers.getLayers()) {
            /*
             * apply inheritage
             */
            lChildLayer.applyInheritage();
        }
    }

    public void showErrorMsg() {
        String message = String.format(CLSApplication.getInstance()
                .getApplicationContext().getString(R.string.msg_url_not_responding));
        CLSApplication.getInstance().showToast(message);
    }

    private String getParamString(WMSContentEnum wmsce) {
        return wmsce.getParam();
    }

}
