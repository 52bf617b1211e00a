package fr.mellaren.mobility.myclsdroiddata.model.dao;

import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;

import java.util.List;
import java.util.Map;

/**
 * Interface IDaoIcons :
 * 
 * 
 * 
 */
public interface IDaoIcons {
	
	/**
	 * Save list of Icon
	 * 
	 * @param listIcon
	 */
	void saveIcons(List<Icon> listIcon);
	
	/**
	 * Get list of Icon
	 * 
	 * @return List of Icon
	 */
	public List<Icon> getIcons();
	
	/**
	 * Nested by color, then size, then shape name; IconsXmlDao fills shapes missing from a color
	 * with the black icon of that size.
	 */
	public Map<ColorEnum, Map<Integer, Map<String, Icon>>> getMappedIcons();

	/**
	 * Get an Icon with its id
	 * @param id
	 * @return Icon
	 */
	public Icon getIcon(int id, boolean old);

	/**
	 * IconsXmlDao reads a fixed XML source and leaves this, saveIcons and executeRaw empty.
	 */
	void deleteIcons(List<Icon> listIcons);

	public void executeRaw(String sql);
	
	/**
	 * récupère la taille des pictos
	 * @return
	 */
	public List<Object> getTotalSizeRange();
	
	/**
	 * Récupère les formes des pictos
	 * @return
	 */
	public List<String> getShapeRange();
	
	/**
	 * Get an Icon with its shape name.
	 * @param shapeName
	 * @param size
	 * @param color
	 * @return Icon
	 */
	public Icon getIcon(String shapeName, Integer size, ColorEnum color);

}
