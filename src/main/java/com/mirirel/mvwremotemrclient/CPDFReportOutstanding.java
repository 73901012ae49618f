/*
 * Builds a paged PDF of outstanding bills from a request bundle and writes the outcome into a
 * response bundle. ProcessOutstandingPDFReportRequest reads the file name, company, record count
 * and total from the request JSON, and Initialize sets up a CPDFDoc. PrintPages then builds pages
 * in order: each one fetches its rows from the server through CClientRptOutstanding, wraps them in
 * a header and footer, and prints them, after which the file is saved. Layout state is shared
 * through fields. AddTable, called while building each header, refills the column-line list and
 * total positions that the footer then reads. m_nCurrentPageNo decides the header, the footer and
 * which report page is fetched.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"DuplicatedCode", "ExtractMethodRecommender"})
public class CPDFReportOutstanding {

    CPDFReportOutstanding () { }

    // Entry point. Every outcome ends up in the three response keys through SetResult, and on
    // success response_data holds a JSON object with pdf_file_name. A zero code from PrintPages
    // may still carry its partial-print warning. Malformed request JSON or a missing key throws
    // and is reported as E_EXCEPTION_OCCURRED.
    void ProcessOutstandingPDFReportRequest (Bundle requestBundle, Bundle responseBundle) {
        try {
            CResult res;
            String strRequestData = requestBundle.getString("req_string");
            JSONObject objRequestData = new JSONObject(strRequestData);
            // Must run before Initialize, which needs m_strPDFFileName, and before PrintPages,
            // which loops over m_nTotalPages.
            ReadRequestDetails (objRequestData);

            res = Initialize();
            if (res.nResult != 0) {
                // When the CPDFDoc call fails, Initialize's message already starts with "PDF
                // Initialization failed.", so the caller sees both prefixes in front of the
                // underlying message.
                SetResult (responseBundle,
                        res.nResult,
                        "Could not create pdf file. " + res.strErrorMessage , "");
                return;
            }

            res = PrintPages ();
            if (res.nResult != 0) {
                SetResult (responseBundle,
                        res.nResult,
                        res.strErrorMessage ,
                        "");
                return;
            }

            JSONObject objResponse = new JSONObject();
            objResponse.put("pdf_file_name", m_strPDFFileName);
            SetResult (responseBundle,
                    res.nResult,
                    res.strErrorMessage ,
                    objResponse.toString());

        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient",
                    "ProcessOutstandingPDFReportRequest",
                    "Exception occurred: %s\r\n", e.getMessage());
            SetResult (responseBundle,
                    AppError.E_EXCEPTION_OCCURRED,
                    "Could not create pdf file. " + e.getMessage() ,
                    "");
        }
    }
    // getString, getLong and getDouble throw when a key is missing or not convertible, and the
    // caller turns that into an exception result. total_amount is printed as given on the last
    // page; it is not summed from the fetched rows.
    void ReadRequestDetails (JSONObject objRequest) throws Exception {
        m_strPDFFileName = objRequest.getString("pdf_file_name");
        m_strCompName = objRequest.getString("compname");
        m_nTotalRecords = objRequest.getLong("total_records");
        nTotalAmount = objRequest.getDouble("total_amount");
        // Pages are rounded up at m_nRecordsPerPage rows each. 85 records gives 85 / 40 = 2.125,
        // so 3 pages; 0 records gives 0 pages and no page is printed.
        m_nTotalPages = (int) Math.ceil ((double)m_nTotalRecords / (double)m_nRecordsPerPage);
    }

    // Always writes all three keys, so a later call on the same bundle overwrites an earlier one.
    void SetResult (Bundle responseBundle,
                      int nError,
                      String strMessage,
                      String strResponseData) {
        responseBundle.putInt("error_code" , nError);
        responseBundle.putString("error_message", strMessage);
        responseBundle.putString("response_data", strResponseData);
    }
    private CResult Initialize () {
        CResult res = new CResult();
        try {
            m_context = CClientApp.GetInstance().getApplicationContext();
            m_pdfDoc = new CPDFDoc ();
            m_pdfDoc.bPrintByViewMethod = true;

            // record_height and records_per_page are taken from m_nRecordHeight and
            // m_nRecordsPerPage, the same values GetRow uses for the row band and
            // GetDetailsSection asks the server for.
            m_objDocument = new JSONObject();
            m_objDocument.put ("type", "document");
            m_objDocument.put ("left", 0.0);
            m_objDocument.put ("top", 58.0);
            m_objDocument.put ("left_margin", 8.0);
            m_objDocument.put ("orientation", 0.0);
            m_objDocument.put ("record_height", m_nRecordHeight);
            // 40 rows of height 5 span 200 units, so rows starting at the document top of 58 would
            // reach 258, just inside the table bottom of 260 drawn by AddTable.
            m_objDocument.put ("records_per_page", (double)m_nRecordsPerPage);

            res = m_pdfDoc.Initialize(m_objDocument, m_strPDFFileName, m_context);
            if (res.nResult != 0) {
                CLogger.LogError("mvwremotemrclient",
                        "CPDFReportOutstanding::Initialize",
                        "Initialization failed\r\n");
                // Any failure code from CPDFDoc.Initialize is replaced by E_PDF_CREATION_ERROR,
                // and its message is kept behind a prefix.
                res.nResult = AppError.E_PDF_CREATION_ERROR;
                res.strErrorMessage = "PDF Initialization failed. " +
                        res.strErrorMessage;
            }
            return res;
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient",
                    "CPDFReportOutstanding::Initialize"
                    ,"Exception occurred %s\r\n", e.getMessage());
            res.nResult = AppError.E_PDF_CREATION_ERROR;
            res.strErrorMessage = e.getMessage();
            return res;
        }
    }
    // Prints pages 1 to m_nTotalPages and then saves. A request or parse failure on any page stops
    // at once without saving. A save failure, or no page created when at least one was expected,
    // gives E_PDF_CREATION_ERROR. Otherwise the result is 0, with an empty message when no page
    // had an error and a warning when some did. With 0 pages the loop is skipped, the file is
    // still saved and success is returned.
    CResult PrintPages () {
        int nSuccess = 0;
        double nErrors = 0;
        for (int i = 1; i <= m_nTotalPages; i++) {
            CResult res = PrintPage();
            // A 302 or 303 counts as an error but not as a created page. If every page ends this
            // way, the saved file is still reported as failed below.
            if (res.nResult == AppError.E_PDF_PAGE_CREATION_ERROR || res.nResult == AppError.E_PDF_CREATION_ERROR) {
                nErrors++;
                CLogger.LogError("mvwremotemrclient",
                        "CPDFReportOutstanding::PrintPages",
                        "Could not create page %d\r\n", i);
            } else if (res.nResult == AppError.E_PDF_REQ_RESPONSE_ERROR) {
                // E_PDF_REQ_RESPONSE_ERROR comes from GetDetailsSection. Returning here skips
                // SavePDFFile, so no file is saved and the remaining pages are never requested.
                CLogger.LogError("mvwremotemrclient",
                        "CPDFReportOutstanding::PrintPages",
                        "Could not create page %d\r\n", i);
                res.strErrorMessage = "Could not create pdf file. " +
                        res.strErrorMessage;
                return res;
            } else {
                // other errors still count the page as created
                if (res.nResult != 0) {
                    nErrors++;
                }
                nSuccess ++;
            }
            // Advanced after every page, failed or not, so loop pass N always requests report page
            // N and numbers its header N.
            m_nCurrentPageNo ++;
        }
        // This result replaces the loop's results; its message is overwritten on every path below
        // except a save failure, which keeps the save's own message.
        CResult res = m_pdfDoc.SavePDFFile();
        if (res.nResult != 0) {
            res.nResult = AppError.E_PDF_CREATION_ERROR;
            return res;
        }
        if (m_nTotalPages > 0 && nSuccess == 0) {
            res.nResult = AppError.E_PDF_CREATION_ERROR;
            res.strErrorMessage = "Could not create pdf file properly. Page creation error.";
            return  res;
        }
        if (0 == nErrors) {
            res.strErrorMessage = "";
            return res;
        }

        CLogger.LogError("mvwremotemrclient",
                "CPDFReportOutstanding::PrintPages",
                "There are some errors in initializing some objects or printing them\r\n");
        res.nResult = 0;
        res.strErrorMessage = "PDF File created but there are errors in printing some details";

        return res;
    }
    // Builds one page description with keys header, footer and details_section and hands it to
    // CPDFDoc.CreateAndPrintPage, whose result becomes this page's result.
    CResult PrintPage () {
        CResult res = new CResult();
        try {
            JSONObject objPageDetails = new JSONObject();
            // The header must be built before the footer. AddTable, reached from both header
            // builders, refills m_TableVerticalLinesArray and sets nLeftTotal and nRightTotal,
            // which the footer builders read, and these two statements run in that order.
            objPageDetails.put ("header",
                    m_nCurrentPageNo == 1 ? GetFirstPageHeaderObject() : GetNextPageHeaderObject());
            // A one-page report gets both the first-page header and the last-page footer, since
            // page 1 is also m_nTotalPages.
            objPageDetails.put ("footer",
                    m_nCurrentPageNo == m_nTotalPages ? GetLastPageFooterObject() : GetNextPageFooterObject());

            JSONArray arrDetailsSection = new JSONArray();
            // A failed fetch returns here before CreateAndPrintPage, so nothing is printed for
            // this page, and the E_PDF_REQ_RESPONSE_ERROR already set makes PrintPages stop.
            res = GetDetailsSection (arrDetailsSection);
            if (res.nResult != 0) {
                return res;
            }
            objPageDetails.put ("details_section", arrDetailsSection);

            res = m_pdfDoc.CreateAndPrintPage(
                                                objPageDetails,
                                                m_context,
                                                false);

        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient",
                    "CPDFReportOutstanding::PrintPage",
                    "Could not create pdf file. Exception occurred %s\r\n", e.getMessage());
            // An exception while building or printing the page becomes 303. PrintPages counts that
            // page as failed.
            res.nResult = AppError.E_PDF_CREATION_ERROR;
            res.strErrorMessage = e.getMessage();
        }
        return res;
    }

    // Page-1 header. The firm name, short address, report name and company lines run from x 50 to
    // right = 194 - 25 - 25 = 144, and the page-number line runs from 50 to the table's right
    // edge. The table frame follows at 43.
    JSONArray GetFirstPageHeaderObject () {
        JSONArray arrPageHeader = new JSONArray();
        CPDFText text = new CPDFText();

        double left = 50;
        double right = m_nTableRight - (left / 2) - 25; // right edge of the centered header block
        text.SetDefaultValues();
        text.SetDimensions(left, 18, right, 23);
        text.SetText (CClientApp.GetInstance().commonConfig.strFirmName.trim());
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 19, true, false, false, 2, false);
        arrPageHeader.put(text.GetJSONFormat());

        text.SetDefaultValues();
        text.SetDimensions(left, 24, right, 27);
        text.SetText (CClientApp.GetInstance().commonConfig.strFirmShortAddress.trim());
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 15, false, false, false, 2, false);
        arrPageHeader.put(text.GetJSONFormat());

        text.SetDefaultValues();
        text.SetDimensions(left, 28, right, 32);
        text.SetText (m_strReportName);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 16, true, false, false, 2, false);
        arrPageHeader.put(text.GetJSONFormat());

        text.SetDefaultValues();
        text.SetDimensions(left, 33, right, 37);
        text.SetText ("Company: " + m_strCompName.trim());
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 16, true, false, false, 2, false);
        arrPageHeader.put(text.GetJSONFormat());

        text.SetDefaultValues();
        text.SetDimensions(left, 38, m_nTableRight, 41);
        text.SetText ("Page No. " + m_nCurrentPageNo);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 12, false, false, false, 1, false);
        arrPageHeader.put(text.GetJSONFormat());

        // GetNextPageHeaderObject lays out its lines relative to this value. It is set only here,
        // and page 1's header is the first thing built because m_nCurrentPageNo starts at 1.
        m_nTableTopPosition = 43;
        AddTable(arrPageHeader, 43); // set y top of table-> top + 2

        return arrPageHeader;
    }
    // Draws into arrPageHeader the frame from top to m_nTableBottom, the two-line column headings
    // and the rule under them. Columns span x 1-16, 18-58, 60-160 and 162-192, matching GetRow.
    // The separators at x 17, 59 and 161 are not added here; they go into
    // m_TableVerticalLinesArray, which is cleared on each call and later copied into the footer.
    void AddTable (JSONArray arrPageHeader, double top) {
        CPDFRect rect = new CPDFRect();
        CPDFText text = new CPDFText();
        CPDFLine line = new CPDFLine();

        m_TableVerticalLinesArray.clear();

        // Outer Rect
        rect.SetDefaultValues();
        rect.SetDimensions(0, top, m_nTableRight, m_nTableBottom);
        rect.SetForeColor(0, 0, 0);
        rect.SetBackColor(255, 255, 255);
        rect.SetLineWidth(.5);
        arrPageHeader.put(rect.GetJSONFormat());

        // Heading row: starts 1 below top and is 8 high
        double top1 = top + 1;
        double bottom = top1 + 8;

        // Bill Date
        text.SetDefaultValues();
        text.SetDimensions(1, top1, 16, top1 + 4);
        text.SetText ("Bill Date");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false,
                0, false);
        arrPageHeader.put(text.GetJSONFormat());
        // Blank second heading line for this column; Particulars instead uses a single text box
        // spanning the whole 8-high row.
        text.SetDefaultValues();
        text.SetDimensions(1, top1+4, 16, top1+8);
        text.SetText (" ");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false,
                0, false);
        arrPageHeader.put(text.GetJSONFormat());
        line.SetDefaultValues();
        line.SetDimensions(17, top, 17, m_nTableBottom);
        line.SetForeColor(0, 0, 0);
        line.SetBackColor(255, 255, 255);
        line.SetLineWidth(.5);
        m_TableVerticalLinesArray.add(line.GetJSONFormat());

        // Bill Number
        text.SetDefaultValues();
        text.SetDimensions(18, top1, 58, top1 + 4);
        text.SetText ("Bill Number");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false,
                0, false);
        arrPageHeader.put(text.GetJSONFormat());
        text.SetDefaultValues();
        text.SetDimensions(18, top1+4, 58, top1+8);
        text.SetText (" ");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false,
                0, false);
        arrPageHeader.put(text.GetJSONFormat());
        line.SetDefaultValues();
        line.SetDimensions(59, top, 59, m_nTableBottom);
        line.SetForeColor(0, 0, 0);
        line.SetBackColor(255, 255, 255);
        line.SetLineWidth(.5);
        m_TableVerticalLinesArray.add(line.GetJSONFormat());

        // Particulars
        text.SetDefaultValues();
        text.SetDimensions(60, top1, 160, bottom);
        text.SetText ("Particulars");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false,
                0, false);
        arrPageHeader.put(text.GetJSONFormat());
        line.SetDefaultValues();
        line.SetDimensions(161, top, 161, m_nTableBottom);
        line.SetForeColor(0, 0, 0);
        line.SetBackColor(255, 255, 255);
        line.SetLineWidth(.5);
        m_TableVerticalLinesArray.add(line.GetJSONFormat());

        // Balance
        text.SetDefaultValues();
        text.SetDimensions(162, top1, 192, top1 + 4);
        text.SetText ("Balance Amt");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false,
                1, false);
        arrPageHeader.put(text.GetJSONFormat());
        text.SetDefaultValues();
        text.SetDimensions(162, top1 + 4, 192, top1 + 8);
        text.SetText (" ");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false,
                1, false);
        arrPageHeader.put(text.GetJSONFormat());

        // Edges of the Balance Amt column, read by GetLastPageFooterObject to place the total
        // under that column.
        nLeftTotal = 162 ;
        nRightTotal = 192;

        // Line under headings
        line.SetDefaultValues();
        // With a table top of 43, the headings span 44 to 52 and this rule sits at 53.
        line.SetDimensions(0, bottom + 1, m_nTableRight, bottom + 1);
        line.SetForeColor(0, 0, 0);
        line.SetBackColor(255, 255, 255);
        line.SetLineWidth(.5);
        arrPageHeader.put(line.GetJSONFormat());
    }
    // Header for later pages: a firm-name line with the page number from x 151 to the right edge,
    // a report-name line, then the same table as page 1. With the page-1 top of 43, top starts at
    // 43 - 2 - 7 = 34, so the lines occupy 34-37 and 38-41.
    JSONArray GetNextPageHeaderObject () {
        JSONArray arrList = new JSONArray();
        CPDFText text = new CPDFText();

        double top = m_nTableTopPosition - 2 - 7;
        text.SetDefaultValues();
        text.SetDimensions(0, top, 150, top + 3);
        text.SetText (CClientApp.GetInstance().commonConfig.strFirmName.trim());
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 12, false, false, false,
                0, false);
        arrList.put(text.GetJSONFormat());

        text.SetDefaultValues();
        text.SetDimensions(151, top, m_nTableRight, top + 3);
        text.SetText ("Page No. " + m_nCurrentPageNo);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 12, false, false, false,
                1, false);
        arrList.put(text.GetJSONFormat());

        top += 3 + 1;
        text.SetDefaultValues();
        text.SetDimensions(0, top, m_nTableRight, top + 3);
        text.SetText (m_strReportName);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 12, false, false, false,
                0, false);
        arrList.put(text.GetJSONFormat());

        AddTable (arrList, m_nTableTopPosition);

        return arrList;
    }
    JSONArray GetNextPageFooterObject () {
        JSONArray arrList = new JSONArray();
        CPDFText text = new CPDFText();

        for (int i = 0; i < m_TableVerticalLinesArray.size(); i ++) {
            arrList.put(m_TableVerticalLinesArray.get(i));
        }

        double yTop = m_nTableBottom + 2;
        //Text
        text.SetDefaultValues();
        text.SetDimensions(0, yTop, m_nTableRight, yTop + 3);
        text.SetText ("Continued...");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 12, false, false, false,
                1, false);
        arrList.put(text.GetJSONFormat());

        return arrList;
    }
    // Footer for the last page. It holds the separators and an 8-high band from 260 to 268. Inside
    // the band are the label at x 142-162 and nTotalAmount at x 162-192, both derived from
    // nLeftTotal = 162 and nRightTotal = 192. The amount is formatted to two decimals.
    JSONArray GetLastPageFooterObject () {
        JSONArray arrList = new JSONArray();
        CPDFText text = new CPDFText();
        CPDFRect rect = new CPDFRect();

        for (int i = 0; i < m_TableVerticalLinesArray.size(); i ++) {
            arrList.put(m_TableVerticalLinesArray.get(i));
        }

        // Rect
        rect.SetDefaultValues();
        rect.SetDimensions(0, m_nTableBottom, m_nTableRight,
                m_nTableBottom + 8);
        rect.SetForeColor(0, 0, 0);
        rect.SetBackColor(255, 255, 255);
        rect.SetLineWidth(.5);
        arrList.put(rect.GetJSONFormat());

        double yTop = m_nTableBottom + 2;
        //Text
        text.SetDefaultValues();
        text.SetDimensions(nLeftTotal - 20, yTop, nLeftTotal, yTop + 4);
        text.SetText ("Total Bal Amt");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 10, true, false, false,
                1, false);
        arrList.put(text.GetJSONFormat());

        text.SetDefaultValues();
        text.SetDimensions(nRightTotal - 30, yTop, nRightTotal, yTop + 4);
        text.SetText (
                CCommonFuncs.GetFormattedNumberString(nTotalAmount, 2));
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 10, true, false, false,
                1, false);
        arrList.put(text.GetJSONFormat());

        return arrList;
    }
    // Asks the server for report page m_nCurrentPageNo with m_nRecordsPerPage rows. It parses the
    // reply in res.obj, read as a String, into m_reportArray and appends one row array per record.
    // Both a request failure and a parse failure become E_PDF_REQ_RESPONSE_ERROR.
    CResult GetDetailsSection (JSONArray arrDetailsSection) {
        // Cleared for each page, so row indices, and with them the shading in GetRow, restart at 0
        // on every page.
        m_reportArray.clear();
        CResult res = CClientRptOutstanding.SubmitGetOutstandingReportPage(
                m_nCurrentPageNo, null, false, m_nRecordsPerPage);
        if (res.nResult != 0) {
            res.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
            return res;
        }
        res = CClientRptOutstanding.ParseOutstandingReportDetailsFromResponse(
                (String)res.obj, m_reportArray);
        if (res.nResult != 0) {
            CLogger.LogError("mvwremotemrclient",
                    "CPDFReportOutstanding::GetDetailsSection",
                    "Failed to parse report details\r\n");
            res.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
            return  res;
        }
        JSONArray arrSingleRow;
        for (int i = 0; i < m_reportArray.size(); i ++) {
            arrSingleRow = GetRow (i);
            // GetRow returns null for a null record; that record is skipped and the page holds
            // fewer rows.
            if (arrSingleRow != null) {
                arrDetailsSection.put(arrSingleRow);
            }
        }
        return res;
    }
    // Builds one record's row: a filled band from x 1 to 193, m_nRecordHeight high, then date,
    // bill number, particulars and balance text in the heading column ranges. Its y values run
    // from 0 to the record height, unlike the page coordinates used by headers and footers.
    JSONArray GetRow (int nNum) {
        JSONArray arrRow = new JSONArray ();
        CPDFText text = new CPDFText();
        CPDFRect rect = new CPDFRect();
        CPDFColor rowColor;

        CRptOutstandingDetails rec = m_reportArray.get(nNum);
        if (rec == null) {
            return null;
        }

        // Even indices get m_evenRowColor and odd ones m_oddRowColor; index 0, the first row of
        // each page, always gets the even color.
        rowColor = (nNum % 2 == 0 ) ? m_evenRowColor : m_oddRowColor;

        rect.SetDefaultValues();
        rect.SetDimensions(1, 0, m_nTableRight -1, m_nRecordHeight);
        rect.SetForeColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
        rect.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
        rect.SetLineWidth(0);
        arrRow.put(rect.GetJSONFormat());

        // Date
        text.SetDefaultValues();
        text.SetDimensions(1, 1, 16, 4);
        text.SetText (rec.strBillDate);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(
            rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
        text.SetFontAttributes(
            "Arial", 10, false, false, false, 0, false);
        arrRow.put(text.GetJSONFormat());

        // Bill Number
        text.SetDefaultValues();
        text.SetDimensions(18, 1, 58, 4);
        text.SetText (rec.strBillNo);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(
                rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
        text.SetFontAttributes(
                "Arial", 10, false, false, false, 0, false);
        arrRow.put(text.GetJSONFormat());

        // Particulars
        text.SetDefaultValues();
        text.SetDimensions(60, 1, 160, 4);
        // The party name is trimmed but the address is not. A null party name throws here, and
        // PrintPage catches it and reports the page as failed.
        text.SetText (rec.strPartyName.trim() + ", " + rec.strAddress);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(
                rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
        text.SetFontAttributes(
                "Arial", 10, false, false, false, 0, false);
        arrRow.put(text.GetJSONFormat());

        // Bal Amt
        text.SetDefaultValues();
        text.SetDimensions(162, 1, 192, 4);
        text.SetText (CCommonFuncs.GetFormattedNumberString(rec.nBalanceAmt, 2));
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(
                rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
        text.SetFontAttributes(
                "Arial", 10, false, false, false, 1, false);
        arrRow.put(text.GetJSONFormat());

        return arrRow;
    }

    // Set by AddTable to the Balance Amt column edges and read only by GetLastPageFooterObject.
    double nLeftTotal, nRightTotal;
    // Taken from total_amount in the request and printed in the last-page footer.
    double nTotalAmount = 0;
    String m_strReportName = "Outstanding Report";

    // Records of the page being built, refilled by GetDetailsSection for each page.
    ArrayList<CRptOutstandingDetails> m_reportArray = new ArrayList<> ();

    private String m_strPDFFileName = "";
    CPDFDoc m_pdfDoc = null;

    Context m_context = null;

    // Read from the request
    String m_strCompName = "";
    long m_nTotalRecords = 0;

    JSONObject m_objDocument = null;

    double m_nRecordHeight = 5;
    // Rows requested per page. It is also the divisor for m_nTotalPages and is sent to CPDFDoc as
    // records_per_page.
    int m_nRecordsPerPage = 40;
    // 1-based number of the page being built; PrintPages only increments it and never resets it.
    int m_nCurrentPageNo = 1;
    int m_nTotalPages = 0;
    // Column separator lines from the latest AddTable call, kept for the footer of the same page.
    ArrayList<JSONObject> m_TableVerticalLinesArray = new ArrayList<>();
    // Set to 43 by the first-page header; later headers are laid out from it.
    double m_nTableTopPosition = 0;
    // Table right edge, used by the frame, the heading rule, the row bands and both footers.
    double m_nTableRight = 194;
    // Table bottom. The frame and separators end here, and both footers place their content just
    // below it.
    double m_nTableBottom = 260;

    CPDFColor m_evenRowColor = new CPDFColor(195, 241, 195, false);
    CPDFColor m_oddRowColor = new CPDFColor(255, 255, 255, false);
}
