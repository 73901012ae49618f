/*
 * A process-wide singleton client that queues connect, disconnect, request and PDF work as Android
 * Messages through CCommonFuncs.SubmitMessage, and also runs the blocking network calls those
 * messages stand for. The Message-taking methods read the same bundle keys that
 * SubmitRequestAndReadResponse writes ("request_data", "raw_request_data_size", the response type
 * in arg2). They run the work under objSyncRequestResponse and answer the sender's replyTo
 * Messenger with "error_code", "error_message" and, on success, "response_data". JSON text travels
 * as a little-endian UTF-16 buffer ending in a two-byte null, through the raw
 * SendRequest/ReadResponse of the base class. A separate static helper sends one HTTP POST, and
 * the submit* builders assemble named server requests.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * One instance, created by GetInstance, carries the configuration objects, while version details,
 * the lock and the worker thread are static and shared by every caller.
 */
public class CClientApp extends CClientBase
{
    //Variables to keep track of the server application and version details
    public static String strApplicationName;
    /**
     * The constructor resets the name, major and minor values, while this one keeps the default
     * 0.0.
     */
    public static double nServerVersion;
    public static double nServerVersionMajor;
    public static double nServerVersionMinor;

    //Threading variables
    private final static String workerThreadName = "appWorkerThread";
    /**
     * Connect, Disconnect and SendRequestAndReadResponse(CCommContext) all hold this lock, so a
     * request and the reading of its response cannot be split by another call on the same base
     * connection.
     */
    public static final Object objSyncRequestResponse = new Object();
    /**
     * Created and started once, when GetInstance builds the singleton, and cleared again by
     * StopThread.
     */
    private static CWorkerThread myNetworkLibThread;

    //Variables for storing Application context and other details
    Context appContext;
    /**
     * Stays false until setApplicationContext reads the package flags, and also stays false if
     * that lookup throws.
     */
    boolean bIsDebuggable;

