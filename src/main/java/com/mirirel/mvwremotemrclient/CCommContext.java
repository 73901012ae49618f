package com.mirirel.mvwremotemrclient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request and response of one exchange with the server. Type 0 is JSON and 1 is raw bytes.
 * m_jsonRequest is a flat object: InsertRequest starts it as {"Request": name} and the other
 * Insert functions add one key each. nResult starts at 1, so an unset result is non-zero.
 */
public class CCommContext {
    int m_nRequestType = AppConstants.TYPE_JSON;
    int m_nResponseType = AppConstants.TYPE_JSON;
    JSONObject m_jsonRequest = new JSONObject();
    JSONObject m_jsonResponse = new JSONObject();
    byte[] m_rawRequest = null;
    int m_rawRequestSize = 0;
    byte[] m_rawResponse = null;
    int nResult = 1;
    String strErrorMessage = "Error not set";

    CCommContext() {
    }

    /**
     * Starts a new JSON request, dropping any values inserted before.
     */
    public void InsertRequest(String strRequest) {
        m_jsonRequest = new JSONObject();
        PutValue("Request", strRequest);
    }

    public void InsertRequestStringValue(String strKey, String strValue) {
        PutValue(strKey, strValue);
    }

    public void InsertRequestNumericValue(String strKey, int nValue) {
        PutValue(strKey, nValue);
    }

    public void InsertRequestNumericValue(String strKey, double nValue) {
        PutValue(strKey, nValue);
    }

    public void InsertRequestBoolValue(String strKey, boolean bValue) {
        PutValue(strKey, bValue);
    }

    /**
     * true is sent as 1 and false as 0.
     */
    public void InsertRequestBooleanToNumericValue(String strKey, boolean bValue) {
        PutValue(strKey, bValue ? 1 : 0);
    }

    private void PutValue(String strKey, Object value) {
        try {
            m_jsonRequest.put(strKey, value);
        } catch (JSONException e) {
            CLogger.LogError("mvwremotemrclient", "CCommContext::PutValue", "Exception occurred %s\r\n", e.getMessage());
        }
    }
}
