/*
 * Fetches debtor data from the server in two ways. GetMatchingDebtors runs a synchronous
 * MasterDebtor request and builds a list of debtor rows. SubmitGetDebtorDetails only hands a
 * GetDebtorDetails request, tagged REQ_GET_DEBTOR_DETAILS, to the client app together with a
 * Messenger. ParseDebtorDetailsFromResponse takes reply text as a string and copies fields into a
 * CDebtorDetails owned by the caller. The list and parse methods catch exceptions and report them
 * as E_EXCEPTION_OCCURRED instead of throwing.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Messenger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientMasterDebtor {

	public static CResult GetMatchingDebtors(String strTextToMatch) {
		CResult res = new CResult();
		try {
			CCommContext commContext = new CCommContext();
			commContext.InsertRequest("ClassMethod");
			commContext.InsertRequestStringValue("ClassName", "MasterDebtor");
			commContext.InsertRequestStringValue("MethodName", "GetMatchingDebtorNameList");
			commContext.InsertRequestStringValue("TextToMatch", strTextToMatch);
			commContext.InsertRequestNumericValue("RecordCountRequested", 25);
			if (!CClientApp.GetInstance().SendRequestAndReadResponse(commContext)) {
				res.nResult = commContext.nResult;
				res.strErrorMessage = commContext.strErrorMessage;
				CLogger.LogError("mvwremotemrclient", "GetMatchingDebtors", "Failed to get matching debtor list\r\n");
				return res;
			}
			String strResponse = commContext.m_jsonResponse.toString();
			JSONObject json = new JSONObject(strResponse);
			// A non-success status returns res as IsStatusSuccess left it, before any record is
			// read.
			if (!CMLCommon.IsStatusSuccess(json, res)) {
				CLogger.LogInfo("mvwremotemrclient", "GetMatchingDebtors", "status not success\r\n");
				return res;
			}
			JSONArray records = json.getJSONArray("records");
			if (records.length() == 0) {
				CLogger.LogInfo("mvwremotemrclient", "GetMatchingDebtors", "No matching debtors found for text: %s\r\n",
						strTextToMatch);
				res.nResult = AppError.E_ZERO_RECORDS;
				res.strErrorMessage = "No matching records found";
				return res;
			}
			ArrayList<CDebtorDetails> arr = new ArrayList<CDebtorDetails>();
			for (int i = 0; i < records.length(); i++) {
				// Rows are positional arrays of five values: code (as a double), name, alias,
				// print address and telephone. Every index must be present, or the row throws and
				// no list is returned.
				JSONArray record = records.getJSONArray(i);
				CDebtorDetails debtor = new CDebtorDetails();
				debtor.nAcCode = record.getDouble(0);
				debtor.strAcName = record.getString(1);
				debtor.strAlias = record.getString(2);
				debtor.strPrnAdd = record.getString(3);
				debtor.strTel = record.getString(4);
				arr.add(debtor);
			}
			res.nResult = 0;
			res.strErrorMessage = "";
			res.obj = arr;
		} catch (Exception e) {
			res.nResult = AppError.E_EXCEPTION_OCCURRED;
			res.strErrorMessage = e.getMessage();
			CLogger.LogError("mvwremotemrclient", "GetMatchingDebtors", "Exception occurred %s\r\n", res.strErrorMessage);
		}
		return res;
	}

	public static CResult SubmitGetDebtorDetails(double nAcCode, Messenger mMessageHandler) {
		CCommContext commContext = new CCommContext();
		commContext.InsertRequest("ClassMethod");
		commContext.InsertRequestStringValue("ClassName", "MasterDebtor");
		commContext.InsertRequestStringValue("MethodName", "GetDebtorDetails");
		commContext.InsertRequestNumericValue("accode", nAcCode);
		// The returned CResult is whatever SubmitRequestAndReadResponse gives back; no response is
		// read or parsed here.
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_DEBTOR_DETAILS, commContext, mMessageHandler);
	}

	public static CResult ParseDebtorDetailsFromResponse(String strDebtorDetails, CDebtorDetails outDebtorDetails) {
		CResult res = new CResult();
		try {
			// A null target is rejected before parsing, because the fields are written into the
			// caller's object rather than returned.
			if (outDebtorDetails == null) {
				res.nResult = AppError.E_INVALID_PARAM;
				res.strErrorMessage = "Invalid parameter";
				CLogger.LogError("mvwremotemrclient", "ParseDebtorDetailsFromResponse",
						"Invalid parameter: debtor details\r\n");
				return res;
			}
			JSONObject json = new JSONObject(strDebtorDetails);
			// prnadd must be present; a missing key throws before any field is written.
			// allowscheme is read through CMLCommon.GetBoolean.
			outDebtorDetails.strPrnAdd = json.getString("prnadd");
			outDebtorDetails.bAllowScheme = CMLCommon.GetBoolean(json, "allowscheme");
			res.nResult = 0;
			res.strErrorMessage = "";
		} catch (Exception e) {
			res.nResult = AppError.E_EXCEPTION_OCCURRED;
			res.strErrorMessage = e.getMessage();
			CLogger.LogError("mvwremotemrclient", "ParseDebtorDetailsFromResponse", "Exception occurred %s\r\n",
					res.strErrorMessage);
		}
		return res;
	}

}
