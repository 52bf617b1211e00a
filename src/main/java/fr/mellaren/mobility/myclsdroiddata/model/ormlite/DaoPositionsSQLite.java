/*
 * Stores PositionDB rows linked to mobiles and queries them by mobile, date range and latest date.
 * A limit given at construction caps the latest-position query, and it makes range queries throw
 * CLSAppException when their result reaches it. Latest positions come from a raw grouped query
 * whose ids are then reloaded one by one. Bulk inserts run inside a single ORMLite batch that
 * skips consecutive repeats. Other failures are printed and logged, then turned into 0, false,
 * null or an empty list.
 */
package fr.mellaren.mobility.myclsdroiddata.model.ormlite;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.exception.CLSAppException;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.Periode;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoPositions;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implementation des requêtes positions pour une base de données sqlite et API ORMLite
 *
 */
public class DaoPositionsSQLite extends BaseDaoSQLite<PositionDB, Integer> implements IDaoPositions {

	/**
	 * Concatenation des requêtes pour le SQLite et l'API Ormlite
	 */
	private static final String LAST_POS_QUERY_1 = ", MAX(";
	private static final String LAST_POS_QUERY_2 = ")" ;
	/**
	 * Resolved once, when the class loads, from a string resource; it is the message of the
	 * exception thrown by getPositions.
	 */
	private static final String MAX_POSITIONS_VALUE = MessageValueFactory.createStringFromResourceId(R.string.error_message_number_positions_for_mobile);
	
	private long maxPositions;
		
	public DaoPositionsSQLite(Context context,DatabaseHelper helper, long maxPositionsLimit)
	{
		super(context, helper, PositionDB.class);
		
		// maxPositions caps getLastPositions and makes getPositions throw once reached.
		maxPositions = maxPositionsLimit;
	}
	
	private PositionDB getPosition(int id) 
	{				
		try 
		{
			// Returns null both when no row has this id and when the query fails; getLastPositions
			// skips such nulls.
			return getDao().queryBuilder().where().eq("id", id).queryForFirst();
		} catch (SQLException e) 
		{
			e.printStackTrace();
			
			return null;			
		}
	}
	
	@Override
	public boolean positionExistsForMobileAndDate(MobileDB mobile, Date date)
	{		
		try 
		{
			int mobileId = mobile.getId();
			// Counts rows matching both the mobile id and the exact date. limit(1) is set because
			// only existence matters, and a query failure reports false.
			long number	 = getDao().countOf(getDao().queryBuilder().setCountOf(true).limit(1L).where().eq("mobile_id", mobileId).and().eq("date", date).prepare());
						
			return number > 0;
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			
			return false;			
		}
	}

	@Override
	public List<PositionDB> getLastPositions(MobileDB oMobile) 
	{
		List<PositionDB> lstPos = new ArrayList<PositionDB>();
		
		// The limit applies to the grouped rows, so at most maxPositions mobiles are returned.
		QueryBuilder<PositionDB, Integer> builder = getDao().queryBuilder().limit(maxPositions);
		
		try 
		{	
			// Selects id and MAX(date). With a single MAX aggregate, SQLite takes the bare id from
			// the row holding the greatest date, so each group yields the id of that mobile's
			// latest position.
			builder.selectRaw("id" + LAST_POS_QUERY_1 + "date" + LAST_POS_QUERY_2);
			
            // A null mobile drops the filter and gives one row per mobile; otherwise at most one
            // row comes back.
            if(oMobile != null){
                    builder.where().eq("mobile_id", oMobile.getId());
            }
            builder.groupBy("mobile_id");
            
            String stmt = builder.prepareStatementString();
            
            // Raw results are string arrays, so the id in the first cell is parsed back to an int
            // below.
            GenericRawResults<String[]> rawResults = getDao().queryRaw(stmt);
            
            List<String[]> results = rawResults.getResults();
           
            for (String[] result : results) {
              		
            	if(result.length > 0)
            	{         			                
            		// Each id costs one more query to load the full row. A bad number or an SQL
            		// error ends the loop, and the positions already collected are still returned.
            		PositionDB cursor = getPosition(Integer.parseInt(result[0]));
            		
            		if(cursor != null)
            		{
            			lstPos.add(cursor);
            		}            			
            	}
            }
        }
        catch(NumberFormatException ex) 
        {
        	ex.printStackTrace();
            Log.e(DaoPositionsSQLite.class.getName(), ex.getMessage());
        } 
        catch (SQLException ex) 
        {
        	ex.printStackTrace();
            Log.e(DaoPositionsSQLite.class.getName(), ex.getMessage());
        }
				
		return lstPos;
	}
	
	@Override
	public List<PositionDB> getPositions(MobileDB oMobile, Periode dtsPeriode) throws CLSAppException 
	{
		return getPositions(oMobile, dtsPeriode, null,true);
	}

