/*
 * Send parameters: a buffer, with nLen and nLenSent both starting at 0, and a timeout that
 * defaults to the client timeout constant.
 */
package com.mirirel.mvwremotemrclient;

import java.nio.ByteBuffer;

public class CSocketSendParams
{
    //------------------------------------------------------------------------------
    ByteBuffer byBuffer = null;
    int nLen = 0;
    int nLenSent = 0;
    int nTimeout = AppConstants.GCSL_CLIENT_TIMEOUT_MILLISECS;
    //------------------------------------------------------------------------------
}
