/*
 * Frames and exchanges client messages over one CNewSocket connection: each request goes out as a
 * signature header carrying two big-endian sizes, followed by the payload, which is
 * LZSS-compressed when the configured flag is on. Each response is read back in the same shape and
 * expanded into the caller's response object. Init must copy the connection and compression
 * settings before BaseConnect, since connect, send and read all take the server address, timeouts
 * and compression flag from the shared config. ReadResponse hands the header to
 * ReadandValidateMsgSign, which drains the payload that follows a signature that does not match.
 * Failures are reported through result codes and messages rather than thrown exceptions.
 */
package com.mirirel.mvwremotemrclient;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Objects;

public class CClientBase {

    /**
     * The one connection used by connect, disconnect, send, read and IsConnected; it is created
     * with the object and reused when BaseConnect is called again.
     */
    private final CNewSocket socket = new CNewSocket();
    /**
     * Settings copied in by Init; every socket call reads its timeouts from here, and
     * bCompressionEnabled decides both whether a request payload is compressed and whether a
     * response payload is expanded, so both ends must agree on it.
     */
    CLIENT_CONFIG_PARAMS config = new CLIENT_CONFIG_PARAMS();
    CMsgSign msgSign;
    /**
     * Builds the local signature whose first two bytes are 'C'; SendRequest sends it as the header
     * and ReadResponse copies its bytes as the expected signature, so changing them changes which
     * responses are accepted.
     */
    CClientBase() {
        msgSign = new CMsgSign();
        msgSign.byArrSign[0] = (byte)'C';
        msgSign.byArrSign[1] = (byte)'C';
    }
    /**
     * Copies the connection, timeout and compression settings field by field, then configures the
     * shared logger. Those settings are kept even when the log path is rejected; in that case the
     * result is E_INVALID_PARAM, otherwise 0 with an empty message. The log settings go only to
     * the logger and are not stored in config.
     */
    CResult Init(CLIENT_CONFIG_PARAMS aConfig) {
        CResult objResult = new CResult();
        config.strServerIP = aConfig.strServerIP;
        config.nPort = aConfig.nPort;
        config.nTimeOut = aConfig.nTimeOut;
        config.nNetworkErrorTimeOut = aConfig.nNetworkErrorTimeOut;
        config.bCompressionEnabled = aConfig.bCompressionEnabled;
        CLogger objLogger = CLogger.GetInstance();
        objLogger.SetLogLevel (aConfig.nLogLevel);
        objLogger.SetLogFileMaxSize (aConfig.nLogFileMaxSize);
        if (!objLogger.SetLogFilePath(aConfig.strLogfilePath)) {

            objResult.strErrorMessage = "Failed to set Log file path " + aConfig.strLogfilePath;
            objResult.nResult = AppError.E_INVALID_PARAM;
            CLogger.LogError("mvwremotemrclient", "CClientBase::Init", "%s\r\n",objResult.strErrorMessage);
        }
        else {
            objResult.strErrorMessage = "";
            objResult.nResult = 0;
            CLogger.LogInfo("mvwremotemrclient", "CClientBase::Init", "Init successful\r\n");
        }
        return objResult;
    }

