package com.mirirel.mvwremotemrclient;

import java.nio.ByteBuffer;

public class CSocketSendParams
{
    //------------------------------------------------------------------------------
    ByteBuffer byBuffer = null;
    int nLen = 0;
    int nLenSent = 0;
    /**
     * 300 * 1000 gives 300000, the same value as the read timeout.
     */
    int nTimeout = 300 * 1000;
    //------------------------------------------------------------------------------
}
