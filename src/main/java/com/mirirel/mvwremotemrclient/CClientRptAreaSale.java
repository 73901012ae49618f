/*
 * Runs a paged area-sale report on the server through class-method requests on CRptAreaSale.
 * Separate requests begin the report for a company and date range, fetch a page by number, and end
 * it. Each request is handed to CClientApp with a CAppRequests code and a Messenger, except the
 * page fetch when no handler is wanted. The two Parse methods read reply text: the begin reply
 * gives the record count and total amount, and a page reply gives area names and amounts appended
 * to a list owned by the caller.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptAreaSale {

	// Area sale report

	public static CResult SubmitBeginAreaSaleReportDetails(double compCode, Calendar cFromDate, Calendar cToDate,
			Messenger messenger) {
		CCommContext commContext = new CCommContext();
		commContext.InsertRequest("ClassMethod");
		commContext.InsertRequestStringValue("ClassName", "CRptAreaSale");
		commContext.InsertRequestStringValue("MethodName", "BeginAreaSaleReport");
		commContext.InsertRequestNumericValue("compcode", compCode);
		// Both dates go out as day-month-year without zero padding, with the zero-based
		// Calendar.MONTH shifted up by one.
		commContext.InsertRequestStringValue("fromdate",
				cFromDate.get(Calendar.DAY_OF_MONTH) + "-" + (cFromDate.get(Calendar.MONTH) + 1) + "-"
						+ cFromDate.get(Calendar.YEAR));
		commContext.InsertRequestStringValue("todate",
				cToDate.get(Calendar.DAY_OF_MONTH) + "-" + (cToDate.get(Calendar.MONTH) + 1) + "-"
						+ cToDate.get(Calendar.YEAR));
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_BEGIN_AREA_SALE_REPORT, commContext, messenger);
	}

	public static CResult SubmitGetAreaSaleReportPage(int pageNo, Messenger messenger, boolean bUseHandler,
			int recordsPerPage) {
		CCommContext commContext = new CCommContext();
		commContext.InsertRequest("ClassMethod");
		commContext.InsertRequestStringValue("ClassName", "CRptAreaSale");
		commContext.InsertRequestStringValue("MethodName", "GetAreaSaleReportPage");
		commContext.InsertRequestNumericValue("pageno", pageNo);
		commContext.InsertRequestNumericValue("recordsperpage", recordsPerPage);
		// With bUseHandler, the page request is handed off with a Messenger; otherwise it runs
		// synchronously here and the reply is returned directly.
		if (bUseHandler) {
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_AREA_SALE_REPORT_PAGE_RECORDS, commContext, messenger);
		}
		// The returned boolean is not used. nResult and the error text are copied from the comm
		// context, and obj always gets the response JSON as a string.
		CClientApp.GetInstance().SendRequestAndReadResponse(commContext);
		CResult res = new CResult();
		res.nResult = commContext.nResult;
		res.strErrorMessage = commContext.strErrorMessage;
		res.obj = commContext.m_jsonResponse.toString();
		return res;
	}

	public static CResult SubmitEndAreaSaleReport(Messenger messenger) {
		CCommContext commContext = new CCommContext();
		commContext.InsertRequest("ClassMethod");
		commContext.InsertRequestStringValue("ClassName", "CRptAreaSale");
		commContext.InsertRequestStringValue("MethodName", "EndAreaSaleReport");
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_END_AREA_SALE_REPORT, commContext, messenger);
	}

	public static CResult ParseAreaSaleReportDetailsFromResponse(String strReportDetails,
			ArrayList<CRptAreaSaleDetails> results) {
		CResult res = new CResult();
		try {
			if (results == null) {
				res.nResult = AppError.E_INVALID_PARAM;
				res.strErrorMessage = "Invalid parameter: result list";
				CLogger.LogError("mvwremotemrclient", "ParseAreaSaleReportDetailsFromResponse", res.strErrorMessage);
				return res;
			}
			JSONObject json = new JSONObject(strReportDetails);
			JSONArray records = json.getJSONArray("records");
			if (records.length() == 0) {
				CLogger.LogInfo("mvwremotemrclient", "ParseAreaSaleReportDetailsFromResponse", "No records found\r\n");
				res.nResult = AppError.E_ZERO_RECORDS;
				res.strErrorMessage = "No records found";
				return res;
			}
			// Column 0 of each row is not read; the area name comes from index 1 and the amount
			// from index 2. Rows are appended without clearing results, so calls for several pages
			// gather them in one list, which is also placed in obj.
			for (int i = 0; i < records.length(); i++) {
				JSONArray record = records.getJSONArray(i);
				CRptAreaSaleDetails det = new CRptAreaSaleDetails();
				det.strAreaName = record.getString(1);
				det.nAmount = record.getDouble(2);
				results.add(det);
			}
			res.nResult = 0;
			res.strErrorMessage = "";
			res.obj = results;
		} catch (Exception e) {
			res.nResult = AppError.E_EXCEPTION_OCCURRED;
			res.strErrorMessage = e.getMessage();
			CLogger.LogError("mvwremotemrclient", "ParseAreaSaleReportDetailsFromResponse", "Exception occurred %s\r\n",
					res.strErrorMessage);
		}
		return res;
	}

	public static CResult ParseBeginAreaSaleReportFromResponse(String strReportDetails) {
		CResult res = new CResult();
		try {
			JSONObject json = new JSONObject(strReportDetails);
			// Both fields are read before the zero check, so a reply lacking totalamount throws
			// even when recordcount is 0.
			int nRecCount = json.getInt("recordcount");
			double nTotalAmount = json.getDouble("totalamount");
			if (nRecCount == 0) {
				CLogger.LogInfo("mvwremotemrclient", "ParseAreaSaleReportDetailsFromResponse", "No records found\r\n");
				res.nResult = AppError.E_ZERO_RECORDS;
				res.strErrorMessage = "No records found";
				return res;
			}
			res.nResult = 0;
			res.strErrorMessage = "";
			// For example, recordcount 12 and totalamount 450.5 give ret1 = 12 and ret3 = 450.5;
			// ret2 is not set.
			res.ret1 = nRecCount;
			res.ret3 = nTotalAmount;
		} catch (Exception e) {
			res.nResult = AppError.E_EXCEPTION_OCCURRED;
			res.strErrorMessage = e.getMessage();
			CLogger.LogError("mvwremotemrclient", "ParseAreaSaleReportDetailsFromResponse", "Exception occurred %s\r\n",
					res.strErrorMessage);
		}
		return res;
	}
}
