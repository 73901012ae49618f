/*
 * Defines integer request codes that each name one operation. The codes fall in three ranges: 5 to
 * 31, 101 to 107 and 201 to 203. Every value in the class is distinct, and any new code should
 * keep it that way.
 */
package com.mirirel.mvwremotemrclient;

public class CAppRequests {
    /**
     * PDF-creation request codes occupy 101 to 107, one per source.
     */
    public static final int REQ_CREATE_PDF_FROM_INPUT_FILE = 101;
    public static final int REQ_CREATE_SAndS_REPORT_PDF = 102;
    public static final int REQ_CREATE_PurchaseOrder_REPORT_PDF = 103;
    public static final int REQ_CREATE_ProductSale_REPORT_PDF = 104;
    public static final int REQ_CREATE_PartySale_REPORT_PDF = 105;
    public static final int REQ_CREATE_Outstanding_REPORT_PDF = 106;
    public static final int REQ_CREATE_AreaSale_REPORT_PDF = 107;
    /**
     * Values 5 to 11 are not in declaration order; the number, not the position, identifies a
     * request.
     */
    public static final int REQ_GET_SERVER_INFO = 7;
    public static final int REQ_IS_CLIENT_VERSION_SUPPORTED = 6;
    public static final int REQ_LOGIN_MR = 8;
    public static final int REQ_RETRIEVE_CONFIG_DATA = 9;
    public static final int REQ_GET_ENROLL_STATUS = 10;
    public static final int REQ_SUBMIT_ENROLLMENT_REQUEST = 11;
    public static final int REQ_DELETE_ENROLLMENT = 5;
    /**
     * Each report uses three consecutive codes, named begin, page records and end. For example, 12
     * to 14 belong to product sale and 27 to 29 to stock and sales.
     */
    public static final int REQ_BEGIN_PROD_SALE_REPORT_RECORDS = 12;
    public static final int REQ_GET_PROD_SALE_REPORT_PAGE_RECORDS = 13;
    public static final int REQ_END_PROD_SALE_REPORT = 14;
    public static final int REQ_BEGIN_PARTY_SALE_REPORT = 15;
    public static final int REQ_GET_PARTY_SALE_REPORT_PAGE_RECORDS = 16;
    public static final int REQ_END_PARTY_SALE_REPORT = 17;
    public static final int REQ_BEGIN_AREA_SALE_REPORT = 18;
    public static final int REQ_GET_AREA_SALE_REPORT_PAGE_RECORDS = 19;
    public static final int REQ_END_AREA_SALE_REPORT = 20;
    public static final int REQ_BEGIN_OUTSTANDING_REPORT = 21;
    public static final int REQ_GET_OUTSTANDING_REPORT_PAGE_RECORDS = 22;
    public static final int REQ_END_OUTSTANDING_REPORT = 23;
    public static final int REQ_BEGIN_PURCHASE_ORDER_REPORT = 24;
    public static final int REQ_GET_PURCHASE_ORDER_REPORT_PAGE_RECORDS = 25;
    public static final int REQ_END_PURCHASE_ORDER_REPORT = 26;
    public static final int REQ_BEGIN_STOCK_AND_SALES_REPORT = 27;
    public static final int REQ_GET_STOCK_AND_SALES_REPORT_PAGE_RECORDS = 28;
    public static final int REQ_END_STOCK_AND_SALES_REPORT = 29;
    public static final int REQ_ADD_NEW_SALE_ORDER = 30;
    public static final int REQ_GET_PRODUCTS_FROM_HISTORY = 31;

    /**
     * Lookup and firm requests use the separate 201 to 203 range.
     */
    public static final int REQ_GET_DEBTOR_DETAILS = 201;
    public static final int REQ_GET_PRODUCT_DETAILS_FOR_SALE_ORDER = 202;
    public static final int REQ_OPEN_FIRM_AND_GET_FEATURES = 203;
}
