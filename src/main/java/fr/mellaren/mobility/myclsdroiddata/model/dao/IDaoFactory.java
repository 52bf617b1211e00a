package fr.mellaren.mobility.myclsdroiddata.model.dao;

import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;

/**
 * Interface IDaoFactory :
 * 
 * 
 */
public interface IDaoFactory {
	/**
	 * 
	 * @return IDaoPositions
	 */
	IDaoPositions getDaoPositions();
	
	/**
	 * 
	 * @return IDaoMobiles
	 */
	IDaoMobiles getDaoMobiles();
	
	/**
	 * 
	 * @return IDaoAccounts
	 */
	IDaoAccounts getDaoAccounts();
	
	/**
	 * 
	 * @return IDaoLayersWMS
	 */
	IDaoLayersWMS getDaoLayers();
	
	/**
	 * 
	 * @return IDaoMessages
	 */
	IDaoMessages getDaoMessages();
	
	/**
	 * 
	 * @return IDaoIcons
	 */
	IDaoIcons getDaoIcons();
	
	IDisplayMobileSettings getDisplayMobileSettings();
	
	/**
	 * Ends the factory's use; DAOs returned by the getters above belong to this factory.
	 */
	void dispose();	
}
