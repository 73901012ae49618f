/*
 * Builds a paginated PDF of area-wise sale totals from a JSON request and reports the outcome in a
 * response Bundle. ProcessAreaSalePDFReportRequest reads the request, sets up a CPDFDoc, then
 * PrintPages loops over the pages. For each page, PrintPage assembles header, footer and detail
 * JSON. The detail rows for each page are fetched from CClientRptAreaSale one page at a time.
 * State is shared through fields, not parameters: m_nCurrentPageNo drives header, footer and fetch
 * choices, and AddTable leaves the column separator and total-column bounds for the footers to
 * read, so calls must follow page order.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPDFReportAreaSale {
	
	/**
	 * Left x of the Amount column, set by AddTable and read by GetLastPageFooterObject to place
	 * the "Totals" label.
	 */
	double nLeftTotal;
	
	/**
	 * Right x of the Amount column, set with nLeftTotal; the grand total is drawn in the 20 units
	 * to its left.
	 */
	double nRightTotal;
	
	/**
	 * Grand total printed on the last page, taken from the request's "total_amount" rather than
	 * summed from the fetched rows.
	 */
	double nTotalAmount = 0;
	
	String m_strReportName = "Area Sale Report";
	
	/**
	 * Holds only the rows of the page being built; GetDetailsSection clears and refills it for
	 * every page.
	 */
	ArrayList<CRptAreaSaleDetails> m_reportArray = new ArrayList<CRptAreaSaleDetails>();
	
	private String m_strPDFFileName = "";
	
	CPDFDoc m_pdfDoc = null;
	
	Context m_context = null;
	
	String m_strCompName = "";
	
	private String m_strFromDate = "";
	
	private String m_strToDate = "";
	
	long m_nTotalRecords = 0;
	
	JSONObject m_objDocument = null;
	
	double m_nRecordHeight = 5;
	
	/**
	 * Page size used both to derive m_nTotalPages and as the row count asked for in each page
	 * fetch, so the two always agree.
	 */
	int m_nRecordsPerPage = 40;
	
	/**
	 * One-based page being built; PrintPages advances it after every page, including failed ones,
	 * and PrintPage and GetDetailsSection read it.
	 */
	int m_nCurrentPageNo = 1;
	
	int m_nTotalPages = 0;
	
	/**
	 * Column separators collected by AddTable while the header is built, then copied into
	 * whichever footer the same page uses.
	 */
	ArrayList<JSONObject> m_TableVerticalLinesArray = new ArrayList<JSONObject>();
	
	/**
	 * Y of the table's top edge; set to 47 on the first page and reused by later pages to place
	 * their shorter header.
	 */
	double m_nTableTopPosition = 0;
	
	double m_nTableRight = 194;
	
	double m_nTableBottom = 260;
	
	CPDFColor m_evenRowColor = new CPDFColor(195, 241, 195, false);
	
	CPDFColor m_oddRowColor = new CPDFColor(255, 255, 255, false);
	
	/*******************************************************************************************************************
	Constructor
	*******************************************************************************************************************/
	CPDFReportAreaSale()
	{
	}
	
	/*******************************************************************************************************************
	Process the PDF Report area sale request
	*******************************************************************************************************************/
	void ProcessAreaSalePDFReportRequest(Bundle bRequestData, Bundle bResponseData)
	{
		// Any exception from parsing the request or missing keys lands in the catch below and is
		// reported as E_EXCEPTION_OCCURRED.
		try
		{
			String strJSONRequest = bRequestData.getString("req_string");
			
			JSONObject objRequest = new JSONObject(strJSONRequest);
			
			// Must run before Initialize, since the PDF file name and page count it stores are
			// used there and in PrintPages.
			ReadRequestDetails(objRequest);
			
			//*************************** Initialize **********************************
			CResult result = Initialize();
			if(result.nResult != 0)
			{
				SetResult(bResponseData, result.nResult, "Could not create pdf file. " + result.strErrorMessage, "");
				return;
			}
			//********************** Print the pages with data *************************
			result = PrintPages();
			if(result.nResult != 0)
			{
				SetResult(bResponseData, result.nResult, result.strErrorMessage, "");
				return;
			}
			
			// On success, response_data carries only the file name as JSON; error_message may
			// still hold the partial-error note that PrintPages returns with code 0.
			JSONObject objResponse = new JSONObject();
			objResponse.put("pdf_file_name", m_strPDFFileName);
			SetResult(bResponseData, result.nResult, result.strErrorMessage, objResponse.toString());			
		}
		catch(Exception ex)
		{
			CLogger.LogError("mvwremotemrclient", "ProcessPartySalePDFReportRequest", 
					"Exception occurred: %s\r\n", ex.getMessage());
			SetResult(bResponseData, AppError.E_EXCEPTION_OCCURRED, "Could not create pdf file. " + ex.getMessage(), "");
		}
	}
	
	/*******************************************************************************************************************
	Read the request details
	*******************************************************************************************************************/
	void ReadRequestDetails(JSONObject objRequest) throws Exception
	{
		// JSONObject getters throw when a key is absent or has the wrong type, so a request
		// lacking any of these fields fails as a whole.
		m_strPDFFileName = objRequest.getString("pdf_file_name");
		m_strCompName = objRequest.getString("compname");
		m_strFromDate = objRequest.getString("fromdate");
		m_strToDate = objRequest.getString("todate");
		m_nTotalRecords = objRequest.getLong("total_records");
		nTotalAmount = objRequest.getDouble("total_amount");
		// Example: 85 records at 40 per page gives ceil(2.125) = 3 pages; 0 records gives 0 pages,
		// so no page is printed.
		m_nTotalPages = (int)Math.ceil((double)m_nTotalRecords/m_nRecordsPerPage);
	}
	
	/*******************************************************************************************************************
	Set the result to be returned. 
	*******************************************************************************************************************/
	void SetResult(Bundle bResponseData, int nErrorCode, String strErrorMessage, String strResponseData)
	{
		// The three keys are always written together, so the caller can read all of them whatever
		// the outcome.
		bResponseData.putInt("error_code", nErrorCode);
		bResponseData.putString("error_message", strErrorMessage);
		bResponseData.putString("response_data", strResponseData);
	}
	
	/*******************************************************************************************************************
	Initialize the PDF Doc
	*******************************************************************************************************************/
	private CResult Initialize()
	{
		CResult result;
		
		result = new CResult();
		
		try
		{			
			// The application context is handed to both CPDFDoc.Initialize and every
			// CreateAndPrintPage call.
			m_context = CClientApp.GetInstance().getApplicationContext();
			
			m_pdfDoc = new CPDFDoc();
	        
			m_pdfDoc.bPrintByViewMethod = true;
			
	        m_objDocument = new JSONObject();
	        
	        //*********************************** left, top *************************************
	        m_objDocument.put("type", "document");
	        m_objDocument.put("left", (double)0);
	        // With top 58 and 40 records of height 5, records laid end to end would span 58 to
	        // 258, just below the heading rule AddTable draws at 57 and inside the table bottom of
	        // 260.
	        m_objDocument.put("top", (double)58);
	        m_objDocument.put("left_margin", (double)8);
	        m_objDocument.put("orientation", (double)0);
	        m_objDocument.put("record_height", m_nRecordHeight);
	        
	        m_objDocument.put("records_per_page", (double)m_nRecordsPerPage);
		            		            
	        result = m_pdfDoc.Initialize(m_objDocument, m_strPDFFileName, m_context);
	        
	        if(result.nResult != 0)
	        {
	        	CLogger.LogError("mvwremotemrclient", "CPDFReportAreaSale::Initialize", 
	        			"Initialization failed\r\n");
	        	
	        	// The error code from CPDFDoc is replaced, but its message is kept after the
	        	// prefix.
	        	result.nResult = AppError.E_PDF_CREATION_ERROR;
	        	result.strErrorMessage = "PDF Initialization failed. " + result.strErrorMessage;
	        	return result;
	        }
		}
		catch(Exception ex)
		{
			CLogger.LogError("mvwremotemrclient", "CPDFReportAreaSale::Initialize", 
					"Exception occurred %s\r\n", ex.getMessage());
        	
        	result.nResult = AppError.E_PDF_CREATION_ERROR;
        	result.strErrorMessage = ex.getMessage();
        	return result;
		}
		
		return result;
	}
	
	/*******************************************************************************************************************
	Print the pages in the PDF file
	*******************************************************************************************************************/
	CResult PrintPages()
	{
		CResult result = new CResult();
		
		int nPagesCreated = 0;
		double nPagesWithErrors = 0;
		// Pages are printed strictly in order because PrintPage relies on m_nCurrentPageNo and on
		// state left by the previous page's header.
		for(int nPageNo = 1; nPageNo <= m_nTotalPages; nPageNo++)
		{
			result = PrintPage();
			// 0 means the page was printed and 302 or 303 means the page failed but the report
			// carries on. 304 (detail fetch or parse failed) aborts the whole report before anything is
			// saved. Any other code counts the page as created and also as an error.
			if(result.nResult == 0)
			{
				nPagesCreated++;
			}
			else if(result.nResult == AppError.E_PDF_PAGE_CREATION_ERROR || result.nResult == AppError.E_PDF_CREATION_ERROR)
			{
				CLogger.LogError("mvwremotemrclient", "CPDFReportPartySale::PrintPages", 
						"Could not create page %d\r\n", nPageNo);
				
				nPagesWithErrors++;
			}
			else if(result.nResult == AppError.E_PDF_REQ_RESPONSE_ERROR)
			{
				CLogger.LogError("mvwremotemrclient", "CPDFReportPartySale::PrintPages", 
						"Could not create page %d\r\n", nPageNo);
				
				result.strErrorMessage = "Could not create pdf file. " + result.strErrorMessage;
				return result;
			}
			else
			{
				nPagesCreated++;
				nPagesWithErrors++;
			}
			
			m_nCurrentPageNo++;
		}
		
		// The file is saved even when some pages failed; only the detail-fetch abort above skips
		// saving.
		result = m_pdfDoc.SavePDFFile();
		if(result.nResult != 0)
		{
			result.nResult = AppError.E_PDF_CREATION_ERROR;
			return result;
		}
		
		// Example: 3 pages where page 2 returns a page error gives created 2, errors 1, so the
		// last branch reports success with a warning; if all 3 fail, created is 0 and the report
		// fails here.
		if(m_nTotalPages > 0 && nPagesCreated == 0)
		{
			result.nResult = AppError.E_PDF_CREATION_ERROR;
			result.strErrorMessage = "Could not create pdf file properly. Page creation error.";
		}
		else if(0 == nPagesWithErrors)
		{
			result.strErrorMessage = "";
		}
		else
		{
			CLogger.LogError("mvwremotemrclient", "CPDFReportPartySale::PrintPages", 
					"There are some errors in initializing some objects or printing them\r\n");

			result.nResult = 0;
			result.strErrorMessage = "PDF File created but there are errors in printing some details";
		}
		
		return result;	
	}
	
	/*******************************************************************************************************************
	Builds the header, details and footer section objects and prints the page with them
	*******************************************************************************************************************/
	CResult PrintPage()
	{
		CResult result = new CResult();
		
		try
		{
			JSONObject objPage = new JSONObject();
			
			JSONArray objHeaderArray = null;			
			// With a single page, that page gets the first-page header and, below, the last-page
			// footer.
			if(1 == m_nCurrentPageNo)
			{
				objHeaderArray = GetFirstPageHeaderObject();
			}
			else
			{
				objHeaderArray = GetNextPageHeaderObject();
			}
			// The header must be built before the footer, because AddTable, called from both
			// header builders, refreshes the separator lines and total-column bounds that the
			// footers read.
			objPage.put("header", objHeaderArray);
			
			JSONArray objFooterArray = null;
			if(m_nCurrentPageNo == m_nTotalPages)
			{
				objFooterArray = GetLastPageFooterObject();
			}
			else
			{
				objFooterArray = GetNextPageFooterObject();
			}
			objPage.put("footer", objFooterArray);
						
			JSONArray arrDetailsSection = new JSONArray();
			// Fetching and parsing this page's rows happens after header and footer are built; on
			// failure the page is not printed and the code is passed straight back to PrintPages.
			result = GetDetailsSection(arrDetailsSection);
			if(result.nResult != 0)
			{				
				return result;
			}			
			objPage.put("details_section", arrDetailsSection);				
			
			result = m_pdfDoc.CreateAndPrintPage(objPage, m_context, false);
		}
		catch(Exception ex)
		{
			CLogger.LogError("mvwremotemrclient", "CPDFReportAreaSale::PrintPage", 
					"Could not create pdf file. Exception occurred %s\r\n", ex.getMessage());
			
			// Any exception, including a NullPointerException from trimming a null firm name in a
			// header builder, is reported as a page-level creation error, which PrintPages counts
			// and then carries on.
			result.nResult = AppError.E_PDF_CREATION_ERROR;
			result.strErrorMessage = ex.getMessage();
			return result;
		}
		
		return result;
	}
	
	/*******************************************************************************************************************
	Prints the page header of the first page. 
	*******************************************************************************************************************/
	JSONArray GetFirstPageHeaderObject()
	{
		JSONArray arrHeaderSection = new JSONArray();
		
		CPDFText objText = new CPDFText();
		
		// Header text boxes span x 50 to 144, leaving the right 50 units of the 194-wide table
		// area unused for these lines.
		double nRight = m_nTableRight - 50;
		
		objText.SetDefaultValues();
		objText.SetDimensions(50, 18, nRight, 23);
		// trim() on a null configured name would throw, which PrintPage turns into a page error.
		objText.SetText(CClientApp.GetInstance().commonConfig.strFirmName.trim());
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 19, true, false, false, 2, false);
		arrHeaderSection.put(objText.GetJSONFormat());
		
		objText.SetDefaultValues();
		objText.SetDimensions(50, 24, nRight, 27);
		objText.SetText(CClientApp.GetInstance().commonConfig.strFirmShortAddress.trim());
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 15, false, false, false, 2, false);
		arrHeaderSection.put(objText.GetJSONFormat());
		
		objText.SetDefaultValues();
		objText.SetDimensions(50, 28, nRight, 32);
		objText.SetText(m_strReportName);
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 16, true, false, false, 2, false);
		arrHeaderSection.put(objText.GetJSONFormat());
		
		objText.SetDefaultValues();
		objText.SetDimensions(50, 33, nRight, 37);
		objText.SetText("Company: "+m_strCompName.trim());
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 16, true, false, false, 2, false);
		arrHeaderSection.put(objText.GetJSONFormat());
		
		objText.SetDefaultValues();
		objText.SetDimensions(50, 38, nRight, 41);
		objText.SetText(m_strFromDate + " to " + m_strToDate);
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 16, false, false, false, 2, false);
		arrHeaderSection.put(objText.GetJSONFormat());
		
		objText.SetDefaultValues();
		objText.SetDimensions(50, 42, m_nTableRight, 45);
		objText.SetText("Page No. " + m_nCurrentPageNo);
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 12, false, false, false, 1, false);
		arrHeaderSection.put(objText.GetJSONFormat());
		
		// Recorded so GetNextPageHeaderObject can put the table at the same height on later pages.
		m_nTableTopPosition = 47;
		AddTable(arrHeaderSection, 47);
		
		return arrHeaderSection;
	}
	
	/*******************************************************************************************************************
	Add the table that contains the column headers after the page header. 
	*******************************************************************************************************************/
	void AddTable(JSONArray arrHeaderSection, double nTop)
	{
		CPDFRect objRect = new CPDFRect();
		CPDFText objText = new CPDFText();
		CPDFLine objLine = new CPDFLine();
		
		// Cleared first so each page's footer gets only the separators added for that page, not
		// copies from earlier pages.
		m_TableVerticalLinesArray.clear();
		
		objRect.SetDefaultValues();
		// The outer border always runs to m_nTableBottom regardless of how many rows the page has.
		objRect.SetDimensions(0, nTop, m_nTableRight, m_nTableBottom);
		objRect.SetForeColor(0, 0, 0);
		objRect.SetBackColor(255, 255, 255);
		objRect.SetLineWidth(0.5);
		arrHeaderSection.put(objRect.GetJSONFormat());
		
		double nCurrentTop = nTop + 1;
		double nCurrentBottom = nCurrentTop + 8;
		
		//Particulars
		objText.SetDefaultValues();
		objText.SetDimensions(1, nCurrentTop, 151, nCurrentBottom);
		objText.SetText("Particulars");
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 13, true, false, false, 2, false);
		arrHeaderSection.put(objText.GetJSONFormat());
			
		//Column separator, drawn with the footer
		objLine.SetDefaultValues();
		// Added to the shared list instead of the header array, so the line is emitted with the
		// footer.
		objLine.SetDimensions(152, nTop, 152, m_nTableBottom);
		objLine.SetForeColor(0, 0, 0);
		objLine.SetBackColor(255, 255, 255);
		objLine.SetLineWidth(0.5);
		m_TableVerticalLinesArray.add(objLine.GetJSONFormat());
		
		nCurrentBottom = nCurrentTop + 4;
		objText.SetDefaultValues();
		objText.SetDimensions(153, nCurrentTop, 193, nCurrentBottom);
		objText.SetText("Amount");
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		arrHeaderSection.put(objText.GetJSONFormat());
		
		// These bounds match the Amount cells in GetRow (153 to 193) so the footer total lines up
		// with the row amounts.
		nLeftTotal = 153;
		nRightTotal = 193;
		
		nCurrentTop = nCurrentTop + 4;
		nCurrentBottom = nCurrentTop + 4;
		objText.SetDefaultValues();
		objText.SetDimensions(nLeftTotal, nCurrentTop, nRightTotal, nCurrentBottom);
		objText.SetText(" ");
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		arrHeaderSection.put(objText.GetJSONFormat());

		
		// nCurrentBottom is 4 below the Amount line's top here, not the 8 used for "Particulars";
		// both end at the same y.
		nCurrentTop = nCurrentBottom + 1;
		objLine.SetDefaultValues();
		objLine.SetDimensions(0, nCurrentTop, m_nTableRight, nCurrentTop);
		objLine.SetForeColor(0, 0, 0);
		objLine.SetBackColor(255, 255, 255);
		objLine.SetLineWidth(0.5);
		arrHeaderSection.put(objLine.GetJSONFormat());
	}

	/*******************************************************************************************************************
	Get the header section object for pages other than the first page
	*******************************************************************************************************************/
	JSONArray GetNextPageHeaderObject()
	{
		JSONArray arrHeaderSection = new JSONArray();
		CPDFText objText = new CPDFText();
		// For the top of 47 set on page one: 47 - 9 = 38, so the firm name and page number sit at
		// 38 to 41, the report name at 42 to 45, and the table starts at 47. If page one's header
		// had not run, the top would still be 0 and this would start at -9.
		double nTop = m_nTableTopPosition - 2 - 6 - 1;
		
		double nHeight = 3;
		
		objText.SetDefaultValues();
		objText.SetDimensions(0, nTop, 150, nTop+nHeight);
		objText.SetText(CClientApp.GetInstance().commonConfig.strFirmName.trim());
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 12, false, false, false, 0, false);
		arrHeaderSection.put(objText.GetJSONFormat());
		
		objText.SetDefaultValues();
		// The page number takes the strip from 151 to the table's right edge, beside the firm name
		// that ends at 150.
		objText.SetDimensions(150+1, nTop, m_nTableRight, nTop+nHeight);
		objText.SetText("Page No. " + m_nCurrentPageNo);
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 12, false, false, false, 1, false);
		arrHeaderSection.put(objText.GetJSONFormat());
		
		nTop += nHeight + 1;
		
		objText.SetDefaultValues();
		objText.SetDimensions(0, nTop, m_nTableRight, nTop+nHeight);
		objText.SetText(m_strReportName);
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 12, false, false, false, 0, false);
		arrHeaderSection.put(objText.GetJSONFormat());
		
		AddTable(arrHeaderSection, m_nTableTopPosition);
		
		return arrHeaderSection;
	}
	
	/*******************************************************************************************************************
	Get the footer section object for pages other than the last page
	*******************************************************************************************************************/
	JSONArray GetNextPageFooterObject()
	{
		JSONArray arrFooterSection = new JSONArray();
		
		CPDFText objText = new CPDFText();
		
		// The separator list is filled by AddTable during this page's header, so the footer reuses
		// its exact coordinates.
		for(int nIndex=0; nIndex<m_TableVerticalLinesArray.size(); nIndex++)
		{
			arrFooterSection.put(m_TableVerticalLinesArray.get(nIndex));
		}
		
		// "Continued..." sits 2 units below the table border, at 262 to 265.
		double nTop = m_nTableBottom + 2;
		double nHeight = 3;
		objText.SetDefaultValues();
		objText.SetDimensions(0, nTop, m_nTableRight, nTop+nHeight);
		objText.SetText("Continued...");
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 12, false, false, false, 1, false);
		arrFooterSection.put(objText.GetJSONFormat());
		
		return arrFooterSection;
	}
	
	/*******************************************************************************************************************
	Get the footer section object for last page
	*******************************************************************************************************************/
	JSONArray GetLastPageFooterObject()
	{
		JSONArray arrFooterSection = new JSONArray();

		CPDFText objText = new CPDFText();

		CPDFRect objRect = new CPDFRect();
		
		// Same separator copy as the non-last footer; the last page differs only by the totals box
		// below.
		for(int nIndex=0; nIndex<m_TableVerticalLinesArray.size(); nIndex++)
		{
			arrFooterSection.put(m_TableVerticalLinesArray.get(nIndex));
		}
		
		double nTop;
		
		objRect.SetDefaultValues();
		nTop = m_nTableBottom;
		// The totals box spans 260 to 268, directly under the table border, so the two rectangles
		// share an edge.
		objRect.SetDimensions(0, nTop, m_nTableRight, nTop+8);
		objRect.SetForeColor(0, 0, 0);
		objRect.SetBackColor(255, 255, 255);
		objRect.SetLineWidth(0.5);
		arrFooterSection.put(objRect.GetJSONFormat());
		
		String strTemp;
		double nHeight = 4;
		nTop = m_nTableBottom + 2;
		objText.SetDefaultValues();
		// The label spans the 10 units just left of the Amount column, 143 to 153, using the
		// bounds AddTable set for this page.
		objText.SetDimensions(nLeftTotal-10, nTop, nLeftTotal, nTop+nHeight);
		objText.SetText("Totals");
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 10, true, false, false, 1, false);
		arrFooterSection.put(objText.GetJSONFormat());
		
		objText.SetDefaultValues();
		objText.SetDimensions(nRightTotal-20, nTop, nRightTotal, nTop+nHeight);
		// Rounded to 2 decimals, the same precision as the row amounts.
		strTemp = CCommonFuncs.GetFormattedNumberString(nTotalAmount, 2);
		objText.SetText(strTemp);
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(255, 255, 255);
		objText.SetFontAttributes("Arial", 10, true, false, false, 1, false);
		arrFooterSection.put(objText.GetJSONFormat());
		
		return arrFooterSection;
	}
	
	/*******************************************************************************************************************
	Get the detail section. 
	The details from the report array are added as CPDFText objects in the JSONArray and returned
	*******************************************************************************************************************/
	CResult GetDetailsSection(JSONArray arrDetailsSection)
	{
		CResult result = null;
		
		m_reportArray.clear();
		
		// Asks for the page matching m_nCurrentPageNo with m_nRecordsPerPage rows; the reply
		// string comes back in result.obj.
		result = CClientRptAreaSale.SubmitGetAreaSaleReportPage(m_nCurrentPageNo, 
				null, false, m_nRecordsPerPage);
		
		if(result.nResult != 0)
		{
			// Remapped to the code that PrintPages treats as fatal, so any failed fetch stops the
			// report without saving.
			result.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
			return result;
		}
		
		String strJSONResponse = (String)result.obj;
		
		// Fills m_reportArray, which was cleared above, so indexes here start at 0 for every page.
		result = CClientRptAreaSale.ParseAreaSaleReportDetailsFromResponse(strJSONResponse, 
				m_reportArray);
		
		if(result.nResult != 0)
		{
			CLogger.LogError("mvwremotemrclient", "CPDFReportPartySale::GetDetailsSection", 
					"Failed to parse report details\r\n");
			result.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
			return result;
		}
		
		// Row indexes restart per page, so every page's first row takes the even-row colour.
		for(int nIndex=0; nIndex<m_reportArray.size(); nIndex++)
        {
			JSONArray arrRow = GetRow(nIndex);
        	// Null rows are skipped without leaving a gap in the array.
        	if(null != arrRow)
        	{
        		arrDetailsSection.put(arrRow);
        	}
        }
		
		return result;
	}
	
	/*******************************************************************************************************************
	Get the row details in JSONArray format containing CPDFText objects
	*******************************************************************************************************************/
	JSONArray GetRow(int nIndex)
	{
		JSONArray array							= new JSONArray();
		CPDFText objText 						= new CPDFText();
		CPDFRect objRect 						= new CPDFRect();
		String strTemp 							= "";

		CRptAreaSaleDetails region 			= m_reportArray.get(nIndex);

		if(null == region)
			return null;
		
		CPDFColor strRowColor = null;
		// Index 0, 2, 4 get the green fill (195, 241, 195); index 1, 3, 5 get white.
		if(0 == (nIndex%2))
		{
			strRowColor = m_evenRowColor;
		}
		else
		{
			strRowColor = m_oddRowColor;
		}
		
		// Row coordinates are relative to the row, with top 0 and height m_nRecordHeight; no row
		// index enters them.
		double nTop = 0;
		
		objRect.SetDefaultValues();
		// The fill stops 1 unit inside the table border on each side, from 1 to 193, with zero
		// line width so only the colour shows.
		objRect.SetDimensions(1, nTop, m_nTableRight-1, nTop + m_nRecordHeight);
		objRect.SetForeColor(strRowColor.m_nR, strRowColor.m_nG, strRowColor.m_nB);
		objRect.SetBackColor(strRowColor.m_nR, strRowColor.m_nG, strRowColor.m_nB);
		objRect.SetLineWidth(0);
		array.put(objRect.GetJSONFormat());
		
		double nLeft = 1;
		double nRight = 151;
		double nHeight = 3;
		nTop = 1;

		//Area name
		objText.SetDefaultValues();
		objText.SetDimensions(nLeft, nTop, nRight, nTop+nHeight);
		// The area name is passed as-is, without trimming.
		strTemp = region.strAreaName;
		objText.SetText(strTemp);
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(strRowColor.m_nR, strRowColor.m_nG, strRowColor.m_nB);
		objText.SetFontAttributes("Arial", 10, false, false, false, 0, false);
		array.put(objText.GetJSONFormat());
	
		// Same column bounds as the Amount heading and the totals, so values, heading and total
		// line up.
		nLeft = 153;
		nRight = 193;
		//Amount 
		objText.SetDefaultValues();
		objText.SetDimensions(nLeft, nTop, nRight, nTop+nHeight);
		strTemp = CCommonFuncs.GetFormattedNumberString(region.nAmount, 2);
		objText.SetText(strTemp);
		objText.SetForeColor(0, 0, 0);
		objText.SetBackColor(strRowColor.m_nR, strRowColor.m_nG, strRowColor.m_nB);
		objText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
		array.put(objText.GetJSONFormat());	
				
		return array;
	}
}
