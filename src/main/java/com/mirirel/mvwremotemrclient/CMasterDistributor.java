/*
 * Holds one row of the SQLite table Distributor in fields, with methods to insert, load, update
 * and delete it, to check for a duplicate name and to list rows by name prefix. AddNew makes each
 * new DISTCODE from the last code kept in the system table through CMasterSystem. Load, Update and
 * Delete act on the row whose DISTCODE equals m_nDistcode, so that field must be set before they
 * are called. Each method opens its own DatabaseHelper in try-with-resources. Exceptions are
 * caught and logged; the outcome goes back in a CResult, except GetDistributors, which returns a
 * Cursor.
 */
package com.mirirel.mvwremotemrclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Set;

public class CMasterDistributor {
    /**
     * m_recordnumber mirrors the row's _id column, and m_nDistcode mirrors the DISTCODE key
     * column; both are doubles even though Load reads _id as an int.
     */
    double m_recordnumber, m_nDistcode;
    double m_nMRId;
    String m_szDistName;
    String m_szServer;
    /**
     * The two enrollment flags are stored in the table as 0 or 1 and read back by testing for
     * non-zero.
     */
    boolean m_bIsEnrolled;
    boolean m_bIsEnrollReqSent;

    // Initialization
    CMasterDistributor(Context context) {
    	// Reference to application context
    	this.context = context;
    }
    
    /**
     * Application context that every method passes to DatabaseHelper to open the database.
     */
    Context context;

    // Length of code columns in the database
    static final int m_nDistNameLength 	 = 72;
    /**
     * TrimRightAndTruncate uses these limits to cap DISTNAME at 72 and SERVER at 100 characters in
     * AddNew and Update; ChkRef applies the DISTNAME limit to its search text.
     */
    static final int m_nServerLength  		 = 100;    

    /**
     * Zero values also mark a new, unsaved entry, which ChkRef detects through m_nDistcode == 0.
     */
    void SetMembersToDefaults() {
    	m_szDistName = "";
    	m_szServer = "";
    	m_nDistcode = 0;
    	m_recordnumber = 0;
    	m_nMRId = 0;
    	m_bIsEnrolled = false;
    	m_bIsEnrollReqSent = false;
    }

