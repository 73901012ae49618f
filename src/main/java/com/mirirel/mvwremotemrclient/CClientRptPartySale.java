/*
 * Sends the party sale report requests and decodes their replies. Each Submit method builds a
 * fresh CCommContext with a ClassMethod request for the server class CRptPartySale and one of its
 * methods: begin with a company code and a date range, fetch a numbered page, or end. It then
 * hands the context to the CClientApp singleton together with a step code.
 * ParsePartySaleReportDetailsFromResponse turns page replies into CRptPartySaleDetails entries,
 * and ParseBeginPartySaleReportFromResponse reads the begin reply's record count and total. Both
 * parse methods catch exceptions and return a CResult code instead.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptPartySale {

	public static CResult	SubmitBeginPartySaleReportDetails(double compcode, Calendar fromdate, Calendar todate, Messenger messenger)
	{	
		CCommContext objClientContext = new CCommContext();
		String	strDate;
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptPartySale");
		objClientContext.InsertRequestStringValue("MethodName", "BeginPartySaleReport"); 
		objClientContext.InsertRequestNumericValue("compcode", compcode);
		// Calendar.MONTH counts from 0, hence the +1. Fields are joined day-month-year without
		// zero padding, so the 5th of March becomes "5-3-" followed by the year.
		strDate = fromdate.get(Calendar.DAY_OF_MONTH) + "-" + (fromdate.get(Calendar.MONTH) + 1) + "-" + fromdate.get(Calendar.YEAR);
		objClientContext.InsertRequestStringValue("fromdate", strDate);
		// todate uses the same format. The range is not checked here, so a todate earlier than
		// fromdate is sent unchanged.
		strDate = todate.get(Calendar.DAY_OF_MONTH) + "-" + (todate.get(Calendar.MONTH) + 1) + "-" + todate.get(Calendar.YEAR);
		objClientContext.InsertRequestStringValue("todate", strDate);

		// Step code 15 and the caller's messenger go with the context, and the CResult from
		// SubmitRequestAndReadResponse is returned directly.
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(PARTYSALEREPORT, objClientContext, messenger);
	}
	
	public static CResult	SubmitGetPartySaleReportPage(int pageno, Messenger messenger, boolean fUseMessenger, int recordsperpage)
	{	
		CCommContext objClientContext = new CCommContext();
		CResult		result;
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptPartySale");
		objClientContext.InsertRequestStringValue("MethodName", "GetPartySaleReportPage");
		objClientContext.InsertRequestNumericValue("pageno", pageno);
		objClientContext.InsertRequestNumericValue("recordsperpage", recordsperpage);

		// Without the messenger the call goes through SendRequestAndReadResponse, and this method
		// copies nResult, the error text and the JSON reply from the context into a new CResult.
		if (fUseMessenger)
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(GETPARTYSALEREPORTPAGE, objClientContext, messenger);
		else {
			CClientApp.GetInstance().SendRequestAndReadResponse(objClientContext);
			result = new CResult();
			
			result.nResult = objClientContext.nResult;
			result.strErrorMessage = objClientContext.strErrorMessage;
			// The reply is stored as JSON text so that it can be passed straight to
			// ParsePartySaleReportDetailsFromResponse.
			result.obj = objClientContext.m_jsonResponse.toString();
			return result;
		}
	}
	
	public static CResult	SubmitEndPartySaleReport(Messenger messenger)
	{	
		CCommContext objClientContext = new CCommContext();
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptPartySale");
		objClientContext.InsertRequestStringValue("MethodName", "EndPartySaleReport"); 

		return CClientApp.GetInstance().SubmitRequestAndReadResponse(ENDPARTYSALEREPORT, objClientContext, messenger);
	}

	/**
	 * Appends one CRptPartySaleDetails per element of the records array to the list the caller
	 * passes in. On success ret.obj is that same list.
	 */
	public static CResult	ParsePartySaleReportDetailsFromResponse(String strmsg, ArrayList<CRptPartySaleDetails> result) 
	{
    	CResult	ret = new CResult();
		
		try  {
			
			// A null list is logged and reported as E_INVALID_PARAM, and strmsg is not parsed.
			if (result == null) {
				ret.nResult = AppError.E_INVALID_PARAM;
				ret.strErrorMessage = "Invalid parameter: result list" ;
				CLogger.LogError(LOG_TAG, "ParsePartySaleReportDetailsFromResponse", ret.strErrorMessage);
				return ret;
			}
			
					    // retrieve body of the response
		    JSONObject jresponse = new JSONObject(strmsg);
		    JSONArray records = jresponse.getJSONArray("records");
		    // An empty records array returns E_ZERO_RECORDS and adds nothing.
		    if (records.length() == 0) {
		    	CLogger.LogInfo(LOG_TAG, "ParsePartySaleReportDetailsFromResponse", "No records found\r\n");
		    	ret.nResult = AppError.E_ZERO_RECORDS;
		    	ret.strErrorMessage = "No records found" ;
		    	return (ret);
		    }
		    
		    for (int i = 0; i < records.length(); i++) {
		    	JSONArray record = records.getJSONArray(i);
		    	CRptPartySaleDetails	details = new CRptPartySaleDetails();
		    	
		    	// Each record is a positional array of account code, name, details, quantity and
		    	// amount. The reads must keep this order, and any elements past the fifth are
		    	// ignored.
		    	int ndx = 0;
		    	details.nAcCode = record.getDouble(ndx++);
		    	details.strName = record.getString(ndx++);
		    	details.strDetails = record.getString(ndx++);
		    	details.nQty = record.getDouble(ndx++);
		    	details.nAmount = record.getDouble(ndx++);
		    	
		    	result.add(details);
		    }
		    ret.nResult = 0;
		    ret.strErrorMessage = "";
		    ret.obj = result;
		} catch (Exception e) {
			ret.nResult = AppError.E_EXCEPTION_OCCURRED;
			ret.strErrorMessage = e.getMessage();
			CLogger.LogError(LOG_TAG, "ParsePartySaleReportDetailsFromResponse", "Exception occurred %s\r\n", ret.strErrorMessage);
		}
		    
    	   
	    return(ret);
	}
    
	public static CResult	ParseBeginPartySaleReportFromResponse(String strmsg)
	{
		CResult ret = new CResult();
		
		try {		    				
					// retrieve body of the response
		    JSONObject jresponse = new JSONObject(strmsg);
		    // Both recordcount and totalamount are fetched before the zero test, so a reply
		    // missing either key fails with E_EXCEPTION_OCCURRED even for an empty report.
		    int recordcount = jresponse.getInt("recordcount");
		    double totalamount = jresponse.getDouble("totalamount");

		    if (recordcount == 0) {
		    	CLogger.LogInfo(LOG_TAG, "ParsePartySaleReportDetailsFromResponse", "No records found\r\n");
		    	ret.nResult = AppError.E_ZERO_RECORDS;
		    	ret.strErrorMessage = "No records found" ;
		    	return (ret);
		    }
		    
		    ret.nResult = 0;
		    ret.strErrorMessage = "";
		    // On success the count goes to ret1 and the total to ret3. A zero count returns
		    // earlier and sets neither.
		    ret.ret1 = recordcount;
		    ret.ret3 = totalamount;
		} catch (Exception e) {
			ret.nResult = AppError.E_EXCEPTION_OCCURRED;
			ret.strErrorMessage = e.getMessage();
			CLogger.LogError(LOG_TAG, "ParsePartySaleReportDetailsFromResponse", "Exception occurred %s\r\n", ret.strErrorMessage);
		}
   	   
	    return(ret);
	}
	
	public static	final	String LOG_TAG = "mvwremotemrclient";

	/**
	 * These step codes go to SubmitRequestAndReadResponse. Outstanding uses 21 to 23, product sale
	 * 12 to 14 and purchase order 24 to 26, so none of these three repeats.
	 */
	public static	final int PARTYSALEREPORT = 15;
	public static	final int GETPARTYSALEREPORTPAGE = 16;
	public static	final int ENDPARTYSALEREPORT = 17;

}
