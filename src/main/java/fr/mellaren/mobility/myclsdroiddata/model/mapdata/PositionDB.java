package fr.mellaren.mobility.myclsdroiddata.model.mapdata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * ORMLite table mapping of one position of a mobile. Instances are reused by the download task,
 * so reset() must clear every field.
 */
@DatabaseTable(tableName = PositionDB.POSITION_DB_TABLE_NAME)
public class PositionDB implements Serializable, Comparable<PositionDB> {

    /**
     * Changing this breaks reading instances serialized with the current value.
     */
    private static final long serialVersionUID = 4871539202643181530L;

    /**
     * These names are used in the mapping below and in the DAO queries; renaming one renames the
     * database column.
     */
    public static final String POSITION_DB_TABLE_NAME = "PositionDB";
    public static final String ID_COLUMN_NAME = "id";
    public static final String MOBILE_COLUMN_NAME = "mobile_id";
    public static final String DATE_COLUMN_NAME = "date";
    public static final String ID_SERVER_COLUMN_NAME = "idServer";
    public static final String NATURE_COLUMN_NAME = "nature";
    public static final String LAT_COLUMN_NAME = "lat";
    public static final String LON_COLUMN_NAME = "lon";
    public static final String HEADING_COLUMN_NAME = "heading";
    public static final String SPEED_COLUMN_NAME = "speed";
    public static final String INSERT_DATE_COLUMN_NAME = "insertDate";

    /**
     * Assigned by the database on insert; zero before that and after reset().
     */
    @DatabaseField(columnName = ID_COLUMN_NAME, generatedId = true)
    private int id; // id
    /**
     * Stored as a foreign key column, so a loaded MobileDB is only filled in with its id. Indexed
     * because every query filters or groups on it.
     */
    @DatabaseField(columnName = MOBILE_COLUMN_NAME, foreign = true, index = true)
    private MobileDB mobile; // mobile
    /**
     * Date of the position. Indexed because queries filter and sort on it.
     */
    @DatabaseField(columnName = DATE_COLUMN_NAME, index = true)
    private Date date; // date
    @DatabaseField(columnName = ID_SERVER_COLUMN_NAME)
    private String idServer; // id server
    @DatabaseField(columnName = NATURE_COLUMN_NAME)
    private String nature; // nature
    /**
     * Latitude in degrees.
     */
    @DatabaseField(columnName = LAT_COLUMN_NAME)
    private double lat;
    /**
     * Longitude in degrees.
     */
    @DatabaseField(columnName = LON_COLUMN_NAME)
    private double lon;
    /**
     * Heading in degrees.
     */
    @DatabaseField(columnName = HEADING_COLUMN_NAME)
    private double heading;
    /**
     * Speed in metres per second.
     */
    @DatabaseField(columnName = SPEED_COLUMN_NAME)
    private double speed;
    /**
     * Milliseconds of the time the position was received.
     */
    @DatabaseField(columnName = INSERT_DATE_COLUMN_NAME)
    private long insertDate;

    public int getId() {
        return id;
    }

    public void setId(int pId) {
        this.id = pId;
    }

    public MobileDB getMobile() {
        return mobile;
    }

    public void setMobile(MobileDB pMobile) {
        this.mobile = pMobile;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date pDate) {
        this.date = pDate;
    }

    public String getIdServer() {
        return idServer;
    }

    public void setIdServer(String pIdServer) {
        this.idServer = pIdServer;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String pNature) {
        this.nature = pNature;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double pLat) {
        this.lat = pLat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double pLon) {
        this.lon = pLon;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double pHeading) {
        this.heading = pHeading;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double pSpeed) {
        this.speed = pSpeed;
    }

    public void setInsertDate(long pInsertDate) {
        this.insertDate = pInsertDate;
    }

    /**
     * Clears every field, id included, so a reused instance is inserted as a new row.
     */
    public void reset() {
        this.id = 0;
        this.mobile = null;
        this.date = null;
        this.idServer = null;
        this.nature = null;
        this.lat = 0;
        this.lon = 0;
        this.heading = 0;
        this.speed = 0;
        this.insertDate = 0;
    }

    /**
     * Uses the same fields as equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        result = prime * result + ((mobile == null) ? 0 : mobile.hashCode());
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        result = prime * result + ((idServer == null) ? 0 : idServer.hashCode());
        result = prime * result + ((nature == null) ? 0 : nature.hashCode());
        temp = Double.doubleToLongBits(lat);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lon);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(heading);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(speed);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Compares the position values: mobile, date, server id, nature, coordinates, heading and
     * speed. The local id and the insert date play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PositionDB other = (PositionDB) obj;
        if (!ObjectHelper.areEqual(mobile, other.mobile) || !ObjectHelper.areEqual(date, other.date)
                || !ObjectHelper.areEqual(idServer, other.idServer) || !ObjectHelper.areEqual(nature, other.nature)) {
            return false;
        }
        if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat)) {
            return false;
        }
        if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon)) {
            return false;
        }
        if (Double.doubleToLongBits(heading) != Double.doubleToLongBits(other.heading)) {
            return false;
        }
        if (Double.doubleToLongBits(speed) != Double.doubleToLongBits(other.speed)) {
            return false;
        }
        return true;
    }

    /**
     * Orders by date only. A null date on either side throws NullPointerException.
     */
    @Override
    public int compareTo(PositionDB pOther) {
        return date.compareTo(pOther.date);
    }
}
