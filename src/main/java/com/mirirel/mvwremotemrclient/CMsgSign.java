package com.mirirel.mvwremotemrclient;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Binary layout: 10 signature bytes, then the compressed size and the actual size as 4-byte ints,
 * 18 bytes in total.
 */
public class CMsgSign
{
	byte[] 	 byArrSign;
	int		 nCompressedDataSize;
	int		 nActualDataSize;
	
	CMsgSign()
	{
		byArrSign = new byte[AppConstants.GCSL_MESSAGE_SIGNATURE_LENGTH];
		Arrays.fill(byArrSign, (byte)0);
		
		nCompressedDataSize = 0;
		nActualDataSize = 0;
	}
	
	/**
	 * Composes a buffer sized for the signature and the two data sizes
	 * 
	 * @return A ByteBuffer with the signature written into it
	 */
	public ByteBuffer ToByteBuffer()
	{
		/* Allocate the buffer to the exact size to avoid overflow:
		 *    10 signature bytes plus two 4-byte ints
		 */
		ByteBuffer bb = ByteBuffer.allocate(AppConstants.GCSL_MESSAGE_SIGNATURE_LENGTH + 4 + 4);
		
		/* Write the binary data
		 */
		bb.put(byArrSign);
		
		return bb;
	}
	
	/**
	 * Initialize the instance from a binary stream
	 *  
	 * @param bb Instance data in binary stream
	 */
	public void FromByteBuffer(ByteBuffer bb)
	{
		/* Read the binary data
		 */
		bb.get(byArrSign); 
		// Ints use the buffer's byte order, big-endian unless the caller changed it. Fewer than 18
		// remaining bytes throws BufferUnderflowException.
		nCompressedDataSize = bb.getInt();
		nActualDataSize = bb.getInt();
	}
}
