package fr.mellaren.mobility.myclsdroiddata.model.dao;

import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

import java.util.List;

/**
 * Interface IDaoMobiles :
 * 
 * 
 * 
 */
public interface IDaoMobiles {
	/**
	 * Create or update a mobile in db regarding it already exist or not with
	 * its id
	 * 
	 * @param mobile
	 * @return int (id of the mobile)
	 */
	public int createOrUpdate(MobileDB mobile);

	/**
	 * Return a mobile regarding its id
	 * 
	 * @param id_mobile
	 * @return Mobile
	 */
	public MobileDB getMobile(int id_mobile);

	/**
	 * Lookup by the server-side identifier string rather than the local int id used by getMobile.
	 */
	public MobileDB getMobileByIdServer(String idServer);
	
	/**
	 * Return the id matches with a mobile
	 * 
	 * @param mobile
	 * @return int
	 */
	public int getMobileId(MobileDB mobile);

	/**
	 * Delete a mobile
	 * 
	 * @param mobile
	 * @return int
	 */
	public int delete(MobileDB mobile);

	/**
	 * Return a list of all mobiles associated with an account
	 * 
	 * @param account
	 * @return List of Mobile
	 */
	public List<MobileDB> getMobiles(Account account);

	/**
	 * Extra flag narrows the result of getMobiles(account) to checked mobiles when true.
	 */
	public List<MobileDB> getMobiles(Account account, boolean checkedOnly);

	public long countVisibleMobiles();

	public void executeRaw(String sql);

}
