/*
 * Persists one WMS map layer as an ORMLite row in the LayerWMS table. The sublayer names and their
 * styles are kept as two parallel comma-separated strings. getLayers splits them back into an
 * ordered name-to-style map, setLayers joins a map into them, and getStylesString returns the
 * styles with "null" entries blanked. Projections are stored as their enum value strings and
 * converted on every get and set. equals and hashCode compare only the fields describing the
 * served content, and duplicate copies a layer's settings into another instance as an editable
 * copy.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ImageFormatEnum;
import fr.mellaren.mobility.myclsdroiddata.model.constant.MapProjectionEnum;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ProjectionTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ServerTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

@DatabaseTable(tableName = LayerWMS.LAYER_WMS_TABLE_NAME)
public class LayerWMS {
	
	/**
	 * These constants fix the SQL column names ORMLite reads and writes, so changing one stops it
	 * matching the column of an existing table.
	 */
	private static final String ALPHA_COLUMN_NAME = "alpha";
	private static final String EMPTY_STRING = "";
	/** A "null" entry of the comma-separated styles; group 1 is its leading comma, if any. */
	private static final Pattern NULL_STYLE = Pattern.compile("(^|,)null(?=,|$)");
	private static final String EDITABLE_COLUMN_NAME = "fgEditable";
	private static final String STYLE_COLUMN_NAME = "styles";
	private static final String PROJECTION_TYPE_COLUMN_NAME = "projectionType";

	
	// Unique Identifier columns name
	public static final String ID_COLUMN_NAME = "id";

	// Identifier order columns name
	public static final String ORDER_COLUMN_NAME = "order";

	// WMSbaseURL columns name
	public static final String WMS_BASE_URL_COLUMN_NAME = "wmsBaseURL";

	// Layers columns name
	public static final String LAYERS_COLUMN_NAME = "layers";

	// MapProjection columns name
	public static final String MAP_PROJECTION_COLUMN_NAME = "mapProjection";

	// Visibility columns name
	public static final String IS_VISIBLE_COLUMN_NAME = "isVisible";
	
	// Is background layer columns name
	public static final String IS_BACKGROUND_LAYER_COLUMN_NAME = "isBackgroundLayer";

	// Transparent columns name
	public static final String TRANSPARENT_COLUMN_NAME = "transparent";

	// Label columns name
	public static final String LABEL_COLUMN_NAME = "label";

	// ImageFormat columns name
	public static final String IMAGE_FORMAT_COLUMN_NAME = "imageFormat";
	
	public static final String VERSION_COLUMN_NAME = "versionNUmber";
	
	private static final String TYPE_COLUMN_NAME = "type";
	
	/**
	 * Used directly as the column name of purgeOnStart.
	 */
	public static final String PURGE_ON_START = "purgeOnStart";

	// Table name
	public static final String LAYER_WMS_TABLE_NAME = "LayerWMS";

	// Layer separator column
	public static final String LAYER_SEPERATOR = ",";

	// Properties
	@DatabaseField(columnName = ALPHA_COLUMN_NAME)
	private int alpha;
	/**
	 * With generatedId the database assigns the id on insert when it is 0; allowGeneratedIdInsert
	 * lets a row be inserted with an explicit non-zero id instead.
	 */
	@DatabaseField(columnName = ID_COLUMN_NAME, generatedId = true, allowGeneratedIdInsert = true)
	private int id;
	@DatabaseField(columnName = WMS_BASE_URL_COLUMN_NAME)
	private String wmsBaseURL;
	/**
	 * Comma-separated sublayer names; the entry at each position pairs with the styles entry at
	 * the same position.
	 */
	@DatabaseField(columnName = LAYERS_COLUMN_NAME)
	private String layers;
	@DatabaseField(columnName = MAP_PROJECTION_COLUMN_NAME)
	private String mapProjection;
	@DatabaseField(columnName = ORDER_COLUMN_NAME)
	private int order;
	@DatabaseField(columnName = TRANSPARENT_COLUMN_NAME)
	private boolean transparent;
	@DatabaseField(columnName = IS_BACKGROUND_LAYER_COLUMN_NAME)
	private boolean backgroundLayer;
	@DatabaseField(columnName = IS_VISIBLE_COLUMN_NAME)
	private boolean isVisible;
	@DatabaseField(columnName = IMAGE_FORMAT_COLUMN_NAME)
	private ImageFormatEnum imageFormat;
	/**
	 * One comma-separated entry per layer; setLayers writes "null" here for a layer whose map
	 * value was null.
	 */
	@DatabaseField(columnName = STYLE_COLUMN_NAME)
	private String styles;
	@DatabaseField(columnName = LABEL_COLUMN_NAME)
	private String label;
	@DatabaseField(columnName = VERSION_COLUMN_NAME)
	private String version;
	/**
	 * Defaults to WMS for any instance that is never given another type.
	 */
	@DatabaseField(columnName = TYPE_COLUMN_NAME)
	private ServerTypeEnum type = ServerTypeEnum.WMS;
	@DatabaseField(columnName = PURGE_ON_START)
	private boolean purgeOnStart;
	@DatabaseField
	private int maxZoomLevel;
	@DatabaseField
	private boolean fgBaseLayer;
	@DatabaseField(columnName = EDITABLE_COLUMN_NAME)
	private boolean fgEditable;
	/**
	 * Stored as the ProjectionTypeEnum value string, like mapProjection.
	 */
	@DatabaseField(columnName = PROJECTION_TYPE_COLUMN_NAME)
	private String projectionType;
	
	/**
	 * Uses the same formula and fields as hashCode, so it returns the same number for a given
	 * state; it changes whenever one of those fields changes and is unrelated to the database id.
	 */
	public int getUniqueIdentifier() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((imageFormat == null) ? 0 : imageFormat.hashCode());
		result = prime * result + ((layers == null) ? 0 : layers.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + order;
		result = prime * result + ((styles == null) ? 0 : styles.hashCode());
		result = prime * result + (transparent ? 1231 : 1237);
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result
				+ ((wmsBaseURL == null) ? 0 : wmsBaseURL.hashCode());
		return result;
	}

	/**
	 * Compares imageFormat, layers, label, order, styles, transparent, type, version and
	 * wmsBaseURL only; id, alpha, visibility, zoom and the flag fields are ignored, so two rows
	 * with different ids can be equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LayerWMS other = (LayerWMS) obj;
		// Enum fields are compared by identity, which also covers two nulls.
		if (imageFormat != other.imageFormat)
			return false;
		if (layers == null) {
			if (other.layers != null)
				return false;
		} else if (!layers.equals(other.layers))
			return false;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (order != other.order)
			return false;
		if (styles == null) {
			if (other.styles != null)
				return false;
		} else if (!styles.equals(other.styles))
			return false;
		if (transparent != other.transparent)
			return false;
		if (type != other.type)
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		if (wmsBaseURL == null) {
			if (other.wmsBaseURL != null)
				return false;
		} else if (!wmsBaseURL.equals(other.wmsBaseURL))
			return false;
		return true;
	}

	/**
	 * Hashes exactly the fields equals compares, keeping equal layers on equal hashes; 1231 and
	 * 1237 are the values Boolean.hashCode gives for true and false. Changing any of these fields
	 * while the layer sits in a hash-based collection leaves it under its old hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((imageFormat == null) ? 0 : imageFormat.hashCode());
		result = prime * result + ((layers == null) ? 0 : layers.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + order;
		result = prime * result + ((styles == null) ? 0 : styles.hashCode());
		result = prime * result + (transparent ? 1231 : 1237);
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result
				+ ((wmsBaseURL == null) ? 0 : wmsBaseURL.hashCode());
		return result;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getWmsBaseURL() {
		return wmsBaseURL;
	}

	public void setWmsBaseURL(String wmsBaseURL) {
		this.wmsBaseURL = wmsBaseURL;
	}

	/**
	 * Converts the stored string through MapProjectionEnum.fromValue on each call; nothing is
	 * cached.
	 */
	public MapProjectionEnum getProjection() {
		return MapProjectionEnum.fromValue(this.mapProjection);
	}

	public ProjectionTypeEnum getProjectionType() {
		return ProjectionTypeEnum.fromValue(this.projectionType);
	}

	/**
	 * A null projection clears the column rather than storing a value string.
	 */
	public void setMapProjection(MapProjectionEnum projection) {
		if (projection != null) {
			this.mapProjection = projection.value();
		} else {
			this.mapProjection = null;
		}
	}

	public void setProjectionType(ProjectionTypeEnum projection) {
		if (projection != null) {
			this.projectionType = projection.value();
		} else {
			this.projectionType = null;
		}
	}
	
	/**
	 * Rebuilds the name-to-style map in stored order. For example, layers "a,,b" and styles
	 * "s1,,s2" give {a=s1, b=s2}. If either string is null, the result is an empty map.
	 */
	public Map<String, String> getLayers() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (this.layers != null && this.styles != null) {
			// Without a limit, split drops trailing empty strings, so a trailing comma in layers
			// adds no entry.
			String[] splitedLayers = this.layers.split(LAYER_SEPERATOR);
			// keep empty styles so that each layer has its matching entry
			String[] splitedStyles = this.styles.split(LAYER_SEPERATOR, -1);
			for (int i = 0; i < splitedLayers.length; i++) {
				// Empty names are skipped, but i still advances, so the remaining names stay
				// aligned with their styles.
				if(splitedLayers[i].length()>0){
					String layer = splitedLayers[i];
					// Relies on styles having an entry at every index used by layers. A repeated
					// name keeps its first position and takes the later style.
					map.put(layer, splitedStyles[i]);
				}
			}
		}
		return map;
	}

	/**
	 * Writes the keys into layers and the values into styles. For example, {a=s1, b=null} gives
	 * "a,b" and "s1,null", and an empty map gives empty strings for both. A null map throws
	 * NullPointerException.
	 */
	public void setLayers(Map<String, String> layers) {
		Set<String> setLayers = layers.keySet();
		Collection<String> values = layers.values();
		StringBuilder layerNames = new StringBuilder();
		String separator = EMPTY_STRING;
		// keySet and values of the same map iterate in matching order, so the i-th style stays
		// with the i-th name.
		for (String layer : setLayers) {
			layerNames.append(separator);
			layerNames.append(layer);
			separator = LAYER_SEPERATOR;
		}
		this.layers = layerNames.toString();
		separator = EMPTY_STRING;
		layerNames = new StringBuilder();
		for (String layer : values) {
			layerNames.append(separator);
			// StringBuilder appends a null value as the text "null", which getStylesString later
			// blanks out.
			layerNames.append(layer);
			separator = LAYER_SEPERATOR;
		}
		String stringValues = layerNames.toString();
		if(stringValues == null){
			layerNames.append(EMPTY_STRING);
		}
		this.styles = layerNames.toString();
	}

	public String getLayersString() {
		return layers;
	}

	/**
	 * Returns "" when styles is null. Otherwise, for example, "null,grey,null" becomes ",grey,":
	 * the leading "null" is dropped, and the trailing one is replaced by its captured comma.
	 */
	public String getStylesString() {
		if(this.styles == null){
			return EMPTY_STRING;
		}else{
			// blank out the layers that have no style, keeping one entry per layer
			return NULL_STYLE.matcher(this.styles).replaceAll("$1");
		}
	}

	
	public boolean isVisible() {
		return this.isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean isBackgroundLayer() {
		return this.backgroundLayer;
	}

	public void setBackgroundLayer(boolean backgroundLayer) {
		this.backgroundLayer = backgroundLayer;
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ImageFormatEnum getImageFormat() {
		return imageFormat;
	}

	public void setImageFormat(ImageFormatEnum imageFormat) {
		this.imageFormat = imageFormat;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ServerTypeEnum getType() {
		return type;
	}

	public void setType(ServerTypeEnum type) {
		this.type = type;
	}

	public boolean getPurgeOnStart() {
		return purgeOnStart;
	}

	public void setPurgeOnStart(boolean purgeOnStart) {
		this.purgeOnStart = purgeOnStart;
	}

	public int getMaxZoomLevel() {
		return maxZoomLevel;
	}

	public void setMaxZoomLevel(int maxZoomLevel) {
		this.maxZoomLevel = maxZoomLevel;
	}

	public boolean isFgBaseLayer() {
		return fgBaseLayer;
	}

	public void setFgBaseLayer(boolean fgBaseLayer) {
		this.fgBaseLayer = fgBaseLayer;
	}

	public boolean isFgEditable() {
		return fgEditable;
	}

	public void setFgEditable(boolean fgEditable) {
		this.fgEditable = fgEditable;
	}

	/**
	 * Copies this layer's settings into newLayer, leaving its id and order untouched. The copy is
	 * always editable and never a base layer.
	 */
	public void duplicate(LayerWMS newLayer) {
		CLSApplication application = CLSApplication.getInstance();
		// Needs the CLSApplication instance to exist; the copy's label is the localized copy text,
		// " - ", and then this label.
		String copyLabel = application.getString(R.string.copyLabel);
		newLayer.setAlpha(this.getAlpha());
		newLayer.setBackgroundLayer(this.isBackgroundLayer());
		newLayer.setFgBaseLayer(false);
		newLayer.setFgEditable(true);
		newLayer.setImageFormat(this.getImageFormat());
		newLayer.setLabel(copyLabel + " - " + this.getLabel());
		// Round-trips through getLayers, so empty names are dropped, and if styles is null the
		// copy gets empty layers and styles.
		newLayer.setLayers(this.getLayers());
		newLayer.setMapProjection(this.getProjection());
		newLayer.setMaxZoomLevel(this.getMaxZoomLevel());
		newLayer.setProjectionType(this.getProjectionType());
		newLayer.setPurgeOnStart(this.getPurgeOnStart());
		newLayer.setTransparent(this.isTransparent());
		newLayer.setType(this.getType());
		newLayer.setVersion(this.getVersion());
		newLayer.setVisible(this.isVisible);
		newLayer.setWmsBaseURL(this.getWmsBaseURL());

	}
	
	
}
