/*
 * Compresses and expands byte arrays with an LZSS scheme over a 4096-byte sliding window. Each
 * token is a flag bit followed by either an 8-bit literal (flag 1) or a 12-bit window position
 * plus a 4-bit length (flag 0), packed most significant bit first, and position 0 marks end of
 * stream. LZCompress feeds source bytes through a 2 KB read staging buffer into the window. It
 * finds the longest earlier match with a binary search tree keyed on the 17-byte strings starting
 * at each window position, and pushes tokens through the bit packer into a write staging buffer.
 * LZExpand reverses this, rebuilding the same window from position 1. The window and tree are
 * static and shared by both calls, so calls must not overlap.
 */
package com.mirirel.mvwremotemrclient;

import java.util.Arrays;

public class CLZSS {
    /**
     * Window positions fit in 12 bits; a power of two lets MOD_WINDOW wrap with a mask.
     */
    private static final int WINDOW_SIZE = 4096;

    private static final int ROW_LOOK_AHEAD_SIZE = 16;

    private static final int LENGTH_BIT_COUNT = 4;
    private static final int INDEX_BIT_COUNT = (12);
    /**
     * The extra tree slot past the last window position is the root sentinel; its larger_child
     * holds the real top node.
     */
    private static final int TREE_ROOT = WINDOW_SIZE;

    /**
     * Zero serves as the end marker here and as the null link below, which is why window position
     * 0 is never put in the tree.
     */
    private static final int END_OF_STREAM = 0;
    private static final int UNUSED = 0;
    /**
     * A reference costs 1+12+4 = 17 bits and a literal 9, so only matches of 2 or more bytes are
     * worth a reference (17 bits against 18 for two literals).
     */
    private static final int BREAK_EVEN = 1;
    /**
     * Longest match is 17 bytes, because stored length codes 0..15 stand for lengths 2..17.
     */
    private static final int LOOK_AHEAD_SIZE = (ROW_LOOK_AHEAD_SIZE + BREAK_EVEN);


    /**
     * Resets both read and write cursors; the staging array contents are left as they are.
     */
    private static void InitBufferVars (IO_BUFFER buffer) {
        buffer.readCount = 0;
        buffer.readIndex = 0;

        buffer.writeCount = 0;
        buffer.writeIndex = 0;

        buffer.bIsEOF = false;
    }

    /**
     * Binds the bit packer to a whole array of nDataSize bytes and resets it to the first bit;
     * this must precede any bit I/O because the BIT_DATA constructor leaves mask at 0.
     */
    private static void OpenBitData (BIT_DATA bit_data, byte[] byData, long nDataSize) {

        bit_data.data.m_lpbyData = byData;

        bit_data.data.m_nCurrentIndex = 0;
        bit_data.data.m_nDataSize = nDataSize;

        InitBIT_DATA(bit_data);
    }

    /**
     * Sets the bit at the mask position for a nonzero flag, then moves mask right; after the
     * eighth bit (0x01 shifted to 0) the assembled byte goes to the staging buffer and packing
     * restarts at 0x80.
     */
    private static void OutputBit (BIT_DATA bit_data, IO_BUFFER io_buffer, int bBitToWrite) {

        if (0 != bBitToWrite)
            bit_data.rack |= bit_data.mask;


        bit_data.mask >>= 1;

        if (bit_data.mask == 0) {

            byte byData = (byte) bit_data.rack;

            OutputToBuffer(bit_data.data, io_buffer, byData);

            bit_data.rack = 0;
            bit_data.mask = 0x80;
        }
    }

    /**
     * Writes the low nCount bits of dwCode from most to least significant with the same rack/mask
     * packing; for example nCount 4 and dwCode 3 write 0,0,1,1.
     */
    private static void OutputBits (BIT_DATA bit_data, IO_BUFFER io_buffer, long dwCode, int nCount) {

        long dwMask;

        dwMask = 1L << (nCount - 1);

        while (dwMask != 0) {
            if (0 != (dwMask & dwCode))
                bit_data.rack |= bit_data.mask;


            bit_data.mask >>= 1;

            if (bit_data.mask == 0) {
                byte byData = (byte) bit_data.rack;

                OutputToBuffer(bit_data.data, io_buffer, byData);

                bit_data.rack = 0;
                bit_data.mask = 0x80;
            }

            dwMask >>= 1;
        }
    }

