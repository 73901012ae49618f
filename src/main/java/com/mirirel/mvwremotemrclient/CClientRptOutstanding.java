/*
 * Builds the client requests for the outstanding report and decodes the replies. Each Submit
 * method fills a new CCommContext with a ClassMethod request that names the server class
 * CRptOutstanding and one of its methods (begin for a company code, fetch a page, end), then
 * passes it to the CClientApp singleton with a step code. ParseBeginOutstandingReportFromResponse
 * reads a begin reply into a count and a total. ParseOutstandingReportDetailsFromResponse reads a
 * page reply into a list the caller supplies. Both parse methods catch exceptions and report the
 * outcome through CResult codes.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Messenger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptOutstanding {

	public static CResult	SubmitBeginOutstandingReportDetails(double compcode, Messenger messenger)
	{	
		CCommContext objClientContext = new CCommContext();
		
		// Every request starts with the ClassMethod type, then the server class and method names,
		// and then any step parameters.
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptOutstanding");
		objClientContext.InsertRequestStringValue("MethodName", "BeginOutstandingReport"); 
		objClientContext.InsertRequestNumericValue("compcode", compcode);

		// The context, step code 21 and the caller's messenger go to SubmitRequestAndReadResponse,
		// and its CResult is returned as is.
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(BEGINOUTSTANDINGREPORT, objClientContext, messenger);
	}
	
	public static CResult	SubmitGetOutstandingReportPage(int pageno, Messenger messenger, boolean fUseMessenger, int recordsperpage)
	{	
		CCommContext objClientContext = new CCommContext();
		CResult result;
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptOutstanding");
		objClientContext.InsertRequestStringValue("MethodName", "GetOutstandingReportPage");
		objClientContext.InsertRequestNumericValue("pageno", pageno);
		objClientContext.InsertRequestNumericValue("recordsperpage", recordsperpage);

		// When fUseMessenger is false, the messenger is ignored and the reply is read back from
		// the context once SendRequestAndReadResponse returns.
		if (fUseMessenger)
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(GETOUTSTANDINGREPORTPAGE, objClientContext, messenger);
		else {
			CClientApp.GetInstance().SendRequestAndReadResponse(objClientContext);
			result = new CResult();
			
			result.nResult = objClientContext.nResult;
			result.strErrorMessage = objClientContext.strErrorMessage;
			// obj holds the reply as JSON text, which is the String form
			// ParseOutstandingReportDetailsFromResponse takes as strmsg.
			result.obj = objClientContext.m_jsonResponse.toString();
			return result;
		}
	}
	
	public static CResult	SubmitEndOutstandingReport(Messenger messenger)
	{	
		CCommContext objClientContext = new CCommContext();
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptOutstanding");
		objClientContext.InsertRequestStringValue("MethodName", "EndOutstandingReport"); 

		return CClientApp.GetInstance().SubmitRequestAndReadResponse(ENDOUTSTANDINGREPORT, objClientContext, messenger);
	}

	/**
	 * Appends one CRptOutstandingDetails to result for each element of the reply's records array.
	 * On success ret.obj refers to that same list.
	 */
	public static CResult	ParseOutstandingReportDetailsFromResponse(String strmsg, ArrayList<CRptOutstandingDetails> result) 
	{
		CResult	ret = new CResult();
		
		try  {
			
			// A null list is logged and reported as E_INVALID_PARAM, and the reply is not parsed.
			if (result == null) {
				ret.nResult = AppError.E_INVALID_PARAM;
				ret.strErrorMessage = "Invalid parameter: result list" ;
				CLogger.LogError(LOG_TAG, "ParseOutstandingReportDetailsFromResponse", ret.strErrorMessage);
				return ret;
			}
			
					    // retrieve body of the response
		    JSONObject jresponse = new JSONObject(strmsg);
					    
		    JSONArray records = jresponse.getJSONArray("records");
		    // An empty records array gives E_ZERO_RECORDS and leaves the list as it was.
		    if (records.length() == 0) {
		    	CLogger.LogInfo(LOG_TAG, "ParseOutstandingReportDetailsFromResponse", "No records found\r\n");
		    	ret.nResult = AppError.E_ZERO_RECORDS;
		    	ret.strErrorMessage = "No records found" ;
		    	return (ret);
		    }
		    
		    for (int i = 0; i < records.length(); i++) {
		    	JSONArray record = records.getJSONArray(i);
		    	CRptOutstandingDetails	details = new CRptOutstandingDetails();
		    	
		    	// Each record is a positional array of party name, address, bill number and
		    	// balance. ndx must follow that column order exactly, and trailing elements are
		    	// not read.
		    	int ndx = 0;
		    	details.strPartyName = record.getString(ndx++);
		    	details.strAddress = record.getString(ndx++);
		    	details.strBillNo = record.getString(ndx++);
		    	details.nBalanceAmt = record.getDouble(ndx++);

			    	// The bill date is a fifth column, read only when the connected data marks it
			    	// as supported. Otherwise this loop leaves strBillDate unset.
			    	if (CClientApp.GetInstance().connectedMRData.bIsSupportedBillDateInOSReport) {
			    		details.strBillDate = record.getString(ndx++);
		    	}
		    	
		    	result.add(details);
		    }
		    ret.nResult = 0;
		    ret.strErrorMessage = "";
		    
		    ret.obj = result;
		} catch (Exception e) {
			ret.nResult = AppError.E_EXCEPTION_OCCURRED;
			ret.strErrorMessage = e.getMessage();
			CLogger.LogError(LOG_TAG, "ParseOutstandingReportDetailsFromResponse", "Exception occurred %s\r\n", ret.strErrorMessage);
		}
    	   
	    return(ret);
	}
    
	public static CResult	ParseBeginOutstandingReportFromResponse(String strmsg)
	{
		CResult ret = new CResult();
		
		try {		    				
					// retrieve body of the response
		    JSONObject jresponse = new JSONObject(strmsg);
		    int recordcount = jresponse.getInt("recordcount");
		    // Both keys are read before the count is tested, so a reply without totalamount fails
		    // with E_EXCEPTION_OCCURRED even when recordcount is 0.
		    double totalamount = jresponse.getDouble("totalamount");

		    if (recordcount == 0) {
		    	CLogger.LogInfo(LOG_TAG, "ParseOutstandingSaleReportDetailsFromResponse", "No records found\r\n");
		    	ret.nResult = AppError.E_ZERO_RECORDS;
		    	ret.strErrorMessage = "No records found" ;
		    	return (ret);
		    }
		    
		    ret.nResult = 0;
		    ret.strErrorMessage = "";
		    ret.ret1 = recordcount;
		    ret.ret3 = totalamount;
		    
		} catch (Exception e) {
			ret.nResult = AppError.E_EXCEPTION_OCCURRED;
			ret.strErrorMessage = e.getMessage();
			CLogger.LogError(LOG_TAG, "ParseOutstandingSaleReportDetailsFromResponse", "Exception occurred %s\r\n", ret.strErrorMessage);
		}
    	   
	    return(ret);
	}
	
	public static	final	String LOG_TAG = "mvwremotemrclient";

	/**
	 * These step codes go to SubmitRequestAndReadResponse. The other report clients use 12 to 17
	 * and 24 to 26, so these three do not overlap with them.
	 */
	public static	final int BEGINOUTSTANDINGREPORT = 21;
	public static	final int GETOUTSTANDINGREPORTPAGE = 22;
	public static	final int ENDOUTSTANDINGREPORT = 23;
	
}
