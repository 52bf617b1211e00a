package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import fr.mellaren.mobility.myclsdroiddata.model.constant.DimensionTypeEnum;

import java.io.Serializable;

/**
 * Dimension of a WMS layer (time or elevation) with its text value, as read from its
 * GetCapabilities Dimension element.
 */
public class Dimension implements Serializable{

	private static final long serialVersionUID = -6342097821556610248L;

	private DimensionTypeEnum type;
	private String value;

	public void setType(DimensionTypeEnum type) {
		this.type = type;
	}
	public void setValue(String value) {
		this.value = value;
	}

}