    /**
     * Loads a fresh byte whenever mask is back at 0x80; running out of compressed data mid-stream
     * throws IllegalStateException, which is how input without an end marker surfaces.
     */
    private static int InputBit(BIT_DATA bit_data, IO_BUFFER io_buffer)
    {
        if (bit_data.mask == 0x80)
        {
            byte byData = InputFromBuffer(bit_data.data, io_buffer);

            if (io_buffer.bIsEOF == true)
                throw new IllegalStateException("LZSS read failed");

            // The byte is sign-extended into the int, but mask only tests bits 0x80..0x01, so the
            // extra high bits never matter.
            bit_data.rack = (byData);
        }

        int nRetBit = (bit_data.rack & bit_data.mask);

        bit_data.mask >>= 1;

        if (bit_data.mask == 0)
            bit_data.mask = 0x80;

        return ((nRetBit == 0) ? 0 : 1);
    }

    /**
     * Collects nCount bits into the result most significant first, refilling and failing as
     * InputBit does; bits 1,0,1 with nCount 3 give 5.
     */
    private static long InputBits(BIT_DATA bit_data, IO_BUFFER io_buffer, int nCount)
    {
        long dwMask = (1L << (nCount - 1));
        long dwReturnValue = 0;

        while (dwMask != 0)
        {
            if (bit_data.mask == 0x80)
            {
                byte byData = InputFromBuffer(bit_data.data, io_buffer);

                if (io_buffer.bIsEOF == true)
                    throw new IllegalStateException("LZSS read failed");

                bit_data.rack = (byData);
            }

            if ((bit_data.rack & bit_data.mask) != 0)
                dwReturnValue |= dwMask;


            dwMask >>= 1;

            bit_data.mask >>= 1;

            if (bit_data.mask == 0)
                bit_data.mask = 0x80;
        }
        return dwReturnValue;
    }

    /**
     * A partly filled byte is flushed with its unused low bits left zero, then the staging buffer
     * is copied out and both packer and buffer are reset.
     */
    private static void WriteLastByte (BIT_DATA bit_data, IO_BUFFER io_buffer) {

        if (bit_data.mask != 0x80) {

            byte byData = (byte) bit_data.rack;

            OutputToBuffer(bit_data.data, io_buffer, byData);
        }

        WriteFromBuffer(bit_data.data, io_buffer);

        InitBIT_DATA (bit_data);
        InitBufferVars(io_buffer);
    }

    private static void InitBIT_DATA (BIT_DATA bit_data) {

        bit_data.rack = 0;
        bit_data.mask = 0x80;
    }

    private static byte InputFromBuffer(BYTE_DATA byte_data, IO_BUFFER io_buffer) {
        byte byData;

        if (io_buffer.readIndex == io_buffer.readCount) {
            ReadInBuffer(byte_data, io_buffer);
        }

        // EOF is true only when a refill just yielded zero bytes; a short final chunk of, say, 300
        // bytes has readCount 300 and is read normally. On EOF the returned byte is stale, so
        // callers check bIsEOF before using it.
        io_buffer.bIsEOF = (io_buffer.readIndex == io_buffer.readCount && io_buffer.readCount < io_buffer.buffer.length);

        byData = io_buffer.buffer[io_buffer.readIndex];

        io_buffer.readIndex++;

        return byData;
    }

    // Same as InputFromBuffer, but the read index is not advanced once the end of data is reached
    private static byte InputFromBufferNoAdvanceAtEOF(BYTE_DATA byte_data, IO_BUFFER io_buffer)
    {
        byte byData;

        if (io_buffer.readIndex == io_buffer.readCount)
            ReadInBuffer(byte_data, io_buffer);


        io_buffer.bIsEOF = (io_buffer.readIndex == io_buffer.readCount &&
                io_buffer.readCount < io_buffer.buffer.length);

        byData = io_buffer.buffer[io_buffer.readIndex];

        // Keeping readIndex equal to readCount makes every later call refill again and keep
        // reporting EOF, which the compressor relies on while draining its look-ahead.
        if(io_buffer.bIsEOF == false)
            io_buffer.readIndex++;

        return byData;
    }

