/*
 * Builds a paginated purchase-order PDF report from a JSON request carried in a Bundle, and writes
 * the outcome back into a response Bundle. ProcessPurcOrdPDFReportRequest reads the request
 * fields, prepares a CPDFDoc, then PrintPages builds one page per loop pass; each page requests
 * its own records through CClientRptPurchaseOrder and describes the header, footer and rows as
 * JSON objects handed to the document. m_nCurrentPageNo is advanced by PrintPages and read by the
 * header builders and the record fetch. AddTable, called from every header, refills the vertical
 * line list and the Amount column edges that the footers read, so each page's header must be built
 * before its footer. The file is saved once, after the page loop.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPDFReportPurchaseOrder {

    /**
     * Grand total taken from the request and printed only in the last-page footer; it is not
     * summed from the rows.
     */
    double nTotalAmount = 0;

    String m_strReportName = "Purchase Order Report";
    /**
     * Holds only the current page's records: GetDetailsSection refills it for each page and GetRow
     * reads it by index.
     */
    ArrayList<CRptPurchaseOrderDetails> m_reportArray = new ArrayList<>();

    /**
     * Taken from the request, passed to CPDFDoc.Initialize as the output file, and echoed back in
     * the success response.
     */
    private String m_strPDFFileName = "";
    CPDFDoc m_pdfDoc = null;
    Context m_context = null;
    String m_strCompName = "";
    private String m_strFromDate = "";
    private String m_strToDate = "";
    /**
     * Used only to derive m_nTotalPages.
     */
    long m_nTotalRecords = 0;

    JSONObject m_objDocument = null;
    double m_nRecordHeight = 5.0;
    /**
     * Serves both as the page-count divisor and as the page size sent with each record request, so
     * both stay consistent.
     */
    int m_nRecordsPerPage = 40;
    /**
     * Starts at 1 and is advanced after every page attempt, whether or not that page succeeded.
     */
    int m_nCurrentPageNo = 1;
    int m_nTotalPages = 0;
    /**
     * Column separator lines collected by AddTable; they are not placed in the header array but
     * added to the footer arrays instead.
     */
    ArrayList<JSONObject> m_TableVerticalLinesArray = new ArrayList<>();
    /**
     * Set to 47 by the first-page header; later pages reuse it, so page 1 must be built first,
     * which the page loop ensures.
     */
    double m_nTableTopPosition = 0;
    /**
     * Left and right edges of the Amount column, set by AddTable and used to place the totals on
     * the last page.
     */
    double nLeftTotal;
    double nRightTotal;
    double m_nTableRight = 194.0;
    double m_nTableBottom = 260.0;
    /**
     * Fill for rows at an even index within a page; its m_nR, m_nG and m_nB values serve as both
     * fore and back colour of the row.
     */
    CPDFColor m_evenRowColor = new CPDFColor(195, 241, 195, false);
    CPDFColor m_oddRowColor = new CPDFColor(255, 255, 255, false);

    CPDFReportPurchaseOrder()
    {
    }

    /**
     * Never throws: every path, including exceptions, ends in SetResult. On success response_data
     * holds a JSON object with pdf_file_name; the error code may be 0 while error_message still
     * carries a warning about partly failed pages.
     */
    void ProcessPurcOrdPDFReportRequest(Bundle extras, Bundle response)
    {
        try
        {
            CResult result;
            String strRequest = extras.getString("req_string");

            JSONObject objReq = new JSONObject(strRequest);

            // Must run before Initialize, which needs m_strPDFFileName, and before PrintPages,
            // which needs m_nTotalPages.
            ReadRequestDetails(objReq);

            result = Initialize();
            if (result.nResult != 0)
            {
                SetResult(response, result.nResult, "Could not create pdf file. " + result.strErrorMessage, "");
                return;
            }

            result = PrintPages();
            if (result.nResult != 0)
            {
                SetResult(response, result.nResult, result.strErrorMessage, "");
                return;
            }

            JSONObject objResArg = new JSONObject();
            objResArg.put("pdf_file_name", m_strPDFFileName);
            // nResult is 0 here; the message may still be non-empty.
            SetResult(response, result.nResult, result.strErrorMessage, objResArg.toString());

        }
        catch( Exception ex)
        {
            CLogger.LogError("mvwremotemrclient", "ProcessPurcOrdPDFReportRequest", "Exception occurred: %s\r\n", ex.getMessage());
            // Also reached when a required request key is missing, because ReadRequestDetails lets
            // the JSON exception propagate.
            SetResult(response, AppError.E_EXCEPTION_OCCURRED, "Could not create pdf file. " + ex.getMessage(), "");
        }
    }

    /**
     * Each getter throws if its key is missing or cannot be converted, and the caller's catch
     * turns that into an error response.
     */
    void ReadRequestDetails(JSONObject objReq) throws Exception
    {
        m_strPDFFileName = objReq.getString("pdf_file_name");
        m_strCompName = objReq.getString("compname");
        m_strFromDate = objReq.getString("fromdate");
        m_strToDate = objReq.getString("todate");
        m_nTotalRecords = objReq.getLong("total_records");
        nTotalAmount = objReq.getDouble("total_amount");
        // Worked example: 85 records at 40 per page gives ceil(2.125) = 3 pages; 0 records gives 0
        // pages, so no page is printed.
        m_nTotalPages = (int) Math.ceil((double) m_nTotalRecords / (double) m_nRecordsPerPage);

    }

    void SetResult(Bundle bundle, int nResult, String strErrorMessage, String strData)
    {
        bundle.putInt("error_code", nResult);
        bundle.putString("error_message", strErrorMessage);
        bundle.putString("response_data", strData);
    }

    /**
     * Creates the document with the application context and a descriptor of layout values. Any
     * non-zero result from CPDFDoc.Initialize, or an exception, is reported as
     * E_PDF_CREATION_ERROR, with the original message kept after a prefix.
     */
    private CResult Initialize()
    {
        CResult result = new CResult();

        try
        {
            m_context = CClientApp.GetInstance().getApplicationContext();
            m_pdfDoc = new CPDFDoc();
            m_pdfDoc.bPrintByViewMethod = true;

            m_objDocument = new JSONObject();
            m_objDocument.put("type", "document");
            m_objDocument.put("left", 0.0);
            m_objDocument.put("top", 58.0);
            m_objDocument.put("left_margin", 8.0);
            m_objDocument.put("orientation", 0.0);
            m_objDocument.put("record_height", m_nRecordHeight);
            // Cast so the value is stored in the descriptor as a double rather than an int.
            m_objDocument.put("records_per_page", (double) m_nRecordsPerPage);

            result = m_pdfDoc.Initialize(m_objDocument, m_strPDFFileName, m_context);
            if (result.nResult != 0)
            {
                CLogger.LogError("mvwremotemrclient", "CPDFReportPurchaseOrder::Initialize", "Initialization failed\r\n");
                result.nResult = AppError.E_PDF_CREATION_ERROR;
                result.strErrorMessage = "PDF Initialization failed. " + result.strErrorMessage;
            }
            return result;
        }
        catch (Exception ex)
        {
            CLogger.LogError("mvwremotemrclient", "CPDFReportPurchaseOrder::Initialize", "Exception occurred %s\r\n", ex.getMessage());
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            result.strErrorMessage = ex.getMessage();
            return result;
        }
    }

    /**
     * Classifies each page result. Creation errors count against the page but let the loop go on.
     * A request or response error stops at once without saving. Any other non-zero code counts the
     * page as printed and as an error.
     */
    CResult PrintPages()
    {
        CResult result;
        int  nPrintedPages = 0, nErrorPages = 0;
        int i;

        // i is used only in log messages; the page actually built is chosen by m_nCurrentPageNo.
        for (i = 1; i <= m_nTotalPages; i++)
        {
            result = PrintPage();
            switch (result.nResult)
            {
                case 0:
                    nPrintedPages += 1;
                    break;

                case AppError.E_PDF_CREATION_ERROR:
                case AppError.E_PDF_PAGE_CREATION_ERROR:
                    nErrorPages += 1;
                    CLogger.LogError("mvwremotemrclient", "CPDFReportPurchaseOrder::PrintPages", "Could not create page %d\r\n", i);
                    break;

                case AppError.E_PDF_REQ_RESPONSE_ERROR:
                    CLogger.LogError("mvwremotemrclient", "CPDFReportPurchaseOrder::PrintPages", "Could not create page %d\r\n", i);
                    result.strErrorMessage = "Could not create pdf file. " + result.strErrorMessage;
                    // Returning here skips SavePDFFile, so no file is saved for this request.
                    return result;

                default:
                    // Other errors: the page counts as printed, but the error is still reported
                    nPrintedPages += 1;
                    nErrorPages += 1;
                    break;
            }
            // Advancing even after a failed page makes the next record fetch and header move on to
            // the following page.
            m_nCurrentPageNo += 1;
        }

        // The file is saved even when some pages failed, provided the loop did not abort.
        result = m_pdfDoc.SavePDFFile();
        if (result.nResult != 0)
        {
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            return result;
        }

        // Pages were expected but none printed, so the saved file is reported as a failure. With 0
        // total pages this check is skipped and the run counts as a success.
        if ((m_nTotalPages > 0) && (nPrintedPages == 0))
        {
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            result.strErrorMessage = "Could not create pdf file properly. Page creation error.";
            return result;
        }

        if (0.0 == nErrorPages)
        {
            // No page errors, so any message left by SavePDFFile is cleared.
            result.strErrorMessage = "";
        }
        else
        {
            CLogger.LogError("mvwremotemrclient", "CPDFReportPurchaseOrder::PrintPages", "There are some errors in initializing some objects or printing them\r\n");
            // Partial failure is still reported as success, with a warning message instead.
            result.nResult = 0;
            result.strErrorMessage = "PDF File created but there are errors in printing some details";
        }
        return result;
    }

    /**
     * Builds the header first because AddTable, reached from the header builders, resets the
     * vertical lines and Amount column edges that the footer reads. Worked example: with
     * m_nTotalPages = 1, page 1 gets the first-page header and the last-page footer.
     */
    CResult PrintPage()
    {
        CResult result = new CResult();

        try
        {
            JSONObject objPage = new JSONObject();

            if (m_nCurrentPageNo == 1)
            {
                objPage.put("header", GetFirstPageHeaderObject());
            }
            else
            {
                objPage.put("header", GetNextPageHeaderObject());
            }

            if (m_nCurrentPageNo == m_nTotalPages)
            {
                objPage.put("footer", GetLastPageFooterObject());
            }
            else
            {
                objPage.put("footer", GetNextPageFooterObject());
            }

            JSONArray arrayDetails = new JSONArray();

            result = GetDetailsSection(arrayDetails);
            // A fetch or parse failure arrives here as E_PDF_REQ_RESPONSE_ERROR, skips page
            // creation, and makes PrintPages abort.
            if (result.nResult != 0)
            {
                return result;
            }

            objPage.put("details_section", arrayDetails);

            result = m_pdfDoc.CreateAndPrintPage(objPage, m_context, false);
            return result;
        }
        catch (Exception ex)
        {
            CLogger.LogError("mvwremotemrclient", "CPDFReportPurchaseOrder::PrintPage", "Could not create pdf file. Exception occurred %s\r\n", ex.getMessage());
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            result.strErrorMessage = ex.getMessage();
            return result;
        }
    }

    /**
     * Stacks firm name, short address, report name, company, date range and page number above the
     * table. One CPDFText is reused, and each block calls SetDefaultValues before setting its own
     * attributes.
     */
    JSONArray GetFirstPageHeaderObject()
    {
        JSONArray pageObjectsArray = new JSONArray();
        CPDFText objText = new CPDFText();
        double nLeft = 50, nTop = 18, nRight = 0, nBottom = 23;
        // Text blocks span x = 50 to 194 - 50 = 144; only the page number line extends to the
        // table's right edge.
        nRight = m_nTableRight - 50;

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft, nTop, nRight, nBottom);
        objText.SetText(CClientApp.GetInstance().commonConfig.strFirmName.trim());
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 19.0, true, false, false, 2.0, false);
        pageObjectsArray.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft, nTop + 6,  nRight, nBottom + 4);
        objText.SetText(CClientApp.GetInstance().commonConfig.strFirmShortAddress.trim() );
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 15.0, false, false, false, 2.0, false);
        pageObjectsArray.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft, nTop + 10,  nRight, nBottom + 9);
        objText.SetText(m_strReportName);
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 16.0, true, false, false, 2.0, false);
        pageObjectsArray.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft, nTop + 15,  nRight, nBottom + 14);
        objText.SetText("Company: " + m_strCompName.trim());
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 16.0, true, false, false, 2.0, false);
        pageObjectsArray.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft,  nTop + 20,  nRight, nBottom + 18);
        objText.SetText(m_strFromDate + " to " + m_strToDate);
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 16.0, false, false, false, 2.0, false);
        pageObjectsArray.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft, nTop + 24,  m_nTableRight, nBottom + 22);
        objText.SetText("Page No. " + m_nCurrentPageNo);
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 12.0, false, false, false, 1.0,  false);
        pageObjectsArray.put(objText.GetJSONFormat());

        // Fixed first-page table top, stored for GetNextPageHeaderObject.
        m_nTableTopPosition = 47;

        AddTable(pageObjectsArray, m_nTableTopPosition);

        return pageObjectsArray;
    }

    /**
     * Draws the outer table box from nTop to m_nTableBottom, the four column titles and a rule
     * under the title row, and stores three separators at x = 88, 110 and 152. Worked example:
     * with nTop = 47, the titles span 48 to 56 and the rule sits at 57.
     */
    void AddTable(JSONArray pageArray, double nTop)
    {

        CPDFRect   objRect = new CPDFRect();
        CPDFText   objText = new CPDFText();
        CPDFLine   objLine = new CPDFLine();
        double     nBottom;
        double     nLeft = 0.0;

        // Cleared so each page's footer gets only this page's three lines; without it the lines
        // would pile up across pages.
        m_TableVerticalLinesArray.clear();
        nBottom = m_nTableBottom;

        objRect.SetDefaultValues();
        objRect.SetDimensions(nLeft, nTop, m_nTableRight, nBottom);
        objRect.SetForeColor(0,0,0);
        objRect.SetBackColor(255, 255, 255);
        objRect.SetLineWidth(0.5);
        pageArray.put(objRect.GetJSONFormat());

        nTop += 1;
        // Title row is 8 units tall, measured from one unit below the box top.
        nBottom = nTop + 8;
        objText.SetDefaultValues();
        objText.SetDimensions(nLeft + 1, nTop, nLeft + 87, nBottom);
        objText.SetText("Product Name");
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 13.0, true, false, false, 2.0,  false);
        pageArray.put(objText.GetJSONFormat());

        // Vertical column separators run down to the table bottom
        objLine.SetDefaultValues();
        objLine.SetDimensions(nLeft + 88, nTop - 1, nLeft + 88, m_nTableBottom);
        objLine.SetForeColor(0,0,0);
        objLine.SetBackColor(255, 255, 255);
        objLine.SetLineWidth(0.5);
        m_TableVerticalLinesArray.add(objLine.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft + 89, nTop, nLeft + 109, nBottom);
        objText.SetText("Unit");
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 13.0, true, false, false, 0.0,  false);
        pageArray.put(objText.GetJSONFormat());

        objLine.SetDefaultValues();
        objLine.SetDimensions(nLeft + 110, nTop - 1, nLeft + 110, m_nTableBottom);
        objLine.SetForeColor(0,0,0);
        objLine.SetBackColor(255, 255, 255);
        objLine.SetLineWidth(0.5);
        m_TableVerticalLinesArray.add(objLine.GetJSONFormat());

        objText.SetDefaultValues();
        // Two-line title cell: the text fills the upper half (nBottom - 4), and the blank text
        // below fills the lower half.
        objText.SetDimensions(nLeft + 111, nTop, nLeft + 151, nBottom - 4);
        objText.SetText("Order Qty");
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 13.0, true, false, false, 1.0,  false);
        pageArray.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft + 111, nTop + 4, nLeft + 151, nBottom);
        objText.SetText(" ");
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 13.0, true, false, false, 1.0,  false);
        pageArray.put(objText.GetJSONFormat());

        objLine.SetDefaultValues();
        objLine.SetDimensions(nLeft + 152, nTop - 1, nLeft + 152, m_nTableBottom);
        objLine.SetForeColor(0,0,0);
        objLine.SetBackColor(255, 255, 255);
        objLine.SetLineWidth(0.5);
        m_TableVerticalLinesArray.add(objLine.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft + 153, nTop, nLeft + 193, nBottom - 4);
        objText.SetText("Amount");
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 13.0, true, false, false, 1.0,  false);
        pageArray.put(objText.GetJSONFormat());
        // Amount column edges, 153 and 193, are remembered so the last-page total lines up under
        // this column.
        nLeftTotal = nLeft + 153;
        nRightTotal = nLeft + 193;

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft + 153, nTop + 4, nLeft + 193, nBottom);
        objText.SetText(" ");
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 13.0, true, false, false, 1.0,  false);
        pageArray.put(objText.GetJSONFormat());

        objLine.SetDefaultValues();
        // Horizontal rule one unit below the title row, spanning the full table width.
        objLine.SetDimensions(nLeft, nBottom + 1, m_nTableRight, nBottom + 1);
        objLine.SetForeColor(0,0,0);
        objLine.SetBackColor(255, 255, 255);
        objLine.SetLineWidth(0.5);
        pageArray.put(objLine.GetJSONFormat());
    }

    /**
     * Compact header for pages after the first. Worked example with table top 47: firm name and
     * page number share the band 38 to 41, and the report name takes 42 to 45, just above the
     * table drawn by AddTable.
     */
    JSONArray GetNextPageHeaderObject()
    {

        JSONArray pageObjectsArray = new JSONArray();

        CPDFText   objText = new CPDFText();
        double     nTop, nLeft, nBottom, nRight;

        nTop = m_nTableTopPosition - 2 - 7;
        nBottom = nTop + 3;
        nLeft = 0;
        // Splits the band: firm name over x = 0 to 150, page number over 151 to the table's right
        // edge.
        nRight = 150;

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft, nTop, nRight, nBottom);
        objText.SetText(CClientApp.GetInstance().commonConfig.strFirmName.trim());
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 12.0, false, false, false, 0.0,  false);
        pageObjectsArray.put(objText.GetJSONFormat());

        nLeft = nRight + 1;
        nRight = m_nTableRight;

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft, nTop, nRight, nBottom);
        objText.SetText("Page No. " + m_nCurrentPageNo);
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 12.0, false, false, false, 1.0,  false);
        pageObjectsArray.put(objText.GetJSONFormat());

        nLeft = 0;
        nTop = nBottom + 1;
        nBottom = nTop + 3;
        objText.SetDefaultValues();
        objText.SetDimensions(nLeft, nTop, m_nTableRight, nBottom);
        objText.SetText(m_strReportName);
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 12.0, false, false, false, 0.0,  false);
        pageObjectsArray.put(objText.GetJSONFormat());

        AddTable(pageObjectsArray, m_nTableTopPosition);
        return pageObjectsArray;
    }

    /**
     * Replays the column separators saved by this page's AddTable, then places "Continued..."
     * below the table at 262 to 265.
     */
    JSONArray GetNextPageFooterObject()
    {

        JSONArray pageObjectsArray = new JSONArray();

        CPDFText   objText = new CPDFText();
        double     nTop, nLeft, nRight;

        for (int i=0;i<m_TableVerticalLinesArray.size();i++)
        {
            pageObjectsArray.put( m_TableVerticalLinesArray.get(i) );
        }

        nTop = m_nTableBottom + 2;
        nLeft = 0;
        nRight = m_nTableRight;
        objText.SetDefaultValues();
        objText.SetDimensions(nLeft, nTop, nRight, nTop + 3);
        objText.SetText("Continued...");
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 12.0, false, false, false, 1.0,  false);
        pageObjectsArray.put(objText.GetJSONFormat());

        return pageObjectsArray;
    }

    /**
     * Replays the column separators, then draws an 8-unit box under the table (260 to 268).
     * "Totals" is placed just left of the Amount column (143 to 153), and nTotalAmount in that
     * column's right part (173 to 193).
     */
    JSONArray GetLastPageFooterObject()
    {

        JSONArray   pageObjectsArray = new JSONArray();
        CPDFText    objText = new CPDFText();
        CPDFRect    objRect = new CPDFRect();

        double     nTop, nLeft, nRight, nBottom;
        for (int i=0;i<m_TableVerticalLinesArray.size();i++)
        {
            pageObjectsArray.put( m_TableVerticalLinesArray.get(i) );
        }

        nTop = m_nTableBottom;
        nLeft = 0;
        nRight = m_nTableRight;
        nBottom = nTop + 8;

        objRect.SetDefaultValues();
        objRect.SetDimensions(nLeft, nTop, nRight, nBottom);
        objRect.SetForeColor(0,0,0);
        objRect.SetBackColor(255, 255, 255);
        objRect.SetLineWidth(0.5);
        pageObjectsArray.put(objRect.GetJSONFormat());

        nTop += 2;
        objText.SetDefaultValues();
        objText.SetDimensions(nLeftTotal - 10, nTop, nLeftTotal, nTop + 4);
        objText.SetText("Totals");
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 10.0, true, false, false, 1.0,  false);
        pageObjectsArray.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nRightTotal - 20, nTop, nRightTotal, nTop + 4);
        objText.SetText(CCommonFuncs.GetFormattedNumberString(nTotalAmount, 2));
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 10.0, true, false, false, 1.0,  false);
        pageObjectsArray.put(objText.GetJSONFormat());

        return pageObjectsArray;
    }

    /**
     * Fills arrayDetails with one JSON array per record on the current page. A failed request or
     * parse is mapped to E_PDF_REQ_RESPONSE_ERROR, which makes PrintPages stop.
     */
    CResult GetDetailsSection(JSONArray arrayDetails)
    {
        CResult result;
        JSONArray recordArray;
        int i;

        // The list is refilled for each page, so row indexes restart at 0. The first row on every
        // page therefore gets m_evenRowColor.
        m_reportArray.clear();

        result = CClientRptPurchaseOrder.SubmitGetPurchaseOrderReportPage(m_nCurrentPageNo,null, false, m_nRecordsPerPage);
        if (result.nResult != 0)
        {
            result.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
            return result;
        }

        // The fetch result's obj is taken as the response string and parsed into m_reportArray.
        result = CClientRptPurchaseOrder.ParsePurchaseOrderReportDetailsFromResponse((String)result.obj, m_reportArray);
        if (result.nResult != 0)
        {
            CLogger.LogError("mvwremotemrclient", "CPDFReportPurchaseOrder::GetDetailsSection", "Failed to parse report details\r\n");
            result.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
            return result;
        }

        // Null records are skipped, but the index still advances, so a row's colour follows its
        // list position rather than its printed position.
        for (i = 0; i < m_reportArray.size(); i++)
        {
            recordArray = GetRow(i);
            if (recordArray != null)
            {
                arrayDetails.put(recordArray);
            }
        }
        // On success this is the parse result, with nResult 0.
        return result;
    }

    /**
     * Builds one row in coordinates relative to the row itself, returning null for a null record.
     * With nLeft = 1, the cells span 1 to 87, 89 to 109, 111 to 151 and 153 to 193, matching the
     * title columns.
     */
    JSONArray GetRow(int position)
    {

        JSONArray pageObjectsArray = new JSONArray();

        CPDFText   objText = new CPDFText();
        CPDFRect   objRect = new CPDFRect();
        double     nTop, nLeft, nBottom, nRight;

        CRptPurchaseOrderDetails prodRec;

        prodRec = m_reportArray.get(position);
        if (prodRec == null)
        {
            return null;
        }

        CPDFColor rowColor;
        // Worked example: index 0 gets m_evenRowColor and index 1 gets m_oddRowColor.
        if (position % 2 == 0)
        {
            rowColor = m_evenRowColor;
        }
        else
        {
            rowColor = m_oddRowColor;
        }

        // Row coordinates are relative to the row's own position
        nTop = 0;
        nLeft = 1;
        nBottom = nTop + m_nRecordHeight;
        nRight = m_nTableRight - 1;

        objRect.SetDefaultValues();
        objRect.SetDimensions(nLeft, nTop, nRight, nBottom);
        objRect.SetForeColor(rowColor.m_nR,rowColor.m_nG,rowColor.m_nB);
        objRect.SetBackColor(rowColor.m_nR,rowColor.m_nG,rowColor.m_nB);
        // Zero line width, with the same colour as fore and back, gives a plain band of fill
        // behind the row.
        objRect.SetLineWidth(0);
        pageObjectsArray.put(objRect.GetJSONFormat());



        objText.SetDefaultValues();
        objText.SetDimensions(nLeft, nTop + 1, nLeft + 86, nBottom - 1);
        objText.SetText(prodRec.strProdName);
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(rowColor.m_nR,rowColor.m_nG,rowColor.m_nB);
        objText.SetFontAttributes("Arial", 10.0, false, false, false, 0.0,  false);
        pageObjectsArray.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft + 88, nTop + 1, nLeft + 108, nBottom - 1);
        objText.SetText(prodRec.strUnit);
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(rowColor.m_nR,rowColor.m_nG,rowColor.m_nB);
        objText.SetFontAttributes("Arial", 10.0, false, false, false, 0.0,  false);
        pageObjectsArray.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft + 110, nTop + 1, nLeft + 150, nBottom - 1);
        // The cast to int drops any fractional part, so a quantity of 12.7 prints as "12".
        objText.SetText(Integer.toString( (int)prodRec.nOrdQty) );
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(rowColor.m_nR,rowColor.m_nG,rowColor.m_nB);
        objText.SetFontAttributes("Arial", 10.0, false, false, false, 1.0,  false);
        pageObjectsArray.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(nLeft + 152, nTop + 1, nLeft + 192, nBottom - 1);
        objText.SetText(CCommonFuncs.GetFormattedNumberString(prodRec.nOrdAmount, 2));
        objText.SetForeColor(0,0,0);
        objText.SetBackColor(rowColor.m_nR,rowColor.m_nG,rowColor.m_nB);
        objText.SetFontAttributes("Arial", 10.0, false, false, false, 1.0,  false);
        pageObjectsArray.put(objText.GetJSONFormat());

        return pageObjectsArray;
    }

}
