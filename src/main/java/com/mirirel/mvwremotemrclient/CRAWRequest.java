/*
 * Carries a raw byte buffer to send, its size and a running count of bytes sent. Like CResult, it
 * starts with nResult 1 and a placeholder message until these are overwritten.
 */
package com.mirirel.mvwremotemrclient;

import java.nio.ByteBuffer;

public class CRAWRequest
{
    ByteBuffer byActualDataBuffer;
    int nActualDataSize;
    int nBytesSent;
    int nResult;
    String strErrorMessage;
    //-------------------------------------------------------------------
    CRAWRequest()
    {
        byActualDataBuffer = null;
        nActualDataSize = 0;
        nBytesSent = 0;
        nResult = 1;
        strErrorMessage = "Error not set";
    }
}
