/*
 * Finds distributors whose names match a text by posting a JSON request over HTTP with
 * CClientApp.SendHTTPPostRequest, rather than through the comm-context channel the other master
 * lookups use. The reply text lands in a StringBuilder, is parsed and status-checked, and each
 * record becomes a CDistributorDetails holding a name, a short address and a server value. The
 * list goes back in the CResult obj field.
 */
package com.mirirel.mvwremotemrclient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientMasterDistributor {

	public static CResult GetMatchingDistributorList(String strTextToMatch) {
		CResult res = new CResult();
		try {
			JSONObject jsonApiParams = new JSONObject();
			jsonApiParams.accumulate("MethodName", "GetMatchingSupplierList");
			jsonApiParams.accumulate("TextToMatch", strTextToMatch);
			// Unlike the comm-context lookups, the count travels as the string "25", not as a
			// number.
			jsonApiParams.accumulate("RecordCountRequested", "25");
			StringBuilder sbResponse = new StringBuilder();
			if (!CClientApp.SendHTTPPostRequest("suppliers.example", "/api/GetMVWRSSuppliers.api",
					jsonApiParams.toString(), sbResponse)) {
				// On a failed post, the error text is whatever the call left in sbResponse, and
				// the code is the generic E_GENERIC_ERROR.
				res.nResult = AppError.E_GENERIC_ERROR;
				res.strErrorMessage = sbResponse.toString();
				CLogger.LogError("mvwremotemrclient", "GetMatchingDistributorList",
						"Failed to get matching distributor list\r\n");
				return res;
			}
			JSONObject json = new JSONObject(sbResponse.toString());
			if (!CMLCommon.IsStatusSuccess(json, res)) {
				CLogger.LogInfo("mvwremotemrclient", "GetMatchingDistributorList", "status not success\r\n");
				return res;
			}
			JSONArray records = json.getJSONArray("records");
			if (records.length() == 0) {
				CLogger.LogInfo("mvwremotemrclient", "GetMatchingDistributorList",
						"No matching distributor found for text: %s\r\n", strTextToMatch);
				res.nResult = AppError.E_ZERO_RECORDS;
				res.strErrorMessage = "No matching records found";
				return res;
			}
			ArrayList<CDistributorDetails> arr = new ArrayList<CDistributorDetails>();
			for (int i = 0; i < records.length(); i++) {
				// Records here are keyed objects, not positional arrays. A missing custname,
				// shortaddr or server key throws, and the whole call returns E_EXCEPTION_OCCURRED.
				JSONObject record = records.getJSONObject(i);
				CDistributorDetails distributor = new CDistributorDetails();
				distributor.strDistributorName = record.getString("custname");
				distributor.strDistributorShortAdd = record.getString("shortaddr");
				distributor.strServerIP = record.getString("server");
				arr.add(distributor);
			}
			res.nResult = 0;
			res.strErrorMessage = "";
			res.obj = arr;
		} catch (Exception e) {
			res.nResult = AppError.E_EXCEPTION_OCCURRED;
			res.strErrorMessage = e.getMessage();
			CLogger.LogError("mvwremotemrclient", "GetMatchingDistributorList", "Exception occurred %s\r\n",
					res.strErrorMessage);
		}
		return res;
	}

}
