/*
 * Builds the application's data-access objects on first request and caches each one, so a getter
 * returns the same instance until dispose. The SQLite-backed DAOs share one DatabaseHelper taken
 * from OrmLite's OpenHelperManager through getHelper. The icon DAO reads an XML index from assets
 * and sizes icons by screen density. The display-settings object depends on the icon and WMS layer
 * DAOs, so requesting it also creates those. dispose drops most cached DAOs, releases the helper
 * and clears the context.
 */
package fr.mellaren.mobility.myclsdroiddata.view.application;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMessages;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMobiles;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoPositions;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IconsXmlDao;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DaoAccountsImplSQLite;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DaoLayersWMSSQLite;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DaoMessageSQLite;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DaoMobilesSQLite;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DaoPositionsSQLite;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DatabaseHelper;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;

public class CLSDaoFactory implements IDaoFactory {
    /**
     * Icon files are resolved under this assets folder, and the icon index is read from the two
     * constants joined, targets/icons-all.xml.
     */
    private static final String ASSETS_BASE_PATH = "targets/";
    private static final String ICONS_XML_FILE = "icons-all.xml";

    private Context applicationContext;
    /**
     * One helper per factory, shared by the SQLite DAOs below; it stays null until the first
     * getHelper call.
     */
    private DatabaseHelper helper;
    private IDaoAccounts daoAccounts;
    private IDaoIcons daoIcons;
    private IDaoLayersWMS daoLayers;
    private IDaoMobiles daoMobiles;
    private IDaoPositions daoPositions;
    private IDisplayMobileSettings displayMobileDao;
    private IDaoMessages daoMessages;

    public CLSDaoFactory(Context context){
        this.applicationContext = context;
    }

    public IDaoMessages getDaoMessages(){
        // Created on first call only; later calls return the cached instance, the same lazy
        // pattern the other getters follow.
        if(null == this.daoMessages){
            this.daoMessages =
                    new DaoMessageSQLite(this.applicationContext,
                            this.getHelper(this.applicationContext));
        }
        return this.daoMessages;
    }

    public IDaoIcons getDaoIcons(){
        if(null == this.daoIcons) {
            // Density is the screen scale relative to a 160 dpi baseline, for example 1.5 on a 240
            // dpi screen.
            double scale = this.applicationContext.getResources().getDisplayMetrics().density;
            // Sets the static min and max icon sizes before the DAO is built, so the values reach
            // every IconsXmlDao. A density of 0.9 fails the first two tests, because only exactly
            // 1 matches the second one, and lands in the 1.5 branch with 32 and 92. A density of
            // 3.0 falls through to 64 and 192.
            if(scale <= 0.75){
                IconsXmlDao.MIN_SIZE = 16;
                IconsXmlDao.MAX_SIZE = 64;
            }else if(scale == 1){
                IconsXmlDao.MIN_SIZE = 24;
                IconsXmlDao.MAX_SIZE = 72;
            }
            else if(scale <= 1.5){
                IconsXmlDao.MIN_SIZE = 32;
                IconsXmlDao.MAX_SIZE = 92;
            }
            else if(scale <= 2){
                IconsXmlDao.MIN_SIZE = 32;
                IconsXmlDao.MAX_SIZE = 128;
            }
            else if(scale <= 2.5){
                IconsXmlDao.MIN_SIZE = 48;
                IconsXmlDao.MAX_SIZE = 176;
            }
            else{
                IconsXmlDao.MIN_SIZE = 64;
                IconsXmlDao.MAX_SIZE = 192;
            }
            // displayMobileDao is passed as it stands. When getDisplayMobileSettings triggers this
            // call, that field is still null, because it is assigned only after this call returns.
            this.daoIcons =
                    new IconsXmlDao(new AndroidIconContext(this.applicationContext, ASSETS_BASE_PATH ,
                            ASSETS_BASE_PATH + ICONS_XML_FILE ,
                            this.displayMobileDao,
                            false));
        }
        return this.daoIcons;
    }

    protected DatabaseHelper getHelper(Context context) {
        if(null == this.helper) {
            // OpenHelperManager hands out a shared helper and counts each acquisition, which is
            // why dispose releases it once, and only when it was obtained.
            helper = OpenHelperManager.getHelper(context, CLSDatabaseHelper.class);
        }
        return helper;
    }

    public IDaoAccounts getDaoAccounts() {
        if(null == this.daoAccounts) {
            this.daoAccounts =
                    new DaoAccountsImplSQLite(this.applicationContext, this.getHelper(this.applicationContext));
        }
        return this.daoAccounts;
    }

    public IDaoPositions getDaoPositions() {
        if(null == this.daoPositions) {
            this.daoPositions =
                    new DaoPositionsSQLite(this.applicationContext, this.getHelper(this.applicationContext),
                    this.applicationContext.getResources().getInteger(R.integer.max_positions_number));
        }
        return this.daoPositions;
    }

    public IDaoMobiles getDaoMobiles(){
        if(null == this.daoMobiles) {
            this.daoMobiles =
                    new DaoMobilesSQLite(this.applicationContext, this.getHelper(this.applicationContext));
        }
        return this.daoMobiles;
    }

    public IDisplayMobileSettings getDisplayMobileSettings() {
        if(null == this.displayMobileDao) {
            this.displayMobileDao =
                    new SharedPrefsDisplayMobileSettings(this.applicationContext, getDaoIcons() , getDaoLayers());
        }
        return this.displayMobileDao ;
    }

    public IDaoLayersWMS getDaoLayers(){
        if(null == this.daoLayers) {
            this.daoLayers =
                    new DaoLayersWMSSQLite(this.applicationContext,
                            this.getHelper(this.applicationContext),
                            LayerWMS.class);
        }
        return this.daoLayers;
    }

    public void dispose() {
        this.daoAccounts = null;
        this.daoLayers = null;
        this.daoIcons = null;
        this.daoMobiles = null;
        this.daoPositions = null;

        // Keeps OpenHelperManager's acquire and release calls paired. Nulling the field means a
        // later getHelper acquires a helper again.
        if(null != this.helper) {
            OpenHelperManager.releaseHelper();
            this.helper = null;
        }
        this.applicationContext = null;
    }
}
