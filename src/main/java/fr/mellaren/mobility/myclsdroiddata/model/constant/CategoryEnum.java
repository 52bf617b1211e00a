/*
 * Lists the icon categories, where each constant carries a display string equal to its own name,
 * returned by getDisplayString.
 */
package fr.mellaren.mobility.myclsdroiddata.model.constant;

/**
 * Classe enum des catégories d'icones de l'application
 * 
 */
public enum CategoryEnum {
	watercrafts("watercrafts"), markers("markers"), Animals("Animals"), FishingBoats("FishingBoats");
	
	private String resourceId;
	
	CategoryEnum(String resourceID) {
		this.resourceId = resourceID;
	}
	
	public String getDisplayString() {
		return this.resourceId;
	}
	
}
