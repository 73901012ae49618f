/*
 * Handles product data exchanged with the server. GetMatchingProducts runs a synchronous
 * MasterProduct name search and returns a list of product rows. The two Submit methods only hand
 * requests, tagged with CAppRequests codes and a Messenger, to CClientApp. The Parse and Prepare
 * methods take reply text as strings and fill objects or lists supplied by the caller.
 * SetSchemeFromJsonArr is called only from ParseSaleOrderProductDetailsFromResponse, to copy up to
 * five scheme entries.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientMasterProduct {
	public static CResult GetMatchingProducts(String strTextToMatch) {
		CResult res = new CResult();
		try {
			CCommContext commContext = new CCommContext();
			commContext.InsertRequest("ClassMethod");
			commContext.InsertRequestStringValue("ClassName", "MasterProduct");
			commContext.InsertRequestStringValue("MethodName", "GetMatchingProductNameList");
			commContext.InsertRequestStringValue("TextToMatch", strTextToMatch);
			commContext.InsertRequestNumericValue("RecordCountRequested", 30);
			// ListWithNoProdAlias is sent as a boolean value, while the history request below
			// sends its flags through InsertRequestBooleanToNumericValue.
			commContext.InsertRequestBoolValue("ListWithNoProdAlias", true);
			if (!CClientApp.GetInstance().SendRequestAndReadResponse(commContext)) {
				res.nResult = commContext.nResult;
				res.strErrorMessage = commContext.strErrorMessage;
				CLogger.LogError("mvwremotemrclient", "GetMatchingProducts", "Failed to get matching product list\r\n");
				return res;
			}
			String strResponse = commContext.m_jsonResponse.toString();
			JSONObject json = new JSONObject(strResponse);
			if (!CMLCommon.IsStatusSuccess(json, res)) {
				CLogger.LogInfo("mvwremotemrclient", "GetMatchingProducts", "status not success\r\n");
				return res;
			}
			JSONArray records = json.getJSONArray("records");
			if (records.length() == 0) {
				CLogger.LogInfo("mvwremotemrclient", "GetMatchingProducts", "No matching companies found for text: %s\r\n",
						strTextToMatch);
				res.nResult = AppError.E_ZERO_RECORDS;
				res.strErrorMessage = "No matching records found";
				return res;
			}
			ArrayList<CProdDetails> arr = new ArrayList<CProdDetails>();
			for (int i = 0; i < records.length(); i++) {
				// Rows are positional: code, name, alias, unit, short name and balance quantity
				// sit at indexes 0 to 5, with code and balance read as doubles.
				JSONArray record = records.getJSONArray(i);
				CProdDetails prod = new CProdDetails();
				prod.nProdCode = record.getDouble(0);
				prod.strProdName = record.getString(1);
				prod.strAlias = record.getString(2);
				prod.strUnit = record.getString(3);
				prod.strShortName = record.getString(4);
				prod.nBalQty = record.getDouble(5);
				arr.add(prod);
			}
			res.nResult = 0;
			res.strErrorMessage = "";
			res.obj = arr;
		} catch (Exception e) {
			res.nResult = AppError.E_EXCEPTION_OCCURRED;
			res.strErrorMessage = e.getMessage();
			CLogger.LogError("mvwremotemrclient", "GetMatchingProducts", "Exception occurred %s\r\n", res.strErrorMessage);
		}
		return res;
	}

	/**
	 * Copies the first five entries of the schemes array into the numbered slots 1 to 5, each
	 * entry holding the nQty, nFree and nFreePer values in that order. With two entries, only
	 * slots 1 and 2 change and slots 3 to 5 keep their old values; a sixth entry is ignored.
	 * Errors are logged and not rethrown, so an exception on entry 2 leaves slot 1 filled and the
	 * caller still reports success.
	 */
	private static void SetSchemeFromJsonArr(JSONObject jsonObj, CSchDetails outSchDet) {
		try {
			JSONArray schArr = jsonObj.getJSONArray("schemes");
			if (schArr.length() > 0) {
				JSONArray scheme = schArr.getJSONArray(0);
				outSchDet.nQty1 = scheme.getDouble(0);
				outSchDet.nFree1 = scheme.getDouble(1);
				outSchDet.nFreePer1 = scheme.getDouble(2);
			}
			if (schArr.length() > 1) {
				JSONArray scheme = schArr.getJSONArray(1);
				outSchDet.nQty2 = scheme.getDouble(0);
				outSchDet.nFree2 = scheme.getDouble(1);
				outSchDet.nFreePer2 = scheme.getDouble(2);
			}
			if (schArr.length() > 2) {
				JSONArray scheme = schArr.getJSONArray(2);
				outSchDet.nQty3 = scheme.getDouble(0);
				outSchDet.nFree3 = scheme.getDouble(1);
				outSchDet.nFreePer3 = scheme.getDouble(2);
			}
			if (schArr.length() > 3) {
				JSONArray scheme = schArr.getJSONArray(3);
				outSchDet.nQty4 = scheme.getDouble(0);
				outSchDet.nFree4 = scheme.getDouble(1);
				outSchDet.nFreePer4 = scheme.getDouble(2);
			}
			if (schArr.length() > 4) {
				JSONArray scheme = schArr.getJSONArray(4);
				outSchDet.nQty5 = scheme.getDouble(0);
				outSchDet.nFree5 = scheme.getDouble(1);
				outSchDet.nFreePer5 = scheme.getDouble(2);
			}
		} catch (Exception e) {
			CLogger.LogError("mvwremotemrclient", "SetSchemeFromJsonArr", "Exception occurred %s\r\n", e.getMessage());
		}
	}

	public static CResult SubmitGetProductDetailsForSaleOrder(double nProdCode, boolean bAllowScheme,
			Messenger mMessageHandler) {
		CCommContext commContext = new CCommContext();
		commContext.InsertRequest("ClassMethod");
		commContext.InsertRequestStringValue("ClassName", "MasterProduct");
		commContext.InsertRequestStringValue("MethodName", "GetProductDetailsForSaleOrder");
		commContext.InsertRequestNumericValue("prodcode", nProdCode);
		commContext.InsertRequestBoolValue("allowscheme", bAllowScheme);
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_PRODUCT_DETAILS_FOR_SALE_ORDER, commContext, mMessageHandler);
	}

	public static CResult ParseSaleOrderProductDetailsFromResponse(String strProductDetails,
			CSaleOrderProdDetails outProdDetails, CSchDetails outSchDetails) {
		CResult res = new CResult();
		try {
			// outProdDetails is checked up front, but outSchDetails is checked only when the reply
			// has a schemes key, so null is accepted for replies without schemes.
			if (outProdDetails == null) {
				res.nResult = AppError.E_INVALID_PARAM;
				res.strErrorMessage = "Invalid parameter: product Details";
				CLogger.LogError("mvwremotemrclient", "ParseProductDetailsFromResponse", res.strErrorMessage);
				return res;
			}
			JSONObject json = new JSONObject(strProductDetails);
			// MRP and SALERATE are required; if either is missing, the read throws and the call
			// gives E_EXCEPTION_OCCURRED.
			outProdDetails.nMRP = json.getDouble("MRP");
			outProdDetails.nSaleRate = json.getDouble("SALERATE");
			if (json.has("schemes")) {
				// This check comes after MRP and sale rate were written, so on this error
				// outProdDetails already holds them.
				if (outSchDetails == null) {
					res.nResult = AppError.E_INVALID_PARAM;
					res.strErrorMessage = "Invalid parameter: scheme Details";
					CLogger.LogError("mvwremotemrclient", "ParseProductDetailsFromResponse", res.strErrorMessage);
					return res;
				}
				SetSchemeFromJsonArr(json, outSchDetails);
			}
			res.nResult = 0;
			res.strErrorMessage = "";
		} catch (Exception e) {
			res.nResult = AppError.E_EXCEPTION_OCCURRED;
			res.strErrorMessage = e.getMessage();
			CLogger.LogError("mvwremotemrclient", "ParseProductDetailsFromResponse", "Exception occurred %s\r\n",
					res.strErrorMessage);
		}
		return res;
	}

	/**
	 * Requests the products of party nAcCode's sale history, with new products on and
	 * zero-balance products allowed. The reply goes through the messenger with code 31.
	 */
	public static CResult SubmitGetProductsFromHistory(double nAcCode, Calendar cPostDate, Messenger mMessageHandler) {
		CCommContext commContext = new CCommContext();
		commContext.InsertRequest("ClassMethod");
		commContext.InsertRequestStringValue("ClassName", "MasterProduct");
		commContext.InsertRequestStringValue("MethodName", "GetProductsFromHistory");
		commContext.InsertRequestNumericValue("accode", nAcCode);
		commContext.InsertRequestBooleanToNumericValue("loadprodsfromsalehistory", true);
		commContext.InsertRequestBooleanToNumericValue("loadnewproducts", true);
		commContext.InsertRequestBooleanToNumericValue("allowzerobalproducts", true);
		// The date is built as day-month-year without zero padding. Calendar.MONTH counts from 0,
		// hence the +1, so the fifth of March goes out as 5-3 followed by the year.
		String strPostDate = cPostDate.get(Calendar.DAY_OF_MONTH) + "-" + (cPostDate.get(Calendar.MONTH) + 1) + "-"
				+ cPostDate.get(Calendar.YEAR);
		commContext.InsertRequestStringValue("createdate", strPostDate);
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_PRODUCTS_FROM_HISTORY, commContext, mMessageHandler);
	}

	public static CResult PrepareArrayFromProductHistoryResponse(String strProdHistoryArr,
			ArrayList<CProductsFromHistory> prodDetails) {
		CResult res = new CResult();
		try {
			// The list is emptied first, so it ends up holding only this reply's products. A null
			// list throws here and returns E_EXCEPTION_OCCURRED. If an exception occurs mid-loop,
			// the list keeps the rows added so far.
			prodDetails.clear();
			JSONObject json = new JSONObject(strProdHistoryArr);
			// No status field is checked here, unlike GetMatchingProducts; only the records array
			// is read.
			JSONArray jsonRecords = json.getJSONArray("records");
			if (jsonRecords.length() != 0) {
				for (int i = 0; i < jsonRecords.length(); i++) {
					CProductsFromHistory prod = new CProductsFromHistory();
					JSONArray product = jsonRecords.getJSONArray(i);
					// Indexes 0, 1, 2 and 5 are required, and 3 and 4 are skipped. The alias at 6
					// and the short name at 7 are read only if the row is long enough, so a
					// 7-value row gets an alias but no short name.
					prod.nProdCode = product.getDouble(0);
					prod.strProdName = product.getString(1);
					prod.strUnit = product.getString(2);
					prod.nBalQty = product.getDouble(5);
					if (product.length() >= 7) {
						prod.strAlias = product.getString(6);
					}
					if (product.length() >= 8) {
						prod.strShortName = product.getString(7);
					}
					// Each product starts with quantity 1.
					prod.nQty = 1.0d;
					prodDetails.add(prod);
				}
				res.nResult = 0;
				res.strErrorMessage = "";
			} else {
				res.nResult = AppError.E_ZERO_RECORDS;
				res.strErrorMessage = "No new products found";
				return res;
			}
		} catch (Exception e) {
			res.nResult = AppError.E_EXCEPTION_OCCURRED;
			res.strErrorMessage = e.getMessage();
			CLogger.LogError("mvwremotemrclient", "PrepareArrayFromProductHistoryResponse", "Exception occurred %s\r\n",
					res.strErrorMessage);
		}
		return res;
	}

}
