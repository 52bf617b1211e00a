/*
 * Serves as an in-memory IDaoPositions for tests, reached through a lazily built singleton.
 * initNominalData must run first: it builds three positions, one per mobile with ids 1 to 3 and
 * natures GPS, Utilisateur and Doppler, and keeps their dates so tests can compare against
 * getDate1 to getDate3. Query methods ignore their filters and return the same shared list.
 * createOrUpdatePosition and bulkInsert add to that list, so later calls see earlier inserts. Most
 * delete methods change nothing and report zero.
 */
package fr.mellaren.mobility.myclsdroiddata.service.datadownload.datafortests;

import fr.mellaren.mobility.myclsdroiddata.common.exception.CLSAppException;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.model.Periode;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoPositions;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

public class DaoPositionsImplForTest implements IDaoPositions {

	//List of PositionDB
	private List<PositionDB> positions;

	//Dates of the generated test positions
	private Date date1;
	private Date date2;
	private Date date3;

	/**
	 * The holder class defers creating the instance until the first call. Every caller shares one
	 * list, so tests re-run initNominalData to reset it.
	 */
	public static DaoPositionsImplForTest getInstance() {
		return DaoPositionsImplForTestHolder.INSTANCE;
	}

	private static class DaoPositionsImplForTestHolder {
		private static final DaoPositionsImplForTest INSTANCE = new DaoPositionsImplForTest();
	}

