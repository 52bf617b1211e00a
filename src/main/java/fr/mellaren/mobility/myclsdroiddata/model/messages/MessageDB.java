package fr.mellaren.mobility.myclsdroiddata.model.messages;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table mapping; one row per message version, telling whether that message is still to
 * be displayed.
 */
@DatabaseTable(tableName = MessageDB.MESSAGE_DB_TABLE_NAME)
public class MessageDB {

    /**
     * These names are used in the mapping below and in the DAO queries; renaming one renames the
     * database column.
     */
    public static final String MESSAGE_DB_TABLE_NAME = "MessageDB";
    public static final String ID_COLUMN_NAME = "id";
    public static final String VERSION_COLUMN_NAME = "version";
    public static final String DISPLAY_COLUMN_NAME = "display";

    /**
     * Assigned by the database on insert; zero before that.
     */
    @DatabaseField(columnName = ID_COLUMN_NAME, generatedId = true)
    private int id;
    @DatabaseField(columnName = VERSION_COLUMN_NAME)
    private String version;
    /**
     * 0 hides the message of this version; any other value displays it.
     */
    @DatabaseField(columnName = DISPLAY_COLUMN_NAME)
    private int display;

    public int getDisplay() {
        return display;
    }
}
