/*
 * Holds the sublayers and projections collected for one WMS source as two serializable lists.
 * Callers append to them through addLayer and addProjection, query them by projection, and receive
 * the live lists from the getters.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import fr.mellaren.mobility.myclsdroiddata.model.constant.MapProjectionEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Layers implements Serializable{

	private static final long serialVersionUID = -5369051056092054204L;
	
	private List<Layer> layers = new ArrayList<Layer>();
	private List<Projection> projections = new ArrayList<Projection>();
	
	public List<Projection> getProjections() {
		return projections;
	}
	public List<Layer> getLayers() {
		return layers;
	}
	public void setLayers(List<Layer> layers) {
		this.layers = layers;
	}
	public void addLayer(Layer layer){
		layers.add(layer);
	}
	public void addProjection(Projection projection){
		projections.add(projection);
	}
	
	/**
	 * Matches by enum identity, so a null argument finds a projection whose map projection is
	 * null.
	 */
	public boolean projectionExists(MapProjectionEnum projectionType){
		for(Projection projection : projections){
			if(projection.getMapProjection() == projectionType){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first projection found while scanning MapProjectionEnum in declaration order, so
	 * that order sets the preference. It returns null when the list is empty or no entry has a
	 * non-null map projection.
	 */
	public Projection getProjection(){
		for(MapProjectionEnum projectionType : MapProjectionEnum.values()){
			for(Projection projection : projections){
				if(projection.getMapProjection()==projectionType){
					return projection;
				}
			}
		}
		return null;
	}
	
	
	
}
