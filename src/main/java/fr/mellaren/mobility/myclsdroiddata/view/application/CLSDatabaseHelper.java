/*
 * Configures the OrmLite helper for this app. The database name and version come from resources,
 * the table classes from a fixed list, and table settings from the raw ormlite_config file.
 */
package fr.mellaren.mobility.myclsdroiddata.view.application;

import android.content.Context;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.messages.MessageDB;
import fr.mellaren.mobility.myclsdroiddata.model.ormlite.DatabaseHelper;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

import java.util.ArrayList;

public class CLSDatabaseHelper extends DatabaseHelper {

    public CLSDatabaseHelper(Context context) {
        super(context, getDataClasses(), getDBName(context), getDBVersion(context) , R.raw.ormlite_config);
    }

    /**
     * These helpers are static because they run as arguments to the super constructor call, before
     * this instance exists.
     */
    private static int getDBVersion(Context context){
        return context.getResources().getInteger(R.integer.db_version);
    }
    private static String getDBName(Context context){
        return context.getResources().getString(R.string.db_name);
    }

    public static ArrayList<Class<?>> getDataClasses(){
        // Returns a new list on each call, holding the six persisted entity classes in this order.
        ArrayList<Class<?>> dataClasses = new ArrayList<Class<?>>();
        dataClasses.add(Account.class);
        dataClasses.add(MobileDB.class);
        dataClasses.add(PositionDB.class);
        dataClasses.add(Icon.class);
        dataClasses.add(LayerWMS.class);
        dataClasses.add(MessageDB.class);

        return dataClasses;
    }
}
