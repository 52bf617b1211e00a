/*
 * Supplies the app's DAOs for debug runs. Positions and mobiles come from a wrapped CLSDaoFactory
 * and are seeded with generated mock data the first time their stores are found empty. Messages,
 * accounts and WMS layers use SQLite DAOs that share one database helper. Seeding sizes and an
 * optional table reset come from a JSON asset read in the constructor, with defaults when it can't
 * be read. Each DAO is created lazily on first request and cached in a field.
 */
package fr.mellaren.mockup;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;

import fr.mellaren.mobility.myclsdroiddata.common.exception.CLSAppException;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMessages;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMobiles;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoPositions;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IconsXmlDao;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DaoAccountsImplSQLite;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DaoLayersWMSSQLite;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DaoMessageSQLite;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DaoMobilesSQLite;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DaoPositionsSQLite;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DatabaseHelper;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.application.AndroidIconContext;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSDatabaseHelper;
import fr.mellaren.mobility.myclsdroiddata.view.application.SharedPrefsDisplayMobileSettings;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.List;

/**
 * Crée les implémentations des DAO en mode Mockup.
 */
public class DaoFactoryMockup implements IDaoFactory {

    public static final int POSITION_NUMBER = 10;
    public static final int MOBILES_NUMBER = 15;
    private IDaoMessages daoMessages;
    private DatabaseHelper helper;
    private Context applicationContext;
    private IDaoMobiles daoMobiles;
    private IDaoAccounts daoAccounts;
    private IDaoPositions daoPositions;
    private IDisplayMobileSettings displayMobileDao;
    private IDaoLayersWMS daoLayers;
    private IDaoIcons daoIcons;

    /**
     * Seeding sizes and the reset flag. Never null after the constructor, because a load failure
     * falls back to the defaults.
     */
    private DaoFactoryMockupSettings debugSettings;

    /**
     * Real factory whose positions and mobiles DAOs this factory returns after seeding them.
     * dispose also disposes it.
     */
    private IDaoFactory clsDaoFactory;

    @Override
    public IDaoMessages getDaoMessages() {
        if (daoMessages == null) {
            daoMessages = new DaoMessageSQLite(applicationContext, getHelper(applicationContext));
        }
        return daoMessages;
    }

    @Override
    public IDaoIcons getDaoIcons() {
        if (daoIcons == null) {
            // Icons are read from the 'targets/' assets described by 'targets/icons-all.xml'.
            daoIcons = new IconsXmlDao(new AndroidIconContext(
                    applicationContext,
                    "targets/",
                    "targets/icons-all.xml",
                    displayMobileDao,
                    false));
        }
        return daoIcons;
    }


