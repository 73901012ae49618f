/*
 * Each Submit method fills a fresh CCommContext with a ClassMethod request that names
 * CRptStockAndSales and one of its methods, adds its own parameters, and hands it to SubmitOrSend
 * with this report's message code. The reply JSON either reaches the messenger later or comes back
 * at once as a string in obj, and is then given to a Parse method. The begin reply yields the
 * record count and two totals, and each page reply yields rows that are appended to the caller's
 * list. Parse methods do not throw: failures come back as a non-zero nResult with a message and a
 * log entry.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client side of the stock and sales report: begin with a date range, fetch pages, end, and parse
 * the replies. Begin and end take the same messenger flag as the page fetch.
 */
public class CClientRptStockAndSales {

	public static CResult	SubmitBeginStockAndSalesReportDetails(double compcode, Calendar fromdate, Calendar todate, Messenger messenger, boolean fUseMessenger)
	{	
		CCommContext objClientContext = new CCommContext();
		String	strDate;
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptStockAndSales");
		objClientContext.InsertRequestStringValue("MethodName", "BeginStockAndSalesReport"); 
		objClientContext.InsertRequestNumericValue("compcode", compcode);
		// Day-month-year with a one-based month and no padding.
		strDate = fromdate.get(Calendar.DAY_OF_MONTH) + "-" + (fromdate.get(Calendar.MONTH) + 1) + "-" + fromdate.get(Calendar.YEAR);
		// For example, day 5, MONTH 2 and year Y give "5-3-Y". Single-digit days and months are
		// sent without a leading zero.
		objClientContext.InsertRequestStringValue("fromdate", strDate);
		strDate = todate.get(Calendar.DAY_OF_MONTH) + "-" + (todate.get(Calendar.MONTH) + 1) + "-" + todate.get(Calendar.YEAR);
		objClientContext.InsertRequestStringValue("todate", strDate);

		// The code 27 lets the messenger's handler tell this reply apart, which then goes to
		// ParseBeginStockAndSalesReportFromResponse.
		return SubmitOrSend(BEGINSTOCKANDSALESREPORT, objClientContext, messenger, fUseMessenger);
	}
	
	public static CResult	SubmitGetStockAndSalesReportPage(int pageno, Messenger messenger, boolean fUseMessenger, int recordsperpage)
	{	
		CCommContext objClientContext = new CCommContext();
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptStockAndSales");
		objClientContext.InsertRequestStringValue("MethodName", "GetStockAndSalesReportPage");
		// Both values go through the int overload. The parameters have no range check here, so a
		// zero or negative page number is sent as is.
		objClientContext.InsertRequestNumericValue("pageno", pageno);
		objClientContext.InsertRequestNumericValue("recordsperpage", recordsperpage);

		return SubmitOrSend(GETSTOCKANDSALESREPORTPAGE, objClientContext, messenger, fUseMessenger);
	}
	
	public static CResult	SubmitEndStockAndSalesReport(Messenger messenger, boolean fUseMessenger)
	{	
		CCommContext objClientContext = new CCommContext();
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptStockAndSales");
		objClientContext.InsertRequestStringValue("MethodName", "EndStockAndSalesReport"); 

		return SubmitOrSend(ENDSTOCKANDSALESREPORT, objClientContext, messenger, fUseMessenger);
	}

	/**
	 * With the messenger the reply comes back later with the given code. Otherwise the call blocks
	 * and returns the result code, message and reply JSON as a string in obj.
	 */
	private static CResult	SubmitOrSend(int nMsgType, CCommContext objClientContext, Messenger messenger, boolean fUseMessenger)
	{
		CResult		result;

		// On this path the returned CResult comes straight from SubmitRequestAndReadResponse, and
		// obj is not filled in here.
		if (fUseMessenger)
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(nMsgType, objClientContext, messenger);
		else {
			// The reply is read back from this same context after the call returns. If the call
			// stored nothing, nResult keeps the context's default of 1, strErrorMessage keeps
			// "Error not set", and obj becomes "{}".
			CClientApp.GetInstance().SendRequestAndReadResponse(objClientContext);
			result = new CResult();
			
			result.nResult = objClientContext.nResult;
			result.strErrorMessage = objClientContext.strErrorMessage;
			// This string is the strmsg that the Parse methods expect.
			result.obj = objClientContext.m_jsonResponse.toString();
			return result;
		}
	}

