/*
 * Stores and reads Account rows through the dao obtained from BaseDaoSQLite, and turns the
 * refresh_range resource into a list of TimeSpan delays. Each database method catches
 * SQLException, logs it and returns a neutral value instead: an empty list, 0 or null. Callers
 * therefore cannot tell a failure from an empty result.
 */
package fr.mellaren.mobility.myclsdroiddata.model.ormlite;

import android.content.Context;
import android.util.Log;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoAccountsImplSQLite extends BaseDaoSQLite<Account, Integer> implements IDaoAccounts
{
	public DaoAccountsImplSQLite(Context context,DatabaseHelper helper) 
	{	
		super(context, helper, Account.class);
	}	

	@Override
	public List<Account> getAccounts() 
	{			
        try 
        {
        	return getDao().queryForAll();
        } 
        catch (SQLException ex) 
        {
			Log.e(DaoAccountsImplSQLite.class.getName(), "SQL Error " ,ex);		
		}
        
        // Reached only after a logged SQLException; callers get an empty list rather than null.
        return new ArrayList<Account>();
	}

	@Override
	public int saveAccount(Account account) 
	{
		// Stays 0 when the dao call fails, so 0 means nothing was written.
		int int_result = 0;
		int id = account.getId();
		
		try
		{						
			// Mise à jour si le compte existe déjà, sinon création
			if(id != 0 && getDao().idExists(id)){					
				int_result = getDao().update(account);
			}
			else{					
				int_result = getDao().create(account);
			}
		}
		catch(SQLException ex)
		{
			Log.e(DaoAccountsImplSQLite.class.getName(), "SQL Error save account",ex);	
		}
        
		return int_result;
	}
	
	@Override
	public int deleteAccount(Account account) 
	{
		int int_result = 0;
		
		try
		{						
			int_result = getDao().delete(account);
		}
		catch(SQLException ex)
		{
			Log.e(DaoAccountsImplSQLite.class.getName(), "SQL Error delete account ",ex);	
		}        
		return int_result;
	}

	@Override
	public Account getAccount(int idAccount) 
	{						
        try
        {
        	return getDao().queryForId(idAccount);
        }
        catch(SQLException ex)
        {
        	Log.e(DaoAccountsImplSQLite.class.getName(), "SQL Error get account",ex);	       	
        }
        
       return null;
	}
	
	@Override
	public List<TimeSpan> getLatency()
	{
		int [] values = MessageValueFactory.getIntTablesValues(R.array.refresh_range);
		ArrayList<TimeSpan> list = new ArrayList<TimeSpan>();
		
		for(int i=0;i<values.length;i++)
		{
			// The resource values are minutes, and the long literals keep the product in long
			// arithmetic: a value of 5 becomes 60*1000*5 = 300000 ms without int overflow.
			list.add(new TimeSpan(60l*1000l*values[i]));	
		}
		
		return list;
	}

	@Override
	public List<Account> getAccountsByEnabledSynchronization()
	{
		try
        {
        	// Filters on the synchronization column being true; on failure the empty list below is
        	// returned.
        	return getDao().queryForEq("synchronization", true);
        }
        catch(SQLException ex)
        {
        	Log.e(DaoAccountsImplSQLite.class.getName(), "SQL Error get account",ex);	       	
        }
        
       return new ArrayList<Account>();
	}
	
	@Override
	public void executeRaw(String query)
	{
		try 
        {
        	getDao().executeRaw(query);
        } 
        catch (SQLException ex) 
        {
			Log.e(DaoAccountsImplSQLite.class.getName(),"SQL Error " ,ex);		
		}        
	}
}
