/*
 * Serializable pair of a map projection and its projection type, as collected into Layers.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import fr.mellaren.mobility.myclsdroiddata.model.constant.MapProjectionEnum;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ProjectionTypeEnum;

import java.io.Serializable;

public class Projection implements Serializable{

	private static final long serialVersionUID = -5502017376166101772L;
	
	private MapProjectionEnum mapProjection;
	private ProjectionTypeEnum typeProjection;
	
	public MapProjectionEnum getMapProjection() {
		return mapProjection;
	}
	public void setMapProjection(MapProjectionEnum mapProjection) {
		this.mapProjection = mapProjection;
	}
	public ProjectionTypeEnum getTypeProjection() {
		return typeProjection;
	}
	public void setTypeProjection(ProjectionTypeEnum typeProjection) {
		this.typeProjection = typeProjection;
	}

}
