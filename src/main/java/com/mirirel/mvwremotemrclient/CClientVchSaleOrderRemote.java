package com.mirirel.mvwremotemrclient;

import android.os.Messenger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client side of the sale order voucher: the caller fills the party, narration and product lines,
 * then SubmitAddNew sends them. The reply carries the stored voucher's details.
 */
public class CClientVchSaleOrderRemote {
	double nAcCode;
	String strNarration;
	ArrayList<CSaleOrderProdDetails> saleOrderTranDetails;

	/**
	 * The lines are copied into the request here, so the list may be cleared once this returns.
	 * The reply goes through the messenger with code 30.
	 */
	public CResult	SubmitAddNew(Messenger messenger)
	{
		CCommContext commContext = new CCommContext();
		CResult res;

		try {
			commContext.InsertRequest("ClassMethod");
			commContext.InsertRequestStringValue("ClassName", "VchSaleOrderRemote");
			commContext.InsertRequestStringValue("MethodName", "AddNew");
			commContext.InsertRequestNumericValue("accode", nAcCode);
			commContext.InsertRequestStringValue("narration", strNarration);

			JSONArray arrProducts = new JSONArray();
			for (int i = 0; i < saleOrderTranDetails.size(); i++) {
				CSaleOrderProdDetails tran = saleOrderTranDetails.get(i);
				JSONObject product = new JSONObject();
				product.put("prodcode", tran.nProdCode);
				product.put("qty", tran.nQty);
				product.put("scmqty", tran.nScmQty);
				product.put("mrp", tran.nMRP);
				product.put("rate", tran.nSaleRate);
				product.put("amount", tran.nAmount);
				arrProducts.put(product);
			}
			commContext.m_jsonRequest.put("products", arrProducts);
		} catch (Exception e) {
			res = new CResult();
			res.nResult = AppError.E_EXCEPTION_OCCURRED;
			res.strErrorMessage = e.getMessage();
			CLogger.LogError("mvwremotemrclient", "SubmitAddNew", "Exception occurred %s\r\n", res.strErrorMessage);
			return res;
		}

		return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_ADD_NEW_SALE_ORDER, commContext, messenger);
	}

	/**
	 * Reads internal, vchno and net into outVchDetails. A null output object gives 2. A missing
	 * key throws and gives 3.
	 */
	public static CResult	ParseAddNewResult(String strResponse, CVoucherDetails outVchDetails)
	{
		CResult res = new CResult();
		try {
			if (outVchDetails == null) {
				res.nResult = AppError.E_INVALID_PARAM;
				res.strErrorMessage = "Invalid parameter: voucher details";
				CLogger.LogError("mvwremotemrclient", "ParseAddNewResult", "Invalid parameter: voucher details\r\n");
				return res;
			}
			JSONObject json = new JSONObject(strResponse);
			outVchDetails.internal = json.getDouble("internal");
			outVchDetails.strVCHNo = json.getString("vchno");
			outVchDetails.nNet = json.getDouble("net");
			res.nResult = 0;
			res.strErrorMessage = "";
		} catch (Exception e) {
			res.nResult = AppError.E_EXCEPTION_OCCURRED;
			res.strErrorMessage = e.getMessage();
			CLogger.LogError("mvwremotemrclient", "ParseAddNewResult", "Exception occurred %s\r\n", res.strErrorMessage);
		}
		return res;
	}
}