    public DaoFactoryMockup(Context application) {

        applicationContext = application;
        try {
            // Any failure reading or parsing dao_debug.json, including a missing asset, is logged
            // at debug level and replaced by the default settings: 3 mobiles, 10 positions per
            // mobile, no reset.
            debugSettings = Helper.loadDataFromJsonAsset("dao_debug.json", DaoFactoryMockupSettings.class, application);
        } catch (Exception e) {
            Log.d(DaoFactoryMockup.class.getSimpleName(), e.getMessage());
            debugSettings = new DaoFactoryMockupSettings();
        }

        clsDaoFactory = new CLSDaoFactory(application);

        // The reset runs only when the wrapped positions DAO is SQLite-backed, and the mobiles DAO
        // is then cast to DaoMobilesSQLite as well. Dropping and recreating both tables empties
        // them, so the getters below reseed them on this run.
        if (debugSettings.resetAlways && clsDaoFactory.getDaoPositions() instanceof DaoPositionsSQLite) {
            DaoPositionsSQLite pos = (DaoPositionsSQLite) clsDaoFactory.getDaoPositions();
            DaoMobilesSQLite mob = (DaoMobilesSQLite) clsDaoFactory.getDaoMobiles();
            try {
                // drop dat table
                TableUtils.dropTable(pos.getDao().getConnectionSource(), PositionDB.class, true);

                // create dat tables
                TableUtils.createTable(pos.getDao().getConnectionSource(), PositionDB.class);

                TableUtils.dropTable(mob.getDao().getConnectionSource(), MobileDB.class, true);

                // create dat tables
                TableUtils.createTable(mob.getDao().getConnectionSource(), MobileDB.class);
            } catch (SQLException e) {
                // A SQL failure during the reset is rethrown unchecked, so construction fails.
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * The initial field values are the defaults used when dao_debug.json can't be loaded.
     */
    public static class DaoFactoryMockupSettings {
        public int numPositionsPerMobile = 10;
        public int numMobiles = 3;
        public boolean resetAlways = false;
        public String daoFactoryClass = null;

        /**
         * Builds a factory from daoFactoryClass. Null gives a CLSDaoFactory; otherwise the named
         * class is created reflectively through its public constructor taking a Context. Any
         * failure, such as an unknown class, a missing constructor or a type that is not an
         * IDaoFactory, returns null.
         */
        public IDaoFactory getDaoFactory(Context context) {
            if (daoFactoryClass == null) return new CLSDaoFactory(context);
            try {
                Constructor<?> ctor = Class.forName(daoFactoryClass).getConstructor(Context.class);
                return (IDaoFactory) ctor.newInstance(context);
            } catch (Exception e) {
                return null;
            }
        }
    }

    protected DatabaseHelper getHelper(Context context) {
        // One helper is shared by every SQLite DAO of this factory, and dispose releases it.
        if (helper == null) {
            helper = OpenHelperManager.getHelper(context, CLSDatabaseHelper.class);
        }
        return helper;
    }

    @Override
    public IDaoAccounts getDaoAccounts() {
        if (daoAccounts == null) {
            daoAccounts = new DaoAccountsImplSQLite(this.applicationContext, this.getHelper(applicationContext));
        }
        return daoAccounts;
    }

    @Override
    public IDaoPositions getDaoPositions() {
        if (daoPositions == null) {

            // The wrapped factory owns the positions store; this getter only seeds it.
            daoPositions = clsDaoFactory.getDaoPositions();

            try {

                // test if there is a position in the database
                if (daoPositions.getPositions(null, null).size() == 0) {
                    DaoPositionsMockup mockup = new DaoPositionsMockup(debugSettings.numMobiles, debugSettings.numPositionsPerMobile);
                    List<PositionDB> positions = mockup.getPositions(null, null);
                    // The generated positions are inserted in a single bulkInsert call, together
                    // with their count.
                    daoPositions.bulkInsert(
                            positions.toArray(new PositionDB[positions.size()]),
                            positions.size());
                }
            } catch (CLSAppException e) {
                // On CLSAppException the stack trace is printed and the DAO stays cached, so
                // seeding is not retried on later calls.
                e.printStackTrace();
            }
        }
        return daoPositions;
    }

    @Override
    public IDaoMobiles getDaoMobiles() {
        if (daoMobiles == null) {
            daoMobiles = clsDaoFactory.getDaoMobiles();

            // Mobiles are seeded the same way when the store is empty, each linked to the first
            // stored account before createOrUpdate.
            if (daoMobiles.getMobiles(null).size() == 0) {
                DaoMobilesMockup mob = new DaoMobilesMockup(debugSettings.numMobiles);
                List<MobileDB> mobiles = mob.getMobiles(null);
                final List<Account> accounts = getDaoAccounts().getAccounts();
                // At least one stored account is needed here: accounts.get(0) throws
                // IndexOutOfBoundsException on an empty list.
                Account account = accounts.get(0);


                for (MobileDB _mob : mobiles) {
                    _mob.setAccount(account);
                    daoMobiles.createOrUpdate(_mob);
                }

            }
        }
        return daoMobiles;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory#getDisplayMobileSettings()
     */
    @Override
    public IDisplayMobileSettings getDisplayMobileSettings() {
        if (displayMobileDao == null) {
            // The settings object is built on the icons and layers DAOs, so those two are created
            // first if needed.
            displayMobileDao = new SharedPrefsDisplayMobileSettings(applicationContext, getDaoIcons(), getDaoLayers());
        }
        return displayMobileDao;
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory#getDaoLayers()
     */
    @Override
    public IDaoLayersWMS getDaoLayers() {
        if (daoLayers == null) {
            daoLayers = new DaoLayersWMSSQLite(applicationContext, getHelper(applicationContext), LayerWMS.class);
        }
        return daoLayers;
    }

    @Override
    public void dispose() {
        // The cached DAOs are dropped, so a later getter builds new ones. The helper is released
        // only if getHelper obtained it, which keeps OpenHelperManager's acquire and release calls
        // paired.
        daoAccounts = null;
        daoLayers = null;
        daoIcons = null;
        daoMobiles = null;
        daoPositions = null;
        if (helper != null) {
            OpenHelperManager.releaseHelper();
        }
        // The wrapped factory is disposed too, since this factory created it.
        clsDaoFactory.dispose();
        this.applicationContext = null;
    }

}
