/*
 * Builds a paged product sale PDF report from a JSON request carried in an Android Bundle and
 * writes the outcome into a response Bundle. ProcessPrdctSalePDFReportRequest reads the request,
 * sets up a CPDFDoc, then PrintPages builds one page per step for the page count derived from
 * total_records. Each page joins a header (full on page one, compact after that), a footer (totals
 * on the last page, "Continued..." otherwise) and rows fetched for that page from
 * CClientRptProductSale. Fields carry state between calls: the current page number, the column
 * dividers and Amount column bounds that AddTable records for the footers, and the table top set
 * on page one.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPDFReportProductSale
{
    /**
     * Report-wide total taken from the request's total_amount, not summed from rows; only the last
     * page footer prints it.
     */
    double nTotalAmount = 0.0;
    String  m_strReportName = "Product Sale Report";
    /**
     * Holds only the current page's rows; GetDetailsSection clears and refills it for every page.
     */
    ArrayList<CRptProductSaleDetails> m_reportArray  = new ArrayList<CRptProductSaleDetails>();

    private String m_strPDFFileName = "";
    CPDFDoc m_pdfDoc = null;
    Context m_context = null;
    String  m_strCompName = "";
    private String  m_strFromDate = "";
    private String  m_strToDate = "";
    /**
     * With m_nRecordsPerPage this decides m_nTotalPages in ReadRequestDetails.
     */
    long    m_nTotalRecords = 0;

    JSONObject m_objDocument = null;
    /**
     * Left and right x of the Amount column, written by AddTable and read by
     * GetLastPageFooterObject to line the total up under the column.
     */
    double nLeftTotal, nRightTotal;

    /**
     * Height of one detail row; it is passed to the document and also used as the height of each
     * row's background rectangle in GetRow.
     */
    double m_nRecordHeight = 5;
    /**
     * Used for the page count, the document's records_per_page and the page size of each row
     * fetch, so all three stay consistent.
     */
    int m_nRecordsPerPage = 40;

    /**
     * One-based; PrintPage, the headers and GetDetailsSection all read it, and PrintPages advances
     * it after every page that does not abort.
     */
    int m_nCurrentPageNo = 1;
    int m_nTotalPages = 0;

    /**
     * Column divider lines built by AddTable; AddTable adds them to this list, not to the header
     * array, so the footers can append them to the page.
     */
    ArrayList<JSONObject> m_TableVerticalLinesArray = new ArrayList<JSONObject>();
    /**
     * Set to 47 by the first-page header; later compact headers place their text above this value
     * and draw the table at it.
     */
    double m_nTableTopPosition = 0;
    double m_nTableRight = 194;

    /**
     * The table body ends at this y; both footers place their content from here downward.
     */
    double m_nTableBottom = 260;

    /**
     * Rows alternate by index within a page: even indexes get this green tint, odd ones white.
     */
    CPDFColor m_evenRowColor = new CPDFColor(195, 241, 195, false);
    CPDFColor   m_oddRowColor = new CPDFColor(255, 255, 255, false);

    CPDFReportProductSale()
    {

    }

    /**
     * Reads the JSON string under req_string and always finishes through SetResult; on success
     * response_data is a JSON object holding pdf_file_name. Any exception, including a missing
     * request key, is reported as E_EXCEPTION_OCCURRED.
     */
    void ProcessPrdctSalePDFReportRequest(Bundle reqBundle, Bundle rspBundle)
    {
        try {
            String  strRequest = reqBundle.getString("req_string");
            JSONObject reqObject = new JSONObject(strRequest);

            // Must run before Initialize, which needs the file name, and before PrintPages, which
            // needs the page count.
            ReadRequestDetails(reqObject);

            CResult result = Initialize();
            if (result.nResult != 0) {
                SetResult(rspBundle, result.nResult, "Could not create pdf file. " + result.strErrorMessage, "");
                return;
            }

            result = PrintPages();
            if (result.nResult != 0) {
                SetResult(rspBundle, result.nResult, result.strErrorMessage, "");
                return;
            }

            JSONObject responseObj = new JSONObject();
            responseObj.put("pdf_file_name", m_strPDFFileName);
            SetResult(rspBundle, result.nResult, result.strErrorMessage, responseObj.toString());
        }
        catch(Exception e)
        {
            CLogger.LogError("mvwremotemrclient", "ProcessPrdctSalePDFReportRequest", "Exception occurred: %s\r\n", e.getMessage());
            SetResult(rspBundle, AppError.E_EXCEPTION_OCCURRED, "Could not create pdf file. " + e.getMessage(), "");
        }
    }

    /**
     * Every key is required: the getString, getLong and getDouble calls throw when a key is
     * absent, and the caller catches that.
     */
    void ReadRequestDetails(JSONObject reqObject) throws Exception
    {
        m_strPDFFileName = reqObject.getString("pdf_file_name");
        m_strCompName = reqObject.getString("compname");
        m_strFromDate = reqObject.getString("fromdate");
        m_strToDate = reqObject.getString("todate");
        m_nTotalRecords = reqObject.getLong("total_records");
        nTotalAmount=reqObject.getDouble("total_amount");

        // Example: 85 records / 40 per page = 2.125, rounded up to 3 pages. With 0 records the
        // result is 0 pages, so PrintPages only saves the file.
        m_nTotalPages = (int)Math.ceil((double)m_nTotalRecords / (double)m_nRecordsPerPage);
    }

    void SetResult(Bundle rspBundle, int nResult, String strErrorMessage, String strResponseData)
    {
        rspBundle.putInt("error_code", nResult);
        rspBundle.putString("error_message", strErrorMessage);
        rspBundle.putString("response_data", strResponseData);
    }

    /**
     * Takes the application context, creates the document and passes it a layout description; a
     * failed or throwing setup comes back as E_PDF_CREATION_ERROR.
     */
    private CResult Initialize()
    {
        CResult result = new CResult();
        try {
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
            m_objDocument.put("records_per_page", (double)m_nRecordsPerPage);

            // A failure here keeps the document's own message, prefixed so the caller can tell it
            // came from initialization.
            result = m_pdfDoc.Initialize(m_objDocument, m_strPDFFileName, m_context);
            if(result.nResult != 0) {
                CLogger.LogError("mvwremotemrclient", "CPDFReportProductSale::Initialize", "Initialization failed\r\n");
                result.nResult = AppError.E_PDF_CREATION_ERROR;
                result.strErrorMessage = "PDF Initialization failed. " + result.strErrorMessage;
                return result;
            }
        }
        catch(Exception e)
        {
            CLogger.LogError("mvwremotemrclient", "CPDFReportProductSale::Initialize", "Exception occurred %s\r\n", e.getMessage());
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            result.strErrorMessage = e.getMessage();
        }

        return result;
    }

    /**
     * Return codes from PrintPage decide the outcome. 302 or 303 skips that page and goes on, and 304
     * (row fetch or parse failure) aborts the whole report before anything is saved.
     */
    CResult PrintPages()
    {
        int nSuccessPrinting = 0;
        double nErrorInPrinting = 0;

        // pageNo is only used for logging; which page is built and fetched depends on
        // m_nCurrentPageNo.
        for(int pageNo = 1; pageNo <= m_nTotalPages; pageNo++)
        {
            CResult result = PrintPage();
            switch (result.nResult) {
                case 0:
                    nSuccessPrinting++;
                    break;
                // Page creation failures are logged and counted, and the loop goes on to the next
                // page.
                case AppError.E_PDF_CREATION_ERROR:
                case AppError.E_PDF_PAGE_CREATION_ERROR:
                    CLogger.LogError("mvwremotemrclient", "CPDFReportProductSale::PrintPages", "Could not create page %d\r\n", pageNo);
                    nErrorInPrinting++;
                    break;
                // A fetch or parse failure returns at once: SavePDFFile is never called and the
                // page counter is not advanced.
                case AppError.E_PDF_REQ_RESPONSE_ERROR:
                    CLogger.LogError("mvwremotemrclient", "CPDFReportProductSale::PrintPages", "Could not create page %d\r\n", pageNo);
                    result.strErrorMessage = "Could not create pdf file. " + result.strErrorMessage;
                    return result;
                default:
                    // page is still counted as printed, but the error is noted
                    nSuccessPrinting++;
                    nErrorInPrinting++;
                    break;
            }

            m_nCurrentPageNo++;
        }

        // Saving happens once after all pages. Example: 3 pages where one hits a creation error
        // gives 2 successes and 1 error, so nResult is 0 with the partial-success message.
        CResult result = m_pdfDoc.SavePDFFile();
        if (result.nResult != 0)
            result.nResult = AppError.E_PDF_CREATION_ERROR;
        else
        {
            // With zero pages nSuccessPrinting is also zero, but the m_nTotalPages guard lets that
            // case fall through to plain success.
            if(m_nTotalPages > 0 && nSuccessPrinting == 0) {
                result.nResult = AppError.E_PDF_CREATION_ERROR;
                result.strErrorMessage = "Could not create pdf file properly. Page creation error.";
            }
            else if(0 == nErrorInPrinting)
                result.strErrorMessage = "";
            else {
                CLogger.LogError("mvwremotemrclient", "CPDFReportProductSale::PrintPages", "There are some errors in initializing some objects or printing them\r\n");
                result.nResult = 0;
                result.strErrorMessage = "PDF File created but there are errors in printing some details";
            }
        }

        return result;
    }

    /**
     * Builds the page as a JSON object with header, footer and details_section keys, then gives it
     * to CreateAndPrintPage. The header must be built before the footer, because AddTable, called
     * from the header, refreshes the dividers and Amount bounds that the footers read.
     */
    CResult PrintPage()
    {
        CResult result = new CResult();
        try {
            JSONObject pageObj = new JSONObject();

            JSONArray array = (m_nCurrentPageNo == 1) ? GetFirstPageHeaderObject() : GetNextPageHeaderObject();
            pageObj.put("header", array);

            // In a one-page report page 1 is both first and last, so it gets the full header and
            // the totals footer.
            array = (m_nCurrentPageNo == m_nTotalPages) ? GetLastPageFooterObject() : GetNextPageFooterObject();
            pageObj.put("footer", array);

            array = new JSONArray();
            // A row fetch or parse error returns here, before CreateAndPrintPage, so no page is
            // added for it.
            result = GetDetailsSection(array);
            if(result.nResult != 0)
                return result;
            pageObj.put("details_section", array);

            return m_pdfDoc.CreateAndPrintPage(pageObj, m_context, false);
        }
        catch(Exception e)
        {
            // JSON errors while building the page are reported as creation errors, which
            // PrintPages counts and skips past.
            CLogger.LogError("mvwremotemrclient", "CPDFReportProductSale::PrintPage", "Could not create pdf file. Exception occurred %s\r\n", e.getMessage());
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            result.strErrorMessage = e.getMessage();
        }

        return result;
    }

    /**
     * Stacks the firm, address, report, company, date range and page number blocks downward from y
     * 18 to y 45, then draws the table at y 47.
     */
    JSONArray GetFirstPageHeaderObject()
    {
        JSONArray array = new JSONArray();

        // One CPDFText object is reused; SetDefaultValues runs before each block so attributes set
        // for one block do not carry into the next.
        CPDFText text = new CPDFText();
        final double nLeft = 50;

        // 194 - 50 = 144, so these text blocks span x 50 to 144. The page number line below uses
        // the full table right edge of 194 instead.
        double nRight = (m_nTableRight - nLeft);

        //firm name
        text.SetDefaultValues();
        text.SetDimensions(nLeft, 18, nRight, 23);
        text.SetText(CClientApp.GetInstance().commonConfig.strFirmName.trim());
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 19, true, false, false, 2.0, false);
        array.put(text.GetJSONFormat());

        //firm address
        text.SetDefaultValues();
        text.SetDimensions(nLeft, 24, nRight, 27);
        text.SetText(CClientApp.GetInstance().commonConfig.strFirmShortAddress.trim());
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 15, false, false, false, 2.0, false);
        array.put(text.GetJSONFormat());

        //report name
        text.SetDefaultValues();
        text.SetDimensions(nLeft, 28, nRight, 32);
        text.SetText(m_strReportName);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 16, true, false, false, 2.0, false);
        array.put(text.GetJSONFormat());

        //Company name
        text.SetDefaultValues();
        text.SetDimensions(nLeft, 33, nRight, 37);
        text.SetText("Company: " + m_strCompName.trim());
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 16, true, false, false, 2.0, false);
        array.put(text.GetJSONFormat());

        //date range
        text.SetDefaultValues();
        text.SetDimensions(nLeft, 38, nRight, 41);
        text.SetText(m_strFromDate + " to " + m_strToDate);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 16, false, false, false, 2.0, false);
        array.put(text.GetJSONFormat());

        //Page number
        text.SetDefaultValues();
        text.SetDimensions(nLeft, 42, m_nTableRight, 45);
        text.SetText("Page No. " + m_nCurrentPageNo);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 12, false, false, false, 1.0, false);
        array.put(text.GetJSONFormat());

        // Stored so later pages' compact headers can be placed above the same table top.
        m_nTableTopPosition = 47;
        AddTable(array, m_nTableTopPosition);

        return array;
    }

    /**
     * Draws the table frame and column headings starting at nTop. With nTop 47: border 0..194 by
     * 47..260, Particulars at x 1–108 y 48–56, Qty at 110–150, Amount at 152–192 (headings y 48–52
     * with blank cells at 52–56), dividers at x 109 and 151, and a rule across at y 57. GetRow
     * uses the same column x ranges.
     */
    void AddTable(JSONArray array, double nTop)
    {
        CPDFRect r = new CPDFRect();
        CPDFText text = new CPDFText();
        CPDFLine line = new CPDFLine();
        double nLeft, nRight, nBottom, nWidth = 107;
        double nTableTop = nTop;

        // Cleared so each page's footer gets exactly this page's two dividers, not ones left over
        // from earlier pages.
        m_TableVerticalLinesArray.clear();

        //table header border
        r.SetDefaultValues();
        nBottom = m_nTableBottom;
        r.SetDimensions(0, nTop, m_nTableRight, nBottom);
        r.SetForeColor(0, 0, 0);
        r.SetBackColor(255, 255, 255);
        r.SetLineWidth(0.5);
        array.put(r.GetJSONFormat());

        nLeft = 0;

        //table header particulars
        nTop += 1;
        nRight = 1 + nWidth;
        nBottom = nTop + 8;
        text.SetDefaultValues();
        text.SetDimensions(nLeft + 1, nTop, nRight, nBottom);
        text.SetText("Particulars");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false, 2.0, false);
        array.put(text.GetJSONFormat());

        //border between particulars and qty
        nLeft = nRight + 1;
        line.SetDefaultValues();
        // This divider starts 1 above the shifted nTop, which is back at the table top, just like
        // the second divider.
        line.SetDimensions(nLeft, nTop - 1, nLeft, m_nTableBottom);
        line.SetForeColor(0, 0, 0);
        line.SetBackColor(255, 255, 255);
        line.SetLineWidth(0.5);
        m_TableVerticalLinesArray.add(line.GetJSONFormat());

        //table header qty
        nLeft += 1;
        nBottom = nTop + 4;
        nRight = 150;
        text.SetDefaultValues();
        text.SetDimensions(nLeft, nTop, nRight, nBottom);
        text.SetText("Qty");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false, 1.0, false);
        array.put(text.GetJSONFormat());

        //blank cell below qty heading
        nTop = nBottom;
        nBottom = nTop + 4;
        text.SetDefaultValues();
        text.SetDimensions(nLeft, nTop, nRight, nBottom);
        text.SetText(" ");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false, 1.0, false);
        array.put(text.GetJSONFormat());

        //border between qty column and amount column
        nLeft = nRight + 1;
        line.SetDefaultValues();
        line.SetDimensions(nLeft, nTableTop, nLeft, m_nTableBottom);
        line.SetForeColor(0, 0, 0);
        line.SetBackColor(255, 255, 255);
        line.SetLineWidth(0.5);
        m_TableVerticalLinesArray.add(line.GetJSONFormat());

        //table header amount
        nTop = nTableTop + 1;
        nBottom = nTop + 4;
        nLeft += 1;
        nRight = 192;
        text.SetDefaultValues();
        text.SetDimensions(nLeft, nTop, nRight, nBottom);
        text.SetText("Amount");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false, 1.0, false);
        array.put(text.GetJSONFormat());

        // With nTop 47 these become 152 and 192, the Amount column bounds used by the totals
        // footer.
        nLeftTotal = nLeft;
        nRightTotal = nRight;

        //blank cell below amount heading
        nTop = nBottom;
        nBottom = nTop + 4;
        text.SetDefaultValues();
        text.SetDimensions(nLeft, nTop, nRight, nBottom);
        text.SetText(" ");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 13, true, false, false, 1.0, false);
        array.put(text.GetJSONFormat());

        //line at the bottom of table header
        nLeft = 0;
        nTop = nBottom + 1;
        line.SetDefaultValues();
        line.SetDimensions(nLeft, nTop, m_nTableRight, nTop);
        line.SetForeColor(0, 0, 0);
        line.SetBackColor(255, 255, 255);
        line.SetLineWidth(0.5);
        array.put(line.GetJSONFormat());
    }

    /**
     * Compact header for pages after the first: nTop = 47 - 2 - 3 - 1 - 3 = 38, so firm name and
     * page number sit at y 38–41 and the report name at 42–45, just above the table at 47.
     */
    JSONArray GetNextPageHeaderObject()
    {
        JSONArray array = new JSONArray();
        CPDFText text = new CPDFText();
        double nLineHeight = 3;
        double nMargin = 1;
        double nLeft = 0, nRight = 150, nTop = m_nTableTopPosition - 2 - nLineHeight - nMargin - nLineHeight, nBottom = nTop + nLineHeight;

        //firm name
        text.SetDefaultValues();
        text.SetDimensions(nLeft, nTop, nRight, nBottom);
        text.SetText(CClientApp.GetInstance().commonConfig.strFirmName.trim());
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 12, false, false, false, 0.0, false);
        array.put(text.GetJSONFormat());

        //page no
        nLeft = 151;
        nRight = m_nTableRight;
        text.SetDefaultValues();
        text.SetDimensions(nLeft, nTop, nRight, nBottom);
        text.SetText("Page No. " + m_nCurrentPageNo);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 12, false, false, false, 1.0, false);
        array.put(text.GetJSONFormat());

        //report name
        nLeft = 0;
        nRight = m_nTableRight;
        nTop = nBottom + nMargin;
        nBottom = nTop + nLineHeight;
        text.SetDefaultValues();
        text.SetDimensions(nLeft, nTop, nRight, nBottom);
        text.SetText(m_strReportName);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 12, false, false, false, 0.0, false);
        array.put(text.GetJSONFormat());

        // Pages are built in order from 1, so m_nTableTopPosition already holds the first page's
        // value here.
        AddTable(array, m_nTableTopPosition);

        return array;
    }

    /**
     * Footer for every page except the last: the recorded column dividers plus "Continued..." at y
     * 262–265, below the table bottom.
     */
    JSONArray GetNextPageFooterObject()
    {
        JSONArray array = new JSONArray();
        CPDFText text = new CPDFText();
        double nTop, nBottom;

        //vertical lines between columns
        for(int i = 0; i < m_TableVerticalLinesArray.size(); i++)
        {
            JSONObject obj = m_TableVerticalLinesArray.get(i);
            array.put(obj);
        }


        //continued
        nTop = m_nTableBottom + 2;
        nBottom = nTop + 3;

        text.SetDefaultValues();
        text.SetDimensions(0, nTop, m_nTableRight, nBottom);
        text.SetText("Continued...");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 12, false, false, false, 1.0, false);
        array.put(text.GetJSONFormat());

        return  array;
    }

    /**
     * Footer for the last page: the column dividers, a box from y 260 to 268 under the table,
     * "Totals" at x 142–152 just left of the Amount column, and the total at x 172–192.
     */
    JSONArray GetLastPageFooterObject()
    {
        JSONArray array = new JSONArray();
        CPDFText text = new CPDFText();
        CPDFRect r = new CPDFRect();
        double nTop, nBottom;

        //vertical lines at the right of columns
        for(int i = 0; i < m_TableVerticalLinesArray.size(); i++)
        {
            JSONObject obj = m_TableVerticalLinesArray.get(i);
            array.put(obj);
        }

        //table footer border
        r.SetDefaultValues();
        nTop = m_nTableBottom;
        nBottom = nTop + 8;
        r.SetDimensions(0, nTop, m_nTableRight, nBottom);
        r.SetForeColor(0, 0, 0);
        r.SetBackColor(255, 255, 255);
        r.SetLineWidth(0.5);
        array.put(r.GetJSONFormat());

        //Totals
        nTop = m_nTableBottom + 2;
        nBottom = nTop + 4;

        text.SetDefaultValues();
        text.SetDimensions(nLeftTotal - 10, nTop, nLeftTotal, nBottom);
        text.SetText("Totals");
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 10, true, false, false, 1.0, false);
        array.put(text.GetJSONFormat());

        //total amount
        text.SetDefaultValues();
        text.SetDimensions(nRightTotal - 20, nTop, nRightTotal, nBottom);
        // Formats the request-supplied total with two decimals, so it does not depend on which
        // rows were fetched.
        text.SetText(CCommonFuncs.GetFormattedNumberString(nTotalAmount, 2));
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(255, 255, 255);
        text.SetFontAttributes("Arial", 10, true, false, false, 1.0, false);
        array.put(text.GetJSONFormat());

        return  array;
    }

    /**
     * Fetches the rows for m_nCurrentPageNo with a page size of m_nRecordsPerPage and parses the
     * response string in res.obj into m_reportArray. A failed fetch or parse becomes
     * E_PDF_REQ_RESPONSE_ERROR, which makes PrintPages stop the whole report. Each row becomes its
     * own JSONArray inside the details section.
     */
    CResult GetDetailsSection(JSONArray array)
    {
        // Without this clear, rows from the previous page would be printed again.
        m_reportArray.clear();
        CResult res = CClientRptProductSale.SubmitGetProductPartySaleReportPage(m_nCurrentPageNo,  null, false, m_nRecordsPerPage);
        if(res.nResult != 0)
        {
            res.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
            return res;
        }

        res = CClientRptProductSale.ParseProdSaleReportDetailsFromResponse((String)res.obj, m_reportArray);
        if(res.nResult != 0)
        {
            CLogger.LogError("mvwremotemrclient", "CPDFReportProductSale::GetDetailsSection", "Failed to parse report details\r\n");
            res.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
            return res;
        }

        for(int i = 0; i < m_reportArray.size(); i++)
        {
            JSONArray rowArray = GetRow(i);
            // Rows that GetRow returns as null are left out, so a page can show fewer rows than it
            // fetched.
            if(rowArray != null)
                array.put(rowArray);
        }
        return res;
    }

    /**
     * Coordinates here are relative to the row, with top 0 and height m_nRecordHeight; the
     * document decides where each row sits on the page. A background rectangle from x 1 to 193 is
     * filled with the row's colour, and text cells sit at y 1–4.
     */
    JSONArray GetRow(int nIndex)
    {
        JSONArray   array = new JSONArray();
        CPDFText    text = new CPDFText();
        CPDFRect    r = new CPDFRect();
        double  nLeft;
        double  nRight;

        CRptProductSaleDetails  details = m_reportArray.get(nIndex);
        if(details == null)
            return null;

        // The index counts within the page, so every page starts with a green row: index 0 is
        // green, index 1 white.
        CPDFColor backColor = (nIndex % 2 == 0) ? m_evenRowColor : m_oddRowColor;
        nLeft = 1;
        nRight = m_nTableRight - 1;
        r.SetDefaultValues();
        r.SetDimensions(nLeft, 0, nRight, m_nRecordHeight);
        // Fore and back colours are the same and the line width is 0, so the rectangle shows as a
        // plain colour band with no visible border.
        r.SetForeColor(backColor.m_nR, backColor.m_nG, backColor.m_nB);
        r.SetBackColor(backColor.m_nR, backColor.m_nG, backColor.m_nB);
        r.SetLineWidth(0.0);
        array.put(r.GetJSONFormat());

        //particulars
        double  nTop = 1;
        double  nBottom = nTop + 3;
        nLeft = 1;
        nRight = nLeft + 107;
        text.SetDefaultValues();
        text.SetDimensions(nLeft, nTop, nRight, nBottom);
        text.SetText(details.strName);
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(backColor.m_nR, backColor.m_nG, backColor.m_nB);
        text.SetFontAttributes("Arial", 10, false, false, false, 0.0, false);
        array.put(text.GetJSONFormat());

        //quantity
        nLeft = 109 + 1;
        nRight = 151 - 1;
        text.SetDefaultValues();
        text.SetDimensions(nLeft, nTop, nRight, nBottom);
        // The int cast drops any fraction, so a quantity of 2.75 prints as 2.
        text.SetText(Integer.toString((int)details.nQty));
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(backColor.m_nR, backColor.m_nG, backColor.m_nB);
        text.SetFontAttributes("Arial", 10, false, false, false, 1.0, false);
        array.put(text.GetJSONFormat());

        //amount
        nLeft = 151 + 1;
        nRight = 192;
        text.SetDefaultValues();
        text.SetDimensions(nLeft, nTop, nRight, nBottom);
        text.SetText(CCommonFuncs.GetFormattedNumberString(details.nAmount, 2));
        text.SetForeColor(0, 0, 0);
        text.SetBackColor(backColor.m_nR, backColor.m_nG, backColor.m_nB);
        text.SetFontAttributes("Arial", 10, false, false, false, 1.0, false);
        array.put(text.GetJSONFormat());

        return array;
    }
}