    private static void OutputToBuffer (BYTE_DATA byte_data, IO_BUFFER io_buffer, byte byData) {

        // The full 2048-byte staging buffer is flushed before storing, so writeIndex never exceeds
        // buffer.length.
        if (io_buffer.writeIndex == io_buffer.buffer.length)
            WriteFromBuffer(byte_data, io_buffer);

        io_buffer.buffer[io_buffer.writeIndex] = byData;
        io_buffer.writeIndex++;
    }

    /**
     * Copies the next min(remaining, 2048) source bytes into staging and advances the source
     * cursor; with a null source or nothing left, readCount becomes 0, which InputFromBuffer
     * reports as end of data.
     */
    private static void ReadInBuffer(BYTE_DATA byte_data, IO_BUFFER io_buffer)
    {
        if (io_buffer == null)
            return;

        if (byte_data.m_lpbyData == null) {
            io_buffer.readCount = 0;
            io_buffer.readIndex = 0;

            return;
        }

        io_buffer.readCount = 0;

        if ((byte_data.m_nDataSize > 0) && (byte_data.m_nCurrentIndex < byte_data.m_nDataSize)) {

            long dwRemainingBytes = (byte_data.m_nDataSize - byte_data.m_nCurrentIndex);

            if (dwRemainingBytes >= io_buffer.buffer.length) {
                System.arraycopy( byte_data.m_lpbyData, (int) byte_data.m_nCurrentIndex, io_buffer.buffer, 0, io_buffer.buffer.length);
                io_buffer.readCount = io_buffer.buffer.length;
            }
            else {
                System.arraycopy( byte_data.m_lpbyData, (int) byte_data.m_nCurrentIndex, io_buffer.buffer, 0, (int) dwRemainingBytes);
                io_buffer.readCount = (int)dwRemainingBytes;
            }
            byte_data.m_nCurrentIndex += io_buffer.readCount;
        }

        io_buffer.readIndex = 0;
    }

    // Copies only when the target fits, but always advances the index so the required size is known
    private static void WriteFromBuffer(BYTE_DATA byte_data, IO_BUFFER io_buffer)
    {
        long dwWriteCount = io_buffer.writeIndex;

        // Once one chunk overflows, m_nCurrentIndex passes m_nDataSize, so no later chunk is
        // copied either and the target holds only a prefix.
        if (byte_data.m_lpbyData != null && (byte_data.m_nCurrentIndex + dwWriteCount) <= byte_data.m_nDataSize)
        {
            System.arraycopy(io_buffer.buffer, 0, byte_data.m_lpbyData, (int) byte_data.m_nCurrentIndex, (int) dwWriteCount);
            io_buffer.writeCount = (int)dwWriteCount;
        }
        byte_data.m_nCurrentIndex += dwWriteCount;

        io_buffer.writeIndex = 0;
    }

    /**
     * Node i stands for the string starting at window[i]; slot WINDOW_SIZE is the root sentinel.
     */
    private static final CTree[] tree = new CTree[WINDOW_SIZE + 1];
    /**
     * Holds byte values 0..255 as ints so AddString's subtraction yields a signed ordering.
     */
    private static final int[] window = new int[WINDOW_SIZE];

    /**
     * For example 4097 becomes 1.
     */
    private static int MOD_WINDOW(int nValue) {
        return (nValue & (WINDOW_SIZE - 1));
    }

    /**
     * Clears every node, creating it on first use, then makes position nR the only string in the
     * tree, hung under the sentinel.
     */
    private static void InitTree (int nR) {

        for (int nI = 0; nI < tree.length; nI++) {

            if(tree[nI] == null)
                tree[nI] = new CTree();

            tree[nI].Init();
        }
        tree[TREE_ROOT].larger_child = nR;
        tree[nR].parent = TREE_ROOT;
        tree[nR].larger_child = UNUSED;
        tree[nR].smaller_child = UNUSED;
    }

