/*
 * Reads and writes the settings row in the SQLite table system: registration name, short address,
 * company, mobile, email and the last distributor code. CMasterDistributor.AddNew reads the last
 * code through GetLastDistCode, adds one and stores the result with SetLastDistCode. AddNew here
 * inserts the settings row and seeds LASTDISTCO from the highest DISTCODE already in Distributor.
 * m_nLastDistcode and context are static, so all instances share them and each constructor call
 * replaces the context.
 */
package com.mirirel.mvwremotemrclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CMasterSystem {
    // Static variable
    public static double m_nLastDistcode;

    // Length of code columns in the database
    static final int m_nRegiNameLength    = 40;
    /**
     * Column limits that AddNew applies with TrimRightAndTruncate before inserting.
     */
    static final int m_nShortAddLength	= 40;
    static final int m_nCompanyLength		= 100;
    static final int m_nMobileLength		= 10;
    static final int m_nEmailLength		= 60;

    // Member variables
    String m_strRegiName;
    String m_strShortAddr;
    String m_strCompany;
    String m_strMobile;
    String m_strEmail;

    /**
     * Static, so it holds whichever context the most recent constructor call passed.
     */
    static Context context;

    /**
     * Obtain a reference to the application context
     *<p>
     * This is used around rest of the methods
     *<p>
     * */
    CMasterSystem(Context c) {
        context = c;
    }

    /**
     * Loads the first row of system into the fields and returns true. An empty table leaves the
     * cursor with no row, and the column read then throws, which gives false.
     */
    public boolean GetSystemRecord() {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        // Open database connection
        try (DatabaseHelper db_helper = new DatabaseHelper(context)) {
            db = db_helper.getReadableDatabase();

            // select query
            String sql = "SELECT  * FROM system";

            cursor = db.rawQuery(sql, null);

            if (cursor != null) {
                // Move to first row
                cursor.moveToFirst();

                // getInt drops any fraction, so a stored 6.0 comes back as 6.
                m_nLastDistcode = cursor.getInt(cursor.getColumnIndex("LASTDISTCO"));
                m_strRegiName = CCommonFuncs.trimRight(cursor.getString(cursor.getColumnIndex("REGINAME")));
                m_strShortAddr = CCommonFuncs.trimRight(cursor.getString(cursor.getColumnIndex("SHORTADD")));
                m_strCompany = CCommonFuncs.trimRight(cursor.getString(cursor.getColumnIndex("COMPANY")));
                m_strEmail = CCommonFuncs.trimRight(cursor.getString(cursor.getColumnIndex("EMAIL")));
                m_strMobile = CCommonFuncs.trimRight(cursor.getString(cursor.getColumnIndex("MOBILE")));

                // Close cursor
                cursor.close();

                return true;
            } else {
                CLogger.LogError("mvwremotemrclient", "GetSystemRecord", "no system records found\r\n");
                return false;
            }
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            CLogger.LogError("mvwremotemrclient", "GetSystemRecord", "%s\r\n", e.getMessage());
            return false;
        }
    }

    /**
     * Returns -1 when the row could not be loaded; a successful read also refreshes the other
     * fields.
     */
    public double GetLastDistCode() {
        if (GetSystemRecord() == true) {
            return m_nLastDistcode;
        } else {
            return -1;
        }
    }

    /**
     * The update has no WHERE clause, so it writes dist_code into LASTDISTCO of every row in
     * system. Failure is only logged, and the caller gets no result.
     */
    public void SetLastDistCode(double dist_code) {
        SQLiteDatabase db = null;
        int nRecordsAffected;

        // Open database connection
        try (DatabaseHelper db_helper = new DatabaseHelper(context)) {

            // Update the record
            db = db_helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("LASTDISTCO", dist_code);

            nRecordsAffected = db.update("system", values, null, null);
            if (nRecordsAffected == 0) {
                CLogger.LogError("mvwremotemrclient", "SetLastDistCode", "Could not update last distributor code\r\n");
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "SetLastDistCode", "%s\r\n", e.getMessage());
        }
    }

    /**
     * Inserts a row built from the five string fields, each trimmed and capped to its column
     * length.
     */
    public CResult AddNew() {
        SQLiteDatabase db = null;
        CResult res= new CResult();

        try {
            // Open database connection
            DatabaseHelper db_helper = new DatabaseHelper(context);

            // Insert the system record
            db = db_helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("REGINAME", CCommonFuncs.TrimRightAndTruncate(m_strRegiName, m_nRegiNameLength));
            values.put("SHORTADD", CCommonFuncs.TrimRightAndTruncate(m_strShortAddr, m_nShortAddLength));
            values.put("COMPANY", CCommonFuncs.TrimRightAndTruncate(m_strCompany, m_nCompanyLength));
            values.put("MOBILE", CCommonFuncs.TrimRightAndTruncate(m_strMobile, m_nMobileLength));
            values.put("EMAIL", CCommonFuncs.TrimRightAndTruncate(m_strEmail, m_nEmailLength));
            // Seeds the counter so that the next distributor code follows the highest existing
            // one; with Distributor holding codes 1 to 4, LASTDISTCO starts at 4 and the next code
            // is 5.
            values.put("LASTDISTCO", GetMaxDistributorCodeFromDistributorTable(db));

            long ret = db.insert("system", null, values);
            // The database is closed before ret is checked, so both outcomes below return with it
            // closed.
            db.close();

            if (ret == -1) {
                CLogger.LogError("mvwremotemrclient", "CMasterSystem::AddNew", "Could not add system record\r\n");
                res.nResult =  AppError.E_DB_ERROR;
                res.strErrorMessage = "Could not add system record";
                return res;
            }
            res.nResult = 0;
            res.strErrorMessage = "";
        }
        catch (Exception e)
        {
            CLogger.LogError("mvwremotemrclient", "CMasterSystem::AddNew", "%s\r\n", e.getMessage());
            res.nResult =  AppError.E_DB_ERROR;
            res.strErrorMessage = e.getMessage();
        }

        return  res;
    }

    /**
     * MAX always yields one row. On an empty Distributor table its value is NULL, and the method
     * returns 0.
     */
    int GetMaxDistributorCodeFromDistributorTable(SQLiteDatabase db) {
        int max_dist_code = 0;

        String sql = "SELECT MAX(DISTCODE) AS dist_code FROM Distributor";

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            if ((cursor.getCount()) == 1) {
                cursor.moveToFirst();

                // Fetch the maximum distributor code from the column
                max_dist_code = cursor.getInt(cursor.getColumnIndex("dist_code"));
            }

            // Close cursor
            cursor.close();
        }

        return max_dist_code;
    }
}
