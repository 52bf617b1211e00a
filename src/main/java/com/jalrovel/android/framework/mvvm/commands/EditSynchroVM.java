/*
 * Edit option for a synchronization setting that adds a display date, an attempt period, the
 * owning Account and an integer colour code to the EditValueVM edit flow. None of these extra
 * setters raises a property-change event, so bound views must reread them.
 */
package com.jalrovel.android.framework.mvvm.commands;

import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

public class EditSynchroVM extends EditValueVM {
    private String date;
    private String attemptPeriod;
    private Account account;
    private int colorCode;


    public EditSynchroVM() {
        super();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        // The equality check only skips the assignment; no event follows either way.
        if (!ObjectHelper.areEqual(date, this.date)) {
            this.date = date;
        }
    }


    public String getAttemptPeriod() {
        return attemptPeriod;
    }

    public void setAttemptPeriod(String attemptPeriod) {
        this.attemptPeriod = attemptPeriod;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }
}
