package com.mirirel.mvwremotemrclient;

/**
 * Carries the buffers and sizes for compressing data. nResult starts at 1, so an unset result is
 * non-zero.
 */
public class CCompressParams {
    byte[] byActualData = null;
    int nActualDataSize = 0;
    byte[] byCompressedData = null;
    int nCompressedBufferSize = 0;
    int nCompressedByteCount = 0;
    int nResult = 1;
    String strErrorMessage = "Error not set";

    CCompressParams() {
    }
}
