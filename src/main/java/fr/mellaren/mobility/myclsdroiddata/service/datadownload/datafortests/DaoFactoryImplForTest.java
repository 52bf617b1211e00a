/*
 * Hands out the in-memory test DAOs. Accounts, positions and mobiles each come from their class's
 * shared instance, so every factory sees the same data. Icons, WMS layers, messages and display
 * settings are null, and dispose does nothing.
 */
package fr.mellaren.mobility.myclsdroiddata.service.datadownload.datafortests;

import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMessages;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;

public class DaoFactoryImplForTest implements IDaoFactory
{

	@Override
	public DaoAccountsImplForTest getDaoAccounts() 
	{
		// Returning the concrete test type lets tests reach its setup methods without a cast.
		return DaoAccountsImplForTest.getInstance();
	}

	@Override
	public DaoPositionsImplForTest getDaoPositions() 
	{
		return DaoPositionsImplForTest.getInstance();
	}

	@Override
	public DaoMobilesImplForTest getDaoMobiles() 
	{
		return DaoMobilesImplForTest.getInstance();
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public IDaoIcons getDaoIcons() 
	{
		return null;
	}

	@Override
	public IDaoLayersWMS getDaoLayers() 
	{
		return null;
	}

	@Override
	public IDaoMessages getDaoMessages() 
	{
		return null;
	}

	@Override
	public IDisplayMobileSettings getDisplayMobileSettings() 
	{
		return null;
	}

}
