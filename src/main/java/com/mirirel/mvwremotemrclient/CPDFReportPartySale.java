/*
 * Builds a paginated party sale PDF report from a JSON request carried in an Android Bundle, and
 * writes the outcome back into a response Bundle. ProcessPartySalePDFReportRequest reads the
 * request, then Initialize sets up a CPDFDoc. PrintPages then calls PrintPage once per computed
 * page and saves the file. PrintPage assembles a header, a footer and the detail rows as JSON and
 * hands them to CPDFDoc; each page's records are fetched by page number through
 * CClientRptPartySale. The methods share instance state: m_nCurrentPageNo is advanced by
 * PrintPages, and AddTable fills the column lines and total positions that the footers later read.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPDFReportPartySale {
    /**
     * Set by AddTable to the Amount column's left and right edges (152 and 192) and read by
     * GetLastPageFooterObject to place the totals; they stay 0 until a header has been built.
     */
    double nLeftTotal , nRightTotal;  //for printing  left, right totals
    /**
     * Grand total taken from the request's total_amount and printed only in the last-page footer;
     * it is not summed from the printed rows.
     */
    double nTotalAmount = 0;
    String m_strReportName = "Party Sale Report";
    /**
     * Holds only the current page's records; GetDetailsSection clears and refills it for every
     * page.
     */
    ArrayList<CRptPartySaleDetails> m_reportArray = new ArrayList<>();
    /**
     * Output name taken from the request, passed to CPDFDoc.Initialize and echoed back as
     * pdf_file_name in the response.
     */
    private String m_strPDFFileName = "";

    CPDFDoc m_pdfDoc = null;
    Context m_context = null;

    String m_strCompName = "";
    private String m_strFromDate = "";
    private String m_strToDate = "";

    /**
     * Read from the request's total_records; together with m_nRecordsPerPage it fixes how many
     * pages PrintPages prints.
     */
    long m_nTotalRecords = 0;
    JSONObject m_objDocument = null;

    /**
     * Also sent to the document as record_height; GetRow draws each row's background from 0 to
     * this height.
     */
    double m_nRecordHeight = 5; //per record vertical space on page

    /**
     * Used both to compute the page count and as the page size requested from the server, so the
     * fetched pages line up with the printed page numbers.
     */
    int m_nRecordsPerPage = 40;
    /**
     * 1-based page being built; PrintPage uses it to choose header and footer variants and to
     * fetch that page's records, and PrintPages increments it after each page.
     */
    int m_nCurrentPageNo = 1;
    /**
     * Computed in ReadRequestDetails as a ceiling, so a partly filled last page still counts; zero
     * records give zero pages.
     */
    int m_nTotalPages = 0;
    ArrayList<JSONObject> m_TableVerticalLinesArray = new ArrayList<>();//when page overflows, these vertical line we will add , so that there is a continuation after page break
    /**
     * Only GetFirstPageHeaderObject assigns it (47); GetNextPageHeaderObject reads it, so later
     * pages rely on page 1 having been built first.
     */
    double m_nTableTopPosition = 0;  //table top position - it will vary for each page
    double m_nTableRight = 194;//right position of table
    double m_nTableBottom = 260;//bottom of table - it will be 260 always

    /**
     * Row fill colours picked by GetRow from the row index within the page: even indices,
     * including the first row, get the green tint and odd indices get white.
     */
    CPDFColor m_evenRowColor = new CPDFColor(195, 241, 195, false);
    CPDFColor m_oddRowColor = new CPDFColor(255, 255, 255, false);

    CPDFReportPartySale()
    {

    }
    //---------------------------------------------------------------------------------------------------------------------------
    /*
        This function takes report generation request
        and sends it to relavant report generation function
     */
    void ProcessPartySalePDFReportRequest(Bundle req_data , Bundle resp)
    {
        // Any failure here, such as a missing request key or a JSON error, falls into the catch
        // below and is reported as E_EXCEPTION_OCCURRED.
        try
        {
            JSONObject obj = null;
            //get request string from request object


            String request = req_data.getString("req_string");
            // The request string is parsed once, and every later step works from the fields that
            // ReadRequestDetails copies out of it.
            obj = new JSONObject(request);

            // Must run before Initialize, because Initialize needs m_strPDFFileName and PrintPages
            // needs m_nTotalPages.
            ReadRequestDetails(obj);   //read the request details

            //initialize at this point
            CResult result = Initialize();

            // An initialization failure stops the run before any page is printed or any file is
            // saved.
            if (result.nResult != 0)
            {
                SetResult(resp , result.nResult , "Could not create pdf file. " + result.strErrorMessage , "") ;
                return;
            }
            // PrintPages can return 0 along with a non-empty message when some pages failed; that
            // message is passed through unchanged at the end.
            result = PrintPages();          //Print All Pages

            //printing the pages failed
            if (result.nResult != 0)
            {
                SetResult(resp, result.nResult, result.strErrorMessage, "");
                return;
            }

            //prepare response to send
            JSONObject objOut = new JSONObject();

            // On success, response_data is a small JSON object whose only key is the output file
            // name.
            objOut.put("pdf_file_name", m_strPDFFileName);
            SetResult(resp, result.nResult, result.strErrorMessage, objOut.toString());
            return;
            //---
        }
        catch (Exception ex)
        {
            // The exception message is both logged and sent back to the caller in error_message.
            CLogger.LogError("mvwremotemrclient", "ProcessPartySalePDFReportRequest", "Exception occurred: %s\r\n", ex.getMessage());
            SetResult(resp, AppError.E_EXCEPTION_OCCURRED, "Could not create pdf file. " + ex.getMessage(), "");
        }
        return;
    }
    //---------------------------------------------------------------------------------------------------------------------------
    /*
        This function reads request details
        information about requirement of report can be read from request
        output of this function is the request read in respective variables
     */
    void ReadRequestDetails(JSONObject reqObj) throws Exception
    {

        // getString and getLong throw if a key is missing, so an incomplete request aborts the
        // whole report through the caller's catch.
        m_strPDFFileName = reqObj.getString("pdf_file_name");
        m_strCompName = reqObj.getString("compname");
        m_strFromDate = reqObj.getString("fromdate");
        m_strToDate = reqObj.getString("todate");
        m_nTotalRecords = reqObj.getLong("total_records");
        nTotalAmount = reqObj.getDouble("total_amount");
        // For example, 85 records at 40 per page give 2.125, which rounds up to 3 pages; 0 records
        // give 0 pages, and PrintPages then only saves the file.
        m_nTotalPages = (int)Math.ceil((double)m_nTotalRecords / (double)m_nRecordsPerPage);
        return;
    }
    //------------------------------------------------------------------------------------------------------------------------------
    /*
        This function formats result and output it in provided bundle object
     */
    void SetResult(Bundle resp , int nResult , String strMessage , String data)
    {
        // All three keys are written on every call, so the caller can read them unconditionally;
        // response_data is an empty string on errors.
        resp.putInt("error_code", nResult);
        resp.putString("error_message", strMessage);
        resp.putString("response_data", data);
        return;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    /*
        This function initialize objects required for printing pdf
     */
    private CResult Initialize()
    {
        CResult result = new CResult();
        try
        {
            // The context comes from the application singleton rather than from the caller's
            // Bundle, and it is kept for CreateAndPrintPage later.
            m_context = CClientApp.GetInstance().getApplicationContext();
            m_pdfDoc = new CPDFDoc(); //create pdf doc object
            // Set before m_pdfDoc.Initialize so the flag is already in place when the document is
            // initialized.
            m_pdfDoc.bPrintByViewMethod = true;

            //Let's build document view
            m_objDocument = new JSONObject();
            m_objDocument.put("type", "document");
            m_objDocument.put("left", 0.0);  //this will be top left of page
            m_objDocument.put("top", 58.0);
            m_objDocument.put("left_margin", 8.0);
            m_objDocument.put("orientation", 0.0);
            // Row height and page size are handed to the document along with the layout values
            // above, so it gets the same figures the page count was computed from.
            m_objDocument.put("record_height", m_nRecordHeight);
            m_objDocument.put("records_per_page", (double) m_nRecordsPerPage);

            //initialize pdf object
            result = m_pdfDoc.Initialize(m_objDocument, m_strPDFFileName, m_context);


            // Any non-zero code from CPDFDoc is replaced by E_PDF_CREATION_ERROR, and the message
            // is prefixed, so callers see one error code for setup failures.
            if (result.nResult != 0)
            {
                CLogger.LogError("mvwremotemrclient", "CPDFReportPartySale::Initialize", "Initialization failed\r\n");
                result.nResult = AppError.E_PDF_CREATION_ERROR;
                result.strErrorMessage = "PDF Initialization failed. " + result.strErrorMessage;
            }
            return result;      //return from here
        }
        catch (Exception ex)
        {
            // Exceptions are turned into a result instead of being thrown, so
            // ProcessPartySalePDFReportRequest only needs to check nResult.
            CLogger.LogError("mvwremotemrclient", "CPDFReportPartySale::Initialize", "Exception occurred %s\r\n", ex.getMessage());
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            result.strErrorMessage = ex.getMessage();
            return result;
        }
    }
    //--------------------------------------------------------------------------------------------------------------
    /*
        This function prints all report pages
     */
    CResult PrintPages()
    {
        // Only compared against zero below; it counts failed pages, not amounts.
        double nErrorTotal = 0;
        CResult result = new CResult();
        int nTotalSuccessPages = 0;
        // The loop index is used only in log messages; which page is fetched and printed comes
        // from m_nCurrentPageNo.
        for (int i = 1; i <= m_nTotalPages; ++i)
        {
            //----------------------------------------
            result = PrintPage();

            // The error code decides whether a page counts as printed, as failed, or as fatal to
            // the whole report.
            switch (result.nResult)
            {
                case 0:  //page printed
                    ++nTotalSuccessPages;
                    break;

                // A page that could not be created is logged and counted as an error, and the loop
                // continues with the next page.
                case AppError.E_PDF_CREATION_ERROR:
                case AppError.E_PDF_PAGE_CREATION_ERROR:
                    CLogger.LogError("mvwremotemrclient", "CPDFReportPartySale::PrintPages", "Could not create page %d\r\n", i);
                    ++nErrorTotal;
                    break;

                // If the page's data could not be fetched or parsed, the whole run ends here and
                // SavePDFFile is never reached.
                case AppError.E_PDF_REQ_RESPONSE_ERROR:  //page details could not be read
                    CLogger.LogError("mvwremotemrclient", "CPDFReportPartySale::PrintPages", "Could not create page %d\r\n", i);
                    result.strErrorMessage = "Could not create pdf file. " + result.strErrorMessage;
                    return result;

                default:  //other errors are counted both as printed page and as error
                    ++nTotalSuccessPages;
                    ++nErrorTotal;
            }
            // Runs for every page that did not abort, including failed ones, so the next PrintPage
            // asks the server for the next page number.
            ++m_nCurrentPageNo;
        }

        //-----------now save file-----------
        result = m_pdfDoc.SavePDFFile();

        // A save failure overrides any per-page outcome and is reported as E_PDF_CREATION_ERROR.
        if (result.nResult != 0)
        {
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            return result;
        }


        // For example, with 3 pages that all return E_PDF_PAGE_CREATION_ERROR, nTotalSuccessPages
        // stays 0, so the report fails even though the file was saved.
        if (m_nTotalPages > 0 && nTotalSuccessPages == 0)
        {
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            result.strErrorMessage = "Could not create pdf file properly. Page creation error.";
            return result;
        }

        //all success
        if (0 == nErrorTotal)
        {
            result.strErrorMessage = "";
            return result;
        }
        CLogger.LogError("mvwremotemrclient", "CPDFReportPartySale::PrintPages", "There are some errors in initializing some objects or printing them\r\n");
        // Partial failure still returns 0, so the caller treats the file as created and only the
        // message tells about the errors.
        result.nResult = 0;
        result.strErrorMessage = "PDF File created but there are errors in printing some details";
        return result;
    }
    //--------------------------------------------------------------------------------------------------------------
    /*
        This function print one  report page , then it resets pdf object for new page
     */
    CResult PrintPage()
    {
        CResult result = new CResult();
        try
        {
            JSONObject objPage = new JSONObject();

            //-- HEADER SECTION----
            objPage.put("header", (m_nCurrentPageNo == 1) ? GetFirstPageHeaderObject() : GetNextPageHeaderObject());
            //---FOOTER SECTION----
            objPage.put("footer", (m_nCurrentPageNo == m_nTotalPages) ? GetLastPageFooterObject() : GetNextPageFooterObject());
            //---DETAILS SECTION----
            JSONArray arrDetails = new JSONArray();

            // A fetch or parse failure comes back as E_PDF_REQ_RESPONSE_ERROR and is returned
            // unchanged, so PrintPages aborts the report.
            result = GetDetailsSection(arrDetails);

            if (result.nResult != 0)
            {
                return result;
            }
            objPage.put("details_section", arrDetails);
            // The document's own result is returned directly and classified by the switch in
            // PrintPages.
            return m_pdfDoc.CreateAndPrintPage(objPage, m_context, false);
        }
        catch (Exception ex)
        {
            // Exceptions while building page JSON count as page-creation errors, so PrintPages
            // carries on with the next page instead of aborting.
            CLogger.LogError("mvwremotemrclient", "CPDFReportPartySale::PrintPage", "Could not create pdf file. Exception occurred %s\r\n", ex.getMessage());
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            result.strErrorMessage = ex.getMessage();
            return result;
        }
    }
    //---------------------------------------------------------------------------------------------------------------------
    JSONArray GetFirstPageHeaderObject()
    {
        JSONArray arr = new JSONArray();
        CPDFText objText = new CPDFText();

        // Header text spans x = 50 to 144, which is 50 units short of the table's right edge.
        double nHeaderRight = m_nTableRight-50;

        objText.SetDefaultValues();
        objText.SetDimensions(50, 18, nHeaderRight, 23);
        // Firm name and address come from the shared app config, not from the request.
        objText.SetText(CClientApp.GetInstance().commonConfig.strFirmName.trim());
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 19, true, false, false, 2, false);
        arr.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        objText.SetDimensions(50, 24, nHeaderRight, 27);
        objText.SetText(CClientApp.GetInstance().commonConfig.strFirmShortAddress.trim());
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 15, false, false, false, 2, false);
        arr.put(objText.GetJSONFormat());

        //WRite REPORT TITLE NAME
        objText.SetDefaultValues();
        objText.SetDimensions(50, 28, nHeaderRight, 32);
        objText.SetText(m_strReportName);
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 16, true, false, false, 2, false);
        arr.put(objText.GetJSONFormat());

        //WRite Company NAME
        objText.SetDefaultValues();
        objText.SetDimensions(50, 33, nHeaderRight, 37);
        objText.SetText("Company: " + m_strCompName.trim());
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 16, true, false, false, 2, false);
        arr.put(objText.GetJSONFormat());

        //WRite DATE RANGE
        objText.SetDefaultValues();
        objText.SetDimensions(50, 38, nHeaderRight, 41);
        objText.SetText(m_strFromDate + " to " + m_strToDate);
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 16, false, false, false, 2, false);
        arr.put(objText.GetJSONFormat());

        objText.SetDefaultValues();
        // Unlike the lines above, the page number stretches to the table's right edge.
        objText.SetDimensions(50, 42, m_nTableRight, 45);
        objText.SetText("Page No. " + m_nCurrentPageNo);
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 12, false, false, false, 1, false);
        arr.put(objText.GetJSONFormat());

        // 47 leaves 2 units below the page-number line, which ends at 45; later pages reuse this
        // value as their table top.
        m_nTableTopPosition = 47;//table starts below the header text lines
        //write table header
        AddTable(arr,m_nTableTopPosition);

        return arr;
    }
    //--------------------------------------------------------------------------------------------------------------
    void AddTable(JSONArray arr,double top)
    {
        CPDFRect objRect = new CPDFRect();
        CPDFText objText = new CPDFText();
        CPDFLine objLine = new CPDFLine();
        // Cleared on every call, so each page's footer copies only the two separators created for
        // that page.
        double nTableBottom = m_nTableBottom;
        m_TableVerticalLinesArray.clear();//clear array

        //table total area rectangle
        objRect.SetDefaultValues();
        // The outer frame always runs from the given top down to 260, whatever number of rows the
        // page has.
        objRect.SetDimensions(0, top, m_nTableRight, nTableBottom);
        objRect.SetForeColor(0, 0, 0);  //for rectangle, these are line color
        objRect.SetBackColor(255, 255, 255);
        objRect.SetLineWidth(0.5);
        arr.put(objRect.GetJSONFormat());
        //--------------------------------------------------
        top++; //1 pixel from table top - other wise line will be overwrited by rectangle
        //PARTICULARS HEADER
        objText.SetDefaultValues();
        // Particulars fills the full 8-unit header band, while Qty and Amount each use a 4-unit
        // caption cell above a blank 4-unit cell.
        objText.SetDimensions(1, top, 108, top + 8);
        objText.SetText("Particulars");
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 13, true, false, false, 2, false);
        arr.put(objText.GetJSONFormat());

        //vertical line between Particulars and Qty columns
        objLine.SetDefaultValues();
        // Starts at top-1, the original top before the increment, so it meets the frame's top
        // edge; it is stored for the footer instead of being added to the header array.
        objLine.SetDimensions(109, top-1, 109, nTableBottom);
        objLine.SetForeColor(0, 0, 0);
        objLine.SetBackColor(255, 255, 255);
        objLine.SetLineWidth(0.5);
        m_TableVerticalLinesArray.add(objLine.GetJSONFormat());
        //-------------------------------------------------
        //QTY LEFT TOP HEADER
        objText.SetDefaultValues() ;
        objText.SetDimensions(110, top, 150, top + 4);
        objText.SetText("Qty");
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
        arr.put(objText.GetJSONFormat());
        //blank cell below QTY heading
        objText.SetDefaultValues();
        // A blank cell keeps the lower half of the Qty header band painted with the same white
        // background.
        objText.SetDimensions(110, top + 4, 150, top + 8);
        objText.SetText(" ");
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
        arr.put(objText.GetJSONFormat());
        //RIGHT SIDE
        objLine.SetDefaultValues();
        // Second stored separator, between the Qty and Amount columns; the footers draw both
        // separators.
        objLine.SetDimensions(151, top-1, 151, nTableBottom);
        objLine.SetForeColor(0, 0, 0);
        objLine.SetBackColor(255, 255, 255);
        objLine.SetLineWidth(0.5);
        m_TableVerticalLinesArray.add(objLine.GetJSONFormat());
        //---
        //AMT HEADER
        objText.SetDefaultValues();
        objText.SetDimensions(152, top, 192, top + 4);
        objText.SetText("Amount");
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
        arr.put(objText.GetJSONFormat());
        // Saved here as a side effect so GetLastPageFooterObject can line the grand total up with
        // the Amount column.
        nLeftTotal = 152;  //amount leftpx printing
        nRightTotal = 192; //amount rightpx printing
        //amt down below
        objText.SetDefaultValues();
        objText.SetDimensions(152, top + 4, 192,top + 8);
        objText.SetText(" ");
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
        arr.put(objText.GetJSONFormat());

        // With a top of 47, top is 48 after the increment and 56 here, so the line under the
        // header band is drawn at y = 57.
        top += 8;
        objLine.SetDefaultValues();
        objLine.SetDimensions(0, top + 1, m_nTableRight, top + 1);
        objLine.SetForeColor(0, 0, 0);
        objLine.SetBackColor(255, 255, 255);
        objLine.SetLineWidth(0.5);
        arr.put(objLine.GetJSONFormat());

    }
    //---------------------------------------------------------------------------------------------------------------------
    JSONArray GetNextPageHeaderObject()
    {
        JSONArray arr = new JSONArray();
        CPDFText objText = new CPDFText();

        // With m_nTableTopPosition at 47, top is 38: the firm name and page number take 38 to 41,
        // and the report name takes 42 to 45.
        double top = m_nTableTopPosition - 2 - 7; //header lines start 9 above table top
        //write header lines
        objText.SetDefaultValues();
        objText.SetDimensions(0, top, 150, top + 3);
        objText.SetText(CClientApp.GetInstance().commonConfig.strFirmName.trim());
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 12, false, false, false, 0, false);
        arr.put(objText.GetJSONFormat());

        //page no on right side
        objText.SetDefaultValues();
        objText.SetDimensions(151, top, m_nTableRight, top + 3);
        objText.SetText("Page No. " + m_nCurrentPageNo);
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 12, false, false, false, 1, false);
        arr.put(objText.GetJSONFormat());
        // The report name line starts one unit lower again (top + 1), which keeps a small gap
        // under the first line.
        top += 3; //move 3px down

        objText.SetDefaultValues();
        objText.SetDimensions(0, top + 1, m_nTableRight, top + 4);
        objText.SetText(m_strReportName);
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 12, false, false, false, 0, false);
        arr.put(objText.GetJSONFormat());

        //Let's add blank table,but just a table header, but first get positions
        AddTable(arr,m_nTableTopPosition);
        return arr;
    }
    //---------------------------------------------------------------------------------------------------------------------
    JSONArray GetNextPageFooterObject()
    {
        JSONArray arr = new JSONArray();
        CPDFText objText = new CPDFText();

        //------so we need to add vertical lines from top to bot----
        for (int i = 0; i < m_TableVerticalLinesArray.size(); ++i)
        {
            // These are the column separators that AddTable stored while building this page's
            // header.
            arr.put(m_TableVerticalLinesArray.get(i));
        }
        //----let's write "Continued...' text at bottom---
        double top = m_nTableBottom + 2;//leave some space form table bottom
        objText.SetDefaultValues();
        objText.SetDimensions(0, top, m_nTableRight, top + 3);
        objText.SetText("Continued...");
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 12, false, false, false, 1, false);
        arr.put(objText.GetJSONFormat());
        return arr;
    }
    //---------------------------------------------------------------------------------------------------------------------
    JSONArray GetLastPageFooterObject()
    {
        JSONArray arr = new JSONArray();
        CPDFText objText = new CPDFText();
        CPDFRect objRect = new CPDFRect();
        //write vertical lines
        //------so we need to add vertical lines from top to bot----
        for (int i = 0; i < m_TableVerticalLinesArray.size(); ++i)
        {
            arr.put(m_TableVerticalLinesArray.get(i));
        }
        //add rectangle ----
        objRect.SetDefaultValues();
        // A second box from 260 to 268 sits directly under the table frame and holds the totals
        // row.
        objRect.SetDimensions(0,m_nTableBottom, m_nTableRight,m_nTableBottom+8);
        objRect.SetForeColor(0, 0, 0);  //for rectangle, these are line color
        objRect.SetBackColor(255, 255, 255);
        objRect.SetLineWidth(.5);
        arr.put(objRect.GetJSONFormat());

        double top = m_nTableBottom + 2;//leave some space form table bottom
        //-----total caption
        objText.SetDefaultValues();
        // The caption occupies x = 142 to 152, just left of the Amount column; the amount below
        // occupies 172 to 192.
        objText.SetDimensions(nLeftTotal -10, top, nLeftTotal, top +4);
        objText.SetText("Totals");
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 10, true, false, false, 1, false);
        arr.put(objText.GetJSONFormat());
        //--
        objText.SetDefaultValues();
        objText.SetDimensions(nRightTotal - 20, top, nRightTotal, top + 4);
        // Formatted to 2 decimals using the request's total rather than a sum of the rows.
        objText.SetText(CCommonFuncs.GetFormattedNumberString(nTotalAmount,2));
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(255, 255, 255);
        objText.SetFontAttributes("Arial", 10, true, false, false, 1, false);
        arr.put(objText.GetJSONFormat());
        return arr;
    }
    //---------------------------------------------------------------------------------------------------------------------
    /*
        This function reads the current page of report records
        and adds a row for each record in provided array
     */
    CResult GetDetailsSection(JSONArray arr)
    {

        //-----read report
        //first clear report array
        m_reportArray.clear();
        // Requests the page numbered m_nCurrentPageNo with m_nRecordsPerPage records; the null and
        // false arguments are passed exactly as shown.
        CResult result = CClientRptPartySale.SubmitGetPartySaleReportPage(m_nCurrentPageNo ,null,false , m_nRecordsPerPage);

        // Fetch failures are recoded as E_PDF_REQ_RESPONSE_ERROR, which makes PrintPages stop the
        // whole report.
        if (result.nResult != 0)
        {
            result.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
            return result;
        }
        //----Now parse the details --------------------------------------------------
        result = CClientRptPartySale.ParsePartySaleReportDetailsFromResponse((String)result.obj, m_reportArray);

        // Parse failures get the same code, so a malformed page also ends the run.
        if ( result.nResult != 0)
        {
            CLogger.LogError("mvwremotemrclient", "CPDFReportPartySale::GetDetailsSection", "Failed to parse report details\r\n");
            result.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
            return result;

        }
        // Each record becomes its own nested JSONArray inside arr, one entry per row.
        JSONArray arrRecord = null;
        //loop for records read from response
        for (int i = 0 ; i < m_reportArray.size(); ++i)
        {
            // A null row, which GetRow returns for a null record, is skipped, so arr can hold
            // fewer entries than m_reportArray.
            arrRecord = GetRow(i);  //add in pdf object value to print
            if (arrRecord != null)
            {
                //write in array to add in json object
                arr.put(arrRecord);
            }
        }
        // The parse result is returned with nResult 0, which PrintPage takes as success.
        return result;
    }
    //-------------------------------------------------------------------------------------------------------------------

    JSONArray GetRow(int nIndex)
    {
        JSONArray arr = new JSONArray();
        CPDFText objText = new CPDFText();
        CPDFRect objRect = new CPDFRect();


        // The index comes from GetDetailsSection's loop, so it always lies within the list bounds.
        CRptPartySaleDetails objData = m_reportArray.get(nIndex);
        if (objData == null)
        {
            return null;
        }

        // Parity is counted within the page, so every page starts with a tinted row.
        CPDFColor rowColor = (nIndex % 2 == 0) ? m_evenRowColor : m_oddRowColor;

        objRect.SetDefaultValues();
        // Every row uses the same y range, 0 up to the record height, so this method does not
        // apply any vertical offset for the row's position.
        objRect.SetDimensions(1, 0, m_nTableRight - 1, m_nRecordHeight);
        objRect.SetForeColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
        objRect.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
        objRect.SetLineWidth(0); //0 line width will add rectangle with no border
        arr.put(objRect.GetJSONFormat());

        //---name
        objText.SetDefaultValues();
        // The name cell stays within the Particulars column, which ends at 108, just left of the
        // separator at 109.
        objText.SetDimensions(1, 1, 108, 4);
        objText.SetText(objData.strName);
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
        objText.SetFontAttributes("Arial", 10, false, false, false, 0, false);
        arr.put(objText.GetJSONFormat());

        //qty
        objText.SetDefaultValues();
        objText.SetDimensions(110, 1, 150, 4);
        // The quantity is cast to int, so any fraction is dropped; for example 2.7 prints as 2.
        objText.SetText(Integer.toString((int)objData.nQty));
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
        objText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
        arr.put(objText.GetJSONFormat());

        //amount
        objText.SetDefaultValues();
        objText.SetDimensions(152, 1, 192, 4);
        // The amount cell spans the same 152 to 192 range as the Amount header and is shown with 2
        // decimals.
        objText.SetText(CCommonFuncs.GetFormattedNumberString(objData.nAmount,2));
        objText.SetForeColor(0, 0, 0);
        objText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
        objText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
        arr.put(objText.GetJSONFormat());

        return arr;
    }
    //---------------------------------------------------------------------------------------------------------------------
}
