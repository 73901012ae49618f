/*
 * Defines integer error codes grouped by range: 0 is success, 1 to 5 are general errors, 101 to
 * 106 socket errors, 201 to 202 LZSS buffer errors, 301 to 304 PDF errors and 401 to 402 server
 * results. It also holds three network failure message strings.
 */
package com.mirirel.mvwremotemrclient;

public class AppError {
    public static final int E_SUCCESS = 0;
    public static final int E_GENERIC_ERROR = 1;
    public static final int E_INVALID_PARAM = 2;
    public static final int E_EXCEPTION_OCCURRED = 3;
    public static final int E_DB_ERROR = 4;
    public static final int E_DUPLICATE_ENTRY = 5;

    public static final int E_EXSOCKET_TIMEDOUT = 101;
    public static final int E_EXSOCKET_SOCKERR = 102;
    public static final int E_EXSOCKET_SOCKET_DISCONNECTED = 103;
    public static final int E_EXSOCKET_EVENT_REGISTRATION_FAILED = 104;
    public static final int E_EXSOCKET_INVALIDDATA = 105;
    public static final int E_EXSOCKET_NO_NETWORK = 106;

    public static final int E_LZSS_INSUFFICIENT_COMPRESSED_BUFF_SIZE = 201;
    public static final int E_LZSS_INSUFFICIENT_EXPAND_BUFF_SIZE = 202;

    public static final int E_PDF_PRINT_ERROR = 301;
    public static final int E_PDF_PAGE_CREATION_ERROR = 302;
    public static final int E_PDF_CREATION_ERROR = 303;
    public static final int E_PDF_REQ_RESPONSE_ERROR = 304;

    public static final int E_SERVER_ERROR = 401;
    /**
     * Because E_ZERO_RECORDS is a distinct code, a caller can tell an empty result apart from
     * E_SERVER_ERROR.
     */
    public static final int E_ZERO_RECORDS = 402;

    /**
     * These message strings are not final, unlike the codes above.
     */
    public static String STR_EXSOCKET_NO_NETWORK = "Network not available.";
    public static String STR_EXSOCKET_SENDFAILED = "Failed to send request to server.";
    public static String STR_EXSOCKET_READFAILED = "Failed to read data from server.";
}