    /**
     * Inserts the string at nNewNode and returns the longest match met on the way down. Each
     * visited node is compared for up to 17 bytes; the sign of the first difference picks the
     * smaller or larger branch, and the new node is attached where that branch is empty. Because
     * ties (>=) replace the previous best, the deepest equally long match wins. Position 0 is
     * never inserted and returns length 0 with the position passed in.
     */
    private static CAddStringResult AddString (int nNewNode, int nMatchPosition) {

        int nMatchLength = 0;

        CAddStringResult result = new CAddStringResult();

        int nMatchPositionRet = nMatchPosition;
        result.matchPosition = nMatchPositionRet;

        if (nNewNode == END_OF_STREAM) {
            result.matchLength = nMatchLength;
            return result;
        }

        int nDifferenceByte = 0;

        int nChild;
        int nCurrentNode;

        nCurrentNode = tree[TREE_ROOT].larger_child;

        int nI;

        for (;;) {

            for (nI = 0; nI < LOOK_AHEAD_SIZE; nI++) {

                nDifferenceByte = window[MOD_WINDOW(nNewNode + nI)] - window[MOD_WINDOW(nCurrentNode + nI)];

                if (nDifferenceByte != 0)
                    break;
            }

            if (nI >= nMatchLength) {

                nMatchLength = nI;
                nMatchPositionRet = nCurrentNode;
                result.matchPosition = nMatchPositionRet;

                // A full 17-byte match means identical strings, so the new node takes over the old
                // node's place and links instead of being added.
                if (nMatchLength >= LOOK_AHEAD_SIZE) {

                    ReplaceNode(nCurrentNode, nNewNode);
                    result.matchPosition = nCurrentNode;
                    result.matchLength = nMatchLength;

                    return result;
                }
            }

            if (nDifferenceByte >= 0) {

                nChild = tree[nCurrentNode].larger_child;
            }
            else {

                nChild = tree[nCurrentNode].smaller_child;
            }

            if (nChild == UNUSED) {

                if (nDifferenceByte >= 0)
                    tree[nCurrentNode].larger_child = nNewNode;
                else
                    tree[nCurrentNode].smaller_child = nNewNode;

                tree[nNewNode].parent = nCurrentNode;
                tree[nNewNode].larger_child = UNUSED;
                tree[nNewNode].smaller_child = UNUSED;

                result.matchPosition = nMatchPositionRet;

                result.matchLength = nMatchLength;

                return result;
            }

            nCurrentNode = nChild;
        }
    }

    /**
     * Nodes whose parent is UNUSED are not in the tree, so positions never inserted or already
     * removed return early. With two children, the largest node of the smaller subtree replaces
     * nNode; that node has no larger child, so the recursive call unlinks it through the first
     * single-child case.
     */
    private static void DeleteString (int nNode) {

        if (tree[nNode].parent == UNUSED)
            return;

        if (tree[nNode].larger_child == UNUSED)
            ContractNode(nNode, tree[nNode].smaller_child);
        else if (tree[nNode].smaller_child == UNUSED)
            ContractNode(nNode, tree[nNode].larger_child);
        else {
            int nTemp = FindNextNode(nNode);
            DeleteString(nTemp);
            ReplaceNode(nNode, nTemp);
        }
    }

    /**
     * Puts nNewNode (the only child, or UNUSED) in nOldNode's place under its parent and marks
     * nOldNode as out of the tree.
     */
    private static void ContractNode (int nOldNode, int nNewNode) {

        tree[nNewNode].parent = tree[nOldNode].parent;

        if (tree[tree[nOldNode].parent].larger_child == nOldNode)
            tree[tree[nOldNode].parent].larger_child = nNewNode;
        else
            tree[tree[nOldNode].parent].smaller_child = nNewNode;

        tree[nOldNode].parent = UNUSED;
    }

    /**
     * nNewNode takes over nOldNode's parent and both children, whose parent links are redirected
     * to it.
     */
    private static void ReplaceNode (int nOldNode, int nNewNode) {

        int nParent = tree[nOldNode].parent;

        if (tree[nParent].smaller_child == nOldNode)
            tree[nParent].smaller_child = nNewNode;
        else
            tree[nParent].larger_child = nNewNode;

        tree[nNewNode].parent = tree[nOldNode].parent;
        tree[nNewNode].smaller_child = tree[nOldNode].smaller_child;
        tree[nNewNode].larger_child = tree[nOldNode].larger_child;

        tree[tree[nNewNode].smaller_child].parent = nNewNode;
        tree[tree[nNewNode].larger_child].parent = nNewNode;
        tree[nOldNode].parent = UNUSED;
    }

