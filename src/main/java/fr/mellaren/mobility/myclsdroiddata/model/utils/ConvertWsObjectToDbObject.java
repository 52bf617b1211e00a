/*
 * Maps web-service mobile and position objects onto their database entities. Positions are written
 * into a caller-supplied PositionDB after a reset. A mobile entity is either updated in place or
 * created when none is given. The caller links a position to its mobile by passing the MobileDB.
 */
package fr.mellaren.mobility.myclsdroiddata.model.utils;

import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.ws.rest.model.MobileWS;
import fr.mellaren.ws.rest.model.PositionWS;

import java.text.ParseException;
import java.util.Date;

public class ConvertWsObjectToDbObject {
    /**
     * positionDB must not be null, since reset() is called on it; the same instance is filled and
     * returned, and the date comes from the caller rather than from positionWS.
     */
    public static PositionDB convertPositionWSToPositionDB(final Date date,
                                                           final PositionWS positionWS,
                                                           final MobileDB mobileDB,
                                                           final PositionDB positionDB) {
        positionDB.reset();
        positionDB.setMobile(mobileDB);

        positionDB.setNature(positionWS.getNature());

        positionDB.setDate(date);
        positionDB.setIdServer(positionWS.getId());
        positionDB.setHeading(positionWS.getHeading());
        try {
            // The insert time is the current time passed through DataFormaterHelper; if that
            // throws ParseException, the raw current time in milliseconds is stored instead.
            final Date dateNew = DataFormaterHelper.convertDateByPatternTimeZone(new Date());
            positionDB.setInsertDate(dateNew.getTime());
        } catch (final ParseException e) {
            positionDB.setInsertDate(new Date().getTime());
        }

        positionDB.setSpeed(positionWS.getSpeed());

        // loc is [longitude, latitude]
        if (null != positionWS.getLoc() && positionWS.getLoc().length != 0) {
            // For loc = {2.35, 48.85}, lat becomes 48.85 and lon 2.35; a null or empty loc leaves
            // both coordinates as reset() left them.
            positionDB.setLat(Double.valueOf(positionWS.getLoc()[1]));
            positionDB.setLon(Double.valueOf(positionWS.getLoc()[0]));
        }

        return positionDB;
    }

    public static MobileDB convertMobileWsToMobileDb(final Account account,
                                                      final MobileWS mobileWS,
                                                      MobileDB mobileDB) {
        // Only a newly created mobile is set invisible; an existing one keeps its visibility while
        // its name, account and identifiers are overwritten.
        if (null == mobileDB) {
            mobileDB = new MobileDB();
            mobileDB.setVisible(false);
        }

        mobileDB.setName(mobileWS.getName());
        mobileDB.setAccount(account);
        mobileDB.setIdServer(mobileWS.getId());

        mobileDB.setKind(mobileWS.getKind());
        mobileDB.setMmsi(mobileWS.getMmsi());
        mobileDB.setImo(mobileWS.getImo());
        mobileDB.setCallsign(mobileWS.getCallSign());

        mobileDB.setBeaconRef(mobileWS.getBeaconRef());

        return mobileDB;
    }

}