    /**
     * Connects only when a network is reported; a failed connect gives E_EXSOCKET_SOCKERR with the
     * socket's message. Read notification is registered only after the connect succeeds; if
     * registration fails the socket is closed again and the registration error is returned, while
     * the disconnect's own result is ignored. Any exception becomes E_EXCEPTION_OCCURRED.
     */
    CResult BaseConnect() {
        CResult objResult = new CResult();
        try {


            if (!CCommonFuncs.IsNetworkConnected()) {
                CLogger.LogError("mvwremotemrclient", "CClientBase::Connect", "%s\r\n", AppError.STR_EXSOCKET_NO_NETWORK);
                objResult.nResult = AppError.E_EXSOCKET_NO_NETWORK;
                objResult.strErrorMessage = AppError.STR_EXSOCKET_NO_NETWORK;
                return objResult;
            }
            if (!socket.Connect(config.strServerIP, config.nPort, config.nTimeOut)) {
                objResult.strErrorMessage = socket.GetLastErrorMessage();
                objResult.nResult = AppError.E_EXSOCKET_SOCKERR;
            } else {
                if (!socket.RegisterForNotification(CNewSocket.READ_EVENT)) {
                    objResult.strErrorMessage = socket.GetLastErrorMessage() + " Socket will be disconnected";
                    objResult.nResult = AppError.E_EXSOCKET_EVENT_REGISTRATION_FAILED;
                    CLogger.LogError("mvwremotemrclient", "CClientBase::Connect", "Calling disconnect\r\n");
                    this.BaseDisconnect();
                } else {
                    objResult.nResult = 0;
                    objResult.strErrorMessage = "";
                    CLogger.LogInfo("mvwremotemrclient", "CClientBase::Connect", "Connect to %s:%d successful\r\n", config.strServerIP, config.nPort);
                }
            }
        }
        catch (Exception ex) {
            objResult.strErrorMessage = "Connect failed. " + ex.getMessage();
            objResult.nResult = AppError.E_EXCEPTION_OCCURRED;
            CLogger.LogError("mvwremotemrclient", "CClientBase::Connect", "Exception occurred: %s\r\n",objResult.strErrorMessage);
        }
        return objResult;
    }
    /**
     * Starts from a success result and overwrites it with E_EXSOCKET_SOCKERR and the socket's
     * message when Close reports failure.
     */
    CResult BaseDisconnect() {
        CResult objResult = new CResult();
        try {
            objResult.nResult = 0;
            objResult.strErrorMessage = "";
			if(!socket.Close()) {
                objResult.strErrorMessage = socket.GetLastErrorMessage();
                objResult.nResult = AppError.E_EXSOCKET_SOCKERR;
            }
			else {
                CLogger.LogError("mvwremotemrclient", "CClientBase::Disconnect", "Socket Disconnected\r\n");
            }
        }
        catch (Exception ex) {
            objResult.strErrorMessage = "Disconnect failed. " + ex.getMessage();
            objResult.nResult = AppError.E_EXCEPTION_OCCURRED;
            CLogger.LogError("mvwremotemrclient", "CClientBase::Disconnect", "Exception occurred: %s\r\n",objResult.strErrorMessage);
        }
        return objResult;
    }

