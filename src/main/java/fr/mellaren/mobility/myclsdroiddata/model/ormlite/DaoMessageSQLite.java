/*
 * Persists MessageDB rows keyed by a version string and answers whether the message for a version
 * should be shown. Lookups take the first row matching the version. SQLException is logged and
 * replaced by null or, for the display check, by true.
 */
package fr.mellaren.mobility.myclsdroiddata.model.ormlite;

import android.content.Context;
import android.util.Log;

import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMessages;
import fr.mellaren.mobility.myclsdroiddata.model.messages.MessageDB;

import java.sql.SQLException;
import java.util.List;

public class DaoMessageSQLite extends BaseDaoSQLite<MessageDB, Integer> implements IDaoMessages {

	public DaoMessageSQLite(Context context, DatabaseHelper helper) 
	{	
		super(context, helper, MessageDB.class);
	}
	
	@Override
	public void saveMessage(MessageDB message) 
	{			
		try 
		{
			// Update ou insert
			getDao().createOrUpdate(message);			
		} 
		catch (SQLException ex) 
		{
			Log.e(DaoMessageSQLite.class.getName(), "SQL Error save message" ,ex);
		}		       
	}

	@Override
	public MessageDB getMessageByVersion(String messageVersion)
	{
		MessageDB messageDB= null;
		
		try 
        {
        	List<?> list = getDao().queryBuilder().where().eq("version", messageVersion).query(); 			
			
			if( (list != null) & (list.size() > 0) )
			{				
				// Only the first match is kept when several rows share the version.
				messageDB = (MessageDB) list.get(0);
			}	
        } 
        catch (SQLException ex) 
        {
			Log.e(DaoMessageSQLite.class.getName(), "SQL Error get message" ,ex);		
		}
         
        return messageDB;
	}

	@Override
	public boolean isMessageDisplay( String messageVersion)
	{
		try 
        {
			MessageDB messageDB = null;
        	List<?> list = getDao().queryBuilder().where().eq("version", messageVersion).query(); 
			
			if( (list != null) & (list.size() > 0) )
			{				
				messageDB = (MessageDB) list.get(0);
			}
			
			// The message is shown unless a stored message has display 0. A missing row or any
			// nonzero display value returns true, and so does a query failure below.
			if(messageDB == null){
				return true;
			}
			else if(messageDB.getDisplay() != 0){
				return true;
			}
			
			return false;
        } 
        catch (SQLException ex) 
        {
			Log.e(DaoMessageSQLite.class.getName(), "SQL Error on message version" ,ex);		
		}
        
        return true;
	}
	
	@Override
	public void executeRaw(String query){
		try {
			getDao().executeRaw(query);
		} catch (SQLException ex) {
			Log.e(DaoMessageSQLite.class.getName(), "SQL Error ", ex);
		}
	}
}
