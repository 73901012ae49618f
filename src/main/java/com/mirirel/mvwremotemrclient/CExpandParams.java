/*
 * Bundles a compressed input buffer, an output buffer with its sizes, and a result code that
 * starts at 1 with a placeholder message.
 */
package com.mirirel.mvwremotemrclient;

public class CExpandParams {
    byte[] byCompressedDataBuffer = null;
    int nCompressedDataSize = 0;
    byte[] byActualDataBuffer = null;
    int nActualDataBufferSize = 0;
    int nActualDataSize = 0;
    int nResult = 1;
    String strErrorMessage = "Error not set";

    CExpandParams() {
    }
}
