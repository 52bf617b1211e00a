package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One layer of a WMS GetCapabilities document, with its nested layers. Children are linked to
 * their parent, and applyInheritage hands the parent's projections, styles and bounding box down
 * to children that have none of their own.
 */
public class Layer implements Serializable{

	private static final long serialVersionUID = -2186504870413951872L;

	private String name;
	private String title;
	private String description;
	private Layer parent;
	private List<Layer> layers = new ArrayList<Layer>();
	private List<Style> styles = new ArrayList<Style>();
	private List<Projection> projections = new ArrayList<Projection>();
	private BoundingBox boundingBox;
	private Dimension dimension;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Layer getParent() {
		return parent;
	}
	public void setParent(Layer parent) {
		this.parent = parent;
	}
	public List<Layer> getLayers() {
		return layers;
	}
	public void addLayer(Layer layer){
		layers.add(layer);
	}
	public List<Style> getStyles() {
		return styles;
	}
	public void addStyles(Style style){
		styles.add(style);
	}
	/**
	 * The returned list is the layer's own, so adding to it adds a projection to the layer.
	 */
	public List<Projection> getProjections() {
		return projections;
	}
	public void setBoundingBox(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}
	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}

	/**
	 * Copies this layer's projections, styles and bounding box to each child that has none of
	 * its own, then does the same from each child to its children. A child with its own
	 * projections keeps only those; the same holds for styles and the bounding box.
	 */
	public void applyInheritage(){
		for(Layer child : layers){
			if(child.projections.isEmpty()){
				child.projections.addAll(projections);
			}
			if(child.styles.isEmpty()){
				child.styles.addAll(styles);
			}
			if(child.boundingBox == null){
				child.boundingBox = boundingBox;
			}
			child.applyInheritage();
		}
	}

}
