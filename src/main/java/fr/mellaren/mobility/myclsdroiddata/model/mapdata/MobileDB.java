/*
 * Maps a tracked mobile to the ORMLite "mobile" table, with each row tied to a non-null Account
 * and identified by a database-generated id plus a server id under a unique index. equals and
 * hashCode depend only on idServer, so two instances with the same server id count as equal even
 * if their names or ids differ. compareTo sorts by name instead, which means the sort order and
 * equality can disagree: two rows with the same name compare as 0 yet can be unequal.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

import java.io.Serializable;

@DatabaseTable(tableName = MobileDB.MOBILE_DB_TABLE_NAME)
public class MobileDB implements Serializable, Comparable<MobileDB> {

    /**
     * Kept fixed so that serialized instances stay readable as long as the field layout is
     * compatible.
     */
    private static final long serialVersionUID = -3713057961946769385L;
    
    /**
     * Column names are public constants so query code can refer to the same strings the
     * annotations use.
     */
    public static final String MOBILE_DB_TABLE_NAME = "mobile";
    public static final String ID_COLUMN_NAME = "id";
    public static final String ACCOUNT_COLUMN_NAME = "account";
    public static final String MOBILE_NAME_COLUMN_NAME = "name";
    public static final String ID_SERVER_COLUMN_NAME = "idServer";
    public static final String PERMANENT_COLUMN_NAME = "permanent";
    public static final String VISIBLE_COLUMN_NAME = "visible";
    public static final String MOBILE_KIND_COLUMN_NAME = "kind";
    public static final String MMSI_COLUMN_NAME = "mmsi";
    public static final String IMO_COLUMN_NAME = "imo";
    public static final String CALLSING_COLUMN_NAME = "callsign";
    public static final String BEACON_REF_COLUMN_NAME = "beaconRef";

    /**
     * ORMLite creates a unique index under this name on the idServer column, so the database
     * rejects a second row carrying the same server id.
     */
    public static final String UNIQUE_INDEX_ID_SERVER = "unique_index_id_mobile_server";

    /**
     * With foreign = true, only the account's id is stored in this column, not the whole Account
     * record.
     */
    @DatabaseField(canBeNull = false, columnName = ACCOUNT_COLUMN_NAME, foreign = true)
    private Account account; // Account
    /**
     * The database assigns this value on insert; a freshly built instance holds 0 until it is
     * saved.
     */
    @DatabaseField(generatedId = true)
    private int id; // id
    @DatabaseField(columnName = MOBILE_NAME_COLUMN_NAME)
    private String name; // name
    @DatabaseField(columnName = ID_SERVER_COLUMN_NAME, uniqueIndexName = UNIQUE_INDEX_ID_SERVER)
    private String idServer; // id server
    @DatabaseField(columnName = PERMANENT_COLUMN_NAME)
    private boolean permanent;
    @DatabaseField(columnName = VISIBLE_COLUMN_NAME)
    private boolean visible;

    /**
     * These identification columns may be left empty, since not every kind of mobile carries an
     * MMSI, IMO or call sign.
     */
    @DatabaseField(canBeNull = true, columnName = MOBILE_KIND_COLUMN_NAME)
    private String kind; // kind
    @DatabaseField(canBeNull = true, columnName = MMSI_COLUMN_NAME)
    private String mmsi; // mmsi
    @DatabaseField(canBeNull = true, columnName = IMO_COLUMN_NAME)
    private String imo; // imo
    @DatabaseField(canBeNull = true, columnName = CALLSING_COLUMN_NAME)
    private String callsign; // callsign
    @DatabaseField(columnName = BEACON_REF_COLUMN_NAME)
    private String beaconRef; // beaconRef
    
    public Account getAccount() {
        return account;
    }

    public void setAccount(Account pAccount) {
        this.account = pAccount;
    }

    public int getId() {
        return id;
    }

    public void setId(int pId) {
        this.id = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public String getIdServer() {
        return idServer;
    }

    public void setIdServer(String pIdServer) {
        this.idServer = pIdServer;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public void setPermanent(boolean pPermanent) {
        this.permanent = pPermanent;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean pVisible) {
        this.visible = pVisible;
    }

    public String getKind() {
        return kind;
    }
    
    public void setKind(String pKind) {
        this.kind = pKind;
    }

    public String getMmsi() {
        return mmsi;
    }
    
    public void setMmsi(String pMmsi) {
        this.mmsi = pMmsi;
    }

    public String getImo() {
        return imo;
    }
    
    public void setImo(String pImo) {
        this.imo = pImo;
    }

    public String getCallsign() {
        return callsign;
    }
    
    public void setCallsign(String pCallsign) {
        this.callsign = pCallsign;
    }

    public String getBeaconRef() {
        return beaconRef;
    }
    
    public void setBeaconRef(String pBeaconRef) {
        this.beaconRef = pBeaconRef;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((idServer == null) ? 0 : idServer.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances whose idServer is null on both sides count as equal.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // A subclass instance never equals a MobileDB even with the same server id, because the
        // classes must match exactly.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MobileDB other = (MobileDB) obj;
        if (idServer == null) {
            if (other.idServer != null) {
                return false;
            }
        } else if (!idServer.equals(other.idServer)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(MobileDB pOther) {
        return name.compareTo(pOther.name);
    }
}
