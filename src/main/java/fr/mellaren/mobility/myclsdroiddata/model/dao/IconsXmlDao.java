/*
 * Reads an icon catalogue XML from an IIconSource on the first call that needs it, and then caches
 * three views of it. These are a flat icon list with ids numbered from 1 in document order, a
 * colour to size to shape map, and the distinct shapes and sizes seen. Parsing uses android.sax
 * listeners that copy attributes of the category, shape, size and file elements into the current*
 * fields, so the text of each file element becomes one Icon built from its enclosing values. After
 * parsing, every per-size shape map is rebuilt in the global shape order, and shapes missing for a
 * colour are filled from the black icon of the same size.
 */
package fr.mellaren.mobility.myclsdroiddata.model.dao;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Path;
import fr.mellaren.mobility.myclsdroiddata.model.constant.CategoryEnum;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.IIconSource;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Return all Icon
 * 
 * 
 * 
 */
public class IconsXmlDao extends DefaultHandler implements IDaoIcons {
	private static final String ICONS_ROOT_ELEMENT = "icons";

	private static final String CATEGORY = "category";

	private static final String NAME_ATTRIBUT = "name";

	private static final String SHAPE = "shape";

	private static final String SIZE = "size";

	private static final String FILE = "file";

	private static final String COLOR_ATTRIBUT = "color";

	private static final String SIZE_ATTRIBUT = "value"; //$NON-NLS-1$
	
	private static final String OFFSET_X_ATTRIBUT = "offsetX";
	private static final String OFFSET_Y_ATTRIBUT = "offsetY";

	/**
	 * Parse state: the start listeners of enclosing elements set these fields, and the file end
	 * listener reads them, so each file element sees the values of its nearest category, shape and
	 * size.
	 */
	private CategoryEnum currentCategory;

	private String currentShapeName;

	private String currentSize;

	private String currentColor;

	private String currentBasePath;
	
	private String currentOffsetX;
	private String currentOffsetY;

	/**
	 * Stays null until the first parse, and this null check is what makes getIcons parse only
	 * once.
	 */
	private List<Icon> icons;

	/**
	 * Maps colour to size to shape name to icon. putInMap creates only LinkedHashMap inner maps,
	 * which the rebuild loop casts to and relies on for ordering.
	 */
	private Map<ColorEnum, Map<Integer, Map<String, Icon>>> pictoMap;

	public static int MIN_SIZE = 16;
	public static int MAX_SIZE = 256;
	/**
	 * The size that getIcon(String, Integer, ColorEnum) looks up.
	 */
	public static final int DEFAULT_SIZE = 256;
 
	/**
	 * Holds the distinct sizes as Integer values in first-seen order.
	 */
	private List<Object> totalSizeRange;

	private ArrayList<String> totalShapeRange;
 
	private IIconSource iconSource;
	
	/**
	 * Create a new instance reading icons from the given source.
	 * @param iconSource Source providing the icons stream and base path.
	 */
	public IconsXmlDao(IIconSource iconSource) {
		super();
		this.iconSource = iconSource;
	}

