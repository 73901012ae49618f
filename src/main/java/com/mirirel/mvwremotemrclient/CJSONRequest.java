package com.mirirel.mvwremotemrclient;

/**
 * Holds the request text to send. nResult 0 with an empty message means no error.
 */
public class CJSONRequest {

    String jsonRequestString = ""; // This string will be used while sending the JSON request.
    int nResult = 0;
    String strErrorMessage = "";

    CJSONRequest() {
    }
}
