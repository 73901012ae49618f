package com.mirirel.mvwremotemrclient;

import org.json.JSONObject;

// This class holds the retrieved JSON response
public class CJSONResponse extends CResponse {
    /**
     * Null by default, so callers must check it before use.
     */
    JSONObject jsonResponse = null;

    CJSONResponse() {
    }
}
