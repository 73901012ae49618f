/*
 * Prepares the purchase order report requests and interprets their replies. Each Submit method
 * puts a ClassMethod request for the server class CRptPurchaseOrder into a new CCommContext,
 * naming the begin, page or end method with its parameters. It passes the context to the
 * CClientApp singleton along with a step code. ParseBeginPurchaseOrderReportFromResponse extracts
 * a record count and an order total from a begin reply.
 * ParsePurchaseOrderReportDetailsFromResponse fills a caller-supplied list with
 * CRptPurchaseOrderDetails from a page reply. The two parse methods catch exceptions and signal
 * every outcome through CResult codes.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptPurchaseOrder {

	public static CResult	SubmitBeginPurchaseOrderReportDetails(double compcode, Calendar fromdate, Calendar todate, Messenger messenger)
	{	
		CCommContext objClientContext = new CCommContext();
		String	strDate;
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptPurchaseOrder");
		objClientContext.InsertRequestStringValue("MethodName", "BeginPurchaseOrderReport"); 
		objClientContext.InsertRequestNumericValue("compcode", compcode);
		// The month gets +1 because Calendar.MONTH counts from 0. Parts are joined day-month-year
		// without padding, so the 5th of March is sent as "5-3-" followed by the year.
		strDate = fromdate.get(Calendar.DAY_OF_MONTH) + "-" + (fromdate.get(Calendar.MONTH) + 1) + "-" + fromdate.get(Calendar.YEAR);
		objClientContext.InsertRequestStringValue("fromdate", strDate);
		// todate is built the same way. No ordering check is made against fromdate.
		strDate = todate.get(Calendar.DAY_OF_MONTH) + "-" + (todate.get(Calendar.MONTH) + 1) + "-" + todate.get(Calendar.YEAR);
		objClientContext.InsertRequestStringValue("todate", strDate);

		// Step code 24 and the caller's messenger accompany the context, and the CResult from
		// SubmitRequestAndReadResponse is returned directly.
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(PURCHASEORDERREPORT, objClientContext, messenger);
	}
	
	public static CResult	SubmitGetPurchaseOrderReportPage(int pageno, Messenger messenger, boolean fUseMessenger, int recordsperpage)
	{	
		CCommContext objClientContext = new CCommContext();
		CResult		result;
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptPurchaseOrder");
		objClientContext.InsertRequestStringValue("MethodName", "GetPurchaseOrderReportPage");
		objClientContext.InsertRequestNumericValue("pageno", pageno);
		objClientContext.InsertRequestNumericValue("recordsperpage", recordsperpage);

		// Only the messenger path uses messenger. Otherwise SendRequestAndReadResponse fills the
		// context, and its result fields and JSON reply are copied into a new CResult.
		if (fUseMessenger)
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(GETPURCHASEORDERREPORTPAGE, objClientContext, messenger);
		else {
			CClientApp.GetInstance().SendRequestAndReadResponse(objClientContext);
			result = new CResult();
			
			result.nResult = objClientContext.nResult;
			result.strErrorMessage = objClientContext.strErrorMessage;
			// The JSON reply is stored as text, the same strmsg form that
			// ParsePurchaseOrderReportDetailsFromResponse expects.
			result.obj = objClientContext.m_jsonResponse.toString();
			return result;
		}
	}
	
	public static CResult	SubmitEndPurchaseOrderReport(Messenger messenger)
	{	
		CCommContext objClientContext = new CCommContext();
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptPurchaseOrder");
		objClientContext.InsertRequestStringValue("MethodName", "EndPurchaseOrderReport"); 

		// End carries no parameters beyond the class and method names and uses step code 26.
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(ENDPURCHASEORDERREPORT, objClientContext, messenger);
	}

	/**
	 * For each element of the reply's records array, adds a CRptPurchaseOrderDetails to result. On
	 * success ret.obj is that same list.
	 */
	public static CResult	ParsePurchaseOrderReportDetailsFromResponse(String strmsg, ArrayList<CRptPurchaseOrderDetails> result) 
	{
    	CResult	ret = new CResult();
		
		try  {
			
			// A null list is logged and reported as E_INVALID_PARAM without parsing the reply.
			if (result == null) {
				ret.nResult = AppError.E_INVALID_PARAM;
				ret.strErrorMessage = "Invalid parameter: result list" ;
				CLogger.LogError(LOG_TAG, "ParsePurchaseOrderReportDetailsFromResponse", ret.strErrorMessage);
				return ret;
			}
			
					    // retrieve body of the response
		    JSONObject jresponse = new JSONObject(strmsg);
	    	
		    JSONArray records = jresponse.getJSONArray("records");
		    // An empty records array leaves the list unchanged and gives E_ZERO_RECORDS.
		    if (records.length() == 0) {
		    	CLogger.LogInfo(LOG_TAG, "ParsePurchaseOrderReportDetailsFromResponse", "No records found\r\n");
		    	ret.nResult = AppError.E_ZERO_RECORDS;
		    	ret.strErrorMessage = "No records found" ;
		    	return (ret);
		    }
		    
		    for (int i = 0; i < records.length(); i++) {
		    	JSONArray record = records.getJSONArray(i);
		    	CRptPurchaseOrderDetails	details = new CRptPurchaseOrderDetails();
		    	
		    	// Records are positional arrays of product name, unit, ordered quantity and
		    	// ordered amount, read in exactly this order. Any later elements are ignored.
		    	int ndx = 0;
		    	details.strProdName = record.getString(ndx++);	    	
		    	details.strUnit = record.getString(ndx++);
		    	details.nOrdQty = record.getDouble(ndx++);
		    	details.nOrdAmount = record.getDouble(ndx++);
		    	
		    	result.add(details);
		    }
		    ret.nResult = 0;
		    ret.strErrorMessage = "";
		    ret.obj = result;
		} catch (Exception e) {
			ret.nResult = AppError.E_EXCEPTION_OCCURRED;
			ret.strErrorMessage = e.getMessage();
			CLogger.LogError(LOG_TAG, "ParsePurchaseOrderReportDetailsFromResponse", "Exception occurred %s\r\n", ret.strErrorMessage);
		}
    	   
	    return(ret);
	}

	public static CResult	ParseBeginPurchaseOrderReportFromResponse(String strmsg)
	{
		CResult ret = new CResult();
		
		try {		    				
					// retrieve body of the response
		    JSONObject jresponse = new JSONObject(strmsg);
		    int recordcount = jresponse.getInt("recordcount");
		    // The total for this report is read from totalordamt rather than totalamount. Both
		    // keys are fetched before the zero test, so a reply lacking either fails even when
		    // recordcount is 0.
		    double totalamount = jresponse.getDouble("totalordamt");

		    if (recordcount == 0) {
		    	CLogger.LogInfo(LOG_TAG, "ParsePurchaseOrderReportDetailsFromResponse", "No records found\r\n");
		    	ret.nResult = AppError.E_ZERO_RECORDS;
		    	ret.strErrorMessage = "No records found" ;
		    	return (ret);
		    }
		    
		    ret.nResult = 0;
		    ret.strErrorMessage = "";
		    ret.ret1 = recordcount;
		    // The count ends up in ret1 and the order total in ret3. The zero-count path returns
		    // before either is set.
		    ret.ret3 = totalamount;
		} catch (Exception e) {
			ret.nResult = AppError.E_EXCEPTION_OCCURRED;
			ret.strErrorMessage = e.getMessage();
			CLogger.LogError(LOG_TAG, "ParsePurchaseOrderReportDetailsFromResponse", "Exception occurred %s\r\n", ret.strErrorMessage);
		}
   	   
	    return(ret);
	}
	
	public static	final	String LOG_TAG = "mvwremotemrclient";

	/**
	 * These step codes go to SubmitRequestAndReadResponse. They are distinct from 12 to 17 and 21
	 * to 23 used by the other report clients.
	 */
	public static	final int PURCHASEORDERREPORT = 24;
	public static	final int GETPURCHASEORDERREPORTPAGE = 25;
	public static	final int ENDPURCHASEORDERREPORT = 26;

}
