/*
 * Names the JSON keys and type values of a PDF layout description, where type holds document,
 * text, rect or line. CPDFDoc.Initialize reads the same keys through string literals, so editing a
 * value here does not change that parsing.
 */
package com.mirirel.mvwremotemrclient;

public class CPDFConstants {
    static final public String gstrPDFDoc = "pdfdoc";
    static final public String gstrPDFPage = "page";
    static final public String gstrType = "type";
    static final public String gstrLeft = "left";
    static final public String gstrTop = "top";
    static final public String gstrLeftMargin = "left_margin";
    static final public String gstrRecordHeight = "record_height";
    static final public String gstrOrientation = "orientation";
    static final public String gstrRecordsPerPage = "records_per_page";
    static final public String gstrHeader = "header";
    static final public String gstrFooter = "footer";
    static final public String gstrDetailsSection = "details_section";
    static final public String gstrTypeDocument = "document";
    static final public String gstrTypeText = "text";
    static final public String gstrTypeRect = "rect";
    static final public String gstrTypeLine = "line";
}