	public static CResult	ParseStockAndSalesReportDetailsFromResponse(String strmsg, ArrayList<CRptStockAndSalesDetails> result) 
	{
    	CResult	ret = new CResult();
		
		try  {
			
			// A null list is rejected before any JSON is read.
			if (result == null) {
				ret.nResult = AppError.E_INVALID_PARAM;
				ret.strErrorMessage = "Invalid parameter: result list" ;
				CLogger.LogError(LOG_TAG, "ParseStockAndSalesReportDetailsFromResponse", ret.strErrorMessage);
				return ret;
			}
			
		    // retrieve body of the response
		    JSONObject jresponse = new JSONObject(strmsg);
		    // A missing or non-array "records" key throws, and the catch below turns that into
		    // E_EXCEPTION_OCCURRED.
		    JSONArray records = jresponse.getJSONArray("records");
		    // An empty page leaves the caller's list unchanged.
		    if (records.length() == 0) {
		    	CLogger.LogInfo(LOG_TAG, "ParseStockAndSalesReportDetailsFromResponse", "No records found\r\n");
		    	ret.nResult = AppError.E_ZERO_RECORDS;
		    	ret.strErrorMessage = "No records found" ;
		    	return (ret);
		    }
		    
		    // Rows are appended to the caller's list.
		    for (int i = 0; i < records.length(); i++) {
		    	// Each record is a positional array, not an object. Fewer than thirteen entries,
		    	// or a non-numeric value in a double column, throws.
		    	JSONArray record = records.getJSONArray(i);
		    	CRptStockAndSalesDetails	details = new CRptStockAndSalesDetails();
		    	
		    	// Thirteen positional columns in the field order of CRptStockAndSalesDetails.
		    	int ndx = 0;
		    	details.strProdName = record.getString(ndx++);
		    	details.strUnit = record.getString(ndx++);
		    	details.nSaQty = record.getDouble(ndx++);
		    	details.nSaAmount = record.getDouble(ndx++);
		    	details.nClStock = record.getDouble(ndx++);
		    	details.nClValue = record.getDouble(ndx++);
		    	details.nNearExpStk = record.getDouble(ndx++);
		    	details.nOpStQty = record.getDouble(ndx++);
		    	details.nPuQty = record.getDouble(ndx++);
		    	details.nCnQty = record.getDouble(ndx++);
		    	details.nDnQty = record.getDouble(ndx++);
		    	details.nLMS1 = record.getDouble(ndx++);
		    	details.nLMS2 = record.getDouble(ndx++);
		    	
		    	// Rows added before a failing record stay in the list, because the exception only
		    	// skips the records after it.
		    	result.add(details);
		    }
		    ret.nResult = 0;
		    ret.strErrorMessage = "";
		    // obj refers to the caller's own list, not a copy.
		    ret.obj = result;
		} catch (Exception e) {
			ret.nResult = AppError.E_EXCEPTION_OCCURRED;
			ret.strErrorMessage = e.getMessage();
			CLogger.LogError(LOG_TAG, "ParseStockAndSalesReportDetailsFromResponse", "Exception occurred %s\r\n", ret.strErrorMessage);
		}
    	   
	    return(ret);
	}
    
	public static CResult	ParseBeginStockAndSalesReportFromResponse(String strmsg)
	{
		CResult ret = new CResult();
		
		try {		    				
		    // retrieve body of the response
		    JSONObject jresponse = new JSONObject(strmsg);
		    // All three keys are read before the count check, so a missing total throws even when
		    // the count is zero.
		    int recordcount = jresponse.getInt("recordcount");
		    double totalsaleamount = jresponse.getDouble("totalsaamt");
		    double totalclosingamount = jresponse.getDouble("totalclamt");

		    // With a zero count, ret1, ret3 and ret4 are left unset.
		    if (recordcount == 0) {
		    	CLogger.LogInfo(LOG_TAG, "ParseBeginStockAndSalesReportFromResponse", "No records found\r\n");
		    	ret.nResult = AppError.E_ZERO_RECORDS;
		    	ret.strErrorMessage = "No records found" ;
		    	return (ret);
		    }
		    
		    ret.nResult = 0;
		    ret.strErrorMessage = "";
		    // The count goes in ret1, the sale total in ret3 and the closing total in ret4. ret2
		    // is not used.
		    ret.ret1 = recordcount;
		    ret.ret3 = totalsaleamount;
		    ret.ret4 = totalclosingamount;
		} catch (Exception e) {
			ret.nResult = AppError.E_EXCEPTION_OCCURRED;
			ret.strErrorMessage = e.getMessage();
			CLogger.LogError(LOG_TAG, "ParseBeginStockAndSalesReportFromResponse", "Exception occurred %s\r\n", ret.strErrorMessage);
		}
   	   
	    return(ret);
	}
	
	/**
	 * This tag labels every log line written by this class.
	 */
	public static	final	String LOG_TAG = "mvwremotemrclient";

	/**
	 * Codes 27 to 29 tag this report's begin, page and end submits.
	 */
	public static	final int BEGINSTOCKANDSALESREPORT = 27;
	public static	final int GETSTOCKANDSALESREPORTPAGE = 28;
	public static	final int ENDSTOCKANDSALESREPORT = 29;

}
