/*
 * Outcome of an operation: a code, a message and generic return slots obj and ret1 to ret4. It
 * starts at code 1 with a placeholder message.
 */
package com.mirirel.mvwremotemrclient;

public class CResult
{
    int nResult;
    String strErrorMessage;
    Object obj;
    long ret1;
    long ret2;
    double ret3;
    double ret4;
    CResult()
    {
        nResult = 1;
        strErrorMessage = "Error not set";
        obj = null;
        ret1 = 0;
        ret2 = 0;
        ret3 = 0;
        ret4 = 0;
    }
}
