package com.mirirel.mvwremotemrclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns two tables. "system" holds the user's details. "Distributor" holds each distributor's
 * enrollment state in MRID, ENROLLED and ENRREQSENT.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    private final static String DATABASE_NAME = "MVWMRClientDatabase";

    // Database version
    private final static int DATABASE_VERSION = 2;

    public static final String TABLE_SYSTEM = "system";
    public static final String TABLE_DISTRIBUTOR = "Distributor";

    public static final String KEY_ID = "_id";

    // Database creation SQL statement
    private final static String CREATE_TABLE_SYSTEM = "CREATE TABLE " + TABLE_SYSTEM + "(" +
            KEY_ID + " INTEGER PRIMARY KEY," + "REGINAME TEXT," + "SHORTADD TEXT," + "COMPANY TEXT," +
            "MOBILE TEXT," + "EMAIL TEXT," + "LASTDISTCO INTEGER" + ")";

    private final static String CREATE_TABLE_DISTRIBUTOR = "CREATE TABLE " + TABLE_DISTRIBUTOR + "(" +
            KEY_ID + " INTEGER PRIMARY KEY," + "DISTCODE INTEGER," + "DISTNAME TEXT," + "SERVER TEXT," +
            "MRID INTEGER," + "ENROLLED INTEGER," + "ENRREQSENT INTEGER" + ")";

    // Constructor
    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE_SYSTEM);
        db.execSQL(CREATE_TABLE_DISTRIBUTOR);
    }

    /**
     * Raising DATABASE_VERSION makes existing installs run onUpgrade. The switch looks only at
     * newVersion, so every older version gets the same migration, and a newVersion with no case
     * changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        switch (newVersion)
        {
            case 2:     // Upgrade database to version-2 from any previous version
                UpgradeTo_DBVersion_2(db);
                break;
        }
    }

    /**
     * Rebuilds the system table with the current schema by renaming it, creating it again, copying
     * and dropping. The old table must have all six copied columns or the SELECT fails. Any other
     * old columns are discarded.
     */
    public void UpgradeTo_DBVersion_2(SQLiteDatabase db)
    {
        // The rename has to come first because the new table takes the same name.
        db.execSQL( "ALTER TABLE " + TABLE_SYSTEM + " RENAME TO " + TABLE_SYSTEM + "_old" );
        db.execSQL( CREATE_TABLE_SYSTEM );

        // Migrate all valuable data from old table to new table
        String INSERT_SQL =
            "INSERT INTO " + TABLE_SYSTEM + "(" +
                "REGINAME, " + "SHORTADD, " + "COMPANY, " + "MOBILE, " + "EMAIL, " +
                "LASTDISTCO" +
            ") " +
            "SELECT " +
                "REGINAME, " + "SHORTADD, " + "COMPANY, " + "MOBILE, " + "EMAIL, " +
                "LASTDISTCO " +
            "FROM " + TABLE_SYSTEM + "_old";

        // Insert into the new table
        db.execSQL(INSERT_SQL);

        // Drop the old table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYSTEM + "_old" );
    }

    /*
    Deletes the user details from the app database and resets the enroll
    details of all distributors.
     */
    boolean RemoveUserDetailsAndResetEnrollDetailsOfAllDistributor()
    {
        // Nothing here checks for failure, so the method returns true whenever it completes.
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete all records from system table
        db.execSQL("delete from " + TABLE_SYSTEM);

        // Set conditions for updating records
        ContentValues updateValues = new ContentValues();

        // Zero in all three columns is the not-enrolled state. Distributor rows are kept, so
        // DISTCODE, DISTNAME and SERVER survive.
        updateValues.put("MRID", 0);
        updateValues.put("ENROLLED", 0);
        updateValues.put("ENRREQSENT", 0);

        // Update all records in Distributor table
        db.update(DatabaseHelper.TABLE_DISTRIBUTOR, updateValues, null, null);

        db.close();

        return true;
    }

    /*
    Resets the enroll details of the connected distributor in the distributor table.
     */
    void ResetEnrollStatusOfConnectedDistributor()
    {
        // masterDistributor must be set. Only the row with the connected distributor's code is
        // reset, and other distributors keep their enrollment.
        String strWhereCondition = "DISTCODE = " + CClientApp.GetInstance().masterDistributor.m_nDistcode;

        SQLiteDatabase db = this.getWritableDatabase();

        // Set conditions for updating records
        ContentValues updateValues = new ContentValues();

        updateValues.put("MRID", 0);
        updateValues.put("ENROLLED", 0);
        updateValues.put("ENRREQSENT", 0);

        // Update the connected distributor's record in Distributor table
        db.update(DatabaseHelper.TABLE_DISTRIBUTOR, updateValues, strWhereCondition, null);

        db.close();
    }
}
