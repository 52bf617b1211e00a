/*
 * Persists one web-service account as a row of the account table through ORMLite, holding its
 * label, comment, login, password, service type, refresh frequency, synchronization flag and the
 * last synchronization date, server timestamps and attempt count. Identity is the generated id
 * alone: equals and hashCode use only it. clone gives a copy with the synchronization date
 * cleared. compareTo reports whether the editable settings differ.
 */
package fr.mellaren.mobility.myclsdroiddata.model.webservices;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;

import java.io.Serializable;
import java.util.Date;

/**
 * The table name and every column name come from the constants below, so a query built on those
 * constants matches the mapped columns.
 */
@DatabaseTable(tableName = Account.ACCOUNT_TABLE_NAME)
public class Account implements Serializable, Cloneable {
    // ********************
    //#region Constants
    // ********************
    private static final long serialVersionUID = -7422498936073135532L;

    /**
     * Column names are public so callers can build queries on them.
     */
    public static final String ID_COLUMN_NAME = "id";
    public static final String LABEL_COLUMN_NAME = "label";
    public static final String COMMENT_COLUMN_NAME = "comment";
    public static final String SYNCHRONIZATION_DATE_COLUMN_NAME = "lastSynchronizationDate";
    public static final String REST_WEB_SERVICE_TYPE_COLUMN_NAME = "restServiceType";
    public static final String LOGIN_COLUMN_NAME = "login";
    public static final String PASSWORD_COLUMN_NAME = "password";
    public static final String SYNCHRONIZATION_COLUMN_NAME = "synchronization";
    public static final String REFRESH_FREQUENCY_COLUMN_NAME = "refreshFrequency";
    public static final String LAST_SYNCHRONIZATION_POSITION_COLUMN_NAME = "lastSynchronizationPosition";
    public static final String LAST_SYNCHRONIZATION_MOBILE_COLUMN_NAME = "lastSynchronizationMobile";
    public static final String LAST_SYNCHRONIZATION_COUNT_ATTEMPT_COLUMN_NAME = "lastSynchronizationCount";
    public static final String ACCOUNT_TABLE_NAME = "account";
    public static final String UNIQUE_INDEX_LOGIN_TYPE = "unique_index_login_type";

    //#endregion

    // ********************
    //#region Private Fields
    // ********************

    @DatabaseField(columnName = ID_COLUMN_NAME, generatedId = true)
    private int id;

    @DatabaseField(columnName = LABEL_COLUMN_NAME)
    private String label;

    @DatabaseField(columnName = COMMENT_COLUMN_NAME)
    private String comment;

    @DatabaseField(columnName = SYNCHRONIZATION_DATE_COLUMN_NAME)
    private Date lastSynchronizationDate;

    /**
     * DataType.SERIALIZABLE stores the String through Java serialization as a byte blob instead of
     * a text column.
     */
    @DatabaseField(columnName = REST_WEB_SERVICE_TYPE_COLUMN_NAME, dataType = DataType.SERIALIZABLE)
    private String restServiceType;

    /**
     * Of the fields shown, only this column names the unique index, so the index covers login
     * alone and a second account with the same login fails on insert.
     */
    @DatabaseField(columnName = LOGIN_COLUMN_NAME, uniqueIndexName = UNIQUE_INDEX_LOGIN_TYPE)
    private String login;

    @DatabaseField(columnName = PASSWORD_COLUMN_NAME)
    private String password;

    @DatabaseField(columnName = SYNCHRONIZATION_COLUMN_NAME)
    private Boolean synchronization;

    /**
     * Stored through Java serialization, so TimeSpan must be Serializable for ORMLite to persist
     * it.
     */
    @DatabaseField(columnName = REFRESH_FREQUENCY_COLUMN_NAME, dataType = DataType.SERIALIZABLE)
    private TimeSpan refreshFrequency;

    /**
     * A primitive long defaults to 0. DataDownloadIntentService reads 0 as never synchronized and
     * skips such accounts in its overdue check.
     */
    @DatabaseField(columnName = LAST_SYNCHRONIZATION_POSITION_COLUMN_NAME)
    private long lastGetPositionServerTimestamp;

    /**
     * A primitive long, so an unset value reads back as 0, not null.
     */
    @DatabaseField(columnName = LAST_SYNCHRONIZATION_MOBILE_COLUMN_NAME)
    private long lastGetMobileServerTimestamp;

    @DatabaseField(columnName = LAST_SYNCHRONIZATION_COUNT_ATTEMPT_COLUMN_NAME)
    private int lastGetSynchronizationCountAttempt;

    //#endregion

