/*
 * Keeps accounts in an in-memory list for tests, reached through one lazily created shared
 * instance. Each createDataFor... method replaces the list and adds fixed accounts through
 * saveAccount, which assigns ids. mAccounts is null until one of those methods runs, so a setup
 * call must come before any query. getAccounts and getAccount hand out clones, while
 * getAccountsByEnabledSynchronization returns the stored objects.
 */
package fr.mellaren.mobility.myclsdroiddata.service.datadownload.datafortests;

import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

public class DaoAccountsImplForTest implements IDaoAccounts 
{
	public static final int CREATE_COUNT_NOMINAL = 1;
	
	public static final TimeSpan FIRST_INTERVAL = TimeSpan.from(3, 20, 0);
	public static final TimeSpan SECOND_INTERVAL = TimeSpan.from(4, 20, 0);
	
	private static final String WS_ARGOS_TYPE = "argos";
	private static final String WS_IRIDIUM_TYPE = "iridium";
	
	/**
	 * Day counts turned into latencies by getLatency; 5 days gives 5 × 24 × 60 × 60 × 1000 =
	 * 432000000 milliseconds.
	 */
	private Integer [] days = {5,10,14, 30, 60, 90,120,240,365,730,1095};
	
	ArrayList<Account> mAccounts;
	
	/* singleton attributes */
	
	private static class DaoAccountsImplForTestHolder
	{
		/**
		 * Created when the holder class is first used, that is, on the first getInstance call; JVM
		 * class initialization makes this happen only once, even across threads.
		 */
		private final static DaoAccountsImplForTest INSTANCE = new DaoAccountsImplForTest();
	}
	
	private Date dateMustBeSynchronizedFirst ;
	private Date dateMustBeSynchronizedSecond ;
	private int testType;
		
	/**
	 * singleton 
	 */
	
	public static DaoAccountsImplForTest getInstance() 
	{
		return DaoAccountsImplForTestHolder.INSTANCE;
	}
	
	/* IDaoAccounts implementation*/
	
	@Override
	public List<Account> getAccounts() 
	{
		ArrayList<Account> tmpAccounts;
		
		tmpAccounts = new ArrayList<Account>();
		
		for(Account a:mAccounts)
		{
			// Each entry is cloned, so callers receive objects distinct from the stored ones.
			tmpAccounts.add((Account) a.clone());
		}
		return tmpAccounts;
	}

	@Override
	public int saveAccount(Account account) 
	{
		int retour ;
		
		retour = 0;
		
		// A null account stores nothing and returns 0; any other account returns 1.
		if(account != null)
		{
			// Replaces the account with the same id. Otherwise the account is appended with id one
			// above the highest stored id.
			for(int i=0; i<mAccounts.size();i++)
			{
				// The passed object itself is stored, not a copy. For example, with stored ids 1
				// and 2, an account with id 2 replaces the second entry, while one matching
				// neither is given id 3 and appended.
				if(mAccounts.get(i).getId() == account.getId())
				{
					mAccounts.set(i, account);
					return 1;
				}
			}
			
			int nextId = 1;
			for(Account a : mAccounts)
			{
				nextId = Math.max(nextId, a.getId() + 1);
			}
			account.setId(nextId);
			mAccounts.add(account);
			retour = 1;
		}
		
		return retour;
	}

