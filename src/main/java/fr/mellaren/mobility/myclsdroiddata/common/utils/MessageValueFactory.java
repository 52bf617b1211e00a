/*
 * Resolves string, integer and integer-array resources through the application context taken from
 * CLSApplication.getInstance(), so callers need no Context of their own. The enum-based methods
 * take the resource id from IRessourceEnum.getValue(), and the id-based ones take it directly.
 * Each call goes through getContext again.
 */
package fr.mellaren.mobility.myclsdroiddata.common.utils;

import android.content.Context;
import android.content.res.Resources;

import fr.mellaren.mobility.myclsdroiddata.common.constant.IRessourceEnum;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

public class MessageValueFactory {

    public static Context getContext() {
        return CLSApplication.getInstance().getApplicationContext();
    }

    static public final String createStringFromResourceEnum(IRessourceEnum msgValue) {
        Resources res = getContext().getResources();
        // Resources.getString throws Resources.NotFoundException when the id names no string
        // resource.
        String ret = res.getString(msgValue.getValue());
        return ret;
    }

    static public final String createStringFromResourceId(int resId) {
        Resources res = getContext().getResources();
        String ret = res.getString(resId);
        return ret;
    }

    static public final int[] getIntTablesValues(int resId) {
        Resources res = getContext().getResources();
        int[] ret = res.getIntArray(resId);
        return ret;
    }

    static public final int createIntFromResourceEnum(IRessourceEnum msgValue) {
        Resources res = getContext().getResources();
        int ret = res.getInteger(msgValue.getValue());
        return ret;
    }

    static public final int createIntFromResourceId(int resId) {
        Resources res = getContext().getResources();
        int ret = res.getInteger(resId);
        return ret;
    }

}