    /**
     * Must be called before SubmitMREnrollmentRequest, which builds CMasterSystem from appContext.
     * The context is also passed to masterDistributor, which was constructed with null.
     */
    public void setApplicationContext(Context context)
    {
        appContext = context;
        masterDistributor.context = context;

        //Set whether application is debuggable or not
        try
        {
            PackageManager manager = appContext.getPackageManager();
            ApplicationInfo appInfo = manager.getApplicationInfo(appContext.getPackageName(), 0);
            // The flag is tested by bit mask, so only the FLAG_DEBUGGABLE bit decides the result,
            // whatever other flags are set.
            bIsDebuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (Exception e)
        {
            //Do nothing
        }
    }
    public Context getApplicationContext()
    {
        return appContext;
    }

    //Thread starting and stopping functions
    private static void StartThread()
    {
        // Runs only inside the first GetInstance call, so one worker thread exists per singleton.
        myNetworkLibThread = new CWorkerThread(workerThreadName);
        myNetworkLibThread.start();
    }
    private static void StopThread()
    {
        // The thread is told to quit before the static reference is dropped.
        myNetworkLibThread.quit();
        myNetworkLibThread = null;
    }

    //Variables for common configuration and background distributors
    public CClientCommonConfig commonConfig;
    public CConnectedMRData connectedMRData;  //Data for connected MR
    CMasterDistributor masterDistributor; //Distributor for master data

    //Private constructor - called during getInstance
    private CClientApp()
    {
        //Set up the common sign
        msgSign.byArrSign[0] = (byte)'M';
        msgSign.byArrSign[1] = (byte)'V';
        msgSign.byArrSign[2] = (byte)'W';
        msgSign.byArrSign[3] = (byte)'R';

        //Initializing all the configuration related objects
        appContext = null;
        bIsDebuggable = false;

        commonConfig = new CClientCommonConfig();
        connectedMRData = new CConnectedMRData();
        // The distributor starts without a context; setApplicationContext fills it in later.
        masterDistributor = new CMasterDistributor(null);

        //Initializing version variables
        strApplicationName = "";
        nServerVersionMajor = 0;
        nServerVersionMinor = 0;
    }

    //Overriding finalize to stop thread
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // StopThread runs inside try, so super.finalize still runs if stopping throws.
            StopThread();
        }
        finally
        {
            super.finalize();
        }
    }

    //Singleton pattern for CClientAPP
    private static CClientApp _instance = null;

    /**
     * The first call builds the instance and starts the worker thread. Every later call returns
     * that same object without starting another thread.
     */
    public static CClientApp GetInstance()
    {
        if(_instance == null)
        {
            _instance = new CClientApp();
            StartThread();
        }
        return _instance;
    }

    public CResult SubmitConnect(Messenger replyTo)
    {
        // Only MSG_CONNECT is posted, with zero args and no bundle. Connect(Message) sends the
        // connection outcome to msg.replyTo as a MSG_CONNECT message carrying error_code and
        // error_message.
        return CCommonFuncs.SubmitMessage(CWorkerThread.MSG_CONNECT, 0, 0, null, replyTo);
    }

    public CResult SubmitDisconnect(Messenger replyTo)
    {
        // The disconnect request is always logged through the error log before it is posted.
        CLogger.LogError("mvwremotemrclient",
                "SubmitDisconnect", "Submitting Disconnect Request\r\n");
        return CCommonFuncs.SubmitMessage(CWorkerThread.MSG_DISCONNECT, 0, 0, null, replyTo);
    }

    public CResult SubmitRequestAndReadResponse(int nMsgType, CCommContext commContext,
                                                Messenger replyTo)
    {
        // A null context is rejected with E_INVALID_PARAM, and nothing is posted.
        if(commContext == null)
        {
            CResult result = new CResult();
            result.nResult = AppError.E_INVALID_PARAM;
            result.strErrorMessage = "Invalid parameter";
            return result;
        }

        // Any request type other than TYPE_RAW is sent as JSON, so m_jsonRequest must not be null
        // in that case.
        Bundle msgBundle = new Bundle();
        //Request type 1 is raw, otherwise JSON
        if(AppConstants.TYPE_RAW == commContext.m_nRequestType)
        {
            msgBundle.putByteArray("request_data", commContext.m_rawRequest);
            msgBundle.putInt("raw_request_data_size", commContext.m_rawRequestSize);
        }
        else
        {
            msgBundle.putString("request_data",
                    commContext.m_jsonRequest.toString());
        }

        // arg1 carries nMsgType and arg2 the response type; SendRequestAndReadResponse(Message)
        // reads arg2 for the response format and echoes arg1 back in its reply.
        CResult result = CCommonFuncs.SubmitMessage(CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE, nMsgType,
                commContext.m_nResponseType, msgBundle,
                replyTo);

        // Only a JSON request puts its text on result.obj, so callers can keep the request that
        // went with the submission; raw requests leave obj as SubmitMessage set it.
        if(commContext.m_nRequestType == AppConstants.TYPE_JSON)
        {
            result.obj = commContext.m_jsonRequest.toString();
        }

        return result;
    }

    //Connection functions
    public CResult Connect()
    {
        //Synchronizing with other network calls
        synchronized (objSyncRequestResponse)
        {
            // BaseConnect runs under the shared lock, so it cannot overlap a request or response
            // in progress.
            return BaseConnect();
        }
    }

    public CResult Disconnect()
    {
        //Synchronizing with other network calls
        synchronized (objSyncRequestResponse)
        {
            return BaseDisconnect();
        }
    }

    //Send and Receive BaseRequest functions
    public void SendRequest(CJSONRequest request)
    {
        // A null request returns without any error being recorded, since there is no object to
        // hold one.
        if(request == null)
        {
            //Should not be here
            return;
        }

        try
        {
            // A null or empty string sets E_INVALID_PARAM on the request itself and sends nothing.
            if((request.jsonRequestString == null)||(request.jsonRequestString.equals("")))
            {
                request.strErrorMessage = "Invalid parameter - request string";
                request.nResult = AppError.E_INVALID_PARAM;
                CLogger.LogError("mvwremotemrclient", "CClientApp::SendRequest",
                        "%s\r\n", request.strErrorMessage);
                return;
            }

            //Converting string to UTF16 byte array with buffer one charater size greater with proper byte order
            int nReqSizeInBytes = (request.jsonRequestString.length()+1)*2;
            ByteBuffer byReqBuff = ByteBuffer.allocate(nReqSizeInBytes);
            ByteOrder currOrder = byReqBuff.order();
            // A char view takes the byte order in force when asCharBuffer is called. Setting
            // LITTLE_ENDIAN first makes the text UTF-16LE, and restoring the order afterwards does
            // not change bytes already written.
            byReqBuff.order(ByteOrder.LITTLE_ENDIAN);
            // Writing through the view leaves byReqBuff's own position at 0, so all
            // nReqSizeInBytes bytes, terminator included, remain readable.
            byReqBuff.asCharBuffer().put(request.jsonRequestString);
            byReqBuff.order(currOrder);

            CRAWRequest rawRequest = new CRAWRequest();
            rawRequest.byActualDataBuffer = byReqBuff;
            rawRequest.nActualDataSize = nReqSizeInBytes;

            // This calls the CRAWRequest overload, not this method again, and the boolean it
            // returns decides which result is copied back.
            boolean bResult = GetInstance().SendRequest(rawRequest);
            if (!bResult)
            {
                request.nResult = rawRequest.nResult;
                request.strErrorMessage = rawRequest.strErrorMessage;
            }
            else
            {
                // On success nResult and strErrorMessage are cleared, so
                // SendRequestAndReadResponse sees 0 and goes on to read.
                request.nResult = 0;
                request.strErrorMessage = "";
            }

        }
        catch (Exception e)
        {
            request.nResult = AppError.E_EXCEPTION_OCCURRED;
            request.strErrorMessage = "Send Request failed. " + e.getMessage();
            CLogger.LogError("mvwremotemrclient",
                    "CClientApp::SendRequest", "Exception occurred. %s\r\n",
                    request.strErrorMessage);
        }

    }
    public void ReadResponse(CJSONResponse response)
    {
        try
        {
            if (null == response)
            {
                //should not be here
                CLogger.LogError("mvwremotemrclient", "CClientApp::ReadResponse",
                        "null parameter\r\n");
                return;
            }

            // Cleared first, so any failure below leaves no stale JSON object on the response.
            response.jsonResponse = null;

            CRAWResponse rawResponse = new CRAWResponse();
            boolean bResult = GetInstance().ReadResponse(rawResponse);
            if (!bResult)
            {
                response.nResult = rawResponse.nResult;
                response.strErrorMessage = rawResponse.strErrorMessage;
            }
            else
            {
                try
                {
                    // The last two bytes, the UTF-16 null terminator, are cut before decoding. A
                    // 6-byte "{}" reply drops to limit 4 and decodes to "{}". Buffers under 2
                    // bytes are decoded unchanged.
                    if (rawResponse.byActualDataBuffer.limit() >= 2)
                    {
                        //strip null terminating character from buffer
                        rawResponse.byActualDataBuffer.limit(rawResponse.byActualDataBuffer.limit()-2);
                    }
                    Charset cs = StandardCharsets.UTF_16LE;
                    CharsetDecoder decoder = cs.newDecoder();
                    // A decoder from newDecoder reports malformed input by throwing, so a bad byte
                    // sequence ends in the catch below, not in replacement characters.
                    CharBuffer decodedBuffer = decoder.decode(rawResponse.byActualDataBuffer);

                    // Text that is not a JSON object makes JSONObject throw, and that lands in the
                    // inner catch with E_EXCEPTION_OCCURRED.
                    response.jsonResponse = new JSONObject(decodedBuffer.toString());
                }
                catch(Exception e)
                {
                    response.nResult = AppError.E_EXCEPTION_OCCURRED;
                    response.strErrorMessage = "Read Response failed. " + e.getMessage();
                    CLogger.LogError("mvwremotemrclient", "CClientApp::ReadResponse",
                            "Exception occurred %s\r\n", response.strErrorMessage);
                }
            }
        }
        catch(Exception e)
        {
            response.nResult = AppError.E_EXCEPTION_OCCURRED;
            response.strErrorMessage = "Read Response failed. " + e.getMessage();
            CLogger.LogError("mvwremotemrclient", "CClientApp::ReadResponse",
                    "Exception occurred %s\r\n", response.strErrorMessage);
        }
    }

    //Send and Receive BaseRequest function
    public boolean SendRequestAndReadResponse(CCommContext commContext)
    {
        // The result starts false, so an exception before the lock is taken still returns false.
        boolean bResult = false;

        try
        {
            synchronized (objSyncRequestResponse)
            {
                // The lock is held across both the send and the read. A failed send returns at
                // once and no response is read.
                bResult = true;

                CClientApp theApp = GetInstance();

                //Sending Request
                if(commContext.m_nRequestType == AppConstants.TYPE_JSON)
                {
                    CJSONRequest jsonRequest = new CJSONRequest();
                    jsonRequest.jsonRequestString = commContext.m_jsonRequest.toString();
                    theApp.SendRequest(jsonRequest);

                    if(jsonRequest.nResult != 0)
                    {
                        commContext.nResult = jsonRequest.nResult;
                        commContext.strErrorMessage = jsonRequest.strErrorMessage;
                        bResult = false;
                        return bResult;
                    }
                }
                else
                {
                    CRAWRequest rawRequest = new CRAWRequest();
                    // wrap shares commContext.m_rawRequest without copying. The stated size comes
                    // from m_rawRequestSize, which may be smaller than the array.
                    rawRequest.byActualDataBuffer = ByteBuffer.wrap(commContext.m_rawRequest);
                    rawRequest.nActualDataSize = commContext.m_rawRequestSize;
                    // The boolean return is ignored here; success is judged only from
                    // rawRequest.nResult.
                    GetInstance().SendRequest(rawRequest);

                    if(rawRequest.nResult != 0)
                    {
                        commContext.nResult = rawRequest.nResult;
                        commContext.strErrorMessage = rawRequest.strErrorMessage;
                        bResult = false;
                        return bResult;
                    }
                }

                if(commContext.m_nResponseType == AppConstants.TYPE_JSON)
                {
                    CJSONResponse jsonResponse = new CJSONResponse();
                    theApp.ReadResponse(jsonResponse);

                    // Result fields are copied before the check, so on success commContext also
                    // carries the response's code and message.
                    commContext.nResult = jsonResponse.nResult;
                    commContext.strErrorMessage = jsonResponse.strErrorMessage;

                    if(jsonResponse.nResult != 0)
                    {
                        bResult = false;
                        return bResult;
                    }

                    commContext.m_jsonResponse = jsonResponse.jsonResponse;
                }
                else
                {
                    CRAWResponse rawResponse = new CRAWResponse();
                    GetInstance().ReadResponse(rawResponse);

                    commContext.nResult = rawResponse.nResult;
                    commContext.strErrorMessage = rawResponse.strErrorMessage;

                    if(rawResponse.nResult != 0)
                    {
                        bResult = false;
                        return bResult;
                    }

                    // array() returns the whole backing array, whatever the buffer's position and
                    // limit are.
                    commContext.m_rawResponse = rawResponse.byActualDataBuffer.array();
                }

            }
        }
        catch(Exception e)
        {
            // Any exception inside, including a null context field, becomes E_EXCEPTION_OCCURRED
            // with the exception message.
            bResult = false;
            commContext.nResult = AppError.E_EXCEPTION_OCCURRED;
            commContext.strErrorMessage = e.getMessage();
            CLogger.LogError("mvwremotemrclient", "CCLientApp::SendRequestAndReadResponse",
                    "Exception occurred %s\r\n", commContext.strErrorMessage);
        }

        return bResult;
    }

    //Message based API
    public void Connect(Message msg)
    {
        // The connect call blocks and its outcome is sent back as MSG_CONNECT. If replyTo is null
        // or the send fails, the exception is only logged, and the sender gets no reply.
        CResult operationResult = GetInstance().Connect();

        try
        {
            Bundle dataBundle = new Bundle();
            dataBundle.putInt("error_code", operationResult.nResult);
            dataBundle.putString("error_message",
                    operationResult.strErrorMessage);

            Message clientMsg = Message.obtain(null, CWorkerThread.MSG_CONNECT);
            clientMsg.setData(dataBundle);
            msg.replyTo.send(clientMsg);
        }
        catch(Exception e)
        {
            CLogger.LogError("mvwremotemrclient", "Connect",
                    "Exception occurred %s\r\n", e.getMessage());
        }

    }

    public void Disconnect(Message msg)
    {
        // Same reply pattern as Connect(Message), using MSG_DISCONNECT.
        CResult operationResult = GetInstance().Disconnect();

        try
        {
            Bundle dataBundle = new Bundle();
            dataBundle.putInt("error_code", operationResult.nResult);
            dataBundle.putString("error_message",
                    operationResult.strErrorMessage);

            Message clientMsg = Message.obtain(null, CWorkerThread.MSG_DISCONNECT);
            clientMsg.setData(dataBundle);
            msg.replyTo.send(clientMsg);
        }
        catch(Exception e)
        {
            CLogger.LogError("mvwremotemrclient", "Disconnect",
                    "Exception occurred %s\r\n", e.getMessage());
        }
    }

    /**
     * A null message is dropped silently, because there is no replyTo to answer.
     */
    public void SendRequestAndReadResponse(Message msg)
    {
        if(msg == null)
        {
            //Should not be here
            return;
        }

        int nRespType;
        try
        {
            Bundle msgData = msg.getData();
            // arg2 holds the response type that SubmitRequestAndReadResponse put there.
            nRespType = msg.arg2;

            Bundle dataBundle = new Bundle();
            // With no bundle, only the error fields are filled in, and the reply is still sent
            // below.
            if(msgData == null)
            {
                dataBundle.putString("error_message",
                        "Invalid parameter: null request details");
                dataBundle.putInt("error_code",
                        AppError.E_INVALID_PARAM);
                CLogger.LogError("mvwremotemrclient", "SendRequestAndReadResponse",
                        "Invalid parameter: null request details\r\n");
            }
            else
            {
                CCommContext commContext = new CCommContext();

                //Setting request fields
                String strRequest = msgData.getString("request_data");
                if(strRequest != null)
                {
                    commContext.m_nRequestType = AppConstants.TYPE_JSON;
                    // Text that is not valid JSON throws here and goes to the outer catch, so no
                    // reply is sent at all.
                    commContext.m_jsonRequest = new JSONObject(strRequest);
                }
                else
                {
                    commContext.m_nRequestType = AppConstants.TYPE_RAW;
                    commContext.m_rawRequest = msgData.getByteArray("request_data");
                    commContext.m_rawRequestSize = msgData.getInt("raw_request_data_size");
                }

                //Setting response fields
                if(nRespType == AppConstants.TYPE_JSON)
                {
                    commContext.m_nResponseType = AppConstants.TYPE_JSON;
                }
                else
                {
                    commContext.m_nResponseType = AppConstants.TYPE_RAW;
                }

                //Executing request
                GetInstance().SendRequestAndReadResponse(commContext);

                //Result
                dataBundle.putInt("error_code", commContext.nResult);
                dataBundle.putString("error_message",
                        commContext.strErrorMessage);

                //Setting response data
                if(commContext.nResult == 0)
                {
                    if(nRespType == AppConstants.TYPE_JSON)
                    {
                        dataBundle.putString("response_data",
                                commContext.m_jsonResponse.toString());
                    }
                    else
                    {
                        dataBundle.putByteArray("response_data",
                                commContext.m_rawResponse);
                    }
                }
            }

            // The reply echoes what, arg1 and the response type, so the receiver can match it to
            // the request it submitted.
            Message clientMsg = Message.obtain(null, msg.what, msg.arg1, nRespType,
                    null);
            clientMsg.setData(dataBundle);

            msg.replyTo.send(clientMsg);
        }
        catch(Exception e)
        {
            CLogger.LogError("mvwremotemrclient",
                    "SendRequestAndReadResponse", "Exception occurred %s\r\n", e.getMessage());
        }
    }

    //Functions related to connection settings
    public static boolean SendHTTPPostRequest(String strIPAddress, String strSubURL, String strRequest,
                                       StringBuilder response)
    {
        // Returns true with the reply body, or false with an error text, and in both cases appends
        // to response instead of replacing its contents.
        boolean bResult = true;
        String strURL = "http://" + strIPAddress + strSubURL;
        String strResult ="";
        HttpURLConnection conn = null;
        try
        {
            // With no network, the message is appended and false is returned before any connection
            // is opened.
            if(!CCommonFuncs.IsNetworkConnected())
            {
                response.append("Network not available.");
                return false;
            }

            // permitAll lets this network I/O run on whatever thread calls it, the main thread
            // included, and the policy stays in place on that thread afterwards.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            URL url = new URL(strURL);
            conn = (HttpURLConnection) url.openConnection();

            // Reads time out after 10 seconds and connecting after 15; either throws and is
            // reported through the catch.
            conn.setReadTimeout(10*1000);
            conn.setConnectTimeout(15*1000);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/json");
            conn.setRequestProperty("Accept","application/json");

            conn.setDoOutput(true);
            conn.connect();

            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            // The request body is sent as UTF-8, unlike the UTF-16LE encoding used for the socket
            // requests above.
            os.write(strRequest.getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();

            // HttpURLConnection throws from getInputStream for status codes of 400 and above, so
            // those replies are returned as errors.
            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            StringBuilder result = new StringBuilder();
            // Each line is trimmed and joined with no separator, so "{\n  \"a\":1\n}" becomes
            // "{\"a\":1}".
            while ((line = bufReader.readLine())!=null)
                result.append(line.trim());

            conn.disconnect();
            strResult = result.toString();

        }
        catch(Exception e)
        {
            // The address is removed from the exception text before it is handed back to the
            // caller.
            strResult = "Server communication error: "+e.toString().replaceAll(strIPAddress, "");
            bResult = false;
        }
        finally
        {
            // Disconnecting here covers the exception paths too; the second call on success is
            // harmless.
            if(conn != null)
                conn.disconnect();
        }

        response.append(strResult);
        return bResult;
    }

    //Functions related to client version
    public CResult submitIsClientVersionSupported(Messenger replyTo)
    {
        CCommContext commContext = new CCommContext();
        // Sends this client's CLIENT_VERSION to the server so the server can judge whether it is
        // supported.
        commContext.InsertRequest("SubmitMRClientInfo");
        commContext.InsertRequestNumericValue("MRClientVersion", AppConstants.CLIENT_VERSION);
        return SubmitRequestAndReadResponse(CAppRequests.REQ_IS_CLIENT_VERSION_SUPPORTED, commContext,
                replyTo);
    }

    public CResult submitGetServerInfo(Messenger replyTo)
    {
        CCommContext commContext = new CCommContext();
        commContext.InsertRequest("GetServerInfo");
        return SubmitRequestAndReadResponse(CAppRequests.REQ_GET_SERVER_INFO, commContext, replyTo);
    }

    public CResult submitLoginMR(double nMRId, Messenger replyTo)
    {
        CCommContext commContext = new CCommContext();
        // The login request name is chosen by connectedMRData.bIsSupportedMultiFirmSelection, so
        // that flag must be set before login.
        if(GetInstance().connectedMRData.bIsSupportedMultiFirmSelection)
            commContext.InsertRequest("LoginMRWithMultiFirmSupport");
        else
            commContext.InsertRequest("LoginMRAndroid");
        // The cast truncates toward zero, so 12.9 is sent as 12.
        commContext.InsertRequestNumericValue("MRId", (int) nMRId);
        return SubmitRequestAndReadResponse(CAppRequests.REQ_LOGIN_MR, commContext, replyTo);
    }

    public CResult submitOpenSelectedFirmAndGetFeatures(double nMRId, double nFirmId,
                                                        Messenger replyTo)
    {
        CCommContext commContext = new CCommContext();
        commContext.InsertRequest("OpenSelectedFirmAndGetFeaturesForMRConnect");
        commContext.InsertRequestNumericValue("MRId", (int) nMRId);
        commContext.InsertRequestNumericValue("FirmId", (int) nFirmId);
        return SubmitRequestAndReadResponse(CAppRequests.REQ_OPEN_FIRM_AND_GET_FEATURES,
                commContext, replyTo);
    }

    //Function to submit an enrollment status request to server
    public CResult submitGetMREnrollStatus(double nMRId, Messenger replyTo)
    {
        CCommContext commContext = new CCommContext();
        commContext.InsertRequest("GetMREnrollStatus");
        commContext.InsertRequestNumericValue("MRId", (int) nMRId);
        //Indicate to skip getting processed firm details
        if(GetInstance().connectedMRData.bIsSupportedMultiFirmSelection)
            commContext.InsertRequestBooleanToNumericValue("SkipGettingProcessedFirmDetails", true);
        return SubmitRequestAndReadResponse(CAppRequests.REQ_GET_ENROLL_STATUS, commContext, replyTo);
    }

    //This function submits an MR enrollment request to server
    public CResult SubmitMREnrollmentRequest(Messenger replyTo)
    {
        CCommContext commContext = new CCommContext();
        commContext.InsertRequest("EnrollMR");

        //Instantiate a master system helper object, to retrieve system info
        CMasterSystem masterSystem = new CMasterSystem(appContext);
        //Set the MR enrollment details from system data.
        if(masterSystem.GetSystemRecord())
        {
            commContext.InsertRequestStringValue("MRName", masterSystem.m_strRegiName);
            commContext.InsertRequestStringValue("MRAddr", masterSystem.m_strShortAddr);
            commContext.InsertRequestStringValue("MRCompany", masterSystem.m_strCompany);
            commContext.InsertRequestStringValue("Email", masterSystem.m_strEmail);
            commContext.InsertRequestStringValue("Mobile", masterSystem.m_strMobile);
        }
        else
        {
            //Something went wrong in getting system details
            CResult operationResult = new CResult();
            operationResult.strErrorMessage = "Could not retrieve details for enrollment";
            operationResult.nResult = AppError.E_DB_ERROR;
            // When the system record cannot be read, E_DB_ERROR is returned and nothing is
            // submitted.
            return operationResult;
        }

        return SubmitRequestAndReadResponse(CAppRequests.REQ_SUBMIT_ENROLLMENT_REQUEST,
                commContext, replyTo);
    }

    //This function submits an MR enrollment deletion request to server
    public CResult submitDeleteEnrollmentRequest(double nEnrollId, Messenger replyTo)
    {
        //Prepare the request context for sending to server
        CCommContext commContext = new CCommContext();
        // A generic request that names the server class and method to run, with the enrollment id
        // as its argument.
        commContext.InsertRequest("ClassMethod");
        commContext.InsertRequestStringValue("ClassName", "MstMREnrollment");
        commContext.InsertRequestStringValue("MethodName", "DeleteEnrollment");
        commContext.InsertRequestNumericValue("id", (int)nEnrollId);
        return SubmitRequestAndReadResponse(CAppRequests.REQ_DELETE_ENROLLMENT,
                commContext, replyTo);
    }

    //PDF Related
    public CResult SubmitPDFCreationRequest(int nPDFMsgType, String strRequest, Messenger replyTo)
    {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("req_string", strRequest);
        // The PDF type travels in arg1 and the request text under "req_string", with arg2 left at
        // 0.
        return CCommonFuncs.SubmitMessage(CWorkerThread.MSG_PDF_CREATION_REQUEST, nPDFMsgType, 0,
                dataBundle, replyTo);

    }
}
