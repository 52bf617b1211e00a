package fr.mellaren.mobility.myclsdroiddata.model.dao;

import fr.mellaren.mobility.myclsdroiddata.common.exception.CLSAppException;
import fr.mellaren.mobility.myclsdroiddata.model.Periode;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;

import java.util.Date;
import java.util.List;

/**
 * Interface IDaoPositions :
 * 
 * 
 * 
 */
public interface IDaoPositions {
	/**
	 * Return a list of position regarding a mobile and a period
	 * 
	 * @param mobile
	 * @param periode
	 * @return List of Position
	 */
	public List<PositionDB> getPositions(MobileDB mobile, Periode periode) throws CLSAppException;

	/**
	 * Restricts the columns read and can drop duplicate rows; throws the same checked exception as
	 * the two-argument form.
	 */
	public List<PositionDB> getPositions(MobileDB mobile, Periode periode, String[] columnsToReturn, boolean distinct) throws CLSAppException;

	/**
	 * Return the last positions of a mobile.
	 * @param mobile
	 * @return List of Position
	 */
	public List<PositionDB> getLastPositions(MobileDB mobile);

	/**
	 * Create a Position in db regarding it already exist or not with its id
	 * 
	 * @param pos
	 * @return int
	 */
	public int createOrUpdatePosition(PositionDB pos);

	/**
	 * Batch insert for one entity; unlike createOrUpdatePosition it declares CLSAppException, so
	 * callers must handle batch failure.
	 */
	public int bulkInsert(PositionDB[] positionsArray, int entityId) throws CLSAppException;

	/**
	 * Return the id associated with a position
	 * 
	 * @param pos
	 * @return int
	 */
	public int getPositionId(PositionDB pos);

	/**
	 * Delete a list of position
	 * 
	 * @param positions
	 * @return int
	 */
	public int deletePositions(List<PositionDB> positions);

	/**
	 * Delete all positions of a mobile
	 * 
	 * @param mobile
	 * @return int
	 */
	public int deletePositionsWhereMobile(MobileDB mobile);

	public void executeRaw(String sql);

	/**
	 * Create if it does not exist or return existing
	 * 
	 * @param pos
	 * @return Position
	 */
	public PositionDB createIfNotExists(PositionDB pos);

	/**
	 * @param date
	 */
	public void deletePositionsOlderThan(Date date);

	/**
	 * Lets callers check whether a position already exists for this mobile and date before
	 * inserting one.
	 */
	public boolean positionExistsForMobileAndDate(MobileDB _mobile, Date _date);
}
