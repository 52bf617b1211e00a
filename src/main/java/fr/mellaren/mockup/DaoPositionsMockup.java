/*
 * Builds a fixed list of synthetic positions for a given number of mobiles and positions per
 * mobile. Every query returns that same list whatever mobile, period or nature it asks for. Writes
 * and deletes do nothing and return 0 or null, and two methods throw NotImplementedException.
 */
package fr.mellaren.mockup;

import fr.mellaren.mobility.myclsdroiddata.common.exception.CLSAppException;
import fr.mellaren.mobility.myclsdroiddata.model.Periode;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoPositions;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

public class DaoPositionsMockup implements IDaoPositions
{
	private List<PositionDB> positions;

	public DaoPositionsMockup(int nbMobiles, int nbpositions)
	{
		init(nbMobiles, nbpositions);
	}

	private void init(int nombreMobiles, int nombrePositionsParMobile)
	{
		positions = new ArrayList<PositionDB>();
		// Counts across all mobiles, so with 3 positions per mobile the second mobile's positions
		// get ids 4 to 6.
		int posID = 1;
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < nombreMobiles; i++)
		{
			// Carries only its id and is shared by all of that mobile's positions.
			MobileDB m = new MobileDB();
			m.setId(i + 1);
			for (int j = 0; j < nombrePositionsParMobile; j++)
			{
				PositionDB p = new PositionDB();
				// Calendar months start at 0, so 5 is June, and hours past 23 roll into the next
				// day. Seconds and milliseconds keep their values from when the Calendar was
				// created.
				cal.set(2010, 5, 1, 12 + j, 0);
				p.setDate(cal.getTime());
				p.setId(posID);
				p.setIdServer("identifiantPosition" + posID);
				p.setInsertDate(new Date().getTime() + i + 30000);
				// Keeps latitude in -90..89 and longitude in -180..179; for mobile 0 and position
				// 2, (5*2)%180-90 gives -80 and (32*2)%360-180 gives -116.
				p.setLat((((3 + j + i) * j) % 180) - 90);
				p.setLon((((30 + j + i) * j) % 360) - 180);
				p.setHeading(i % 360);
				p.setSpeed(i);
				p.setMobile(m);
				p.setNature("GPS");

				positions.add(p);
				posID++;
			}
		}
	}

	@Override
	public List<PositionDB> getPositions(MobileDB mobile, Periode periode)
	{
		// Returns the field itself, so changes a caller makes to the list show in every later
		// call.
		return positions;
	}

	@Override
	public int getPositionId(PositionDB PositionDB)
	{
		return PositionDB.getId();
	}

	@Override
	public List<PositionDB> getLastPositions(MobileDB mobile)
	{
		return positions;
	}

	@Override
	public boolean positionExistsForMobileAndDate(MobileDB mobile, Date date)
	{
		throw new NotImplementedException("");
	}

	@Override
	public int bulkInsert(PositionDB[] bulkPositions, int taille) throws CLSAppException
	{
		return 0;
	}

	@Override
	public PositionDB createIfNotExists(PositionDB position)
	{
		return null;
	}

	@Override
	public List<PositionDB> getPositions(MobileDB mobile, Periode periode, String[] natures,
	                boolean includeCheateur) {
		return positions;
	}

	@Override
	public int createOrUpdatePosition(PositionDB PositionDB)
	{
		return 0;
	}

	@Override
	public void executeRaw(String sql)
	{
		throw new NotImplementedException("");
	}

	@Override
	public void deletePositionsOlderThan(Date trueDate)
	{
	}

	@Override
	public int deletePositionsWhereMobile(MobileDB MobileDB)
	{
		return 0;
	}

	@Override
    public int deletePositions(List<PositionDB> ListPositionDB) {
	    return 0;
    }

}