	@Override
    public List<PositionDB> getPositions(MobileDB oMobile, Periode dtsPeriode,
                    String[] lstColOrder, boolean asc) throws CLSAppException 
    {
                    QueryBuilder<PositionDB, Integer> builder = null;

                    // Both branches start from a fresh builder. Columns in lstColOrder are applied
                    // in array order, all in the same direction.
                    if(lstColOrder == null){		
                            builder = getDao().queryBuilder();
                    }
                    else
                    {
                            builder = getDao().queryBuilder();

                            for(String order : lstColOrder){
                                    builder.orderBy(order, asc);
                            }
                    }
                    
                    List<PositionDB> list = null;

                    try{

                            if(oMobile == null)
                            {
                                    // Without a mobile only the date filter applies. between
                                    // includes both bounds, and a null period returns every
                                    // position.
                                    list = dtsPeriode == null ? builder.query() : builder.where().between("date", dtsPeriode.getStart(), dtsPeriode.getEnd()).query();                                        
                            }
                            else 
                            {
                                    if(dtsPeriode == null) 
                                    {
                                        	list = builder.where().eq("mobile_id", oMobile.getId()).query();
                                    }
                                    else 
                                    {
                                      	list =	builder.where().eq("mobile_id", oMobile.getId()).
                                      		and().between("date", dtsPeriode.getStart(), dtsPeriode.getEnd()).query();
                                    }
                            }            
                            
                            // Reaching the limit is an error, not a truncation: with maxPositions
                            // 500, a result of exactly 500 rows throws CLSAppException instead of
                            // being returned.
                            if(list == null || list.size() >= maxPositions)
                            {                                            
                                    throw new CLSAppException(MAX_POSITIONS_VALUE);	
                            }
                           
                    }catch(SQLException ex){
                            ex.printStackTrace();
                            Log.e(DaoPositionsSQLite.class.getName(), ex.getMessage());
                    }
                    
                    // After a logged SQLException, list is still null and is returned as null
                    // rather than thrown.
                    return list;
            }

	@Override
	public int createOrUpdatePosition(PositionDB position) 
	{
		try 
		{
			CreateOrUpdateStatus statut = getDao().createOrUpdate(position);
			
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
	public PositionDB createIfNotExists(PositionDB positionDB) 
	{
		try
		{					
			getDao().createIfNotExists(positionDB);			
			// Returns the object passed in, whether it was inserted or a matching row already
			// existed; null only after an error.
			return positionDB;
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
			
			Log.e(DaoMobilesSQLite.class.getName(),e.getMessage());
		}
		
		return null;
	}

	@Override
	public int deletePositions(List<PositionDB> listPositions) 
	{
		try 
		{			
			return getDao().delete(listPositions);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			
			Log.e(DaoPositionsSQLite.class.getName(),e.getMessage());
		}
		
		return 0;
	}
	
	@Override
	public void deletePositionsOlderThan(Date ts) 
	{
		try 
		{			
			// Loads every position older than ts into memory, then deletes them as a collection of
			// objects.
			List<PositionDB> listPositions = getDao().queryBuilder().where().lt("date", ts).query();
			 getDao().delete(listPositions);			 
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			
			Log.e(DaoPositionsSQLite.class.getName(),e.getMessage());
		}		
	}

	@Override
	public int deletePositionsWhereMobile(MobileDB mobile) 
	{		
		try 
		{			
			DeleteBuilder<PositionDB, Integer> deleteBuilder = getDao().deleteBuilder();			
			// Deletes with one prepared DELETE filtered on the mobile, without loading the rows
			// first. Returns the number of rows removed, or 0 on error.
			deleteBuilder.where().eq("mobile_id", mobile);			
			
			return  getDao().delete(deleteBuilder.prepare());           

		} 
		catch (SQLException ex) 
		{
			ex.printStackTrace();
		}
		
		return 0;
	}

	@Override
	public int getPositionId(PositionDB positionDB) 
	{				
		try 
        {			
			// Finds a stored position by date and mobile. Returns the id of the first match, or 0
			// when none matches or on error.
			List<PositionDB> list = getDao().queryBuilder().limit(1L).where().eq("date", positionDB.getDate()).
					and().eq("mobile_id", positionDB.getMobile()).query();
			
			if(list.size() > 0)
			{
				PositionDB obj = list.get(0);
				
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
	public int bulkInsert(final PositionDB[] positions, final int count) throws CLSAppException
	{
		
		int positionAdded = 0;
		
		try
		{		
			// callBatchTasks runs the whole loop as one batch task, and its Integer result is the
			// number of rows created.
			positionAdded = getDao().callBatchTasks(new Callable<Integer>() {
				
				@Override
				public Integer call() throws SQLException {
					
					int positionAdded = 0;
					String nature = "";
					long date = 0;
					String idServer = "";
					
					// count is clamped to the array length, so a count larger than the array
					// cannot index past its end.
					int max = count > positions.length ? positions.length : count;
					
					// Les doublons consécutifs (même serveur, date et nature) sont ignorés
					for (int i = 0; i < max; i++) {
						boolean doInsert = false;
						
						// Each position is compared with the last one inserted. Example: S1 at
						// t=1000 with nature A is inserted, a second S1 at t=1000 with nature A is
						// skipped, and S1 at t=2000 with nature A is inserted.
						if(!idServer.equals(positions[i].getIdServer())){
							doInsert = true;
						}
						else{
							if((date != (positions[i].getDate().getTime()))){
								doInsert = true;
							}
							else {
								if(!nature.equals(positions[i].getNature())){
									doInsert = true;
								}
							}
						}
						
						if(doInsert == true){
							
							// The comparison state moves only on insert, so a run of identical
							// positions keeps only its first.
							idServer = positions[i].getIdServer();
							date = positions[i].getDate().getTime();
							nature = positions[i].getNature();
							
							positionAdded += getDao().create(positions[i]);							
						}
					}
										
					return positionAdded;
				}
			});
			
			return positionAdded;
		}
		catch( Exception ex)
		{			
			// Any exception, including one from create inside the batch, is wrapped in
			// CLSAppException.
			throw new CLSAppException(ex);
		}
	}
	
	@Override
	public void executeRaw(String query)
	{
		try {
			getDao().executeRaw(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
