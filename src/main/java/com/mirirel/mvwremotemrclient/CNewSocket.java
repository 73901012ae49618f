/*
 * Wraps one TCP connection in java.nio for a client that sends and reads fixed-length blocks with
 * timeouts. Connect opens the channel, connects it in blocking mode with a timeout, then makes it
 * non-blocking. RegisterForNotification then opens the selector and registers the channel, and
 * only after both does IsConnected report true. Send and Read each switch the single selection
 * key's interest to write or read and loop on select with the caller's timeout. Each operation
 * first sets the last error to a generic socket error and clears it only on success, so
 * GetLastError and GetLastErrorMessage describe the most recent call.
 */
package com.mirirel.mvwremotemrclient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class CNewSocket {

    /**
     * Equals SelectionKey.OP_READ and fits as the nType for RegisterForNotification, though Send
     * and Read overwrite the key's interest set anyway.
     */
    static final public int READ_EVENT = 1;
    /**
     * Null until RegisterForNotification succeeds; Send, Read and ReadAndDiscardData refuse to run
     * while it is null.
     */
    private Selector selector = null;
    /**
     * Assigned by Connect even when the connection then fails, so a non-null channel alone does
     * not mean connected.
     */
    private SocketChannel socketChannel = null;
    /**
     * Last error code, read through GetLastError; it is 0 only after a call that succeeded.
     */
    int nLastError = 0;
    private String strLastError = "";

    CNewSocket(){
    }

    /**
     * Close logs an error and returns false when the channel or selector was never created, so
     * this can log once for a socket that never reached RegisterForNotification.
     */
    protected void finalize() throws Throwable {
        try{
            Close();
        }finally{
            super.finalize();
        }
    }

    /**
     * nTimeOut is the connect timeout in milliseconds as Socket.connect takes it, where 0 waits
     * without limit. Any exception makes this return false with the error recorded.
     */
    public boolean Connect(String strAddress, int nPort, int nTimeOut) {

        boolean bRetVal = true;
        nLastError = AppError.E_EXSOCKET_SOCKERR;
        strLastError = "socket error";
        try{
            CLogger.LogInfo("mvwremotemrclient", "CNewSocket::Connect", "Connecting to Address: %s\r\n", strAddress);
            socketChannel = SocketChannel.open( );
            socketChannel.configureBlocking(true);
            // The blocking connect is what applies nTimeOut; on a non-blocking channel the connect
            // would return before the connection completes.
            socketChannel.socket().connect(new InetSocketAddress(strAddress, nPort), nTimeOut);
            // SelectableChannel.register throws IllegalBlockingModeException for a blocking
            // channel, so this must happen before RegisterForNotification.
            socketChannel.configureBlocking(false);
            CLogger.LogInfo("mvwremotemrclient", "CNewSocket::Connect", "Connect Successful\r\n");
            nLastError = 0;
            strLastError = "";
        }catch(Exception ex){
            bRetVal = false;
            nLastError = AppError.E_EXSOCKET_SOCKERR;
            // An unresolved host name gives an exception with no message.
            strLastError = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
            // hide the port number in the message
            strLastError = strLastError.replace(Integer.toString(nPort), ":");
            CLogger.LogError("mvwremotemrclient", "CNewSocket::Connect", "Connect failed. %s\r\n", strLastError);
            try {
                if (socketChannel.isOpen()) {
                    socketChannel.close();
                }
            }catch (Exception ex1){
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Connect", "%s\r\n", ex1.getMessage().replace(Integer.toString(nPort), ":"));
            }
        }

        return bRetVal;
    }

    /**
     * Must follow a successful Connect, because register needs the non-blocking channel that
     * Connect leaves behind. Each call opens a new selector into the selector field.
     */
    public boolean RegisterForNotification(int nType) {

        boolean bRetVal = true;
        nLastError = AppError.E_EXSOCKET_SOCKERR;
        strLastError = "socket error";
        try{
            if( socketChannel == null ){
                bRetVal = false;
                strLastError = "socket is not connected";
                CLogger.LogError("mvwremotemrclient", "CNewSocket::RegisterForNotification", "%s\r\n", strLastError);
                return bRetVal;
            }
            // These set process-wide JVM properties, and the channel is already connected by this
            // point.
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "false");
            selector = Selector.open();
            // Send, Read and ReadAndDiscardData later find this key through keyFor(selector) and
            // replace its interest set, so nType only matters until the first of those calls.
            socketChannel.register(selector, nType);
            strLastError = "";
            nLastError = 0;
        }catch(Exception ex){
            bRetVal = false;
            nLastError = AppError.E_EXSOCKET_SOCKERR;
            strLastError = ex.getMessage();
            CLogger.LogError("mvwremotemrclient", "CNewSocket::RegisterForNotification", "Exception occurred: %s\r\n", strLastError);
        }
        return bRetVal;
    }

    /**
     * Both the channel and the selector must exist. If either is null, false is returned, and a
     * channel without a selector is still closed. Fields are not set to null, so IsConnected turns
     * false through isOpen.
     */
    boolean Close() {

        boolean bRetVal = true;
        nLastError = AppError.E_EXSOCKET_SOCKERR;
        strLastError = "socket error";

        try {

            if( socketChannel == null || selector == null ){
                bRetVal = false;
                strLastError = "socket is not connected";
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Close", "%s\r\n", strLastError);
                if( socketChannel != null && socketChannel.isOpen()){
                    socketChannel.close();
                }
                return bRetVal;
            }
            // Closing the channel also cancels its key in this selector; the selector is then
            // closed separately.
            if( socketChannel.isOpen()){
                socketChannel.close();
            }
            if( selector.isOpen()) {
                selector.close();
            }
            strLastError = "";
            nLastError = 0;
        } catch (Exception ex) {
            bRetVal = false;
            nLastError = AppError.E_EXSOCKET_SOCKERR;
            strLastError = ex.getMessage();
            CLogger.LogError("mvwremotemrclient", "CNewSocket::Close", "Exception occurred: %s\r\n", strLastError);
        }

        return bRetVal;
    }

    /**
     * Writes the first data.nLen bytes of data.byBuffer starting at index 0, whatever its
     * position, and waits up to data.nTimeout milliseconds for each chance to write. data.nLenSent
     * holds the bytes sent so far, so after a timeout it holds the partial count. The buffer's
     * position and limit are put back before the method returns.
     */
    public boolean Send(CSocketSendParams data ) {

        boolean bRetVal = false;
        strLastError = "socket error";
        nLastError = AppError.E_EXSOCKET_SOCKERR;
        // Saved before any change so the buffer can be restored; nLen is the target that the
        // running byte total is compared against.
        int nPos = data.byBuffer.position(), nLimit = data.byBuffer.limit(), nLen = data.nLen;
        data.nLenSent = 0;
        try {
            if( selector == null || socketChannel == null ){
                nLastError = AppError.E_EXSOCKET_SOCKERR;
                strLastError = "socket is not connected";
                bRetVal = false;
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Send", "%s\r\n", strLastError);
                return bRetVal;
            }
            if (!IsConnected()) {
                nLastError = AppError.E_EXSOCKET_SOCKERR;
                strLastError = "socket is not connected";
                bRetVal = false;
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Send", "%s\r\n", strLastError);
                return bRetVal;
            }
            if( data.byBuffer == null ) {
                nLastError = AppError.E_INVALID_PARAM;
                strLastError = "Invalid parameter: Data Buffer";
                bRetVal = false;
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Send", "%s\r\n", strLastError);
                return bRetVal;
            }
            if( data.nLen <= 0 ){
                nLastError = AppError.E_INVALID_PARAM;
                strLastError = "Invalid parameter: Data Length";
                bRetVal = false;
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Send", "%s\r\n", strLastError);
                return bRetVal;
            }
            // Example: with a buffer limit of 100 and nLen 40, bytes 0 to 39 are sent; nLen 120 is
            // refused here.
            if( data.nLen > data.byBuffer.limit() ){
                nLastError = AppError.E_INVALID_PARAM;
                strLastError = "Invalid parameter: Data Length. Data length exceeds data buffer limit";
                bRetVal = false;
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Send", "%s\r\n", strLastError);
                return bRetVal;
            }
            data.byBuffer.position(0);
            // Narrowing the limit makes remaining() equal nLen, so the write loop stops exactly
            // after those bytes.
            if( data.nLen < data.byBuffer.limit() ){
                data.byBuffer.limit(data.nLen);
            }
            // Interest is set to write only, so select wakes for writability and not for incoming
            // data.
            socketChannel.keyFor(selector).interestOps(SelectionKey.OP_WRITE);
            int nCount, nBytesWritten = 0;
            while (data.byBuffer.remaining() > 0) {
                // select(0) blocks with no time limit, and a negative timeout throws, which lands
                // in the generic catch.
                int numKeys = selector.select(data.nTimeout);
                // Zero ready keys means the wait ran out; nLenSent keeps the bytes written before
                // it.
                if (numKeys == 0) {
                    nLastError = AppError.E_EXSOCKET_TIMEDOUT;
                    strLastError = "Wait for write timed out";
                    bRetVal = false;
                    CLogger.LogError("mvwremotemrclient", "CNewSocket::Send", "%s\r\n", strLastError);
                    break;
                }
                Iterator iterator = selector.selectedKeys().iterator();

                while (iterator.hasNext()) {
                    SelectionKey key = (SelectionKey) iterator.next();
                    // Selected keys stay in the set until removed, so each one is removed to let
                    // the next select report it again.
                    iterator.remove();
                    if (!key.isValid()) {
                        nLastError = AppError.E_EXSOCKET_SOCKERR;
                        strLastError = "status of channel is not valid for writing data";
                        bRetVal = false;
                        CLogger.LogError("mvwremotemrclient", "CNewSocket::Send", "%s\r\n", strLastError);
                        continue;
                    }
                    if (key.isWritable()) {
                        // A non-blocking write may send only part of the remaining bytes; for
                        // example, 40 bytes can go out as 25 and then 15 across two passes of the
                        // outer loop.
                        nCount = socketChannel.write(data.byBuffer);
                        if (nCount == -1) {
                            nLastError = AppError.E_EXSOCKET_SOCKET_DISCONNECTED;
                            strLastError = "Remote entity shut the socket down";
                            bRetVal = false;
                            CLogger.LogError("mvwremotemrclient", "CNewSocket::Send", "%s\r\n", strLastError);
                            data.byBuffer.position(nPos);
                            data.byBuffer.limit(nLimit);
                            return bRetVal;
                        } else {
                            nBytesWritten += nCount;
                            data.nLenSent = nBytesWritten;
                            if( nLen <= nBytesWritten ){
                                break;
                            }
                        }
                    }
                }
                // Success is judged from the running total after each pass over the selected keys.
                if( data.nLenSent >= nLen ){
                    bRetVal = true;
                    nLastError = 0;
                    strLastError = "";
                    CLogger.LogInfo("mvwremotemrclient", "CNewSocket::Send", "Send successful\r\n");
                    break;
                }
            }

        } catch (IOException e) {
            bRetVal = false;
            strLastError = e.getMessage();
            CLogger.LogError("mvwremotemrclient", "CNewSocket::Send", "Exception occurred: %s\r\n", strLastError);
        } catch (Exception e2) {
            bRetVal = false;
            strLastError = e2.getMessage();
            CLogger.LogError("mvwremotemrclient", "CNewSocket::Send", "Exception occurred: %s\r\n", strLastError);

        }
        // restore the caller's buffer state
        data.byBuffer.position(nPos);
        data.byBuffer.limit(nLimit);
        return bRetVal;
    }

    /**
     * Fills data.byBuffer from index 0 up to its limit, so the limit sets how many bytes the call
     * waits for, and data.nTimeout bounds each wait for readable data. On success the buffer is
     * flipped to hold exactly those bytes. On a timeout or socket error with data.nDiscardDataTime
     * above 0, pending input is drained and dropped.
     */
    boolean Read(CSocketReadParams data ) {

        boolean bRetVal = false;
        strLastError = "socket error";
        nLastError = AppError.E_EXSOCKET_SOCKERR;
        // The buffer's limit is the number of bytes to read, captured before the checks below.
        int nLimit = data.byBuffer.limit();
        data.nLenReceived = 0;
        try {
            if( selector == null || socketChannel == null ){
                nLastError = AppError.E_EXSOCKET_SOCKERR;
                strLastError = "socket is not connected";
                bRetVal = false;
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Read", "%s\r\n", strLastError);
                return bRetVal;
            }
            if (!IsConnected()) {
                nLastError = AppError.E_EXSOCKET_SOCKERR;
                strLastError = "socket is not connected";
                bRetVal = false;
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Read", "%s\r\n", strLastError);
                return bRetVal;
            }
            if( data.byBuffer == null ) {
                nLastError = AppError.E_INVALID_PARAM;
                strLastError = "Invalid parameter: Data Buffer";
                bRetVal = false;
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Read", "%s\r\n", strLastError);
                return bRetVal;
            }
            if( nLimit <= 0 ){
                nLastError = AppError.E_INVALID_PARAM;
                strLastError = "Invalid parameter: Data Length";
                bRetVal = false;
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Read", "%s\r\n", strLastError);
                return bRetVal;
            }
            data.byBuffer.position(0);
            // Interest switches to read only, replacing any write interest left by Send.
            socketChannel.keyFor(selector).interestOps(SelectionKey.OP_READ);
            int nCount;
            // The loop ends when a select waits data.nTimeout milliseconds with nothing ready, or
            // on the break once the buffer is full.
            while( selector.select(data.nTimeout) != 0){
                Iterator iterator = selector.selectedKeys().iterator();
                while (iterator.hasNext()) {
                    SelectionKey key = (SelectionKey) iterator.next();
                    iterator.remove();
                    if (!key.isValid()) {
                        nLastError = AppError.E_EXSOCKET_SOCKERR;
                        strLastError = "status of channel is not valid for reading data";
                        bRetVal = false;
                        CLogger.LogError("mvwremotemrclient", "CNewSocket::Read", "%s\r\n", strLastError);
                        continue;
                    }
                    if (key.isReadable()) {
                        // read copies at most the buffer's remaining space, so the total never
                        // passes nLimit; for example, a limit of 16 can arrive as 10 and then 6
                        // bytes.
                        nCount = socketChannel.read(data.byBuffer);
                        if (nCount == -1) {
                            nLastError = AppError.E_EXSOCKET_SOCKET_DISCONNECTED;
                            strLastError = "Remote entity shut the socket down";
                            bRetVal = false;
                            CLogger.LogError("mvwremotemrclient", "CNewSocket::Read", "%s\r\n", strLastError);
                            // Returning here, like the early returns above, skips both the flip
                            // and the discard step below.
                            return bRetVal;
                        } else {
                            data.nLenReceived += nCount;
                            if (nLimit <= data.nLenReceived) {
                                break;
                            }
                        }
                    }
                }

                if (data.nLenReceived >= nLimit) {
                    CLogger.LogInfo("mvwremotemrclient", "CNewSocket::Read", "Read successful\r\n");
                    bRetVal = true;
                    nLastError = 0;
                    strLastError = "";
                    break;
                }
            }
            // Any exit from the select loop without a full buffer, including one after an invalid
            // key, is reported as a timeout.
            if( !bRetVal ) {
                nLastError = AppError.E_EXSOCKET_TIMEDOUT;
                strLastError = "Wait for data timed out";
                CLogger.LogError("mvwremotemrclient", "CNewSocket::Read", "%s\r\n", strLastError);
            }
        } catch (IOException e) {
            bRetVal = false;
            strLastError = e.getMessage();
            CLogger.LogError("mvwremotemrclient", "CNewSocket::Read", "Exception occurred: %s\r\n", strLastError);
        } catch (Exception e2) {
            bRetVal = false;
            strLastError = e2.getMessage();
            CLogger.LogError("mvwremotemrclient", "CNewSocket::Read", "Exception occurred: %s\r\n", strLastError);
        }
        // flip sets the limit to the bytes read and the position to 0, ready for the caller to
        // parse.
        if( bRetVal ){
            data.byBuffer.flip();
        }else{
            // Only a timeout or a socket error code, including the one left by a caught exception,
            // leads to discarding.
            if( AppError.E_EXSOCKET_SOCKERR == nLastError || AppError.E_EXSOCKET_TIMEDOUT == nLastError ){
                if( data.nDiscardDataTime > 0 ){
                    ReadAndDiscardData(data);
                }
            }
        }
        return bRetVal;
    }

    /**
     * Drops input that arrives during data.nDiscardDataTime milliseconds and afterwards, so a
     * later Read starts on fresh data. It sleeps first, then reads into a 512-byte scratch buffer
     * until a 10 millisecond select finds nothing ready.
     */
    void ReadAndDiscardData(CSocketReadParams data ) {

        strLastError = "socket error";
        nLastError = AppError.E_EXSOCKET_SOCKERR;
        int nCount;
        long nTotalCount = 0;
        // Because this is cleared, a Read that ends in discarding reports 0 bytes received instead
        // of its partial count.
        data.nLenReceived = 0;
        try {

            if( selector == null || socketChannel == null ){
                strLastError = "socket is not connected";
                CLogger.LogError("mvwremotemrclient", "CNewSocket::ReadAndDiscardData", "%s\r\n", strLastError);
                return;
            }
            if (!IsConnected()) {
                nLastError = AppError.E_EXSOCKET_SOCKERR;
                strLastError = "socket is not connected";
                CLogger.LogError("mvwremotemrclient", "CNewSocket::ReadAndDiscardData", "%s\r\n", strLastError);
                return;
            }

            // Scratch buffer reused for every read; only the running total in nTotalCount is kept.
            ByteBuffer byBuf = ByteBuffer.allocate(512);
            byBuf.position(0);
            CLogger.LogError("mvwremotemrclient", "CNewSocket::ReadAndDiscardData", "Waiting for %d miliseconds to discard data\r\n", data.nDiscardDataTime);
            // Blocks the calling thread for the full discard time before any read.
            Thread.sleep(data.nDiscardDataTime );
            socketChannel.keyFor(selector).interestOps(SelectionKey.OP_READ);
            // Draining stops at the first 10 millisecond gap with no readable data, so a peer that
            // keeps sending keeps this loop going.
            while( selector.select(10) != 0){
                Iterator iterator = selector.selectedKeys().iterator();
                while (iterator.hasNext()) {
                    SelectionKey key = (SelectionKey) iterator.next();
                    iterator.remove();
                    if (!key.isValid()) {
                        nLastError = AppError.E_EXSOCKET_SOCKERR;
                        strLastError = "status of channel is not valid for reading data";
                        CLogger.LogError("mvwremotemrclient", "CNewSocket::ReadAndDiscardData", "%s\r\n", strLastError);
                        continue;
                    }
                    if (key.isReadable()) {
                        nCount = socketChannel.read(byBuf);
                        if (nCount == -1) {
                            nLastError = AppError.E_EXSOCKET_SOCKET_DISCONNECTED;
                            strLastError = "Remote entity shut the socket down";
                            CLogger.LogError("mvwremotemrclient", "CNewSocket::ReadAndDiscardData", "%s\r\n", strLastError);
                            return ;
                        } else {
                            nTotalCount += nCount;
                            // Only the position is reset; the limit stays 512 because read moves
                            // just the position.
                            byBuf.position(0);
                        }
                    }
                }

            }
            // Reached after a normal drain, so the caller of Read sees the generic socket error
            // with "Network Error" in place of the earlier timeout message.
            nLastError = AppError.E_EXSOCKET_SOCKERR;
            strLastError = "Network Error";
            CLogger.LogError("mvwremotemrclient", "CNewSocket::ReadAndDiscardData", "%s\r\n", strLastError);
        } catch (IOException e) {
            strLastError = e.getMessage();
            CLogger.LogError("mvwremotemrclient", "CNewSocket::ReadAndDiscardData", "Exception occurred: %s\r\n", strLastError);
        } catch (Exception e2) {
            strLastError = e2.getMessage();
            CLogger.LogError("mvwremotemrclient", "CNewSocket::ReadAndDiscardData", "Exception occurred: %s\r\n", strLastError);
        }
        // Runs on every path except the early returns and a peer shutdown, and logs the count even
        // when it is 0.
        CLogger.LogError("mvwremotemrclient", "CNewSocket::ReadAndDiscardData", "Total bytes discarded due to network error = %d\r\n", nTotalCount);
    }

    /**
     * True only after both Connect and RegisterForNotification succeeded and before the channel
     * is closed.
     */
    public boolean IsConnected(){
        // Does not detect a shutdown by the peer; that shows up later as a read of -1 or an
        // exception.
        return selector != null && socketChannel != null && socketChannel.isOpen() && socketChannel.isConnected();
    }

    public String GetLastErrorMessage(){
        // May be null after a caught exception whose message was null, because most catch blocks
        // store the message as it is.
        return strLastError;
    }

    public int GetLastError(){
        return nLastError;
    }
}
