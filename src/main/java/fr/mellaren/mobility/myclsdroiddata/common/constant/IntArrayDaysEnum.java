/*
 * Enum wrapping one Android array resource id; getValue returns the id, not the array contents.
 */
package fr.mellaren.mobility.myclsdroiddata.common.constant;

import fr.mellaren.mobility.myclsdroiddata.R;

public enum  IntArrayDaysEnum {

    DAYS_TABLE(R.array.refresh_range);



    private int value;
    IntArrayDaysEnum(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }

}
