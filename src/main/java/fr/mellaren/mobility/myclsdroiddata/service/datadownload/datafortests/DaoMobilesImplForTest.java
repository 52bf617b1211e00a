package fr.mellaren.mobility.myclsdroiddata.service.datadownload.datafortests;

import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMobiles;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Test class assumed to execute procedures using dummy data provided by a fake Dao
 */
public class DaoMobilesImplForTest implements IDaoMobiles {

	//Used to simulate mobile already downloaded in getLastPositions tests
	public static final int CREATE_MOBILE_FOR_UPDATE = 1;

	//Mobiles used to mock getting mobiles method
	private List<MobileDB> mobilesForTest;

	//Indicates type of test to execute
	private int testType;

	/**
	 * The instance is created on the first call, through the holder class below. Its list stays
	 * null until initNominalData runs.
	 */
	public static DaoMobilesImplForTest getInstance() {
		return DaoMobilesImplHolder.INSTANCE;
	}

	private static class DaoMobilesImplHolder {
		private static final DaoMobilesImplForTest INSTANCE = new DaoMobilesImplForTest();
	}

	/**
	 * Function allowing to initialize mobileForTest lists with dummy values,
	 * it calls a sort operation on list to simulate database behaviour
	 */
	public void initNominalData() {
		mobilesForTest = new ArrayList<>();

		// This builds three mobiles with ids 1 to 3 and server ids "identifiantMobile1" to
		// "identifiantMobile3", all visible and all under account 1.
		for (int i = 0; i < 3; i++) {
			MobileDB mobile = new MobileDB();
			mobile.setId(i + 1);
			mobile.setName("mobile" + (i + 1));
			Account account = new Account();
			account.setId(1);
			mobile.setAccount(account);
			mobile.setIdServer("identifiantMobile" + (i + 1));
			mobile.setVisible(true);
			// String concatenation applies to i and then to 1, so i = 0 gives "kind01" rather than
			// "kind1". The same holds for imo, mmsi, callsign and beaconRef.
			mobile.setKind("kind" + i + 1);
			mobile.setImo("imo" + i + 1);
			mobile.setMmsi("mmsi" + i + 1);
			mobile.setCallsign("callsing" + i + 1);
			mobile.setBeaconRef("beaconRef" + i + 1);
			mobilesForTest.add(mobile);
		}
		//Tri liste pour simuler fonctionnement Ormlite
		Collections.sort(mobilesForTest);
	}

	/**
	 * Returns the test mobiles, whatever the account.
	 *
	 * @param account ignored
	 * @return list of test MobileDB
	 */
	@Override
	public List<MobileDB> getMobiles(final Account account) {
		// The account is ignored. Before initNominalData this returns null.
		return mobilesForTest;
	}

	@Override
	public List<MobileDB> getMobiles(final Account account, final boolean visibleOnly) {
		return mobilesForTest;
	}

	/**
	 * Used to get a mobile without accessing to data base.<br>
	 * This implementation get the mobile placed after the index argument in liste data,
	 * because the index passed to this function is the index of the last send position for
	 * mobile. Then to get the last position or insert new position, we have to obtain the mobile
	 * of the next index
	 *
	 * @param index next index of the index of the last position for the mobile
	 * @return mobile which will be used to get the last position
	 */
	@Override
	public MobileDB getMobile(final int index) {
		// Callers pass the index of the previous mobile, so index 0 returns the mobile at position
		// 1. With three mobiles, any index of 2 or more is out of bounds.
		return mobilesForTest.get(index + 1);
	}

	/**
	 * Override of craeteOrUpdate used only in tests to simulate mobile update.<br>
	 * This method is overwritten so as to enable update type when testType is set to CREATE_MOBILE_FOR_UPDATE
	 *
	 * @param mobile used to be update with new data
	 * @return result of operation which is 0
	 */
	@Override
	public int createOrUpdate(final MobileDB mobile) {
		//Create mobile for update type
		if (testType == CREATE_MOBILE_FOR_UPDATE) {
			// Membership depends on MobileDB.equals. Each matching entry is then updated field by
			// field, by server id, so the stored instances are kept rather than replaced.
			if (mobilesForTest.contains(mobile)) {
				for (MobileDB mobileUpdate : mobilesForTest) {
					if (mobileUpdate.getIdServer().equals(mobile.getIdServer())) {
						mobileUpdate.setName(mobile.getName());
						//Cas update
						mobileUpdate.setKind(mobile.getKind());
						mobileUpdate.setImo(mobile.getImo());
						mobileUpdate.setMmsi(mobile.getMmsi());
						mobileUpdate.setCallsign(mobile.getCallsign());
						mobileUpdate.setVisible(mobile.getVisible());
						mobileUpdate.setBeaconRef(mobile.getBeaconRef());
					}
				}
			} else {
				// The list only changes when the test type is CREATE_MOBILE_FOR_UPDATE. In any
				// other mode the mobile is dropped.
				mobilesForTest.add(mobile);
			}
		}

		//Tri liste pour simuler fonctionnement Ormlite
		Collections.sort(mobilesForTest);
		// This always returns 0, whether the mobile was updated, added or ignored.
		return 0;
	}

	@Override
	public MobileDB getMobileByIdServer(final String mobilIdServer) {

		MobileDB mobile = null;
		// The whole list is scanned, so if server ids repeat the last match wins. Null is returned
		// when nothing matches.
		for (MobileDB mobileData : mobilesForTest) {

			if (mobileData.getIdServer().equals(mobilIdServer)) {
				mobile = mobileData;
			}
		}
		return mobile;
	}

	@Override
	public int delete(final MobileDB dbMobile) { return 0; }

	@Override
	public void executeRaw(final String request) {
		throw new NotImplementedException("");
	}

	@Override
	public long countVisibleMobiles() {
		// This is a fixed count that does not follow the size of the list.
		return 7L;
	}

	@Override
	public int getMobileId(final MobileDB temp) {
		// This returns 1 for any mobile.
		return 1;
	}

	/**
	 * Set type of test to do according to type entered by argument of function
	 *
	 * @param type test type to set
	 */
	public void setTestType(final int type) {
		this.testType = type;
	}

	/**
	 * Get mobilesForTest used in method getMobiles
	 *
	 * @return mobilesForTest liste of test
	 */
	public List<MobileDB> getMobilesForTest() { return mobilesForTest; }

}