	/**
	 * Replaces the list on each call, discarding prior inserts. Each of the three loops runs once
	 * with i = 0, giving ids 1, 2 and 3, lat 0, lon 0, 90 and 180, and speed 0.
	 */
	public void initNominalData() {
		positions = new ArrayList<>();

		final Calendar calendar = Calendar.getInstance();

		// Test position with GPS nature
		final MobileDB mobile1 = new MobileDB();
		mobile1.setId(1);
		mobile1.setIdServer("identifiantMobile1");

		for (int i = 0; i < 1; i++) {
			final PositionDB position = new PositionDB();
			// Month 6 is July in Calendar's zero-based months. Only the hour varies: 12, 14 and 15
			// for the three positions. Seconds keep whatever the calendar held.
			calendar.set(2010, 6, 7, 12 + i, 0);
			final String dateTestInString =
					DataFormaterHelper.formatDateByPattern(calendar.getTime(), "yyyy-MM-dd_HH:mm:ss");

			// Round-trips the time through a pattern that stops at seconds. On ParseException,
			// date1 keeps its prior value, which is null on the first run.
			try {
				date1 = DataFormaterHelper.convertStringToDateWithPattern(dateTestInString, "yyyy-MM-dd_HH:mm:ss");
			} catch (ParseException e) {
				e.printStackTrace();
			}

			position.setDate(date1);
			final int id = i + 1;
			position.setId(id);
			position.setIdServer("idPositionServer" + id);
			position.setInsertDate(new Date().getTime());
			position.setLat(i * 3);
			position.setLon(i * 3);
			position.setHeading(id);
			position.setSpeed(i);
			// Each position gets its own MobileDB with only id and idServer set.
			// positionExistsForMobileAndDate matches on that id.
			position.setMobile(mobile1);
			position.setNature("GPS");
			positions.add(position);
		}

		// Test Position with Utilisateur nature
		final MobileDB mobile2 = new MobileDB();
		mobile2.setId(2);
		mobile2.setIdServer("identifiantMobile2");

		for (int i = 0; i < 1; i++) {
			final PositionDB position = new PositionDB();
			calendar.set(2010, 6, 7, 12 + i + 2, 0);
			final String dateTestInString =
					DataFormaterHelper.formatDateByPattern(calendar.getTime(), "yyyy-MM-dd_HH:mm:ss");
			try {
				date2 = DataFormaterHelper.convertStringToDateWithPattern(dateTestInString, "yyyy-MM-dd_HH:mm:ss");
			} catch (ParseException e) {
				e.printStackTrace();
			}

			position.setDate(date2);
			final int id = i + 1 + 1;
			position.setId(id);
			position.setIdServer("idPositionServer" + id);
			position.setInsertDate(new Date().getTime());
			position.setLat(-2 * i);
			position.setLon(-2 * i + 90);
			position.setHeading(id);
			position.setSpeed(i);
			position.setMobile(mobile2);
			position.setNature("Utilisateur");
			positions.add(position);
		}

		// Test Position with Doppler nature
		final MobileDB mobile3 = new MobileDB();
		mobile3.setId(3);
		mobile3.setIdServer("identifiantMobile3");

		for (int i = 0; i < 1; i++) {
			final PositionDB position = new PositionDB();
			calendar.set(2010, 6, 7, 12 + i + 3, 0);
			final String dateTestInString =
					DataFormaterHelper.formatDateByPattern(calendar.getTime(), "yyyy-MM-dd_HH:mm:ss");
			try {
				date3 = DataFormaterHelper.convertStringToDateWithPattern(dateTestInString, "yyyy-MM-dd_HH:mm:ss");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			position.setDate(date3);
			final int id = i + 1 + 1 + 1;
			position.setId(id);
			position.setIdServer("idPositionServer" + id);
			position.setInsertDate(new Date().getTime());
			position.setLat(2 * i);
			position.setLon(2 * i + 180);
			position.setHeading(id);
			position.setSpeed(i);
			position.setMobile(mobile3);
			position.setNature("Doppler");
			positions.add(position);
		}

		//Tri liste pour simuler fonctionnement Ormlite
		Collections.sort(positions);
	}

	@Override
	public List<PositionDB> getPositions(MobileDB mobile, Periode periode) {
		return positions;
	}

	@Override
	public List<PositionDB> getPositions(final MobileDB mobile, final Periode periode, final String[] kinds, final boolean includeNullKinds) {
		return positions;
	}

	@Override
	public int createOrUpdatePosition(final PositionDB position) {

		// Membership uses PositionDB.equals, so an equal position is neither added nor replaced.
		// The list is re-sorted either way, and 0 is always returned.
		if (!positions.contains(position)) {
			positions.add(position);
		}
		//Tri liste pour simuler fonctionnement Ormlite
		Collections.sort(positions);
		return 0;
	}

	@Override
	public PositionDB createIfNotExists(final PositionDB record) {
		// Returns null and stores nothing.
		return null;
	}

	@Override
	public int getPositionId(PositionDB pos) {
		return pos.getId();
	}

	@Override
	public List<PositionDB> getLastPositions(MobileDB mobileDB) {
		return positions;
	}

	@Override
	public void deletePositionsOlderThan(final Date ts) {

	}

	@Override
	public int deletePositions(final List<PositionDB> positionDBS) {
		return 0;
	}

	@Override
	public void executeRaw(final String request) {
		throw new NotImplementedException("");
	}

	@Override
	public boolean positionExistsForMobileAndDate(MobileDB mobileDB, Date ts) {
		// True only when a stored position has the same mobile id and the exact millisecond
		// timestamp. For example, mobile 2 with getDate2() matches, while the same date one second
		// later does not.
		final int idMobile = mobileDB.getId();
		for (PositionDB position : positions) {
			if ((position.getMobile().getId() == idMobile) && (position.getDate().getTime() == ts.getTime())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int deletePositionsWhereMobile(final MobileDB mobile) { return 0; }

	public List<PositionDB> getPositions() { return positions; }

	public Date getDate1() {
		return date1;
	}

	public Date getDate2() {
		return date2;
	}

	public Date getDate3() {
		return date3;
	}

	@Override
	public int bulkInsert(final PositionDB[] array, final int packetSize) throws CLSAppException {

		// Appends the first packetSize elements of array, unsorted and with no duplicate check.
		// The array must hold at least packetSize elements, and the return value is always
		// packetSize.
		for (int i = 0; i < packetSize; i++) {
			positions.add(array[i]);
		}
		return packetSize;
	}
}
