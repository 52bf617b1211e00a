package fr.mellaren.mobility.myclsdroiddata.model.dao;

import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

import java.util.List;

/**
 * Interface IDaoAccounts :
 */
public interface IDaoAccounts {
	/**
	 * 
	 * @param account
	 * @return int
	 */
	public int saveAccount(Account account);
	
	/**
	 * 
	 * @param act
	 * @return int
	 */
	public int deleteAccount(Account act);
	
	/**
	 * 
	 * @param id
	 * @return Account
	 */
	public Account getAccount(int id);
		
	/**
	 * Get list of all accounts
	 * @return List of Account
	 */
	public List<Account> getAccounts();
	
	/**
	 * Get list of enabled account for synchronization
	 * @return List of Account
	 */
	public List<Account> getAccountsByEnabledSynchronization();

	public void executeRaw(String sql);
	
	/**
	 * Each entry is a TimeSpan, compared by milliseconds alone, so equal durations count as
	 * duplicates in equals.
	 */
	public List<TimeSpan> getLatency();
}