    /**
     * Returns false without touching the request when it is null; otherwise each outcome is also
     * written to the request's nResult and strErrorMessage. The checks run in order: network
     * present, buffer not null, size positive, size within the buffer limit.
     */
    public boolean SendRequest(CRAWRequest aRequest ) {


    /*Summary:
        Sends the request after appropriately compressing it in the following format:
        [ Message signature] [Compressed Data] .
     */

        boolean bResult = false;

        if ( aRequest == null) {
            return false;
        }
        try {
            if (!CCommonFuncs.IsNetworkConnected()) {
                CLogger.LogError("mvwremotemrclient", "CClientBase::SendRequest", "%s\r\n", AppError.STR_EXSOCKET_NO_NETWORK);
                aRequest.nResult = AppError.E_EXSOCKET_NO_NETWORK;
                aRequest.strErrorMessage = AppError.STR_EXSOCKET_NO_NETWORK;
                return false;
            }

            if ( aRequest.byActualDataBuffer == null) {
                aRequest.nResult = AppError.E_INVALID_PARAM;
                aRequest.strErrorMessage = "Invalid parameter: request actual-data buffer null";
                CLogger.LogError("mvwremotemrclient","CClientBase::SendRequest","%s\r\n", aRequest.strErrorMessage);
                return false;
            }
            if ( aRequest.nActualDataSize <= 0) {
                aRequest.nResult = AppError.E_INVALID_PARAM;
                aRequest.strErrorMessage = "Invalid parameter: request actual-data size";
                CLogger.LogError("mvwremotemrclient","CClientBase::SendRequest","%s\r\n",aRequest.strErrorMessage);
                return false;
            }
            if ( aRequest.byActualDataBuffer.limit() < aRequest.nActualDataSize) {
                aRequest.nResult = AppError.E_INVALID_PARAM;
                aRequest.strErrorMessage = "Invalid parameter: request actual-data size exceeds actual data buffer limit";
                CLogger.LogError("mvwremotemrclient","CClientBase::SendRequest","%s\r\n",aRequest.strErrorMessage);
                return false;
            }
            // nBytesSent counts header bytes plus payload bytes, including any payload bytes sent
            // before a failure.
            aRequest.nBytesSent = 0;
            ByteBuffer bufSend;
            CCompressParams objCompressParam = null;
            int nCompressedByteCount = 0;
            if (config.bCompressionEnabled) {
                objCompressParam = new CCompressParams();

                //actual size
                objCompressParam.nActualDataSize = aRequest.nActualDataSize;
                objCompressParam.byActualData = aRequest.byActualDataBuffer.array();

                //allocate buffer for compressed data.
                double dMultiplier = 1.5; //factor 1.5
                // The first attempt gives the compressor room for 1.5 times the input, truncated
                // to int: 1000 input bytes get a 1500-byte output buffer.
                int nCompressedBufferSize = (int)(aRequest.nActualDataSize * dMultiplier) ;
                bufSend = ByteBuffer.allocate(nCompressedBufferSize);

                //set compressed data buffer
                objCompressParam.byCompressedData = bufSend.array();
                objCompressParam.nCompressedBufferSize = bufSend.capacity();

                //compress
                CLZSS.LZCompress(objCompressParam);
                CLogger.LogInfo("mvwremotemrclient","CClientBase::SendRequest"," Actual Data size: %d. Compressed Data size: %ld\r\n", aRequest.nActualDataSize,objCompressParam.nCompressedByteCount);

                // compress buffer too small: retry with the required size
                if ( AppError.E_LZSS_INSUFFICIENT_COMPRESSED_BUFF_SIZE == objCompressParam.nResult) {
                    CLogger.LogWarning("mvwremotemrclient","CClientBase::SendRequest","Compression failed due to insufficient compress buffer size. Required = %d\r\n", objCompressParam.nCompressedByteCount);
                    // On this error nCompressedByteCount holds the required size, so a new array
                    // of exactly that size is made and compression is tried once more; a second
                    // failure of any kind is caught by the check below.
                    objCompressParam.byCompressedData = new byte[objCompressParam.nCompressedByteCount];
                    objCompressParam.nCompressedBufferSize = objCompressParam.byCompressedData.length;
                    CLZSS.LZCompress(objCompressParam);
                }

                if (objCompressParam.nResult != 0) {
                   aRequest.strErrorMessage = "Failed to compress data ." + objCompressParam.strErrorMessage;
                   aRequest.nResult = objCompressParam.nResult;
                   CLogger.LogError("mvwremotemrclient","CClientBase::SendRequest","%s\r\n", aRequest.strErrorMessage);
                   return false;
                }
                // Stays 0 when compression is off, so an uncompressed request announces a
                // compressed size of 0 in its header.
                nCompressedByteCount = objCompressParam.nCompressedByteCount;
                CLogger.LogInfo("mvwremotemrclient","CClientBase::SendRequest","Compression successful\r\n");
            }


            // prepare message signature
            bufSend = msgSign.ToByteBuffer();
            ByteOrder nByteOrderSave = bufSend.order() ;
            bufSend.order(ByteOrder.BIG_ENDIAN); // sizes are written big endian
            // The two sizes are written after whatever ToByteBuffer already put in the buffer,
            // compressed size first and actual size second, the order the header read expects.
            bufSend.putInt(nCompressedByteCount);
            bufSend.putInt(aRequest.nActualDataSize);
            // Restoring the buffer's own order forces only these two values to big-endian.
            bufSend.order(nByteOrderSave);
            CSocketSendParams objSendParams = new CSocketSendParams();

            //first send message signature
            objSendParams.byBuffer = bufSend;
            // The send length is the buffer's limit, not its current position.
            objSendParams.nLen = bufSend.limit();
            objSendParams.nTimeout = config.nTimeOut;
            bResult = socket.Send(objSendParams);
            // If the header fails the payload is never sent, and the socket's last error becomes
            // nResult.
            if (!bResult) {
                aRequest.strErrorMessage = AppError.STR_EXSOCKET_SENDFAILED + " " + socket.GetLastErrorMessage();
                aRequest.nResult = socket.GetLastError();
                CLogger.LogError("mvwremotemrclient","CClientBase::SendRequest","Failed to send message signature for request\r\n");
                return false;
            }

            aRequest.nBytesSent += objSendParams.nLenSent;

            // send actual data or compressed data
            if (config.bCompressionEnabled) {
                objSendParams.nLenSent = 0;
                objSendParams.byBuffer = ByteBuffer.wrap(objCompressParam.byCompressedData);
                objSendParams.nLen = objCompressParam.nCompressedByteCount;
                objSendParams.nTimeout = config.nTimeOut;
            }
            else {
                objSendParams.nLenSent = 0;
                objSendParams.byBuffer = aRequest.byActualDataBuffer;
                objSendParams.nLen = aRequest.nActualDataSize;
                objSendParams.nTimeout = config.nTimeOut;
            }

            bResult = socket.Send(objSendParams);
            // Added before the result check so that payload bytes sent before a failure still show
            // in nBytesSent.
            aRequest.nBytesSent += objSendParams.nLenSent ;
            if (!bResult) {
                aRequest.strErrorMessage = AppError.STR_EXSOCKET_SENDFAILED + " " + socket.GetLastErrorMessage();
                aRequest.nResult = socket.GetLastError();
                CLogger.LogError("mvwremotemrclient","CClientBase::SendRequest","Failed to send request data\r\n");
            }
            else {
                aRequest.strErrorMessage = "";
                aRequest.nResult = 0;
            }
        }
        catch(Exception ex) {
            // Any exception, including one from the compressor, ends with false and
            // E_EXCEPTION_OCCURRED.
            bResult = false;
            aRequest.strErrorMessage = "Send Request failed. " + ex.getMessage();
            aRequest.nResult = AppError.E_EXCEPTION_OCCURRED;
            CLogger.LogError("mvwremotemrclient","CClientBase::SendRequest","Exception occurred. %s\r\n",aRequest.strErrorMessage);
        }

        return bResult;
    }

