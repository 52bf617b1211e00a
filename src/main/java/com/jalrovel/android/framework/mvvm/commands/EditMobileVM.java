/*
 * Edit option that also stores a boolean previous value, false until set, alongside the data and
 * callback inherited from EditValueVM.
 */
package com.jalrovel.android.framework.mvvm.commands;

public class EditMobileVM extends EditValueVM {
    private boolean previousValue;

    public EditMobileVM() {
        previousValue = false;
    }

    public boolean getPreviousValue() {
        return previousValue;
    }

    public void setPreviousValue(boolean previousValue) {
        this.previousValue = previousValue;
    }
}
