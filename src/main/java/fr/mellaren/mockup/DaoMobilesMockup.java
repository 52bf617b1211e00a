/*
 * Serves a fixed in-memory list of mobiles through the mobile DAO interface. The constructor fills
 * the list once through init, and the read methods answer from it. Writes change nothing and
 * return fixed numbers, and executeRaw throws.
 */
package fr.mellaren.mockup;

import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMobiles;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

public class DaoMobilesMockup implements IDaoMobiles
{
	/**
	 * Filled by init so that index k holds the mobile with id k+1, which getMobile relies on.
	 */
	private List<MobileDB> mobiles;

	public DaoMobilesMockup(int nombreMobiles)
	{
		init(nombreMobiles);
	}

	private void init(int nombreMobiles)
	{
		mobiles = new ArrayList<MobileDB>();
		for (int i = 0; i < nombreMobiles; i++)
		{
			MobileDB mobileDB = new MobileDB();

			mobileDB.setId(i + 1);
			mobileDB.setName("mobile" + (i + 1));

			Account a = new Account();
			a.setId(1);
			mobileDB.setAccount(a);

			mobileDB.setCallsign("callsign" + (i + 1));
			mobileDB.setImo("imo" + (i + 1));
			mobileDB.setMmsi("mmsi" + (i + 1));
			// These ids match the mobile ids built by RestServiceMockup, so mobile 2 here is
			// "identifiantMobile2" there.
			mobileDB.setIdServer("identifiantMobile" + (i + 1));
			mobileDB.setBeaconRef("beaconRef" + (i + 1));
			mobileDB.setVisible(true);

			mobiles.add(mobileDB);
		}
	}

	@Override
	public List<MobileDB> getMobiles(Account account)
	{
		return mobiles;
	}

	@Override
	public MobileDB getMobileByIdServer(String idServer)
	{
		MobileDB m = null;
		// The loop never stops early, so with duplicate ids the last match wins; no match gives
		// null.
		for (MobileDB mobileDB : mobiles)
		{
			if (mobileDB.getIdServer().equals(idServer))
			{
				m = mobileDB;
			}
		}
		return m;
	}

	@Override
	public int createOrUpdate(MobileDB MobileDB)
	{
		return 0;
	}

	@Override
	public int delete(MobileDB MobileDB)
	{
		return 0;
	}

	@Override
	public int getMobileId(MobileDB MobileDB)
	{
		return 1;
	}

	@Override
	public long countVisibleMobiles()
	{
		return 0;
	}

	@Override
	public List<MobileDB> getMobiles(Account currentAccount, boolean includeHidden)
	{
		return mobiles;
	}

	@Override
	public void executeRaw(String sql)
	{
		throw new NotImplementedException("");
	}

	@Override
	public MobileDB getMobile(int idMobile)
	{
		// Ids start at 1, so id 3 reads index 2; 0 or an id above the count throws
		// IndexOutOfBoundsException.
		return mobiles.get(idMobile - 1);
	}
}
