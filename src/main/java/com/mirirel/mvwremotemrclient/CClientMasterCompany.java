/*
 * Looks up companies whose names match a piece of text. It sends a synchronous class-method
 * request for the MasterCompany class through the shared client app and turns the reply into a
 * list of code and name pairs. Every outcome comes back in a CResult: nResult 0 with the list in
 * obj, the transport error copied from the comm context, the status left by
 * CMLCommon.IsStatusSuccess, E_ZERO_RECORDS for an empty match, or E_EXCEPTION_OCCURRED with the
 * exception message.
 */
package com.mirirel.mvwremotemrclient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientMasterCompany {

	public static CResult GetMatchingCompanies(String strTextToMatch) {
		CResult res = new CResult();
		try {
			CCommContext commContext = new CCommContext();
			commContext.InsertRequest("ClassMethod");
			commContext.InsertRequestStringValue("ClassName", "MasterCompany");
			commContext.InsertRequestStringValue("MethodName", "GetMatchingCompanyNameListForMR");
			commContext.InsertRequestStringValue("TextToMatch", strTextToMatch);
			commContext.InsertRequestNumericValue("RecordCountRequested", 30);
			if (!CClientApp.GetInstance().SendRequestAndReadResponse(commContext)) {
				res.nResult = commContext.nResult;
				res.strErrorMessage = commContext.strErrorMessage;
				CLogger.LogError("mvwremotemrclient", "GetMatchingCompanies", "Failed to get matching companies list\r\n");
				return res;
			}
			// The response object is turned into text and parsed again, so the reads below work on
			// a separate JSONObject.
			String strResponse = commContext.m_jsonResponse.toString();
			JSONObject json = new JSONObject(strResponse);
			if (!CMLCommon.IsStatusSuccess(json, res)) {
				CLogger.LogInfo("mvwremotemrclient", "GetMatchingCompanies", "status not success\r\n");
				return res;
			}
			JSONArray records = json.getJSONArray("records");
			if (records.length() == 0) {
				CLogger.LogInfo("mvwremotemrclient", "GetMatchingCompanies", "No matching companies found for text: %s\r\n",
						strTextToMatch);
				res.nResult = AppError.E_ZERO_RECORDS;
				res.strErrorMessage = "No matching records found";
				return res;
			}
			ArrayList<CCompanyDetails> arr = new ArrayList<CCompanyDetails>();
			for (int i = 0; i < records.length(); i++) {
				// Each record is a positional array: index 0 is the company code, read as a
				// double, and index 1 is the name. A shorter row throws, and the whole call ends
				// as E_EXCEPTION_OCCURRED with no list.
				JSONArray record = records.getJSONArray(i);
				CCompanyDetails comp = new CCompanyDetails();
				comp.nCompCode = record.getDouble(0);
				comp.strCompName = record.getString(1);
				arr.add(comp);
			}
			res.nResult = 0;
			res.strErrorMessage = "";
			res.obj = arr;
		} catch (Exception e) {
			res.nResult = AppError.E_EXCEPTION_OCCURRED;
			res.strErrorMessage = e.getMessage();
			CLogger.LogError("mvwremotemrclient", "GetMatchingCompanies", "Exception occurred %s\r\n", res.strErrorMessage);
		}
		return res;
	}

}
