/*
 * Holds app-wide constants: string keys, payload type codes, timeouts, log and compression
 * settings, version requirements, server host and port, action, message and menu codes, report
 * type codes, and name tables indexed by report type and by month number.
 */
package com.mirirel.mvwremotemrclient;

public class AppConstants {
    public static final String STR_APP_TAG = "mvwremotemrclient";
    public static final String AUTHORITY = "com.mirirel.mvwremotemrclient.fileprovider";
    public static final String STR_ERRMSG_TITLE = "Error";
    public static final String STR_ALERTMSG_TITLE = "Message";
    public static final String STR_CONFIRM_TITLE = "Confirm !!";
    /**
     * String keys shared by the code that writes a value and the code that reads it, so both use
     * the same spelling.
     */
    public static final String STR_REQ_STRING = "req_string";
    public static final String STR_ERR_CODE = "error_code";
    public static final String STR_ERR_MSG = "error_message";
    public static final String STR_REQUEST_DATA = "request_data";
    public static final String STR_RESPONSE_DATA = "response_data";
    public static final String STR_RAW_REQUEST_DATA_SIZE = "raw_request_data_size";
    public static final String STR_MASTER_ACTION = "action";

    /**
     * Two distinct codes for a payload type.
     */
    public static final int TYPE_JSON = 0;
    public static final int TYPE_RAW = 1;

    public static final int GCSL_MESSAGE_SIGNATURE_LENGTH = 10;
    public static final int GCSL_DEFAULT_LOG_LEVEL = 0;

    /**
     * Both timeouts are in milliseconds: 10000 is 10 seconds and 300000 is 5 minutes.
     */
    public static final int GCSL_NETWORK_ERROR_TIMEOUT_MILLISECS = 10000;
    public static final int GCSL_CLIENT_TIMEOUT_MILLISECS = 300000;

    /**
     * The maximum log file size is 100 * 1024 = 102400 bytes.
     */
    public static final int GCSL_DEFAULT_LOGFILE_MAXSIZE = (100 * 1024);
    public static final boolean GCSL_COMPRESSION_ENABLED_FLAG = true;

    /**
     * These version numbers are not final, so they can be reassigned at runtime, unlike the
     * constants around them.
     */
    public static int CLIENT_VERSION = 1;
    public static int MIN_REQUIRED_SERVER_VERSION= 8;
    public static int MIN_REQUIRED_SERVER_VERSION_FOR_PDF = 9;

    public static final String STR_ERP_SERVER  = "erp.server.example";
    public static final int GCSL_SERVER_PORT = 54321;

    public static final int MASTER_ACTION_ADD = 1;
    public static final int MASTER_ACTION_EDIT = 2;

    /**
     * Message codes in the range 201 to 205.
     */
    public static final int MSG_SHOW_DISTRIBUTOR_RESULT_MSG = 201;
    public static final int MSG_SHOW_GET_DISTRIBUTOR_RESULT_MSG = 202;
    public static final int MSG_SHOW_COMPANY_RESULT_MSG = 203;
    public static final int MSG_SHOW_PARTY_RESULT_MSG = 204;
    public static final int MSG_SHOW_PRODUCT_RESULT_MSG = 205;

    public static final int RECORDS_PER_PAGE_OF_REPORT = 50;
    /**
     * Report type codes 1 to 6 double as indexes into strReportNames.
     */
    public static final int REPORT_TYPE_STOCK_AND_SALE = 1;
    public static final int REPORT_TYPE_PRODUCT_SALE = 2;
    public static final int REPORT_TYPE_PARTY_SALE = 3;
    public static final int REPORT_TYPE_AREA_SALE = 4;
    public static final int REPORT_TYPE_OUTSTANDING = 5;
    public static final int REPORT_TYPE_PURCHASE_ORDER = 6;

    /**
     * Menu item ids run from 101 to 113; each must stay distinct from the others.
     */
    public static final int MENU_CONNECT = 101;
    public static final int MENU_DISTRIBUTOR = 102;
    public static final int MENU_QUIT = 103;
    public static final int MENU_CREATE_DISTRIBUTOR= 104;
    public static final int MENU_ALTER_DISTRIBUTOR= 105;
    public static final int MENU_STOCK_AND_SALES_REPORT = 106;
    public static final int MENU_PRODUCT_SALE_REPORT = 107;
    public static final int MENU_PARTY_SALE_REPORT = 108;
    public static final int MENU_AREA_SALE_REPORT = 109;
    public static final int MENU_OUTSTANDING_SALE_REPORT = 110;
    public static final int MENU_PURC_ORD_REPORT = 111;
    public static final int MENU_SALE_ORDER = 112;
    public static final int MENU_DISCONNECT = 113;

    /**
     * Indexed by the REPORT_TYPE_ codes, so strReportNames[REPORT_TYPE_AREA_SALE] is "Area Sale
     * Report". Index 0 is a blank filler so that the codes can start at 1.
     */
    public static final String[] strReportNames = {
            "",
            "Stock and Sales Report",
            "Product Sale Report",
            "Party Sale Report",
            "Area Sale Report",
            "Outstanding Report",
            "Purchase Order Report"
    };

    /**
     * Indexed by month number 1 to 12, with a blank at index 0, so strMonthNames[3] is "Mar".
     */
    public static final String strMonthNames[] = {
            "", "Jan", "Feb", "Mar", "Apr",
            "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };
}