    // ********************
    //#region Public Properties
    // ********************

    public static final String REST_WEB_SERVICE_TYPE = "restServiceType";

    public String getRestServiceType() {
        return restServiceType;
    }

    public void setRestServiceType(String restWebServiceType) {
        this.restServiceType = restWebServiceType;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A Boolean, so it may be null. compareTo and the manual copy in clone unbox it and need it
     * non-null.
     */
    public Boolean getSynchronization() {
        return synchronization;
    }

    public void setSynchronization(Boolean synchronization) {
        this.synchronization = synchronization;
    }

    public TimeSpan getRefreshFrequency() {
        return refreshFrequency;
    }

    public void setRefreshFrequency(TimeSpan refreshFrequency) {
        this.refreshFrequency = refreshFrequency;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getLastSynchronizationDate() {
        return lastSynchronizationDate;
    }

    public void setLastSynchronizationDate(Date lastSynchronizationDate) {
        this.lastSynchronizationDate = lastSynchronizationDate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public long getLastGetPositionServerTimestamp() {
        return lastGetPositionServerTimestamp;
    }

    public void setLastGetPositionServerTimestamp(long lastGetPositionServerTimestamp) {
        this.lastGetPositionServerTimestamp = lastGetPositionServerTimestamp;
    }

    public long getLastGetMobileServerTimestamp() {
        return lastGetMobileServerTimestamp;
    }

    public void setLastGetMobileServerTimestamp(long lastGetMobileServerTimestamp) {
        this.lastGetMobileServerTimestamp = lastGetMobileServerTimestamp;
    }

    public int getLastGetSynchronizationCountAttempt() {
        return lastGetSynchronizationCountAttempt;
    }

    public void setLastGetSynchronizationCountAttempt(int lastGetSynchronizationCountAttempt) {
        this.lastGetSynchronizationCountAttempt = lastGetSynchronizationCountAttempt;
    }

    //#endregion

    // ********************
    //#region Public Methods
    // ********************

    @Override
    public Object clone() {
        // Object.clone makes a shallow copy, so the clone shares the same TimeSpan, Date and
        // String references as this account.
        Account result = null;
        try {
            result = (Account) super.clone();
            // Clearing the date makes the copy look never synchronized. The original keeps its
            // date.
            result.setLastSynchronizationDate(null);
        } catch (CloneNotSupportedException ex) {
            // This fallback copies the fields one by one and builds a fresh TimeSpan, so it needs
            // non-null label, refresh frequency and synchronization. Dates and timestamps keep
            // their defaults, and the attempt count is set to 0.
            result = new Account();
            result.setLogin(getLogin());
            result.setId(getId());
            result.setLabel(getLabel().toString());
            result.setPassword(getPassword());
            result.setRefreshFrequency(new TimeSpan(getRefreshFrequency().getMilliseconds()));
            result.setRestServiceType(getRestServiceType());
            result.setSynchronization(getSynchronization().booleanValue());
            result.setComment(getComment());
            result.setLastGetSynchronizationCountAttempt(0);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by id only. Accounts 5 and 5 with different logins are equal, and two
        // unsaved accounts both still at id 0 are also equal.
        boolean result = false;
        if (o instanceof Account) {
            result = ((Account) o).getId() == this.getId();
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends only on id, which matches equals. For example, id 5 gives 31 * 1 + 5 =
        // 36.
        result = prime * result + this.id;

        return result;
    }

    @Override
    public String toString() {
        // Produces, for example, "5;t:" followed by the TimeSpan's own text, or "5;t:null" when no
        // frequency is set.
        return this.getId() + ";t:" + this.getRefreshFrequency();
    }

    /**
     * Not an ordering: returns true when any compared field differs. It ignores dates, timestamps
     * and attempt count. This account's label, login, password, service type, frequency
     * and synchronization flag must be non-null.
     */
    public boolean compareTo(Account compareTo) {
        // The checks short-circuit at the first difference. A null field on this account throws
        // only when every earlier field matches. The comment alone is compared null-tolerantly.
        boolean result = this.getId() != compareTo.getId()
                || !this.getLabel().equals(compareTo.getLabel())
                || !this.getLogin().equals(compareTo.getLogin())
                || !this.getPassword().equals(compareTo.getPassword())
                || !this.getRestServiceType().equals(compareTo.getRestServiceType())
                || !this.getRefreshFrequency().equals(compareTo.getRefreshFrequency())
                || !this.getSynchronization().equals(compareTo.getSynchronization())
                || !ObjectHelper.areEqual(this.getComment(), compareTo.getComment());


        return result;
    }
    //#endregion
}
