package com.mirirel.mvwremotemrclient;

import java.nio.ByteBuffer;

/**
 * These fields carry the buffer and the count received across a read. The values are written as
 * seconds times 1000.
 */
public class CSocketReadParams
{
    //------------------------------------------------------------------------------
    ByteBuffer byBuffer = null;
    int nLenReceived = 0;
    /**
     * 300 * 1000 gives 300000.
     */
    int nTimeout = 300 * 1000;
    /**
     * 10 * 1000 gives 10000.
     */
    int nDiscardDataTime = 10 * 1000;
    //------------------------------------------------------------------------------
    CSocketReadParams()
    {
    }
}
