package fr.mellaren.mockup;

import android.content.Context;

import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

/**
 * DaoAccountsMockup
 * Accès au dao pour les comptes.
 */
public class DaoAccountsMockup implements IDaoAccounts {
    private static final String WS_IRIDIUM_TYPE = "iridium";
    private static final String WS_ARGOS_TYPE = "argos";
    ArrayList<Account> accounts;
    /**
     * Latency choices, in days. getLatency turns each one into milliseconds.
     */
    private Integer[] days = new Integer[]{5, 10, 14, 30, 60, 90, 120, 240, 365, 730, 1095};

    public DaoAccountsMockup(Context context) {
        accounts = new ArrayList<>();

        Account accountArgos = new Account();
        accountArgos.setLabel("Argos");
        accountArgos.setLogin("demo_login_2");
        accountArgos.setPassword("PASSWORD_PLACEHOLDER");
        accountArgos.setSynchronization(false);
        accountArgos.setRestServiceType( WS_ARGOS_TYPE );
        accountArgos.setRefreshFrequency(TimeSpan.from(3, 20, 0));
        accountArgos.setComment("");
        // Ids are assigned by saveAccount in insertion order, so these three accounts get ids 1, 2
        // and 3.
        saveAccount(accountArgos);

        Account accountArgos2 = new Account();
        accountArgos2.setLabel("Argos");
        accountArgos2.setLogin("demo_login");
        accountArgos2.setPassword("PASSWORD_PLACEHOLDER");
        accountArgos2.setSynchronization(true);
        accountArgos2.setRestServiceType( WS_ARGOS_TYPE );
        accountArgos2.setRefreshFrequency(TimeSpan.from(3, 20, 0));
        accountArgos2.setComment("");
        accountArgos2.setLastSynchronizationDate(createDateArgos());
        saveAccount(accountArgos2);

        Account accountIridium = new Account();
        accountIridium.setLabel("Iridium");
        accountIridium.setLogin("demo_login_3");
        accountIridium.setPassword("PASSWORD_PLACEHOLDER");
        accountIridium.setSynchronization(false);
        accountIridium.setRestServiceType( WS_IRIDIUM_TYPE );
        accountIridium.setLastSynchronizationDate(createDateIridium());
        accountIridium.setRefreshFrequency(TimeSpan.from(3, 20, 0));
        accountIridium.setComment("");
        saveAccount(accountIridium);
    }

    @Override
    public List<Account> getAccounts() {
        ArrayList<Account> listClones = new ArrayList<Account>();
        for (Account acc : accounts) {
            // Callers receive what clone() returns instead of the stored instances.
            // getAccountsByEnabledSynchronization, by contrast, returns the stored instances.
            listClones.add((Account) acc.clone());
        }
        return listClones;
    }

    @Override
    public int saveAccount(Account account) {

        if (account != null) {
            for (int i = 0; i < accounts.size(); i++) {
                // An account whose id is already present replaces the stored one in place.
                // Otherwise the account is appended with id one above the highest stored id, e.g. 4
                // when ids 1, 2 and 3 are stored.
                // Returns 1 in both cases and 0 for null.
                if (accounts.get(i).getId() == account.getId()) {
                    accounts.set(i, account);
                    return 1;
                }
            }

            int nextId = 1;
            for (Account a : accounts) {
                nextId = Math.max(nextId, a.getId() + 1);
            }
            account.setId(nextId);
            accounts.add(account);
            return 1;
        }
        return 0;

    }

    @Override
    public int deleteAccount(Account account) {
        Account accountDB = null;
        try {

            // If several accounts share the id, the last match is the one removed.
            for (Account a : accounts) {
                if (account.getId() == a.getId()) {
                    accountDB = a;
                }
            }

            if (accountDB != null) {
                accounts.remove(accountDB);
                return 1;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public Account getAccount(int idAccount) {
        // The id is matched against the stored ids. Ids not stored give null.
        for (Account a : accounts) {
            if (a.getId() == idAccount) {
                return (Account) a.clone();
            }
        }
        return null;
    }

    /**
     * Créé une date correspondant au premier jour de mobilité et une date pour la dernière synchronisation.
     * Dans le mockup Argos et Iridium ont la même date.
     *
     * @return date debut de mobilité et date de derniere synchronisation.
     */
    private Date createDateArgos() {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so 7 is the eighth month. set() does not touch
        // milliseconds, which keep the value from getInstance().
        cal.set(2013, 7, 01, 00, 00, 00);
        Date date = cal.getTime();
        return date;
    }

    /**
     * Créé une date correspondant au premier jour de mobilité et une date pour la dernière synchronisation.
     *
     * @return date debut de mobilité et date de derniere synchronisation.
     */
    private Date createDateIridium() {
        Calendar cal = Calendar.getInstance();
        cal.set(2013, 7, 01, 00, 00, 00);
        Date date = cal.getTime();
        return date;
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts#getLatency()
     */
    @Override
    public List<TimeSpan> getLatency() {
        List<TimeSpan> t = new ArrayList<>();
        for (int i = 0; i < days.length; i++) {
            // The 1000L literal keeps the arithmetic in long. 1095 days is 94,608,000,000 ms,
            // which would overflow int. 5 days gives 432,000,000 ms.
            t.add(new TimeSpan(1000L * 60 * 60 * 24 * days[i]));
        }
        return t;
    }

    /*
         * (non-Javadoc)
         *
         * @see
         * fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts#getAccountsByEnabledSynchronization
         * ()
         */
    @Override
    public List<Account> getAccountsByEnabledSynchronization() {
        List<Account> res = new ArrayList<>();
        for (Account a : accounts) {
            if (a.getSynchronization()) {
                res.add(a);
            }
        }
        return res;
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts#executeRaw(java.lang.String)
     */
    @Override
    public void executeRaw(String sql) {
        throw new NotImplementedException("");
    }

}