    /**
     * Returns the largest node in nNode's smaller subtree, its in-order neighbour just below;
     * DeleteString calls it only when that subtree exists.
     */
    private static int FindNextNode(int nNode) {

        int nNext;

        nNext = tree[nNode].smaller_child;

        while (tree[nNext].larger_child != UNUSED)
            nNext = tree[nNext].larger_child;

        return (nNext);
    }

    /**
     * On return nCompressedByteCount is the size the compressed stream needs, even when the target
     * was null or too small. nResult is 0 on success, E_INVALID_PARAM for a missing source or
     * nonpositive size, or E_LZSS_INSUFFICIENT_COMPRESSED_BUFF_SIZE.
     */
    public static void LZCompress(CCompressParams ccp)
    {
        ccp.nCompressedByteCount = 0;
        ccp.nResult = AppError.E_INVALID_PARAM;

        if (null == ccp.byActualData) {

            ccp.strErrorMessage = "Invalid parameter to compression routine: actual data buffer";
            return;
        }

        if (ccp.nActualDataSize <= 0) {

            ccp.strErrorMessage = "Invalid parameter to compression routine: actual data size";
            return;
        }

        BYTE_DATA byte_data = new BYTE_DATA();

        byte_data.m_lpbyData = ccp.byActualData;
        byte_data.m_nDataSize = ccp.nActualDataSize;
        byte_data.m_nCurrentIndex = 0;

        BIT_DATA Compressed_bit_data = new BIT_DATA();

        OpenBitData(Compressed_bit_data, ccp.byCompressedData, ccp.nCompressedBufferSize);

        IO_BUFFER Write_io_Buffer = new IO_BUFFER();
        IO_BUFFER Read_io_Buffer = new IO_BUFFER();

        InitBufferVars(Write_io_Buffer);
        InitBufferVars(Read_io_Buffer);

        int nTemp;
        int nI;

        // Clearing the window makes bytes before the first input read as zeros, the same as
        // LZExpand assumes.
        Arrays.fill(window, 0);

        // Fill the look-ahead area; nI ends as the number of bytes read
        for (nI = 0; nI < LOOK_AHEAD_SIZE; nI++) {

            nTemp = (InputFromBufferNoAdvanceAtEOF(byte_data, Read_io_Buffer) & 0x00FF);

            if (Read_io_Buffer.bIsEOF)
                break;

            window[nI + 1] = nTemp;
        }

        // Position 0 is reserved for the end marker, so data starts at 1 in both compressor and
        // expander.
        int nCurrentPosition = 1;

        InitTree(nCurrentPosition);

        int nMatchLength = 0;
        int nMatchPosition = 0;
        int nCR;

        // nI counts the bytes still in the look-ahead; it only shrinks once the source is drained.
        while (nI > 0) {

            // Near the end fewer than 17 real bytes remain, so a match cannot be longer than that
            // count.
            if (nMatchLength > nI) {

                nMatchLength = nI;
            }

            // The first pass always lands here, since nMatchLength starts at 0.
            if (nMatchLength <= BREAK_EVEN) {

                nCR = 1;

                OutputBit(Compressed_bit_data, Write_io_Buffer, nCR);
                OutputBits(Compressed_bit_data, Write_io_Buffer, window[nCurrentPosition], BITS_IN_CHAR);

                nMatchLength = 1;
            }
            else {
                nCR = 0;

                OutputBit(Compressed_bit_data, Write_io_Buffer, nCR);
                OutputBits(Compressed_bit_data, Write_io_Buffer, nMatchPosition, INDEX_BIT_COUNT);
                // A 5-byte match at position 100 is written as flag 0, then 100 in 12 bits, then 3
                // in 4 bits.
                OutputBits(Compressed_bit_data, Write_io_Buffer, (nMatchLength - (BREAK_EVEN + 1)),
                        LENGTH_BIT_COUNT);
            }

            int nLast = nMatchLength;

            // Slides the window by the number of bytes just encoded, which is 1 for a literal.
            for (int nK = UNUSED; nK < nLast; nK++) {

                // current+17 wraps to the oldest window position; its string must leave the tree
                // before that byte is overwritten with new input.
                DeleteString(MOD_WINDOW(nCurrentPosition + LOOK_AHEAD_SIZE));

                nTemp = (InputFromBufferNoAdvanceAtEOF(byte_data, Read_io_Buffer) & 0x00FF);

                if (Read_io_Buffer.bIsEOF) {
                    // Past the end of input no byte is stored; the look-ahead just shrinks by one
                    // per step.
                    nI--;
                }
                else {

                    window[MOD_WINDOW(nCurrentPosition + LOOK_AHEAD_SIZE)] = nTemp;
                }

                nCurrentPosition++;
                nCurrentPosition = MOD_WINDOW(nCurrentPosition);

                // Each new position's string is inserted, and the match found becomes the
                // candidate that the outer loop encodes next.
                if (nI != 0) {

                    CAddStringResult rslt = AddString(nCurrentPosition, nMatchPosition);

                    nMatchLength = rslt.matchLength;
                    nMatchPosition = rslt.matchPosition;
                }
            }
        }

        // End marker: a reference flag with position 0, which no real match can carry because
        // position 0 is never in the tree.
        nCR = 0;

        OutputBit(Compressed_bit_data, Write_io_Buffer, nCR);
        OutputBits(Compressed_bit_data, Write_io_Buffer, END_OF_STREAM, INDEX_BIT_COUNT);

        WriteLastByte(Compressed_bit_data, Write_io_Buffer);

        // Counts every byte produced, including those that did not fit.
        ccp.nCompressedByteCount = (int) Compressed_bit_data.data.m_nCurrentIndex;

        if ((null == ccp.byCompressedData) || (Compressed_bit_data.data.m_nCurrentIndex > Compressed_bit_data.data.m_nDataSize)) {

            ccp.strErrorMessage = "Insufficient compression data buffer. Required size " +
                    Compressed_bit_data.data.m_nCurrentIndex;
            ccp.nResult = AppError.E_LZSS_INSUFFICIENT_COMPRESSED_BUFF_SIZE;
            return;
        }

        ccp.nResult = 0;
        return;
    }

