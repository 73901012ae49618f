/*
 * Raw received bytes with their expected size and the count read so far, plus the result code and
 * message inherited from CResponse.
 */
package com.mirirel.mvwremotemrclient;

import java.nio.ByteBuffer;

public class CRAWResponse extends CResponse
{
    ByteBuffer byActualDataBuffer;
    int nActualDataSize;
    int nBytesRead;

    public CRAWResponse()
    {
        byActualDataBuffer = null;
        nActualDataSize = 0;
        nBytesRead = 0;
    }
}
