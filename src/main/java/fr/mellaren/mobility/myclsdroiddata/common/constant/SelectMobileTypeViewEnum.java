/*
 * Maps four selection screen parts to Android view ids returned by getValue. There is no reverse
 * lookup, so matching an id back to a constant means scanning values().
 */
package fr.mellaren.mobility.myclsdroiddata.common.constant;

import fr.mellaren.mobility.myclsdroiddata.R;

public enum  SelectMobileTypeViewEnum {

    SelectionMobiles(R.id.selection_mobiles),
    SelectionDuree(R.id.selection_duration),
    SelectionPeriode(R.id.selection_periode),
    SelectionPurge(R.id.selection_purge),
    ;


    protected int id;
    SelectMobileTypeViewEnum(int id) {
        this.id = id;
    }

    public int getValue(){
        return id;
    }

}