	/**
	 * Return the list of all Icon
	 * 
	 * @return List of Icon
	 */
	public List<Icon> getIcons() {

		// The collections are created before parsing so that the listeners and putInMap can fill
		// them, because putInMap records shapes and sizes only when these lists are non-null.
		if (icons == null) {
			pictoMap = new HashMap<ColorEnum, Map<Integer, Map<String, Icon>>>();
			icons = new ArrayList<Icon>();
			totalShapeRange = new ArrayList<String>();
			totalSizeRange = new ArrayList<Object>();
			RootElement root = new RootElement(ICONS_ROOT_ELEMENT);

			// Categorie
			Element cat = root.getChild(CATEGORY);
			cat.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					// CategoryEnum.valueOf throws for a missing or unknown name, which aborts the
					// parse and surfaces as the RuntimeException below.
					currentCategory = categoryFromString(attributes.getValue(NAME_ATTRIBUT));
				}
			});

			// Shape
			Element shape = cat.getChild(SHAPE);
			shape.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					currentShapeName = attributes.getValue(NAME_ATTRIBUT);
				}
			});

			// Size
			Element size = shape.getChild(SIZE);
			size.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					// Values are kept as strings until the file element ends, and a missing
					// attribute stays null, which makes Integer.parseInt in createIcon throw.
					currentSize = attributes.getValue(SIZE_ATTRIBUT);
					currentOffsetX = attributes.getValue(OFFSET_X_ATTRIBUT);
					currentOffsetY = attributes.getValue(OFFSET_Y_ATTRIBUT);
				}
			});

			// Files
			Element files = size.getChild(FILE);

			// link attributes to picto
			files.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					currentColor = attributes.getValue(COLOR_ATTRIBUT);
				}
			});

			// put picto in list
			files.setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {

					currentBasePath = body;
					Icon p = createIcon(currentColor, currentBasePath, currentShapeName, currentOffsetX,currentOffsetY, currentSize, currentCategory);
					// The id is the list size plus one, so icons are numbered 1, 2, 3 in document
					// order and 0 is never assigned, which getIcon(int, boolean) treats as having
					// no id.
					p.setId(icons.size() + 1);
					icons.add(p);
					IconsXmlDao.this.putInMap(pictoMap, p);
				}
			});

			// Tries to parse the XML file
			try {
				InputStream stream = iconSource.getStream();
				// The inner try closes the stream even when parsing fails, and any failure,
				// including exceptions thrown from the listeners, is rethrown unchecked.
				try {
					Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
				} finally {
					stream.close();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			// Rebuild each shape map in shape range order, filling missing shapes with the black icon of the same size
			ColorEnum blackColor = ColorEnum.Black;
			// Shape order is the order in which each shape name first appeared in the file.
			List<String> shapes = getShapeRange();
			LinkedHashMap<String, Icon> map;
			LinkedHashMap<String, Icon> map2;

			Icon defaultIcon;

			for (ColorEnum color : pictoMap.keySet()) {
				for (Integer size2 : pictoMap.get(color).keySet()) {

					// This cast holds because putInMap creates every inner shape map as a
					// LinkedHashMap.
					map2 = (LinkedHashMap<String, Icon>) pictoMap.get(color).get(size2);

					map = new LinkedHashMap<String, Icon>();

					// Example: with shapes [a, b], red/256 holds only a and black/256 holds both,
					// so the new red map becomes a (red), b (black). If black also lacks b, then b
					// is left out.
					for (String shapeName : shapes) {
						if (map2.containsKey(shapeName)) {
							map.put(shapeName, map2.get(shapeName));
						} else {
							defaultIcon = null;

							if (pictoMap.containsKey(blackColor) && pictoMap.get(blackColor).containsKey(size2)
									&& pictoMap.get(blackColor).get(size2).containsKey(shapeName)) {
								defaultIcon = pictoMap.get(blackColor).get(size2).get(shapeName);
							}
							if (defaultIcon != null) {
								map.put(shapeName, defaultIcon);
							}
						}
					}
					// Putting to an existing key only replaces a value, so it does not disturb the
					// iteration over keySet.
					pictoMap.get(color).put(size2, map);
				}
			}
		}
		return icons;
	}

	/**
	 * 
	 * @param m
	 * @param p
	 */
	private void putInMap(Map<ColorEnum, Map<Integer, Map<String, Icon>>> m, Icon p) {
		Map<Integer, Map<String, Icon>> map1;
		Map<String, Icon> map2;
		// Missing levels are created on demand. A later icon with the same colour, size and shape
		// replaces the earlier one in the map, although both stay in the list.
		if (!m.containsKey(p.getColor())) {
			map1 = new LinkedHashMap<Integer, Map<String, Icon>>();
			m.put(p.getColor(), map1);
		} else {
			map1 = m.get(p.getColor());
		}
		if (!map1.containsKey(p.getSize())) {
			map2 = new LinkedHashMap<String, Icon>();
			map1.put(p.getSize(), map2);
		} else {
			map2 = map1.get(p.getSize());
		}
		map2.put(p.getShapeName(), p);

		if (totalShapeRange != null) {
			if (!totalShapeRange.contains(p.getShapeName())) {
				totalShapeRange.add(p.getShapeName());
			}
		}

		if (totalSizeRange != null) {

			if (!totalSizeRange.contains(p.getSize())) {
				totalSizeRange.add(p.getSize());
			}
		}
	}

	private Icon createIcon(String color, String basePath, String shape, String offsetX, String offsetY, String size, CategoryEnum categ) {

		Icon p = new Icon();
		p.setCategory(categ);
		// valueOf needs the attribute to match a constant name exactly, such as Red, and any other
		// text throws.
		p.setColor(ColorEnum.valueOf(color));
		// The file element text is resolved against the base path that the source provides.
		p.setFile(Path.combine(iconSource.getBasePath(), basePath));
		p.setShapeName(shape);
		p.setOffsetX(Integer.parseInt(offsetX));
		p.setOffsetY(Integer.parseInt(offsetY));
		p.setSize(Integer.parseInt(size));
		return p;
	}

	private CategoryEnum categoryFromString(String value) {
		return CategoryEnum.valueOf(value);
	}

	@Override
	public void saveIcons(List<Icon> listIcon) {
	}

	@Override
	public Icon getIcon(int iconId, boolean old) {
		// Does a linear search through the cached list, and id 0 skips the search and goes
		// straight to the default icon.
		if (iconId != 0) {
			for (Icon icon : getIcons()) {
				if (icon.getId() == iconId) {
					return icon;
				}
			}
		}

		// Unable to get existing icon, try to get default
		int shapeDefaultResourceID = old ? R.string.oldIconDefaultShape : R.string.currentIconDefaultShape;
		int colorDefaultResourceID = old ? R.string.oldIconDefaultColor : R.string.currentIconDefaultColor;
		String shapeDefaultName = CLSApplication.getInstance().getResources().getString(shapeDefaultResourceID);
		ColorEnum defaultColor = ColorEnum.valueOf(CLSApplication.getInstance().getResources().getString(colorDefaultResourceID));

		int size256 = 256;
		return getIcon(shapeDefaultName,size256, defaultColor);
	}

	@Override
	public Icon getIcon(String shapeName, Integer size, ColorEnum color) {
		// Forces the lazy parse so that the map is filled before the lookup.
		if (pictoMap == null) {
			getIcons();
		}
		if (pictoMap != null) {
			return pictoMap.get(color).get(IconsXmlDao.DEFAULT_SIZE).get(shapeName);
		} else {
			return null;
		}
	}

	@Override
	public void deleteIcons(List<Icon> listIcons) {
	}

	@Override
	public void executeRaw(String sql) {
	}

	/**
	 * Each range getter runs the full parse when its list is still null, and then returns the
	 * cached list field itself.
	 */
	public List<Object> getTotalSizeRange() {
		if (totalSizeRange == null) {
			getIcons();
		}

		return totalSizeRange;
	}

	public List<String> getShapeRange() {
		if (totalShapeRange == null) {
			getIcons();
		}

		return totalShapeRange;
	}

	@Override
	public Map<ColorEnum, Map<Integer, Map<String, Icon>>> getMappedIcons() {
		if (pictoMap == null) {
			getIcons();
		}

		return pictoMap;
	}
}
