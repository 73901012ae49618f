/*
 * Writes formatted log records to an append-mode file and, in debuggable builds, to Android
 * logcat, through one shared instance. SetLogLevel and SetLogFilePath configure it. LogMessage and
 * the static LogError, LogWarning and LogInfo wrappers filter by level and build a "date ,time
 * ,LEVEL[ ,sub] ,text" record. The record is written under lockObj, which also guards opening,
 * closing and rotating the writer. When the file reaches m_nLogFileMaxSize it is renamed to an
 * "_Old" copy before the write, and level 0, the initial state, turns logging off.
 */
package com.mirirel.mvwremotemrclient;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

 public class CLogger {
    String m_strLogFileName;
    /**
     * Rotation threshold in bytes, compared against File.length().
     */
    long m_nLogFileMaxSize = AppConstants.GCSL_DEFAULT_LOGFILE_MAXSIZE;
    BufferedWriter m_buffWriter;
    /**
     * Minimum level as an android.util.Log constant, or 0 for off.
     */
    int m_eLogLevel;
    final Object lockObj = new Object();

    private static CLogger m_instance = null;

    private CLogger () {

        super();

        m_eLogLevel = 0;

        m_buffWriter = null;
        m_strLogFileName = "";
    }

    /**
     * Flushes and closes any open writer when the instance is collected.
     */
    @Override
    protected void finalize() throws Throwable
    {
        try {

            synchronized (lockObj) {
                if (null != m_buffWriter) {
                    m_buffWriter.flush();
                    m_buffWriter.close();

                    m_buffWriter = null;
                }
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized CLogger GetInstance() {

        if (null == m_instance)
        {
            m_instance = new CLogger();
        }

        return m_instance;
    }

    /**
     * Accepts VERBOSE, INFO, WARN, ERROR or 0; any other value, Log.DEBUG included, leaves the
     * level unchanged.
     */
    public void SetLogLevel(int logLevel) {

        switch (logLevel)
        {
            case Log.VERBOSE:
            case Log.INFO:
            case Log.WARN:
            case Log.ERROR:
                m_eLogLevel = logLevel;
                break;
            case 0:
                m_eLogLevel = 0;
                break;
        }
    }

    /**
     * A name equal to the current one ignoring case returns true without reopening. The old writer
     * is closed first and the name is stored only if the new file opened, so a failure leaves no
     * writer.
     */
    public boolean SetLogFilePath(String strLogFileName) {

        boolean bRet = false;

        try {

            synchronized (lockObj) {

                if (null == strLogFileName) {
                    return false;
                }

                if (strLogFileName.equalsIgnoreCase(m_strLogFileName)) {
                    return true;
                }

                if (null != m_buffWriter) {
                    m_buffWriter.flush();
                    m_buffWriter.close();

                    m_buffWriter = null;
                }
                bRet = OpenLogFile(strLogFileName);
            }
        } catch (Exception e) {
        }

        if (bRet)
            m_strLogFileName = strLogFileName;

        return bRet;
    }

    public void SetLogFileMaxSize(long nLogFileMaxSize) {
        m_nLogFileMaxSize = nLogFileMaxSize;
    }

    /**
     * Creates the file if missing and opens it for appending; a null name or any exception returns
     * false and leaves m_buffWriter as it was. m_strLogFileName is not updated here.
     */
    public boolean OpenLogFile(String strLogFileName) {
        boolean bRet = false;

        if (null == strLogFileName)
            return bRet;

        try {
            File fileDescr = new File(strLogFileName);

            if (!fileDescr.exists()) {
                fileDescr.createNewFile();
            }

            m_buffWriter = new BufferedWriter(new FileWriter(fileDescr, true));

            bRet = true;
        } catch (Exception e) {
        }

        return bRet;
    }

    // Moves the current log file to "<name>_Old<ext>" and starts a new one
    private void HandleMaxFileSizeExceeded() {

        try {
            synchronized (lockObj) {
                if (null != m_buffWriter) {
                    m_buffWriter.flush();
                    m_buffWriter.close();

                    m_buffWriter = null;
                }

                // For example "client.log" becomes "client_Old.log", and a name with no dot just
                // gets "_Old" appended.
                int nIndex = m_strLogFileName.lastIndexOf('.');

                String strNewFileName;

                if (-1 != nIndex) {

                    strNewFileName = m_strLogFileName.substring(0, nIndex);

                    strNewFileName += "_Old";

                    strNewFileName += m_strLogFileName.substring(nIndex);
                } else {

                    strNewFileName = m_strLogFileName + "_Old";
                }

                File fileDescrOld = new File(strNewFileName);

                // Only one backup is kept; the previous one is deleted so renameTo can take its
                // name.
                if (fileDescrOld.exists()) {
                    fileDescrOld.delete();
                }

                File fileDescr = new File(m_strLogFileName);

                boolean bSuccess = fileDescr.renameTo(fileDescrOld);

                // If the rename fails no new writer is opened and m_buffWriter stays null.
                if (bSuccess)
                    OpenLogFile(m_strLogFileName);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Drops the message when logging is off, the level is not one of the four supported, or it
     * ranks below m_eLogLevel; Log constants rise with severity, so with level WARN (5) an INFO
     * (4) message is dropped. Logcat output also needs a debuggable app and Log.isLoggable for the
     * tag.
     */
    public void LogMessage(int nLogLevel, String strClientTag, String strSubCategory, String strFormat, Object... varaList) {

        if (0 == m_eLogLevel)
            return;

        switch (nLogLevel) {
            case Log.VERBOSE:
            case Log.INFO:
            case Log.WARN:
            case Log.ERROR:
                break;

            default:
                return;
        }

        if (nLogLevel < m_eLogLevel )
            return;

        String strMsg = "";

        boolean bIsLoggable = false;

        boolean bIsDebuggable = CClientApp.GetInstance().bIsDebuggable;

        if (true == bIsDebuggable)
            bIsLoggable = Log.isLoggable(strClientTag, nLogLevel);

        synchronized (lockObj) {

            try {

                // Returns early when neither logcat nor a file will take the record.
                if (false == bIsLoggable && (null == m_buffWriter)) {

                    return;
                }

                strMsg = currentDateTime();

                switch (nLogLevel) {

                    case Log.VERBOSE:
                        strMsg += " ,VERBOSE";
                        break;

                    case Log.INFO:
                        strMsg += " ,INFO";
                        break;

                    case Log.WARN:
                        strMsg += " ,WARNING";
                        break;

                    case Log.ERROR:
                        strMsg += " ,ERROR";
                        break;

                    default:
                        strMsg += " ,UNKNOWN";
                        break;
                }

                if (bIsDebuggable) {

                    if (null != strSubCategory) {

                        strMsg += " ," + strSubCategory;
                    }
                }

                // String.format runs only when arguments are given, so text without arguments is
                // appended verbatim even if it contains %.
                if (null != strFormat) {

                    if (0 == varaList.length)
                        strMsg += " ," + strFormat;
                    else
                        strMsg += " ," + String.format(strFormat, varaList);
                }

                if (null != m_buffWriter) {

                    File fileDescr = new File(m_strLogFileName);

                    // The size is read before the existence check; if the file was removed, the
                    // writer is reopened, which recreates it.
                    long nFileSize = fileDescr.length();

                    if (!fileDescr.exists()) {
                        m_buffWriter.close();
                        m_buffWriter = null;
                        OpenLogFile(m_strLogFileName);
                    }

                    // Rotation runs while lockObj is held; Java monitors are reentrant, so its own
                    // synchronized block does not block.
                    if (nFileSize > 0 && nFileSize >= m_nLogFileMaxSize) {

                        HandleMaxFileSizeExceeded();
                    }

                    m_buffWriter.write(strMsg);
                    // Flushing each record keeps File.length() current for the next size check.
                    m_buffWriter.flush();
                }

            } catch (Exception e) {
            }
        }

        // Logcat output happens outside the lock, using the record built above.
        if (true == bIsDebuggable) {

            if (true == bIsLoggable) {
                switch (nLogLevel) {
                    case Log.VERBOSE:
                        Log.v(strClientTag, strMsg);
                        break;
                    case Log.INFO:
                        Log.i(strClientTag, strMsg);
                        break;
                    case Log.WARN:
                        Log.w(strClientTag, strMsg);
                        break;
                    case Log.ERROR:
                        Log.e(strClientTag, strMsg);
                        break;
                }
            }
        }
    }

    public static void LogError(String strClientTag, String strSubCategory, String strFormat, Object... varaList) {

        CLogger.GetInstance()
                .LogMessage(Log.ERROR, strClientTag, strSubCategory, strFormat, varaList);
    }

    public static void LogWarning(String strClientTag, String strSubCategory, String strFormat, Object... varaList) {

        CLogger.GetInstance()
                .LogMessage(Log.WARN, strClientTag, strSubCategory, strFormat, varaList);
    }

    public static void LogInfo(String strClientTag, String strSubCategory, String strFormat, Object... varaList) {

        CLogger.GetInstance()
                .LogMessage(Log.INFO, strClientTag, strSubCategory, strFormat, varaList);
    }

    /**
     * Timestamps use a fixed UTC+05:30 offset whatever the device time zone; the comma in the
     * pattern makes date and time separate fields of the record.
     */
    String currentDateTime() {
        //get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));

        Date currentDate = cal.getTime();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd ,HH:mm:ss");
        simpleDate.setTimeZone(cal.getTimeZone());
        return simpleDate.format(currentDate);
    }

    /**
     * Maps server levels 1 to 4 to ERROR, WARN, INFO and VERBOSE; any other value yields 0, which
     * SetLogLevel treats as off.
     */
    public static int GetApplicationLogLevel(int nServerLogLevel) {

        int nApplicationLogLevel = Log.VERBOSE;

        switch (nServerLogLevel) {

            case 1:
                nApplicationLogLevel = Log.ERROR;
                break;
            case 2:
                nApplicationLogLevel = Log.WARN;
                break;
            case 3:
                nApplicationLogLevel = Log.INFO;
                break;
            case 4:
                nApplicationLogLevel = Log.VERBOSE;
                break;
            default:
                nApplicationLogLevel = 0;
                break;
        }
        return nApplicationLogLevel;
    }
}
