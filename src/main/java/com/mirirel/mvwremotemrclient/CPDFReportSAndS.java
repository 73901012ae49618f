/*
 * Turns a JSON request from a Bundle into a multi-page PDF stock and sales statement and writes
 * the outcome back into a reply Bundle. ProcessSAndSPDFReportRequest reads the totals and dates,
 * sets up a CPDFDoc, then PrintPages builds one page at a time. For each page, PrintPage asks the
 * server for that page's rows, turns each row into positioned text and rectangle objects, and adds
 * a header, a footer and the table grid. The page counter, the table top position and the table's
 * vertical lines are kept in fields. These fields are shared between the header, footer and row
 * builders, so the order of calls matters.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPDFReportSAndS
{
	/**
	 * Printed as the report title in both the first-page and the later-page headers.
	 */
	String m_strReportName = "Stock and Sales Statement";

	/**
	 * Holds only the rows of the page being built; GetDetailsSection clears and refills it for
	 * each page.
	 */
	ArrayList<CRptStockAndSalesDetails> m_reportArray = new ArrayList<CRptStockAndSalesDetails>();

	/**
	 * Comes from the request and is passed both to the document for writing and back to the caller
	 * in the reply data.
	 */
	private String m_strPDFFileName = "";
	
	CPDFDoc					m_pdfDoc = null;
	Context					m_context = null;
	String	  				m_strCompName = "";
	private String	    	m_strFromDate = "";
	private String	    	m_strToDate = "";
	/**
	 * Month number of the from-date, 1 to 12, from which the two previous months' column titles
	 * are derived.
	 */
	int						m_nFromDateMonth = 0;
	private String	  		m_strLastMonth1 = "";
	private String	  		m_strLastMonth2 = "";
	/**
	 * Used only to work out the page count; the rows themselves are fetched page by page from the
	 * server.
	 */
	long					m_nTotalRecords = 0;
	double					m_TotalSaleAmount = 0;
	double					m_nTotalClosingAmount = 0;
	JSONObject	   			m_objDocument = null;
	/**
	 * Shared by the document settings and by GetRow, where it is the height of each row's
	 * background rectangle.
	 */
	double      			m_nRecordHeight = 5.0;
	/**
	 * Used in three places: the page count, the document settings and the page size asked of the
	 * server. All three must agree for the pages to line up.
	 */
	int						m_nRecordsPerPage = 40;
	/**
	 * Starts at 1 and is advanced by PrintPages after every page, whether the page succeeded or
	 * not. It chooses the header and footer, is printed as the page number, and is the page index
	 * requested from the server.
	 */
	int						m_nCurrentPageNo = 1;
	int						m_nTotalPages = 0;
	/**
	 * Filled by AddTable and drained by whichever footer is built for the same page. The vertical
	 * grid lines are therefore emitted in the footer rather than in the header.
	 */
	ArrayList<JSONObject> 	m_TableVerticalLinesArray = new ArrayList<JSONObject>();


	/**
	 * Set by GetFirstPageHeaderObject; GetNextPageHeaderObject reads it, so page 1 must be built
	 * first for later headers to be placed correctly.
	 */
	double					m_nTableTopPosition = 0;
	/**
	 * Right edge and bottom of the table frame. The last-page totals box hangs below the bottom,
	 * from 260 to 268.
	 */
	double					m_nTableRight = 194.0;
	double					m_nTableBottom = 260.0;
	
	/**
	 * Set by AddTable so that the last-page footer can align the Totals label and the two amounts
	 * under their columns.
	 */
	double					m_nLastMonth2ColumnLeft = 0;
	double					m_nLastMonth2ColumnWidth = 0;
	double					m_nSaleValueColumnLeft = 0;
	double					m_nSaleValueColumnWidth = 0;
	double					m_nCLValueColumnLeft = 0;
	double					m_nCLValueColumnWidth = 0;

	/**
	 * Alternating row backgrounds chosen by the row's index within its page, so every page starts
	 * with the even colour.
	 */
	CPDFColor 				m_evenRowColor = new CPDFColor(195.0f, 241.0f, 195.0f, false);
	CPDFColor 				m_oddRowColor = new CPDFColor(255.0f, 255.0f, 255.0f, false);

	

	CPDFReportSAndS()
	{
	}

	/**
	 * Entry point. It expects a "req_string" JSON in the request and always fills error_code,
	 * error_message and response_data in the reply. On success, response_data is a JSON holding
	 * pdf_file_name. A zero code can still carry a warning message from PrintPages.
	 */
	void ProcessSAndSPDFReportRequest(Bundle request, Bundle reply)
	{
		CResult result;

		try
		{
			// A missing or malformed req_string fails here or in the JSONObject parse, and the
			// catch block reports it as an exception error.
			String strAppRequestData = request.getString("req_string");

			JSONObject objReq = new JSONObject(strAppRequestData);

			//Read pdf initialization details
			ReadRequestDetails(objReq);

			//Initialize pdf doc
			result = Initialize();
			// Printing is not attempted if the document could not be set up; the error message is
			// prefixed for the caller.
			if(result.nResult != 0)
			{
				String strErrorMessage = "Could not create pdf file. " + result.strErrorMessage;
				SetResult(reply, result.nResult, strErrorMessage, "");
				return;
			}

			//Print all pages
			result = PrintPages();
			if(result.nResult != 0)
			{
				SetResult(reply, result.nResult, result.strErrorMessage, "");
				return;
			}

			//create response object to pass to caller
			JSONObject objReply = new JSONObject();
			objReply.put("pdf_file_name", m_strPDFFileName);

			// The message is passed through even on success, because PrintPages may return code
			// zero with a partial-failure warning.
			SetResult(reply, result.nResult, result.strErrorMessage, objReply.toString());
		}
		catch(Exception ex)
		{
			// Covers exceptions from ReadRequestDetails, such as a missing JSON key, as well as
			// any others not caught deeper down.
			CLogger.LogError("mvwremotemrclient", "ProcessSAndSPDFReportRequest",
					"Exception occurred: %s\r\n", ex.getMessage());
			String strErrorMessage = "Could not create pdf file. " + ex.getMessage();
			SetResult(reply, AppError.E_EXCEPTION_OCCURRED, strErrorMessage, "");
		}
	}

	/**
	 * Every key is required, since getString, getInt, getLong and getDouble throw when one is
	 * absent. The field values set here feed both the page count and the header text.
	 */
	void ReadRequestDetails(JSONObject objRequest) throws Exception
	{
		m_strPDFFileName = objRequest.getString("pdf_file_name");
		m_strCompName = objRequest.getString("compname");
		m_strFromDate = objRequest.getString("fromdate");
		m_strToDate = objRequest.getString("todate");
		m_nFromDateMonth = objRequest.getInt("from_date_month");
		m_nTotalRecords = objRequest.getLong("total_records");
		m_TotalSaleAmount = objRequest.getDouble("total_sa_amount");
		m_nTotalClosingAmount = objRequest.getDouble("total_cl_amount");

		//Calculate total pages
		m_nTotalPages = (int)Math.ceil((double)m_nTotalRecords / (double)m_nRecordsPerPage);

		// For months 3 to 12 the previous two months are simple subtraction; for example,
		// from-month 5 gives 4 and 3.
		int nMinus1Month = m_nFromDateMonth - 1;
		int nMinus2Month = m_nFromDateMonth - 2;

		// January and February would go to zero or below, so they wrap back into the previous
		// year: month 1 gives 12 and 11, and month 2 gives 1 and 12.
		if(m_nFromDateMonth == 1)
		{
			nMinus1Month = 12;
			nMinus2Month = 11;
		}
		else if(m_nFromDateMonth == 2)
		{
			nMinus1Month = 1;
			nMinus2Month = 12;
		}
		// The month numbers are used directly as indices into strMonthNames.
		m_strLastMonth1 = AppConstants.strMonthNames[nMinus1Month];
		m_strLastMonth2 = AppConstants.strMonthNames[nMinus2Month];
	}

	/**
	 * Writes the three reply keys that the caller reads; it is used on every exit path of the
	 * request handler.
	 */
	void SetResult(Bundle reply, int nErrorCode, String strErrorMessage, String strResponseData)
	{
		reply.putInt("error_code", nErrorCode);
		reply.putString("error_message", strErrorMessage);
		reply.putString("response_data", strResponseData);
	}

	/**
	 * Creates the document object and its settings JSON. Any failure, whether a returned error or
	 * an exception, is reported as E_PDF_CREATION_ERROR so that the request handler stops before
	 * printing.
	 */
	private CResult Initialize ()
	{
		CResult result = new CResult();

		try
		{
			//Get application context
			m_context = CClientApp.GetInstance().getApplicationContext();

			//Create pdf document object
			m_pdfDoc = new CPDFDoc();

			m_pdfDoc.bPrintByViewMethod = true;

			//Create document json object
			m_objDocument = new JSONObject();

			//Define page border
			m_objDocument.put("type", "document");
			m_objDocument.put("left", 0.0);
			m_objDocument.put("top", 58.0);
			m_objDocument.put("left_margin", 8.0);
			m_objDocument.put("orientation", 0.0);
			m_objDocument.put("record_height", m_nRecordHeight);
			// Records per page is stored as a double in the document settings, alongside
			// record_height.
			m_objDocument.put("records_per_page", (double)m_nRecordsPerPage);

			//Initialize the document
			result = m_pdfDoc.Initialize (m_objDocument, m_strPDFFileName, m_context);
			if(result.nResult != 0)
			{
				CLogger.LogError("mvwremotemrclient", "CPDFReportSAndS::Initialize",
						"Initialization failed\r\n");
				result.nResult = AppError.E_PDF_CREATION_ERROR;
				// The document's own message is kept after the prefix, so the caller sees both the
				// stage and the cause.
				result.strErrorMessage = "PDF Initialization failed. " + result.strErrorMessage;
				return result;
			}
		}
		catch(Exception ex)
		{
			CLogger.LogError("mvwremotemrclient", "CPDFReportSAndS::Initialize",
					"Exception occurred %s\r\n", ex.getMessage());
			result.nResult = AppError.E_PDF_CREATION_ERROR;
			result.strErrorMessage = ex.getMessage();
		}

		return result;
	}

	/**
	 * Prints m_nTotalPages pages in order and then saves the file. A failed server request aborts
	 * the whole run at once, without saving. Other page errors are only counted, and they decide
	 * between a clean result, a warning result or an all-failed error.
	 */
	CResult PrintPages()
	{
		int nSuccess = 0;
		int nFailure = 0;

		//Print pages one by one
		for(int nPageNo = 1; nPageNo <= m_nTotalPages; nPageNo ++)
		{
			CResult result = PrintPage();
			switch(result.nResult)
			{
				// A page that returns 302, or 303 when PrintPage threw before making it, is logged
				// and counted, and printing goes on with the next page.
				case AppError.E_PDF_CREATION_ERROR:
				case AppError.E_PDF_PAGE_CREATION_ERROR:
				{
					CLogger.LogError("mvwremotemrclient", "CPDFReportSAndS::PrintPages",
							"Could not create page %d\r\n", nPageNo);
					nFailure ++;
				}
				break;

				// A server or parse failure for any page stops the run here. Pages already built
				// are not saved.
				case AppError.E_PDF_REQ_RESPONSE_ERROR:
				{
					CLogger.LogError("mvwremotemrclient", "CPDFReportSAndS::PrintPages",
							"Could not create page %d\r\n", nPageNo);

					result.strErrorMessage = "Could not create pdf file. " + result.strErrorMessage;
					return result;
				}

				// A zero result lands here, as does any code not named in the cases above.
				default:
				{
					nSuccess ++;
					//Any other error still counts as a failure
					if(result.nResult != 0)
					{
						nFailure ++;
					}
				}
			}

			// Must run on every page that does not return early, because the next header, footer
			// and server request all read this counter.
			m_nCurrentPageNo ++;
		}

		//Create pdf file
		CResult result = m_pdfDoc.SavePDFFile();
		if(result.nResult != 0)
		{
			result.nResult = AppError.E_PDF_CREATION_ERROR;
			return result;
		}

		// With zero pages the loop never runs and this check is skipped, so an empty report still
		// saves and returns success.
		if((m_nTotalPages > 0) && (nSuccess == 0))
		{
			//All pages creation failed.
			result.nResult = AppError.E_PDF_CREATION_ERROR;
			result.strErrorMessage = "Could not create pdf file properly. Page creation error.";
			return result;			
		}

		// With no failures, any message left over from saving is cleared so that the caller gets
		// an empty error message.
		if(0 == nFailure)
		{
			result.strErrorMessage = "";
			return result;
		}

		CLogger.LogError("mvwremotemrclient", "CPDFReportSAndS::PrintPages",
				"There are some errors in initializing some objects or printing them\r\n");
		// Partial failure is still reported as success, with a warning message, so that the caller
		// can use the file.
		result.nResult = 0;
		result.strErrorMessage = "PDF File created but there are errors in printing some details";
		return result;
	}


	/**
	 * Builds one page from the header, the footer and that page's detail rows. An exception
	 * becomes 303, which PrintPages counts as a failed page.
	 */
	CResult PrintPage()
	{
		CResult result = new CResult();

		try
		{
			//Create page json object
			JSONObject objPage = new JSONObject();

			//Add header and footer
			objPage.put("header", (m_nCurrentPageNo == 1)? GetFirstPageHeaderObject () : GetNextPageHeaderObject ());
			objPage.put("footer", (m_nCurrentPageNo == m_nTotalPages)? GetLastPageFooterObject () : GetNextPageFooterObject () );

			//Add details section
			JSONArray objDetailsArray = new JSONArray();
			// Rows are fetched from the server here. A failure keeps GetDetailsSection's
			// request-response code so that PrintPages can abort the run.
			result = GetDetailsSection (objDetailsArray);
			if(result.nResult != 0)
			{
				//on error return to caller. 
				return result;
			}
			objPage.put("details_section", objDetailsArray);

			//Add the object of the page
			result = m_pdfDoc.CreateAndPrintPage(objPage, m_context, false);
			return result;
		}
		catch(Exception ex)
		{
			CLogger.LogError("mvwremotemrclient", "CPDFReportSAndS::PrintPage",
					"Could not create pdf file. Exception occurred %s\r\n", ex.getMessage());
			result.nResult = AppError.E_PDF_CREATION_ERROR;
			result.strErrorMessage = ex.getMessage();
		}

		return result;
	}

	/**
	 * Stacks the firm block from the top, with each line's Y1 placed one unit below the previous
	 * Y2. The lines run 18-23 for the firm name, 24-27 for the address, 28-32 for the report name,
	 * 33-37 for the company and 38-41 for the dates, then 42-45 for the page number. The table top
	 * therefore lands at 47.
	 */
	JSONArray GetFirstPageHeaderObject ()
	{
		//Add header section
		JSONArray objHeaderArray = new JSONArray();

		CPDFText pdfText = new CPDFText();

		double X1 = 50.0;
		double Y1 = 18.0;
		// The firm block is held 50 units in from both table edges. The page number below widens
		// to the right table edge.
		double X2 = m_nTableRight - 50.0;
		double Y2 = Y1 + 5.0;

		// 1. Add firm name text object to header
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(X1, Y1, X2, Y2);
		pdfText.SetText(CClientApp.GetInstance().commonConfig.strFirmName.trim());
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 19, true, false, false, 2, false);
		objHeaderArray.put(pdfText.GetJSONFormat());

		// 2. Add firm address
		pdfText.SetDefaultValues();

		Y1 = Y2 + 1.0;
		Y2 = Y1 + 3.0;
		pdfText.SetDimensions(X1, Y1, X2, Y2);
		pdfText.SetText(CClientApp.GetInstance().commonConfig.strFirmShortAddress.trim());
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 15, false, false, false, 2, false);
		objHeaderArray.put(pdfText.GetJSONFormat());

		// 3. Add report name
		pdfText.SetDefaultValues();

		Y1 = Y2 + 1.0;
		Y2 = Y1 + 4.0;
		pdfText.SetDimensions(X1, Y1, X2, Y2);
		pdfText.SetText(m_strReportName);
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 16, true, false, false, 2, false);
		objHeaderArray.put(pdfText.GetJSONFormat());

		// 4. Add company name
		pdfText.SetDefaultValues();

		Y1 = Y2 + 1.0;
		Y2 = Y1 + 4.0;
		pdfText.SetDimensions(X1, Y1, X2, Y2);
		pdfText.SetText("Company: " + m_strCompName.trim());
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 16, true, false, false, 2, false);
		objHeaderArray.put(pdfText.GetJSONFormat());

		// 5. Add date period
		pdfText.SetDefaultValues();

		Y1 = Y2 + 1.0;
		Y2 = Y1 + 3.0;
		pdfText.SetDimensions(X1, Y1, X2, Y2);
		pdfText.SetText(m_strFromDate + " to " + m_strToDate);
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 16, false, false, false, 2, false);
		objHeaderArray.put(pdfText.GetJSONFormat());

		// 6. Add page no at extreme right
		pdfText.SetDefaultValues();

		Y1 = Y2 + 1.0;
		Y2 = Y1 + 3.0;
		X1 = 50;
		X2 = m_nTableRight;
		pdfText.SetDimensions(X1, Y1, X2, Y2);
		pdfText.SetText("Page No. " + m_nCurrentPageNo);
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 12, false, false, false, 1, false);
		objHeaderArray.put(pdfText.GetJSONFormat());

		//7. Add Table column header
		m_nTableTopPosition = Y2 + 2;

		AddTable (objHeaderArray, m_nTableTopPosition);

		return objHeaderArray;
	}


	/**
	 * Draws the table frame and the two-line column titles into the given array. The vertical
	 * separators are not placed in that array; they are collected for the footer. The column left
	 * edges and widths used by the last-page totals are also recorded here.
	 */
	void AddTable (JSONArray objTableArray, double nTableTopPosition)
	{
		CPDFRect pdfRect = new CPDFRect();
		CPDFText pdfText = new CPDFText();
		CPDFLine pdfLine = new CPDFLine();

		// Cleared first, so that separators from the previous page are not emitted twice by this
		// page's footer.
		m_TableVerticalLinesArray.clear();

		//add outer rectangle
		pdfRect.SetDefaultValues();
		// The frame runs from the table top down to m_nTableBottom on every page, whatever the
		// number of rows.
		pdfRect.SetDimensions(0.0, nTableTopPosition, m_nTableRight, m_nTableBottom);
		pdfRect.SetForeColor(0, 0, 0);
		pdfRect.SetBackColor(255, 255, 255);
		pdfRect.SetLineWidth(0.5);
		objTableArray.put(pdfRect.GetJSONFormat());

		//Add column headers
		double Y1 = nTableTopPosition + 1;
		double Y2 = Y1 + 8;

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(1.0, Y1, 53.0, Y2);
		pdfText.SetText("Product Name");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 2, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfLine.SetDefaultValues();
		pdfLine.SetDimensions(54.0, nTableTopPosition, 54.0, m_nTableBottom);
		pdfLine.SetForeColor(0, 0, 0);
		pdfLine.SetBackColor(255, 255, 255);
		pdfLine.SetLineWidth(0.5);
		// Each separator spans the full table height and sits one unit left of the next column's
		// text. For example, the line at 54 separates Product Name (1-53) from Unit (55-69).
		m_TableVerticalLinesArray.add(pdfLine.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(55.0, Y1, 69.0, Y2);
		pdfText.SetText("Unit");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 0, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfLine.SetDefaultValues();
		pdfLine.SetDimensions(70.0, nTableTopPosition, 70.0, m_nTableBottom);
		pdfLine.SetForeColor(0, 0, 0);
		pdfLine.SetBackColor(255, 255, 255);
		pdfLine.SetLineWidth(0.5);
		m_TableVerticalLinesArray.add(pdfLine.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(71.0, Y1, 81.0, Y1+4);
		pdfText.SetText("Opst");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(71.0, Y1+4, 81.0, Y1+8);
		pdfText.SetText("Qty");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfLine.SetDefaultValues();
		pdfLine.SetDimensions(82.0, nTableTopPosition, 82.0, m_nTableBottom);
		pdfLine.SetForeColor(0, 0, 0);
		pdfLine.SetBackColor(255, 255, 255);
		pdfLine.SetLineWidth(0.5);
		m_TableVerticalLinesArray.add(pdfLine.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(83.0, Y1, 93.0, Y1+4);
		pdfText.SetText("Purc");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(83.0, Y1+4, 93.0, Y1+8);
		pdfText.SetText("Qty");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfLine.SetDefaultValues();
		pdfLine.SetDimensions(94.0, nTableTopPosition, 94.0, m_nTableBottom);
		pdfLine.SetForeColor(0, 0, 0);
		pdfLine.SetBackColor(255, 255, 255);
		pdfLine.SetLineWidth(0.5);
		m_TableVerticalLinesArray.add(pdfLine.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(95.0, Y1, 105.0, Y1+4);
		pdfText.SetText("Sale");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(95.0, Y1+4, 105.0, Y1+8);
		pdfText.SetText("Qty");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfLine.SetDefaultValues();
		pdfLine.SetDimensions(106.0, nTableTopPosition, 106.0, m_nTableBottom);
		pdfLine.SetForeColor(0, 0, 0);
		pdfLine.SetBackColor(255, 255, 255);
		pdfLine.SetLineWidth(0.5);
		m_TableVerticalLinesArray.add(pdfLine.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(107.0, Y1, 117.5, Y1+4);
		// The title of the previous-month column comes from the name derived in
		// ReadRequestDetails.
		pdfText.SetText(m_strLastMonth1 + " ");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(107.0, Y1+4, 117.0, Y1+8);
		pdfText.SetText("Sale");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfLine.SetDefaultValues();
		pdfLine.SetDimensions(118.0, nTableTopPosition, 118.0, m_nTableBottom);
		pdfLine.SetForeColor(0, 0, 0);
		pdfLine.SetBackColor(255, 255, 255);
		pdfLine.SetLineWidth(0.5);
		m_TableVerticalLinesArray.add(pdfLine.GetJSONFormat());

		// The left edge and width recorded here are read only by GetLastPageFooterObject, which
		// places the Totals label under this column.
		m_nLastMonth2ColumnLeft = 119.0;
		m_nLastMonth2ColumnWidth = 10;
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(119.0, Y1, 129.5, Y1+4);
		pdfText.SetText(m_strLastMonth2 + " ");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(119.0, Y1+4, 129.0, Y1+8);
		pdfText.SetText("Sale");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfLine.SetDefaultValues();
		pdfLine.SetDimensions(130.0, nTableTopPosition, 130.0, m_nTableBottom);
		pdfLine.SetForeColor(0, 0, 0);
		pdfLine.SetBackColor(255, 255, 255);
		pdfLine.SetLineWidth(0.5);
		m_TableVerticalLinesArray.add(pdfLine.GetJSONFormat());

		m_nSaleValueColumnLeft = 131.0;
		m_nSaleValueColumnWidth = 16;
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(131.0, Y1, 147.0, Y1+4);
		pdfText.SetText("Sale");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(131.0, Y1+4, 147.5, Y1+8);
		pdfText.SetText("Value ");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfLine.SetDefaultValues();
		pdfLine.SetDimensions(148.0, nTableTopPosition, 148.0, m_nTableBottom);
		pdfLine.SetForeColor(0, 0, 0);
		pdfLine.SetBackColor(255, 255, 255);
		pdfLine.SetLineWidth(0.5);
		m_TableVerticalLinesArray.add(pdfLine.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(149.0, Y1, 159.0, Y1+4);
		pdfText.SetText("Cl.");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(149.0, Y1+4, 159.0, Y1+8);
		pdfText.SetText("Qty");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfLine.SetDefaultValues();
		pdfLine.SetDimensions(160.0, nTableTopPosition, 160.0, m_nTableBottom);
		pdfLine.SetForeColor(0, 0, 0);
		pdfLine.SetBackColor(255, 255, 255);
		pdfLine.SetLineWidth(0.5);
		m_TableVerticalLinesArray.add(pdfLine.GetJSONFormat());

		m_nCLValueColumnLeft = 161.0;
		m_nCLValueColumnWidth = 16;
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(161.0, Y1, 177.5, Y1+4);
		pdfText.SetText("Cl.");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(161.0, Y1+4, 177.5, Y1+8);
		pdfText.SetText("Value ");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfLine.SetDefaultValues();
		pdfLine.SetDimensions(178.0, nTableTopPosition, 178.0, m_nTableBottom);
		pdfLine.SetForeColor(0, 0, 0);
		pdfLine.SetBackColor(255, 255, 255);
		pdfLine.SetLineWidth(0.5);
		m_TableVerticalLinesArray.add(pdfLine.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(179.0, Y1, 193.0, Y1+4);
		pdfText.SetText("Near.Exp");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(179.0, Y1+4, 193.0, Y1+8);
		pdfText.SetText("Qty");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 13, true, false, false, 1, false);
		objTableArray.put(pdfText.GetJSONFormat());

		pdfLine.SetDefaultValues();
		// A horizontal rule one unit below the title band divides the titles from the rows. With
		// the table top at 47 it sits at 57.
		pdfLine.SetDimensions(0.0, Y2+1, m_nTableRight, Y2+1);
		pdfLine.SetForeColor(0, 0, 0);
		pdfLine.SetBackColor(255, 255, 255);
		pdfLine.SetLineWidth(0.5);
		objTableArray.put(pdfLine.GetJSONFormat());
	}

	/**
	 * Header for pages after the first: two short lines placed just above the table, then the same
	 * table as on page 1.
	 */
	JSONArray GetNextPageHeaderObject ()
	{
		//Add header section
		JSONArray objHeaderArray = new JSONArray();

		CPDFText pdfText = new CPDFText();

		// Backs up from the stored table top by the 2-unit gap and 7 units of text. With the table
		// top at 47 this puts the firm and page-number line at 38-41 and the report name at 42-45.
		double Y1 = m_nTableTopPosition - 2.0 - 7.0;

		// 1. Add firm name text object to header
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(0.0, Y1, 150.0, Y1 + 3.0);
		pdfText.SetText(CClientApp.GetInstance().commonConfig.strFirmName.trim());
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 12, false, false, false, 0, false);
		objHeaderArray.put(pdfText.GetJSONFormat());

		// 2. Add page no at extreme right
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(151.0, Y1, m_nTableRight, Y1 + 3.0);
		pdfText.SetText("Page No. " + m_nCurrentPageNo);
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 12, false, false, false, 1, false);
		objHeaderArray.put(pdfText.GetJSONFormat());


		// 3. Add report name
		pdfText.SetDefaultValues();

		Y1 += 4.0;
		pdfText.SetDimensions(0.0, Y1, m_nTableRight, Y1 + 3.0);
		pdfText.SetText(m_strReportName);
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 12, false, false, false, 0, false);
		objHeaderArray.put(pdfText.GetJSONFormat());

		// Reuses the first page's table top, so the grid and rows line up identically on every
		// page.
		AddTable (objHeaderArray, m_nTableTopPosition);

		return objHeaderArray;
	}

	/**
	 * Footer for every page except the last: the table's vertical separators plus a "Continued..."
	 * line just under the frame.
	 */
	JSONArray GetNextPageFooterObject ()
	{
		JSONArray objFooterArray = new JSONArray();

		CPDFText pdfText = new CPDFText ();

		// Copies the separators that AddTable collected while this page's header was being built.
		int nCount = m_TableVerticalLinesArray.size();

		for(int i = 0; i < nCount; i ++)
		{
			objFooterArray.put(m_TableVerticalLinesArray.get(i));
		}

		//Add Continued text
		double Y1 = m_nTableBottom + 2.0;

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(0.0, Y1, m_nTableRight, Y1 + 3.0);
		pdfText.SetText("Continued...");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 12, false, false, false, 1, false);
		objFooterArray.put(pdfText.GetJSONFormat());

		return objFooterArray;
	}

	/**
	 * Footer for the final page. It holds the separators and a totals box under the frame, from
	 * 260 to 268, with the grand totals from the request.
	 */
	JSONArray GetLastPageFooterObject ()
	{
		JSONArray	 objFooterArray = new JSONArray();

		CPDFText pdfText = new CPDFText ();
		CPDFRect pdfRect = new CPDFRect();

		int nCount = m_TableVerticalLinesArray.size();

		for(int i = 0; i < nCount; i ++)
		{
			objFooterArray.put(m_TableVerticalLinesArray.get(i));
		}

		//Add total details
		pdfRect.SetDefaultValues();
		// The box shares its top edge with the table bottom, so it reads as a closing band of the
		// table.
		pdfRect.SetDimensions(0.0, m_nTableBottom, m_nTableRight, m_nTableBottom + 8.0);
		pdfRect.SetForeColor(0, 0, 0);
		pdfRect.SetBackColor(255, 255, 255);
		pdfRect.SetLineWidth(0.5);
		objFooterArray.put(pdfRect.GetJSONFormat());

		double Y1 = m_nTableBottom + 2.0;

		pdfText.SetDefaultValues();
		// The label goes under the second previous-month column, immediately left of the Sale
		// Value total.
		pdfText.SetDimensions(m_nLastMonth2ColumnLeft, Y1, m_nLastMonth2ColumnLeft + m_nLastMonth2ColumnWidth, Y1 + 4.0);
		pdfText.SetText("Totals");
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 10, true, false, false, 1, false);
		objFooterArray.put(pdfText.GetJSONFormat());

		pdfText.SetDefaultValues();
		// Each total starts one unit left of its column, giving wider amounts a little extra room.
		// The sale total spans 130 to 147.
		pdfText.SetDimensions(m_nSaleValueColumnLeft-1, Y1, m_nSaleValueColumnLeft + m_nSaleValueColumnWidth, Y1 + 4.0);
		pdfText.SetText(CCommonFuncs.GetFormattedNumberString(m_TotalSaleAmount, 2));
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 10, true, false, false, 1, false);
		objFooterArray.put(pdfText.GetJSONFormat());

		pdfText.SetDefaultValues();
		pdfText.SetDimensions(m_nCLValueColumnLeft-1, Y1, m_nCLValueColumnLeft + m_nCLValueColumnWidth, Y1 + 4.0);
		pdfText.SetText(CCommonFuncs.GetFormattedNumberString(m_nTotalClosingAmount, 2));
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(255, 255, 255);
		pdfText.SetFontAttributes("Arial", 10, true, false, false, 1, false);
		objFooterArray.put(pdfText.GetJSONFormat());

		return objFooterArray;
	}


	/**
	 * Fetches the current page's rows from the server, parses them into m_reportArray and appends
	 * one row array per record. Both a fetch failure and a parse failure are mapped to
	 * E_PDF_REQ_RESPONSE_ERROR, which PrintPages treats as fatal.
	 */
	CResult GetDetailsSection (JSONArray objDetailsArray)
	{
		//clear out report detail buffer
		m_reportArray.clear();

		//Get data from server for given page
		CResult result = CClientRptStockAndSales.SubmitGetStockAndSalesReportPage(m_nCurrentPageNo, null, false, m_nRecordsPerPage);
		if(result.nResult != 0)
		{
			result.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
			return result;
		}
		
		// On success the raw response text is taken from result.obj and parsed into the cleared
		// per-page list.
		result = CClientRptStockAndSales.ParseStockAndSalesReportDetailsFromResponse((String)result.obj, m_reportArray);
		
		if(result.nResult != 0)
		{
			CLogger.LogError("mvwremotemrclient", "CPDFReportSAndS::GetDetailsSection",
					"Failed to parse report details\r\n");
			result.nResult = AppError.E_PDF_REQ_RESPONSE_ERROR;
			return result;
		}

		int nCount = m_reportArray.size();

		// Null records are skipped, so a page can hold fewer rows than the server returned.
		for(int i = 0; i < nCount; i ++)
		{
			JSONArray objRowArray = GetRow (i);
			if(objRowArray != null)
			{
				objDetailsArray.put(objRowArray);
			}
		}

		return result;
	}


	/**
	 * Builds one row with coordinates relative to the row, not to the page. The background spans Y
	 * 0 to m_nRecordHeight (0-5) and the text sits at 1-4. It returns null when the record at
	 * nIndex is null.
	 */
	JSONArray GetRow (int nIndex)
	{
		JSONArray objRowArray = new JSONArray();

		CPDFText pdfText = new CPDFText();
		CPDFRect pdfRect = new CPDFRect();

		CRptStockAndSalesDetails sDetails = m_reportArray.get(nIndex);
		if(sDetails == null)
		{
			return null;
		}

		// Index 0 uses the even colour and index 1 uses the odd colour, restarting on each page.
		CPDFColor rowColor = (nIndex % 2 == 0) ? m_evenRowColor : m_oddRowColor;

		//add rect to row object
		pdfRect.SetDefaultValues();

		double Y1 = 0.0;
		double Y2 = Y1 + m_nRecordHeight;

		// The background is inset by one unit from each side of the frame, so it does not cover
		// the frame's border.
		pdfRect.SetDimensions(1.0, Y1, m_nTableRight-1.0, Y2);
		pdfRect.SetForeColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfRect.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfRect.SetLineWidth(0.0);
		objRowArray.put(pdfRect.GetJSONFormat());
    

		//Product Name column
		Y1 = 1.0;
		Y2 = Y1 + 3.0;
    
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(1.0, Y1, 53.0, Y2);
		pdfText.SetText(sDetails.strProdName);
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfText.SetFontAttributes("Arial", 10, false, false, false, 0, false);
		objRowArray.put(pdfText.GetJSONFormat());
    
		//Unit column
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(55.0, Y1, 69.0, Y2);
		pdfText.SetText(sDetails.strUnit);
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfText.SetFontAttributes("Arial", 10, false, false, false, 0, false);
		objRowArray.put(pdfText.GetJSONFormat());
    
		//Opst column
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(71.0, Y1, 81.0, Y2);
		// Quantity columns are cast to int before printing, so any fractional part is dropped.
		// Amount columns go through GetFormattedNumberString with 2 decimals.
		pdfText.SetText(Integer.toString((int)sDetails.nOpStQty));
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
		objRowArray.put(pdfText.GetJSONFormat());
    
		//Purc column
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(83.0, Y1, 93.0, Y2);
		pdfText.SetText(Integer.toString((int)sDetails.nPuQty));
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
		objRowArray.put(pdfText.GetJSONFormat());

		//Sale column
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(95.0, Y1, 105.0, Y2);
		pdfText.SetText(Integer.toString((int)sDetails.nSaQty));
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
		objRowArray.put(pdfText.GetJSONFormat());

		//Last Month 1 Sales column
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(107.0, Y1, 117.0, Y2);
		pdfText.SetText(Integer.toString((int)sDetails.nLMS1));
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
		objRowArray.put(pdfText.GetJSONFormat());

		//Last Month 2 Sales column
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(119.0, Y1, 129.0, Y2);
		pdfText.SetText(Integer.toString((int)sDetails.nLMS2));
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
		objRowArray.put(pdfText.GetJSONFormat());

		//Sale Value column
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(131.0, Y1, 147.0, Y2);
		pdfText.SetText(CCommonFuncs.GetFormattedNumberString(sDetails.nSaAmount, 2));
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
		objRowArray.put(pdfText.GetJSONFormat());

		//Closing Stock column
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(149.0, Y1, 159.0, Y2);
		pdfText.SetText(Integer.toString((int)sDetails.nClStock));
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
		objRowArray.put(pdfText.GetJSONFormat());

		//Closing Stock Value column
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(161.0, Y1, 177.0, Y2);
		pdfText.SetText(CCommonFuncs.GetFormattedNumberString(sDetails.nClValue, 2));
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
		objRowArray.put(pdfText.GetJSONFormat());

		//Near. Exp Stock column
		pdfText.SetDefaultValues();
		pdfText.SetDimensions(179.0, Y1, 193.0, Y2);
		pdfText.SetText(Integer.toString((int)sDetails.nNearExpStk));
		pdfText.SetForeColor(0, 0, 0);
		pdfText.SetBackColor(rowColor.m_nR, rowColor.m_nG, rowColor.m_nB);
		pdfText.SetFontAttributes("Arial", 10, false, false, false, 1, false);
		objRowArray.put(pdfText.GetJSONFormat());

		return objRowArray;
	}
}
