/*
 * Persists MobileDB rows and lists them, optionally per account and only the visible ones, sorted
 * by a column chosen from the display settings. The sort column is resolved on each list query
 * through the application singleton's dao factory, so a settings change applies to the next call.
 * Errors are printed and mostly logged, after which methods return 0 or null; getMobiles returns
 * null rather than an empty list.
 */
package fr.mellaren.mobility.myclsdroiddata.model.ormlite;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;

import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMobiles;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.sql.SQLException;
import java.util.List;

public class DaoMobilesSQLite  extends BaseDaoSQLite<MobileDB, Integer> implements IDaoMobiles
{
	public DaoMobilesSQLite(Context context,DatabaseHelper helper) 
	{
		super(context, helper, MobileDB.class);
	}

	@Override
	public List<MobileDB> getMobiles(Account account) 
	{
		// Delegates with isVisible false, so all mobiles of the account are returned, or those of
		// every account when account is null.
		return getMobiles(account, false);
	}

	@Override
	public int createOrUpdate(MobileDB mobile) 
	{
		try 
		{
			CreateOrUpdateStatus statut = getDao().createOrUpdate(mobile);
			
			// Count of rows inserted or updated; 0 after an error.
			return statut.getNumLinesChanged();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			
			Log.e(DaoMobilesSQLite.class.getName(),e.getMessage());
		}
		
		return 0;
	}

	@Override
	public int delete(MobileDB mobile) 
	{
		try 
		{			
			return getDao().delete(mobile);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			
			Log.e(DaoMobilesSQLite.class.getName(),e.getMessage());
		}
		
		return 0;
	}

	@Override
	public MobileDB getMobile(int mobileId) 
	{
		try 
		{
			// Looks up by the id column and returns the first match, or null when none matches or
			// the query fails.
			return getDao().queryBuilder().where().eq("id", mobileId).queryForFirst();
		} catch (SQLException e) 
		{
			e.printStackTrace();
			
			return null;			
		}
	}
	
	@Override
	public MobileDB getMobileByIdServer(String idServer) 
	{
		try 
		{								
			// limit(1) caps the result to one row. An unknown idServer yields null, as does a
			// query failure.
			List<MobileDB> list = getDao().queryBuilder().limit(1L).where().eq("idServer", idServer).query();
			
			if((list != null) && (!list.isEmpty()) )
			{
				return list.get(0);
			}
						
			return null;	
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			
			return null;			
		}
	}

	@Override
	public int getMobileId(MobileDB mobile)
	{		
		try 
        {	
			// A mobile is identified by its account plus idServer. The stored row's id is
			// returned, or 0 when no row matches or the query fails.
			List<MobileDB> list = getDao().queryBuilder().limit(1L).where().eq("account", mobile.getAccount()).
					and().eq("idServer", mobile.getIdServer()).query();
			
			if(list.size() > 0)
			{
				MobileDB obj = list.get(0);
				
				return obj.getId();
			}			
		}
        catch (SQLException e) 
        {
			e.printStackTrace();
		}
		
		return 0;
	}

	@Override
	public List<MobileDB> getMobiles(Account account, boolean isVisible) 
	{		
		// Stays null if the query throws, and that null is returned to the caller.
		List<MobileDB> list = null;
		
        try 
        {        	
          // There are four query shapes. With no account the account filter is dropped; with
          // isVisible the visible filter is added, joined by AND to the account filter when both
          // apply.
          if(account == null)       	  
            {
                  if (isVisible) 
                  {
                      list = getDao().queryBuilder().orderBy(getOrderParameter(), true).where().eq("visible", true).query();                          
                  } 
                  else 
                  {
                      list = getDao().queryBuilder().orderBy(getOrderParameter(), true).query();            
                  }
            }
            else{
                  if (isVisible) {
                              list = getDao().queryBuilder().orderBy(getOrderParameter(), true).where().eq("visible", true).and().eq("account", account.getId()).query();                                    
                  } else {
            	  list = getDao().queryBuilder().orderBy(getOrderParameter(), true).where().eq("account", account.getId()).query();                   
                  }
            }	
        } 
        catch (SQLException ex) 
        {
			ex.printStackTrace();
			Log.e(DaoMobilesSQLite.class.getName(), ex.getMessage());
		}
        
		return list;
	}

	@Override
	public long countVisibleMobiles() 
	{
		try 
		{						
			// setCountOf turns the prepared query into a COUNT, so the database counts the rows
			// without loading them.
			return getDao().countOf(getDao().queryBuilder().setCountOf(true).where().eq("visible", true).prepare());		
		} catch (SQLException ex) 
		{
			ex.printStackTrace();
			Log.e(DaoMobilesSQLite.class.getName(),ex.getMessage());			
			return 0;
		}
	}
	
	/**
     * Obtention du paramètre de tri
     * @return paramètre de trie
     */
	private String getOrderParameter()
	{
		// Settings are read from the application singleton on each call; when they or their
		// identification format are null, the sort falls back to name.
		IDisplayMobileSettings settings = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
		
		if ((settings != null ) && (settings.getMobileIdentFormat() != null) )
		{
			String str = settings.getMobileIdentFormat().toString();

			// Each identification format maps to the column sorted on. Both name formats sort by
			// name, and any other format also ends on name.
			if (str == SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_NAME.toString())
			{
				return "name";
			}
			else if(str == SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_NAME_BEACON.toString())
			{
				return "name";
			}
			else if(str == SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_BEACON.toString())
			{
				return "beaconRef";
			}
			else if(str == SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_IMO.toString())
			{
				return "imo";
			}
			else if(str == SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_MMSI.toString())
			{
				return "mmsi";
			}
			else if(str == SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_CALLSIGN.toString())
			{
				return "callsign";
			}
			else {
				return "name";
			}
		}
		
		return "name";
	}
	
	@Override
	public void executeRaw(String query){
		try {
			getDao().executeRaw(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
