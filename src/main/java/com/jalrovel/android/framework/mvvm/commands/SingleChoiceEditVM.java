/*
 * Edit option whose data is meant to be one entry of a list of allowed values. It exposes the
 * list's last index and the position of the current data.
 */
package com.jalrovel.android.framework.mvvm.commands;

import java.util.List;

public class SingleChoiceEditVM extends EditValueVM {

    // CONSTANTS
    private static final String RANGE_PROPERTY = "range";

    // PRIVATE VARS
    private List<Object> range;

    public List<Object> getRange() {
        return range;
    }

    public void setRange(List<Object> range) {
        // Reference comparison, so passing a different list with equal contents still raises the
        // range event.
        if (range != this.range) {
            this.range = range;
            propertyChangedEvent.raiseEvent(this, RANGE_PROPERTY);
        }
    }

    public int getMaxIndex() {
        if (range != null) {
            return range.size() - 1;
        }
        return -1;
    }

    public int getSelectedIndex() {
        Object data = getData();
        if (data != null) {
            if (range != null) {
                for (Object d : range) {
                    if (data.equals(d)) {
                        // Example: with range [a, b, c] and data equal to b, this returns 1. Null
                        // data, a null range or no match gives -1.
                        return range.indexOf(d);
                    }
                }
            }
        }
        return -1;
    }
}
