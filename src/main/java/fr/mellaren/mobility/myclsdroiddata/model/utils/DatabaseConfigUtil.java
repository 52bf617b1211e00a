/*
 * Command-line entry point that writes ormlite_config.txt, the ORMLite table configuration for the
 * six persisted entity classes listed below, so the configuration can be generated before runtime.
 */
package fr.mellaren.mobility.myclsdroiddata.model.utils;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.messages.MessageDB;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    public static void main(final String[] args) throws Exception {
        try {
            writeConfigFile("ormlite_config.txt",
                    new Class[]{Account.class, MobileDB.class, PositionDB.class, Icon.class, LayerWMS.class, MessageDB.class});
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