    /**
     * Returns false without touching the response when it is null. On success nActualDataSize
     * comes from the received header and byActualDataBuffer holds the decoded bytes; on failure
     * nResult and strErrorMessage say why, and the buffer may already have been replaced.
     */
    public boolean ReadResponse(CRAWResponse aResponse) {
    /*Summary:
        Read the response data from the socket and  copies into the actual data buffer in
        CRAWResponse struct after expanding the compressed data.

        Format of the response expected is,
        [ Message signature] [ Compressed Data Bytes ]

     */
        boolean bResult = false;

        if (aResponse == null) {
            return false;
        }
        try {

            if (!CCommonFuncs.IsNetworkConnected()) {
                CLogger.LogError("mvwremotemrclient", "CClientBase::ReadResponse", "%s\r\n", AppError.STR_EXSOCKET_NO_NETWORK);
                aResponse.nResult = AppError.E_EXSOCKET_NO_NETWORK;
                aResponse.strErrorMessage = AppError.STR_EXSOCKET_NO_NETWORK;
                return false;
            }

            aResponse.strErrorMessage = "";
            aResponse.nResult = AppError.E_EXSOCKET_SOCKERR;
            // read message signature
            CReadMsgSignParams readMsgSignParams = new CReadMsgSignParams();


            // The expected signature is a copy of this client's own, so the server must answer
            // with the same signature bytes that requests carry.
            System.arraycopy( msgSign.byArrSign,0,readMsgSignParams.msgSignExpected.byArrSign,0,AppConstants.GCSL_MESSAGE_SIGNATURE_LENGTH);

            // The compression flag tells a mismatch which received size to use when draining the
            // payload.
            readMsgSignParams.bCompressionEnabled = config.bCompressionEnabled;
            readMsgSignParams.bInvalidData = false;
            readMsgSignParams.nTimeout = config.nTimeOut;

            aResponse.nResult = this.ReadandValidateMsgSign(readMsgSignParams);
            // bInvalidData is checked as well as the code because it stays true whenever the
            // header was not accepted.
            if (aResponse.nResult != 0 || readMsgSignParams.bInvalidData) {
                aResponse.strErrorMessage = readMsgSignParams.strErrorMessage;
                CLogger.LogError("mvwremotemrclient","CClientBase::ReadResponse","%s\r\n", aResponse.strErrorMessage);
                return false;
            }
            CMsgSign msgSignResp = readMsgSignParams.msgSignReceived;
            ByteBuffer bufReceived;
            // The output buffer is sized from the header's actual size before any payload is read;
            // with compression off it also receives the raw payload directly.
            aResponse.byActualDataBuffer = ByteBuffer.allocate(msgSignResp.nActualDataSize);
            if (config.bCompressionEnabled) {
                // Sized to the compressed size announced by the header.
                bufReceived = ByteBuffer.allocate(msgSignResp.nCompressedDataSize);
            }
            else {
                bufReceived = null;
            }

            aResponse.nBytesRead = 0;

            CSocketReadParams objReadParams = new CSocketReadParams();
            objReadParams.nLenReceived = 0;
            objReadParams.nTimeout = config.nTimeOut;
            if (config.bCompressionEnabled) {
               objReadParams.byBuffer = bufReceived;
            }
            else {
                objReadParams.byBuffer = aResponse.byActualDataBuffer; // read uncompressed data directly
            }

            objReadParams.nDiscardDataTime = config.nNetworkErrorTimeOut ;
            bResult = socket.Read(objReadParams);

            if (!bResult) {
                // The socket's last error code becomes nResult.
                aResponse.nResult = socket.nLastError;
                aResponse.strErrorMessage = AppError.STR_EXSOCKET_READFAILED + " " +  socket.GetLastErrorMessage();
                CLogger.LogError("mvwremotemrclient","CClientBase::ReadResponse","Failed to read response data\r\n");
                return false;
            }

            if (config.bCompressionEnabled) {
              // need to expand the compressed data
                CExpandParams objExpandParams = new CExpandParams();
                objExpandParams.byCompressedDataBuffer = bufReceived.array();
                objExpandParams.nCompressedDataSize = msgSignResp.nCompressedDataSize;

                objExpandParams.byActualDataBuffer = aResponse.byActualDataBuffer.array();
                objExpandParams.nActualDataBufferSize = msgSignResp.nActualDataSize ;

                CLZSS.LZExpand(objExpandParams);

                // actual data buffer too small: retry with the required size
                if (objExpandParams.nResult == AppError.E_LZSS_INSUFFICIENT_EXPAND_BUFF_SIZE) {

                    CLogger.LogWarning("mvwremotemrclient","CClientBase::ReadResponse","expand failed due to insufficient actual data buffer size. Required = %d\r\n", objExpandParams.nActualDataSize);
                    // The expander reports the required size in nActualDataSize; a fresh buffer of
                    // that size replaces the response buffer and expansion is tried once more.
                    aResponse.byActualDataBuffer = ByteBuffer.allocate(objExpandParams.nActualDataSize);
                    objExpandParams.byActualDataBuffer = aResponse.byActualDataBuffer.array();
                    objExpandParams.nActualDataBufferSize = objExpandParams.nActualDataSize ;
                    CLZSS.LZExpand(objExpandParams);
                }

                if (objExpandParams.nResult != 0) {
                    aResponse.strErrorMessage = "Failed to expand data ."  + objExpandParams.strErrorMessage;
                    aResponse.nResult = objExpandParams.nResult;
                    ((Buffer) aResponse.byActualDataBuffer).position(0);
                    CLogger.LogError("mvwremotemrclient","CClientBase::ReadResponse","%s\r\n", aResponse.strErrorMessage);
                    return false;
                }

                // Even a successful expansion is rejected with E_EXSOCKET_INVALIDDATA unless its
                // byte count equals the size the header declared: a header declaring 2000 bytes
                // with an expansion yielding 2100 fails here.
                if (objExpandParams.nActualDataSize != msgSignResp.nActualDataSize) {
                    aResponse.strErrorMessage =  String.format("Expanded byte count and actual data byte count of response mismatched. Actual size: %d, Expanded Bytes: %d", msgSignResp.nActualDataSize, objExpandParams.nActualDataSize);
                    aResponse.nResult = AppError.E_EXSOCKET_INVALIDDATA;
                    CLogger.LogError("mvwremotemrclient","CClientBase::ReadResponse","%s\r\n", aResponse.strErrorMessage);
                    return false;
                }
                
            }

            aResponse.nActualDataSize = msgSignResp.nActualDataSize ;
            aResponse.nResult = 0;
            aResponse.strErrorMessage = "";
        }
        catch (Exception ex) {
            bResult = false;
            aResponse.strErrorMessage = "Read response failed. " + ex.getMessage();
            aResponse.nResult = AppError.E_EXCEPTION_OCCURRED;
            CLogger.LogError("mvwremotemrclient","CClientBase::ReadResponse","Exception occurred: %s\r\n", aResponse.strErrorMessage);
        }

        return bResult;
    }
    /**
     * Carries the inputs and outputs of ReadandValidateMsgSign: the expected signature and read
     * settings go in, the received signature, error text and bInvalidData come out. The defaults
     * are the standard client timeout with compression on; ReadResponse overrides timeout and
     * compression from config.
     */
    public static class CReadMsgSignParams {
        CMsgSign msgSignExpected;
        CMsgSign msgSignReceived;
        boolean bInvalidData;
        int nTimeout;
        boolean bCompressionEnabled ;
        String strErrorMessage;

