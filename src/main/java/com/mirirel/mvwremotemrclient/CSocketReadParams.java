package com.mirirel.mvwremotemrclient;

import java.nio.ByteBuffer;

/**
 * These fields carry the buffer and the count received across a read.
 */
public class CSocketReadParams
{
    //------------------------------------------------------------------------------
    ByteBuffer byBuffer = null;
    int nLenReceived = 0;
    int nTimeout = AppConstants.GCSL_CLIENT_TIMEOUT_MILLISECS;
    int nDiscardDataTime = AppConstants.GCSL_NETWORK_ERROR_TIMEOUT_MILLISECS;
    //------------------------------------------------------------------------------
    CSocketReadParams()
    {
    }
}