    /**
     * Inserts a row from m_szDistName and m_szServer only; MRID and both enrollment flags are
     * always written as 0, whatever the fields hold. Example: a last code of 5 gives a row with
     * DISTCODE 6, and LASTDISTCO in the system table becomes 6. On success the fields are reset,
     * so the instance does not keep the new code.
     */
    public CResult AddNew() {
    	CResult res = new CResult();

        SQLiteDatabase db = null;

        // Open database connection
        try (DatabaseHelper db_helper = new DatabaseHelper(context)) {
            db = db_helper.getWritableDatabase();
            // CMasterSystem stores its context in a static field, so this constructor call
            // replaces the context seen by every CMasterSystem instance.
            CMasterSystem master_system = new CMasterSystem(CClientApp.GetInstance().getApplicationContext());
            m_nDistcode = master_system.GetLastDistCode();
            // GetLastDistCode returns -1 when the system row could not be read.
            if (m_nDistcode == -1) 
            {
                // Error occurred while accessing the last distributor code
                CLogger.LogError("mvwremotemrclient", "CMasterDistributor::AddNew", "Invalid last distributor code\r\n");
                res.nResult = AppError.E_DB_ERROR;
                res.strErrorMessage = "Invalid last distributor code";
                return res;
            }
            // The last code is stored back into the system table only after the insert below
            // succeeds, so a failed insert leaves the counter unchanged.
            m_nDistcode += 1; // Generate a new distributor code

            ContentValues values = new ContentValues();
            values.put("DISTCODE", m_nDistcode);
            values.put("DISTNAME", CCommonFuncs.TrimRightAndTruncate(m_szDistName, m_nDistNameLength));
            values.put("SERVER", CCommonFuncs.TrimRightAndTruncate(m_szServer, m_nServerLength));
            values.put("MRID", 0);  // Not set
            values.put("ENROLLED", 0);  // Not enrolled
            values.put("ENRREQSENT", 0);    // Request not sent

            // Insert the row
            long ret = db.insert("Distributor", null, values);

            if (ret == -1) {
                CLogger.LogError("mvwremotemrclient", "CMasterDistributor::AddNew", "Could not insert distributor record\r\n");
                res.nResult = AppError.E_DB_ERROR;
                res.strErrorMessage = "Could not insert distributor record";
                return res;
            }

            // Store the new distributor code into the system master
            master_system.SetLastDistCode(m_nDistcode);
            SetMembersToDefaults();

            res.nResult = 0;
            res.strErrorMessage = "";
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "CMasterDistributor::AddNew", "%s\r\n", e.getMessage());
            res.nResult = AppError.E_DB_ERROR;
            res.strErrorMessage = e.getMessage();
        }
        return res;
    }

    /**
     * Fills every field from the row whose DISTCODE equals m_nDistcode. m_nDistcode is a double,
     * so the query text reads, for example, DISTCODE = 6.0.
     */
    public CResult Load() 
    {
    	CResult res = new CResult();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        // Open database connection
        try (DatabaseHelper db_helper = new DatabaseHelper(context)) {
            db = db_helper.getReadableDatabase();
            // select query
            String sql = "SELECT  * FROM Distributor WHERE DISTCODE = " +  m_nDistcode;

            cursor = db.rawQuery(sql, null);

            // When no row matches, moveToFirst finds no row and the first column read throws; the
            // catch then reports E_DB_ERROR with the exception's message.
            if (cursor != null) {
                // Move to first row
                cursor.moveToFirst();

                m_recordnumber = cursor.getInt(cursor.getColumnIndex("_id"));
                m_nDistcode = cursor.getDouble(cursor.getColumnIndex("DISTCODE"));
                m_nMRId = cursor.getDouble(cursor.getColumnIndex("MRID"));
                m_bIsEnrolled = ((cursor.getInt(cursor.getColumnIndex("ENROLLED"))) != 0);
                m_bIsEnrollReqSent = ((cursor.getInt(cursor.getColumnIndex("ENRREQSENT"))) != 0);
                m_szDistName = CCommonFuncs.trimRight(cursor.getString(cursor.getColumnIndex("DISTNAME")));
                m_szServer = CCommonFuncs.trimRight(cursor.getString(cursor.getColumnIndex("SERVER")));

                // Close cursor
                cursor.close();

                res.nResult = 0;
                res.strErrorMessage = "";
            } else {
                res.nResult = AppError.E_DB_ERROR;
                res.strErrorMessage = "no matching records found";
                CLogger.LogError("mvwremotemrclient", "CMasterDistributor::Load", "no matching records found\r\n");
                return res;
            }
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            CLogger.LogError("mvwremotemrclient", "CMasterDistributor::Load", "%s\r\n", e.getMessage());
            res.nResult = AppError.E_DB_ERROR;
            res.strErrorMessage = e.getMessage();
        }

        return res;
    }

    /**
     * v maps column names to new values for the row whose DISTCODE equals m_nDistcode; that code
     * is bound as text such as "6.0".
     */
    CResult Update(ContentValues v) 
    {
    	CResult res = new CResult();
        int nRecordsAffected;
        
        // Open database connection
        try (DatabaseHelper db_helper = new DatabaseHelper(context)){
            SQLiteDatabase db = null;
            db = db_helper.getWritableDatabase();

            // Ensure that data will be truncated to fit into respective columns
            if (v.containsKey("DISTNAME"))
                v.put("DISTNAME", CCommonFuncs.TrimRightAndTruncate(v.getAsString("DISTNAME"), m_nDistNameLength));
            // Like the DISTNAME line above, this rewrites the caller's ContentValues in place, so
            // after the call v holds the trimmed, truncated text.
            if (v.containsKey("SERVER"))
                v.put("SERVER", CCommonFuncs.TrimRightAndTruncate(v.getAsString("SERVER"), m_nServerLength));

            // Modify the record
            nRecordsAffected = db.update("Distributor", v, "DISTCODE = ?", new String[] { String.valueOf(m_nDistcode) });

            // Exactly one row must change. No match fails, and so does a DISTCODE shared by
            // several rows, though those rows have already been written and the fields below are
            // not refreshed.
            if (nRecordsAffected != 1) {
                res.nResult = AppError.E_DB_ERROR;
                res.strErrorMessage = "Could not update the record";
                CLogger.LogError("mvwremotemrclient", "CMasterDistributor::Update", "Could not update the distributor record\r\n");
                return res;
            }

            // Update the fields in this instance
            Set<String> keys = v.keySet();
            // Keys are matched without regard to case, and unknown keys are skipped. A DISTCODE
            // key changes m_nDistcode, so later Load, Update and Delete calls target the new code.
            for (String key : keys) {
                if (key.equalsIgnoreCase("_id"))
                    m_recordnumber = v.getAsDouble(key);
                else if (key.equalsIgnoreCase("DISTCODE"))
                    m_nDistcode = v.getAsDouble(key);
                else if (key.equalsIgnoreCase("MRID"))
                    m_nMRId = v.getAsDouble(key);
                else if (key.equalsIgnoreCase("ENROLLED"))
                    m_bIsEnrolled = (v.getAsInteger(key) != 0);
                else if (key.equalsIgnoreCase("ENRREQSENT"))
                    m_bIsEnrollReqSent = (v.getAsInteger(key) != 0);
                else if (key.equalsIgnoreCase("DISTNAME"))
                    m_szDistName = v.getAsString(key);
                else if (key.equalsIgnoreCase("SERVER"))
                    m_szServer = v.getAsString(key);
            }

            res.nResult = 0;
            res.strErrorMessage = "";
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "CMasterDistributor::Update", "%s\r\n", e.getMessage());
            res.nResult = AppError.E_DB_ERROR;
            res.strErrorMessage = e.getMessage();
        }

        return  res;
    }

    /**
     * Removes every row whose DISTCODE equals m_nDistcode and succeeds if at least one was
     * removed; the fields keep their values.
     */
    public CResult Delete() {
    	CResult res = new CResult();
        int nRecordsAffected;
        
        // Open database connection
        try (DatabaseHelper db_helper = new DatabaseHelper(context)) {
            SQLiteDatabase db = null;
            db = db_helper.getWritableDatabase();
            // Delete the distributor record
            nRecordsAffected = db.delete("Distributor", "DISTCODE = ?", new String[]{String.valueOf(m_nDistcode)});
            if (nRecordsAffected == 0) {
                res.nResult = AppError.E_DB_ERROR;
                res.strErrorMessage = "Could not delete record.";
                CLogger.LogError("mvwremotemrclient", "CMasterDistributor::Delete", "Could not delete distributor record\r\n");
                return res;
            }

            res.nResult = 0;
            res.strErrorMessage = "";
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "CMasterDistributor::Delete", "%s\r\n", e.getMessage());
            res.nResult = AppError.E_DB_ERROR;
            res.strErrorMessage = e.getMessage();
        }
        
        return res;
    }

    /**
     * Compares names without regard to case after trimming and truncating distname to 72
     * characters, and checks only the first matching row. With m_nDistcode 0 any match is a
     * duplicate; otherwise a match is allowed only when its _id equals m_recordnumber. Example:
     * editing row _id 3 named "ABC" to "abc" matches _id 3 and passes, but a match on _id 5
     * returns E_DUPLICATE_ENTRY.
     */
    public CResult ChkRef(String distname) 
    {
    	CResult res = new CResult();

        SQLiteDatabase db = null;

        // Open database connection
        try (DatabaseHelper db_helper = new DatabaseHelper(context)) {
            db = db_helper.getReadableDatabase();
            // select query
            String sql = "SELECT  * FROM Distributor WHERE UPPER(DISTNAME) = ? ORDER BY UPPER(DISTNAME)";

            Cursor cursor = db.rawQuery(sql, new String[] { CCommonFuncs.TrimRightAndTruncate(distname, m_nDistNameLength).toUpperCase() });

            if (cursor.moveToFirst()) {
                // duplicate record found
                if (m_nDistcode == 0) {
                    // new entry; fail
                    res.strErrorMessage = "Duplicate entry not allowed";
                    res.nResult = AppError.E_DUPLICATE_ENTRY;
                    cursor.close();
                    return res;
                } else {
                    // existing entry; check if the duplicate record is the same or not
                    if ((cursor.getInt(cursor.getColumnIndex("_id"))) != m_recordnumber) {
                        res.strErrorMessage = "Duplicate entry not allowed";
                        res.nResult = AppError.E_DUPLICATE_ENTRY;
                        cursor.close();
                        return res;
                    }
                }
            }

            // Close cursor
            cursor.close();

            res.nResult = 0;
            res.strErrorMessage = "";
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "CMasterDistributor::ChkRef", "%s\r\n", e.getMessage());
            res.nResult = AppError.E_DB_ERROR;
            res.strErrorMessage = e.getMessage();
        }

        return res;
    }

    /**
     * Fetch records of distributors starting with the specified substring
     * <p>
     * Maximum 10 records are fetched
     *
     * @param s
     *            Distributor string to search for. A blank string should fetch
     *            the first 10 records.
     */
    public Cursor GetDistributors(String s) 
    {
        String sql;
        Cursor cursor = null;

        SQLiteDatabase db = null;

        // Open database connection
        try (DatabaseHelper db_helper = new DatabaseHelper(context)) {
            db = db_helper.getReadableDatabase();

            // select query
            if (s.equals("")) {
                cursor = db.rawQuery("SELECT  * FROM Distributor ORDER BY UPPER(DISTNAME) LIMIT 10", null);
            } else {
                sql = "SELECT  * FROM Distributor WHERE DISTNAME LIKE ? ORDER BY UPPER(DISTNAME) LIMIT 10";
                // LIKE with a trailing % matches names that start with s; SQLite LIKE ignores
                // ASCII case by default, and any % or _ inside s also acts as a wildcard.
                cursor = db.rawQuery(sql, new String[] { s + "%" });
            }

            // Puts the cursor on its first row, if there is one, so callers can read it at once.
            cursor.moveToFirst();
        } catch (Exception exc) {
            // Just log this exception
            CLogger.LogError("mvwremotemrclient", "GetDistributors", "%s\r\n", exc.getMessage());
        }

        // Null when s is null or the query throws, since exceptions are only logged.
        return cursor;
    }
}