        public CReadMsgSignParams()
        {
            msgSignExpected = new CMsgSign();
            msgSignReceived = new CMsgSign();
            bInvalidData = false;
            nTimeout = AppConstants.GCSL_CLIENT_TIMEOUT_MILLISECS;
            bCompressionEnabled = true;
            strErrorMessage = "";
        }
    }
    /**
     * Returns 0 only when the header was read and its signature bytes equal the expected ones, and
     * only then is bInvalidData cleared. A failed header read returns the socket's error with
     * bInvalidData still true. On a mismatch the result is E_EXSOCKET_INVALIDDATA, or the socket's
     * error if reading the payload to discard it fails.
     */
    public int ReadandValidateMsgSign(CReadMsgSignParams aReadMsgSignParams) {

        /* Summary:
         *
           Read message signature from socket and checks the data format mismatch. Returns an appropriate result token.
           If data format mismatch, clears the network buffer before returning.
           Note: aReadMsgSignParams.msgSignReceived and bInvalidData are set; bInvalidData stays true if the response data was discarded
        */
        int nResult = 0;
        try {
            if (aReadMsgSignParams == null) {
                CLogger.LogError("mvwremotemrclient","CClientBase::ReadandValidateMsgSign","Invalid parameter params\r\n");
                return AppError.E_INVALID_PARAM;
            }
            // Set to true first and cleared only after a signature match, so every early exit
            // reports invalid data; the received sizes are zeroed so values left from an earlier
            // use of the same params object are not read.
            aReadMsgSignParams.bInvalidData = true;
            Arrays.fill(aReadMsgSignParams.msgSignReceived.byArrSign,(byte)0);
            aReadMsgSignParams.msgSignReceived.nActualDataSize = 0 ;
            aReadMsgSignParams.msgSignReceived.nCompressedDataSize = 0;


            // signature bytes followed by compressed size and actual size
            CSocketReadParams objReadParams = new CSocketReadParams();
            // Room for exactly the signature bytes plus two 4-byte ints.
            objReadParams.byBuffer = ByteBuffer.allocate(AppConstants.GCSL_MESSAGE_SIGNATURE_LENGTH + 2*Integer.BYTES);
            objReadParams.nLenReceived = 0;
            objReadParams.nTimeout = config.nTimeOut ;
            objReadParams.nDiscardDataTime = config.nNetworkErrorTimeOut;
            boolean bReadResult  = socket.Read(objReadParams);

            if (!bReadResult) {
                nResult = socket.nLastError;
                aReadMsgSignParams.strErrorMessage = AppError.STR_EXSOCKET_READFAILED + " " +  socket.GetLastErrorMessage();
                CLogger.LogError("mvwremotemrclient","CClientBase::ReadandValidateMsgSign","Failed to read message signature\r\n");
                return nResult;
            }

            //Read the message signature from buffer to structure
            aReadMsgSignParams.msgSignReceived.FromByteBuffer(objReadParams.byBuffer);
            nResult = 0;
            //match the message signature to the expected message signature.
            if ( !Arrays.equals(aReadMsgSignParams.msgSignExpected.byArrSign, aReadMsgSignParams.msgSignReceived.byArrSign)) {
                nResult = AppError.E_EXSOCKET_SOCKERR;
            }
            else {
                aReadMsgSignParams.bInvalidData = false;
                aReadMsgSignParams.strErrorMessage = "";
            }

            /* invalid response received. Read the data that follows, using the sizes
               from the received signature, to clear the network buffer.
            */
            if (aReadMsgSignParams.bInvalidData ) {
                // Reading the announced payload keeps the stream aligned, so the next response's
                // header starts at the right byte.
                CSocketReadParams objReadDataParams = new CSocketReadParams();
                if (aReadMsgSignParams.bCompressionEnabled  ) {
                    objReadDataParams.byBuffer = ByteBuffer.allocate(aReadMsgSignParams.msgSignReceived.nCompressedDataSize);
                }
                else {
                     objReadDataParams.byBuffer = ByteBuffer.allocate(aReadMsgSignParams.msgSignReceived.nActualDataSize);
                }
                objReadDataParams.nLenReceived = 0 ;
                objReadDataParams.nTimeout = config.nTimeOut;
                objReadDataParams.nDiscardDataTime = config.nNetworkErrorTimeOut;
                boolean bDataReadResult = socket.Read(objReadDataParams);
                if (!bDataReadResult ) {
                    nResult = socket.nLastError;
                    aReadMsgSignParams.strErrorMessage  ="Message signature mismatch. " + AppError.STR_EXSOCKET_READFAILED + " " + socket.GetLastErrorMessage();
                    CLogger.LogError("mvwremotemrclient","CClientBase::ReadandValidateMsgSign","Message signature mismatch. Failed to read data from server.\r\n");
                }
                else {
                    aReadMsgSignParams.strErrorMessage = "Message signature mismatch. response data discarded";
                    CLogger.LogError("mvwremotemrclient","CClientBase::ReadandValidateMsgSign","%s\r\n", aReadMsgSignParams.strErrorMessage);
                    nResult = AppError.E_EXSOCKET_INVALIDDATA;
                }
            }
        }
        catch (Exception ex) {
            aReadMsgSignParams.strErrorMessage = "Exception: " + ex.getMessage();
            nResult = AppError.E_EXCEPTION_OCCURRED;
            CLogger.LogError("mvwremotemrclient","CClientBase::ReadandValidateMsgSign","Exception occurred: %s\r\n",aReadMsgSignParams.strErrorMessage);
        }

        return nResult;
    }

    /**
     * Any exception from the socket check is swallowed and reported as not connected.
     */
    public boolean IsConnected() {
       boolean bIsConnected = false;
       try {
            bIsConnected = socket.IsConnected() ;
       }
       catch(Exception exp){}

       return bIsConnected;
    }
}