    /**
     * Expands until the end marker. nActualDataSize receives the expanded size even when the
     * target is null or too small, and nResult is 0, E_INVALID_PARAM or
     * E_LZSS_INSUFFICIENT_EXPAND_BUFF_SIZE; truncated input raises IllegalStateException from the
     * bit reader.
     */
    public static void LZExpand(CExpandParams cep)
    {
        cep.nActualDataSize = 0;
        cep.nResult = AppError.E_INVALID_PARAM;

        if (null == cep.byCompressedDataBuffer) {

            cep.strErrorMessage = "Invalid parameter to expand routine: compressed data buffer";
            return;
        }

        if (cep.nCompressedDataSize <= 0) {

            cep.strErrorMessage = "Invalid parameter to expand routine: compressed data size";
            return;
        }

        BIT_DATA Expand_bit_get = new BIT_DATA();

        OpenBitData(Expand_bit_get, cep.byCompressedDataBuffer, cep.nCompressedDataSize);

        IO_BUFFER Read_io_Buffer = new IO_BUFFER();
        IO_BUFFER Write_io_Buffer = new IO_BUFFER();

        InitBufferVars(Read_io_Buffer);
        InitBufferVars(Write_io_Buffer);

        BYTE_DATA byte_data = new BYTE_DATA();

        byte_data.m_lpbyData = cep.byActualDataBuffer;
        byte_data.m_nDataSize = cep.nActualDataBufferSize;
        byte_data.m_nCurrentIndex = 0;

        Arrays.fill(window, 0);

        int nCurrentPosition = 1;

        int nCR;
        long nMatchPosition;
        long nMatchLength;
        int nK;
        int nInChar;

        while (true) {

            nCR = InputBit(Expand_bit_get, Read_io_Buffer);

            if (0 != nCR) {

                nInChar = (int) (InputBits(Expand_bit_get, Read_io_Buffer, BITS_IN_CHAR) & 0xFF);

                OutputToBuffer(byte_data, Write_io_Buffer, (byte) nInChar);

                // Each output byte also goes into the window at the position the compressor used,
                // keeping both windows in step.
                window[nCurrentPosition] = nInChar;

                nCurrentPosition++;
                nCurrentPosition = MOD_WINDOW(nCurrentPosition);

                continue;
            }

            nMatchPosition = InputBits(Expand_bit_get, Read_io_Buffer, INDEX_BIT_COUNT);

            if (nMatchPosition == END_OF_STREAM)
                break;

            // The 4-bit code plus BREAK_EVEN and the inclusive loop below copy code + 2 bytes:
            // code 3 gives nMatchLength 4 and nK runs 0..4, five bytes.
            nMatchLength = (InputBits(Expand_bit_get, Read_io_Buffer, LENGTH_BIT_COUNT) & 0xff);
            nMatchLength += BREAK_EVEN;

            for (nK = UNUSED; nK <= nMatchLength; nK++) {

                // Source and destination may overlap; each byte is written back before the next
                // read, so a match can repeat bytes it has just produced.
                nInChar = window[MOD_WINDOW((int) (nMatchPosition + nK))];

                OutputToBuffer(byte_data, Write_io_Buffer, (byte) nInChar);

                window[nCurrentPosition] = nInChar;

                nCurrentPosition++;
                nCurrentPosition = MOD_WINDOW(nCurrentPosition);
            }
        }

        // Flushes whatever is still staged.
        WriteFromBuffer(byte_data, Write_io_Buffer);

        cep.nActualDataSize = (int) byte_data.m_nCurrentIndex;

        if ((null == cep.byActualDataBuffer) || (byte_data.m_nCurrentIndex > byte_data.m_nDataSize)) {

            cep.strErrorMessage = "Insufficient actual data buffer to expand the data. Required size: " +
                    byte_data.m_nCurrentIndex;
            cep.nResult = AppError.E_LZSS_INSUFFICIENT_EXPAND_BUFF_SIZE;
            return;
        }

        cep.nResult = 0;
        return;
    }

