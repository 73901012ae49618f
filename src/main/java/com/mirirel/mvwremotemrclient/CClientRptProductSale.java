/*
 * Handles the client side of the product sale report. Each Submit method creates a CCommContext
 * holding a ClassMethod request for the server class CRptProductSale and a method: begin for a
 * company and date range, fetch a page of a given size, or end. It sends the context through the
 * CClientApp singleton with a step code. ParseBeginProdSaleReportFromResponse reads a begin reply
 * into a record count and total. ParseProdSaleReportDetailsFromResponse reads a page reply into a
 * caller-supplied list of CRptProductSaleDetails. Both parse methods report outcomes, including
 * exceptions, through CResult codes.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptProductSale {

	public static CResult	SubmitBeginProductPartySaleReportDetails(double compcode, Calendar fromdate, Calendar todate, Messenger messenger)
	{	
		CCommContext objClientContext = new CCommContext();
		String	strDate;
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptProductSale");
		objClientContext.InsertRequestStringValue("MethodName", "BeginProductSaleReport"); 
		objClientContext.InsertRequestNumericValue("compcode", compcode);
		// Calendar.MONTH is zero-based, so 1 is added. The result is day-month-year with no zero
		// padding, for example the 5th of March gives "5-3-" and then the year.
		strDate = fromdate.get(Calendar.DAY_OF_MONTH) + "-" + (fromdate.get(Calendar.MONTH) + 1) + "-" + fromdate.get(Calendar.YEAR);
		objClientContext.InsertRequestStringValue("fromdate", strDate);
		// The end date is formatted the same way and sent without checking that it follows the
		// start date.
		strDate = todate.get(Calendar.DAY_OF_MONTH) + "-" + (todate.get(Calendar.MONTH) + 1) + "-" + todate.get(Calendar.YEAR);
		objClientContext.InsertRequestStringValue("todate", strDate);

		// Begin uses step code 12, and SubmitRequestAndReadResponse's CResult is returned
		// unchanged.
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(PRODPARTYSALEREPORT, objClientContext, messenger);
	}
	
	public static CResult	SubmitGetProductPartySaleReportPage(int pageno, Messenger messenger, boolean fUseMessenger, int recordsperpage)
	{	
		CCommContext objClientContext = new CCommContext();
		CResult		result;
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptProductSale");
		objClientContext.InsertRequestStringValue("MethodName", "GetProductSaleReportPage");
		objClientContext.InsertRequestNumericValue("pageno", pageno);
		objClientContext.InsertRequestNumericValue("recordsperpage", recordsperpage);

		// The messenger path returns whatever SubmitRequestAndReadResponse returns. The other path
		// ignores the messenger and builds the CResult from the context after
		// SendRequestAndReadResponse.
		if (fUseMessenger)
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(GETPRODPARTYSALEREPORTPAGE, objClientContext, messenger);
		else {
			CClientApp.GetInstance().SendRequestAndReadResponse(objClientContext);
			result = new CResult();
			
			result.nResult = objClientContext.nResult;
			result.strErrorMessage = objClientContext.strErrorMessage;
			// obj becomes the reply's JSON text, which is the strmsg form
			// ParseProdSaleReportDetailsFromResponse parses.
			result.obj = objClientContext.m_jsonResponse.toString();
			return result;
		}
	}
	
	public static CResult	SubmitEndProductPartySaleReport(Messenger messenger)
	{	
		CCommContext objClientContext = new CCommContext();
		
		objClientContext.InsertRequest("ClassMethod");
		objClientContext.InsertRequestStringValue("ClassName", "CRptProductSale");
		objClientContext.InsertRequestStringValue("MethodName", "EndProductSaleReport"); 

		// End sends only the class and method names, with step code 14.
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(ENDPRODPARTYSALEREPORT, objClientContext, messenger);
	}

	/**
	 * Reads the records array of a page reply and adds one CRptProductSaleDetails per record to
	 * result. On success ret.obj points at that same list.
	 */
	public static CResult	ParseProdSaleReportDetailsFromResponse(String strmsg, ArrayList<CRptProductSaleDetails> result) 
	{
    	CResult	ret = new CResult();
		
		try  {
			
			// A null list is logged and reported as E_INVALID_PARAM before strmsg is touched.
			if (result == null) {
				ret.nResult = AppError.E_INVALID_PARAM;
				ret.strErrorMessage = "Invalid parameter: result list" ;
				CLogger.LogError(LOG_TAG, "ParseProdSaleReportDetailsFromResponse", ret.strErrorMessage);
				return ret;
			}
			
					    // retrieve body of the response
		    JSONObject jresponse = new JSONObject(strmsg);

		    JSONArray records = jresponse.getJSONArray("records");
		    // No records gives E_ZERO_RECORDS, and the list is left as it was.
		    if (records.length() == 0) {
		    	CLogger.LogInfo(LOG_TAG, "ParseProdSaleReportDetailsFromResponse", "No records found\r\n");
		    	ret.nResult = AppError.E_ZERO_RECORDS;
		    	ret.strErrorMessage = "No records found" ;
		    	return (ret);
		    }
		    
		    for (int i = 0; i < records.length(); i++) {
		    	JSONArray record = records.getJSONArray(i);
		    	CRptProductSaleDetails	details = new CRptProductSaleDetails();
		    	
		    	// Columns are read by position as product code, name, details, quantity and
		    	// amount, so ndx must match the server's order. Extra trailing elements are
		    	// skipped.
		    	int ndx = 0;
		    	details.nProdCode = record.getDouble(ndx++);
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
			CLogger.LogError(LOG_TAG, "ParseProdSaleReportDetailsFromResponse", "Exception occurred %s\r\n", ret.strErrorMessage);
		}
    	   
	    return(ret);
	}
    
	public static CResult	ParseBeginProdSaleReportFromResponse(String strmsg)
	{
		CResult ret = new CResult();
		
		try {		    				
					// retrieve body of the response
		    JSONObject jresponse = new JSONObject(strmsg);
		    int recordcount = jresponse.getInt("recordcount");
		    // totalamount is read before recordcount is checked, so a reply without it fails with
		    // E_EXCEPTION_OCCURRED even when the count is 0.
		    double totalamount = jresponse.getDouble("totalamount");

		    if (recordcount == 0) {
		    	CLogger.LogInfo(LOG_TAG, "ParseProdSaleReportDetailsFromResponse", "No records found\r\n");
		    	ret.nResult = AppError.E_ZERO_RECORDS;
		    	ret.strErrorMessage = "No records found" ;
		    	return (ret);
		    }
		    
		    ret.nResult = 0;
		    ret.strErrorMessage = "";
		    // ret1 carries the record count and ret3 the total. obj is not set by this method.
		    ret.ret1 = recordcount;
		    ret.ret3 = totalamount;
		} catch (Exception e) {
			ret.nResult = AppError.E_EXCEPTION_OCCURRED;
			ret.strErrorMessage = e.getMessage();
			CLogger.LogError(LOG_TAG, "ParseProdSaleReportDetailsFromResponse", "Exception occurred %s\r\n", ret.strErrorMessage);
		}
   	   
	    return(ret);
	}
	
	public static	final	String LOG_TAG = "mvwremotemrclient";

	/**
	 * These step codes pass through SubmitRequestAndReadResponse. They differ from party sale's 15
	 * to 17, outstanding's 21 to 23 and purchase order's 24 to 26.
	 */
	public static	final int PRODPARTYSALEREPORT = 12;
	public static	final int GETPRODPARTYSALEREPORTPAGE = 13;
	public static	final int ENDPRODPARTYSALEREPORT = 14;

}
