/*
 * Creates and upgrades the SQLite schema for a list of ORMLite entity classes supplied by the
 * caller. On first creation every listed class gets a table. On upgrade, missing tables are
 * created, then patchDatabase replays versioned SQL patch directories from the old version
 * forward. Each patch step loads one .sql asset per entity and runs its queries through the
 * matching DAO from the application's DAO factory, so upgrades need the CLSApplication singleton
 * and its factory to be ready while the helper opens the database.
 */
package fr.mellaren.mobility.myclsdroiddata.model.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMessages;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMobiles;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoPositions;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.messages.MessageDB;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 26;
    /**
     * Schema versions that have patch directories; the switch in patchDatabase uses them as cases
     * and launchUpgrade uses them as directory names.
     */
    private static final int VER_12 = 12;
    private static final int VER_21 = 21;
    private static final int VER_23 = 23;
    private static final int VER_26 = 26;

    private static final int VER_LAUNCH = 7;
    private static final int VER_10 = 10;
    private static final int VER_11 = 11;

    /**
     * Entity classes whose tables onCreate creates and onUpgrade ensures. The constructor stores
     * the caller's list itself, not a copy.
     */
    private List<Class<?>> dataClasses;

    public DatabaseHelper(
            Context context,
            ArrayList<Class<?>> dataClasses,
            String lDataBaseName,
            int db_version) {
            // The null factory makes SQLiteOpenHelper use its default cursor factory. db_version
            // is compared with the stored version to decide whether onCreate or onUpgrade runs.
            super(context, lDataBaseName, null, db_version);
            Log.d(DatabaseHelper.class.getSimpleName(), "db version " + db_version);
            this.dataClasses = dataClasses;
    }

    public DatabaseHelper(Context context, ArrayList<Class<?>> dataClasses, String lDataBaseName, int db_version, int configFileId) {
        // Same as the first constructor, but it also passes ORMLite a resource id for its table
        // configuration file, and it does not log the version.
        super(context, lDataBaseName, null, db_version, configFileId);
        this.dataClasses = dataClasses;
    }

    /**
     * Tells whether the given class is one of the persisted classes handled by this helper.
     */
    public boolean isClassRegistered(Class<?> classe){
        // A Class object has identity equality, so this matches only the exact class and not its
        // subclasses.
        return dataClasses.contains(classe);
    }

    /**
     * This callback is called once, the first time the database is created. This is where the
     * creation of tables and the initial population of the tables should happen.
     *
     * @param database The database this helper will interact with
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Log.d(DatabaseHelper.class.getSimpleName(), "on create");
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            // Tables are created in list order. Any failure is rethrown unchecked, so the
            // exception leaves onCreate, which SQLiteOpenHelper runs inside a transaction.
            for (Class<?> dataClass: dataClasses) {
                TableUtils.createTable(connectionSource, dataClass);
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * This is where we can do query to allow for field updates of an application's existing database tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.d(DatabaseHelper.class.getSimpleName(), "onUpgrade");
        Log.d(DatabaseHelper.class.getName(), "onUpgrade() from " + oldVersion + " to " + newVersion);
        try {
            // Adds tables for classes added to the list since the old version. Existing tables are
            // left unchanged, so column changes must come from the SQL patches.
            for (Class<?> dataClass: dataClasses) {
                TableUtils.createTableIfNotExists(connectionSource, dataClass);
            }
            // Only when upgrading from version 12 is the MessageDB table ensured here, even if
            // MessageDB is not in dataClasses. This happens before any patch runs against it.
            if(oldVersion == VER_12){
                TableUtils.createTableIfNotExists(connectionSource, MessageDB.class);
            }
            // Patches run only after every table exists, so their statements can address any
            // table.
            patchDatabase(oldVersion, database);
        }catch (SQLException e){
            // An SQLException ends the remaining steps; it is logged and not rethrown, so
            // onUpgrade returns normally.
            Log.e(DatabaseHelper.class.getName(), e.getMessage());
        }
    }

    /**
     * Applies the SQL patches from the old version onwards.
     *
     * @return the version reached, or 0 when no patch was applied
     */
    private int patchDatabase(int oldVersion, SQLiteDatabase db) throws SQLException {
        Log.d(DatabaseHelper.class.getSimpleName(), "patchDatabase");
        int patchedVersion;
        // Each known old version lists every later step in ascending order up to 23. The chain is
        // 7, 10, 11, 12, 21, 23. For example, old version 11 applies patches 12, 21 and 23 and
        // returns 23. Any other old version, such as 23 or 25, applies nothing and returns 0.
        switch (oldVersion){
            case VER_21:
                launchUpgrade(Integer.toString(VER_23));
                patchedVersion = VER_23;
                break;
            case VER_12:
                launchUpgrade(Integer.toString(VER_21));
                launchUpgrade(Integer.toString(VER_23));
                patchedVersion = VER_23;
                break;
            case VER_11:
                launchUpgrade(Integer.toString(VER_12));
                launchUpgrade(Integer.toString(VER_21));
                launchUpgrade(Integer.toString(VER_23));
                patchedVersion = VER_23;
                break;
            case VER_10:
                launchUpgrade(Integer.toString(VER_11));
                launchUpgrade(Integer.toString(VER_12));
                launchUpgrade(Integer.toString(VER_21));
                launchUpgrade(Integer.toString(VER_23));
                patchedVersion = VER_23;
                break;
            case VER_LAUNCH:
                launchUpgrade(Integer.toString(VER_10));
                launchUpgrade(Integer.toString(VER_11));
                launchUpgrade(Integer.toString(VER_12));
                launchUpgrade(Integer.toString(VER_21));
                launchUpgrade(Integer.toString(VER_23));
                patchedVersion = VER_23;
                break;
            default:
                //Do nothing
                patchedVersion = 0;
                break;
        }
        Log.d(DatabaseHelper.class.getName(), "after upgrade logic, at version " + oldVersion);
        return patchedVersion;
    }

    /**
     * Applies one version's patches for six entities in a fixed order: layers, icons, accounts,
     * mobiles, positions, messages. A patch that depends on another entity's patch for the same
     * version must belong to an entity earlier in this order.
     */
    private void launchUpgrade(String dirname) throws SQLException {

        executePatchLayer(dirname);
        executePatchIcon(dirname);
        executePatchAccount(dirname);
        executePatchMobile(dirname);
        executePatchPosition(dirname);
        executePatchMessage(dirname);
    }

    private void executePatchMessage(String dirname) throws SQLException {
        IDaoMessages daoMessages = CLSApplication.getInstance().getDaoFactory().getDaoMessages();
        List<String> queriesMessages = getQueriesFromPatch(dirname, MessageDB.class);
        // A null list means no patch for this entity in this version, and the entity is skipped.
        // The other executePatch methods follow the same pattern for their own DAO and class.
        if (queriesMessages != null){
            for (String query: queriesMessages) {
                daoMessages.executeRaw(query);
            }
        }
    }

    private void executePatchLayer(String dirname) throws SQLException {
        IDaoLayersWMS daoWms = CLSApplication.getInstance().getDaoFactory().getDaoLayers();
        List<String> queriesWmsList = getQueriesFromPatch(dirname, LayerWMS.class);
        if (queriesWmsList != null){
            for (String query: queriesWmsList) {
                daoWms.executeRaw(query);
            }
        }
    }

    private void executePatchAccount(String dirname) throws SQLException {
        IDaoAccounts daoAccounts = CLSApplication.getInstance().getDaoFactory().getDaoAccounts();
        List<String> queriesAccountList = getQueriesFromPatch(dirname, Account.class);
        if(queriesAccountList != null){
            for (String query: queriesAccountList) {
                daoAccounts.executeRaw(query);
            }
        }
    }

    private void executePatchPosition(String dirname) throws SQLException {
        IDaoPositions daoPositions = CLSApplication.getInstance().getDaoFactory().getDaoPositions();
        List<String> queriesPositionList = getQueriesFromPatch(dirname, PositionDB.class);
        if(queriesPositionList != null){
            for (String query: queriesPositionList) {
                daoPositions.executeRaw(query);
            }
        }
    }

    private void executePatchMobile(String dirname) throws SQLException {
        IDaoMobiles daoMobiles = CLSApplication.getInstance().getDaoFactory().getDaoMobiles();
        List<String> queriesMobileList = getQueriesFromPatch(dirname, MobileDB.class);
        if(queriesMobileList != null){
            for (String query: queriesMobileList) {
                daoMobiles.executeRaw(query);
            }
        }
    }

    private void executePatchIcon(String dirname) throws SQLException {
        IDaoIcons daoIcons = CLSApplication.getInstance().getDaoFactory().getDaoIcons();
        List<String> queriesIconList = getQueriesFromPatch(dirname, Icon.class);
        if(queriesIconList != null){
            for (String query: queriesIconList) {
                daoIcons.executeRaw(query);
            }
        }
    }

    private List<String> getQueriesFromPatch(String dirname, Class<?> table){
        // The path uses the class's simple name, not its table name. For example, dirname "21"
        // with Icon gives "patches/21/Icon.sql", so renaming an entity class changes which asset
        // is looked up.
        return Helper.getPatchFromAssets("patches/" + dirname + "/" + table.getSimpleName() + ".sql", CLSApplication.getInstance().getApplicationContext());
    }

    @Override
    public void close() {
        super.close();
    }
}