    private static final int BITS_IN_CHAR = 8;
    enum ChildType
    {
        smaller_child,
        larger_child
    }

    private static class CAddStringResult
    {
        int matchPosition;
        int matchLength;

        public CAddStringResult () {

            matchPosition = 0;
            matchLength = 0;
        }
    }

    /**
     * 2 KB staging buffer, used either for reading (readIndex up to readCount) or for writing
     * (writeIndex up to buffer.length); writeCount records the last chunk copied out.
     */
    static class IO_BUFFER
    {
        final byte[] buffer;
        int readCount;
        int writeCount;
        int readIndex;
        int writeIndex;
        boolean bIsEOF;

        IO_BUFFER () {

            buffer = new byte[2*1024];
            readCount = 0;
            writeCount = 0;
            readIndex = 0;
            writeIndex = 0;
            bIsEOF = false;
        }
    }

    /**
     * A whole source or target array with a cursor; on output m_nCurrentIndex may run past
     * m_nDataSize to record the needed size.
     */
    static class BYTE_DATA
    {
        byte[] m_lpbyData;

        long m_nDataSize;

        long m_nCurrentIndex;
    }

    /**
     * mask marks the next bit of the current byte, from 0x80 down to 0x01, and rack holds that
     * byte while it is built or read.
     */
    static class BIT_DATA
    {
        BYTE_DATA data;
        short mask;
        int rack;

        BIT_DATA () {

            super();

            data = new BYTE_DATA();
            mask = (short)0x00;
            rack = 0;
        }
    }

    static class CTree				// Binary search tree node over window positions
    {
        /**
         * Window positions; 0 means no link.
         */
        int parent;
        int smaller_child;
        int larger_child;

        CTree () {

            Init();
        }

        public void Init () {

            parent = 0;
            smaller_child = 0;
            larger_child = 0;
        }
    };
}