	@Override
	public int deleteAccount(Account account) 
	{
		Account tmp_du_foreach;
		tmp_du_foreach = null;
		try
		{
			// The last account with a matching id is the one removed. A null argument throws
			// inside the try and yields 0.
			for(Account a:mAccounts)
			{
				if(account.getId() == a.getId())
				{
					tmp_du_foreach = a;
				}
			}
			
			if(tmp_du_foreach != null)
			{
				mAccounts.remove(tmp_du_foreach);
				return 1;
			}
			return 0;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public Account getAccount(int id) 
	{
		Account account = null;
		// The id is matched against the stored ids. Ids not stored give null.
		for(Account a : mAccounts)
		{
			// If ids repeat, a clone of the last match is returned.
			if(a.getId() == id)
			{
				account = (Account) a.clone();
			}
		}
		return account;
	}

	@Override
	public List<TimeSpan> getLatency() 
	{
		ArrayList<TimeSpan> retour;
		retour = new ArrayList<TimeSpan>();
		
		for(int i = 0; i< days.length; i++)
		{
			// The 24L makes the product long; 1095 days gives 94608000000, far beyond the int
			// range.
			retour.add(new TimeSpan(days[i] * 24L* 60L* 60L* 1000L));
		}
		
		return retour;
	}
	
	/**
	 * return the list of account with Synchronization to True
	 */

	@Override
	public List<Account> getAccountsByEnabledSynchronization() 
	{
		List<Account> list;
		list = new ArrayList<Account>();
		
		for(Account a:mAccounts)
		{
			if(a.getSynchronization())
			{
				// Stored objects are returned here, not clones as in getAccounts, so callers
				// changing them change the list.
				list.add(a);
			}
			
		}
		
		return list;
	}
	
	@Override
	public void executeRaw(String sql) 
	{
		// This in-memory store runs no SQL; every call throws.
		throw new NotImplementedException("");
	}

	
	// data for test
	
	public void createDataForTestWithoutAccountToBeSynchronized()
	{
		Account a;
		
		
		mAccounts = new ArrayList<Account>();
		
		//ajout de compte
		a = new Account();
		a.setLabel("Argos");
		a.setLogin("demo_user");
		a.setPassword("PASSWORD_PLACEHOLDER_1");
		// With synchronization off, getAccountsByEnabledSynchronization returns an empty list for
		// this data.
		a.setSynchronization(false);
		a.setRefreshFrequency(FIRST_INTERVAL);
		a.setComment("comment1");
		a.setRestServiceType(WS_ARGOS_TYPE);
		a.setLastSynchronizationDate(null);
				
		saveAccount(a);
		
	}
	
	public void createDataForTestWithAllAccountsWithoutLastPositionSyncrhonizedDate()
	{
		Account a;
		
		mAccounts = new ArrayList<Account>();
		
		//ajout de compte
		a = new Account();
		a.setLabel("Argos");
		a.setLogin("demo_user");
		a.setPassword("PASSWORD_PLACEHOLDER_1");
		a.setSynchronization(true);
		a.setRefreshFrequency(FIRST_INTERVAL);
		a.setComment("comment1");
		a.setRestServiceType(WS_ARGOS_TYPE);
		a.setLastSynchronizationDate(null);
				
		saveAccount(a);
		
		//ajout de compte
		a = new Account();
		a.setLabel("Iridium");
		a.setLogin("sample_user");
		a.setPassword("PASSWORD_PLACEHOLDER_2");
		a.setSynchronization(true);
		a.setRefreshFrequency(SECOND_INTERVAL);
		a.setComment("comment2");
		a.setRestServiceType(WS_IRIDIUM_TYPE);
		a.setLastSynchronizationDate(null);
		
		saveAccount(a);
	}

	public void createDataForTestWithOneAccountWithoutLastPositionSyncrhonizedDate()
	{
		Account a;
		dateMustBeSynchronizedFirst = createDateMustBeSynchronizedFirst();
				
		mAccounts = new ArrayList<Account>();
		
		//ajout de compte
		a = new Account();
		a.setLabel("Argos");
		a.setLogin("demo_user");
		a.setPassword("PASSWORD_PLACEHOLDER_1");
		a.setSynchronization(true);
		a.setRefreshFrequency(FIRST_INTERVAL);
		a.setComment("comment1");
		a.setRestServiceType(WS_ARGOS_TYPE);
		a.setLastSynchronizationDate(dateMustBeSynchronizedFirst);
				
		saveAccount(a);
		
		//ajout de compte
		a = new Account();
		a.setLabel("Iridium");
		a.setLogin("sample_user");
		a.setPassword("PASSWORD_PLACEHOLDER_2");
		a.setSynchronization(true);
		a.setRefreshFrequency(SECOND_INTERVAL);
		a.setComment("comment2");
		a.setRestServiceType(WS_ARGOS_TYPE);
		// This second account gets a server timestamp of 0 instead of a last synchronization date,
		// which is not set here.
		a.setLastGetPositionServerTimestamp(0L);
		
		saveAccount(a);
		
		
		
	}
	
	public void createDataForTestWithLastPostionOrderedWithAccount1First()
	{
		Account a;
		
		// createAccount2 resets the list, so it runs before any save; the stored order is then
		// account 1 followed by account 2.
		a = createAccount2();
		saveAccount(createAccount1());
		saveAccount(a);
	}
	
	
	public void createDataForTestWithLastPostionOrderedWithAccount2First()
	{
		Account a, b;
		
		
		a = createAccount2();
		b = createAccount1();
		// Here saving follows creation order, so account 2 is stored first.
		saveAccount(a);
		saveAccount(b);
	}
	
	public void createDataForTestWithLastPostionOrderedWithOnlyOneAccount()
	{
		Account a;
		
		a = createAccount2();
		saveAccount(a);
	}
	
	
	private Account createAccount2() 
	{
		Account a;

		dateMustBeSynchronizedFirst = createDateMustBeSynchronizedFirst();

		// Building this account also empties the list, which is why callers create it before
		// saving anything.
		mAccounts = new ArrayList<Account>();

		// ajout de compte
		a = new Account();
		a.setLabel("Argos");
		a.setLogin("demo_user_2");
		a.setPassword("PASSWORD_PLACEHOLDER_1");
		a.setSynchronization(true);
		a.setRefreshFrequency(FIRST_INTERVAL);
		a.setComment("comment1");
		a.setLastSynchronizationDate(dateMustBeSynchronizedFirst);
		a.setRestServiceType(WS_ARGOS_TYPE);
		return a;
	}

	private Account createAccount1() 
	{
		Account b;
		// Unlike createAccount2, this leaves the list untouched.
		dateMustBeSynchronizedSecond = createDateMustBeSynchronizedSecond();

		// ajout de compte
		b = new Account();
		b.setLabel("Iridium");
		b.setLogin("sample_user");
		b.setPassword("PASSWORD_PLACEHOLDER_2");
		b.setSynchronization(true);
		b.setRefreshFrequency(SECOND_INTERVAL);
		b.setComment("comment2");
		b.setRestServiceType("argos");
		b.setLastSynchronizationDate(dateMustBeSynchronizedSecond);
		return b;
	}

	
	/**
	 * Stored for tests to read back; nothing in this class uses it.
	 */
	public int getTestType() 
	{
		return testType;
	}

	public void setTestType(int testType) 
	{
		this.testType = testType;
	}

	/**
	 * @return date 13/09/13 - 0H00
	 */
	
	public Date createDateMustBeSynchronizedFirst()
	{
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, and set leaves the milliseconds of the current time in
		// place, so two calls can differ by less than a second.
		calendar.set(2013, 8, 13, 0, 0, 0);
		return calendar.getTime();
	}
	
	public Date createDateMustBeSynchronizedSecond()
	{
		Calendar calendar = Calendar.getInstance();
		// Gives the same instant as createDateMustBeSynchronizedFirst, apart from the milliseconds
		// carried over from the current time.
		calendar.set(2013, 8, 13, 0, 0, 0);
		return calendar.getTime();
	}

	public Date getDateMustBeSynchronizedFirst() 
	{
		return dateMustBeSynchronizedFirst;
	}

	public Date getDateMustBeSynchronizedSecond() 
	{
		return dateMustBeSynchronizedSecond;
	}

}
