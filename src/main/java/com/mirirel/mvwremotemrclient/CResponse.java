/*
 * Result code and message, starting at 0 and an empty string.
 */
package com.mirirel.mvwremotemrclient;

public class CResponse
{
    int nResult;
    String strErrorMessage;
    CResponse()
    {
        nResult = 0;
        strErrorMessage = "";
    }
}
