package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import java.io.Serializable;

/**
 * Bounding box of a WMS layer, as read from its GetCapabilities BoundingBox element.
 */
public class BoundingBox implements Serializable{

	private static final long serialVersionUID = 2954083641371285319L;

	private Float minX;
	private Float minY;
	private Float maxX;
	private Float maxY;

	public BoundingBox(Float minX, Float minY, Float maxX, Float maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

}
