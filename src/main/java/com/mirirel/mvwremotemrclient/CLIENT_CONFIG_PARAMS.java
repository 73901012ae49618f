package com.mirirel.mvwremotemrclient;

public class CLIENT_CONFIG_PARAMS {

    String strServerIP = "";
    int nPort = AppConstants.GCSL_SERVER_PORT; // Listening port of the server.
    int nLogLevel = AppConstants.GCSL_DEFAULT_LOG_LEVEL;
    String strLogfilePath = "";
    /**
     * No initializer, so this is 0 until set. Timeouts below are in milliseconds.
     */
    long nLogFileMaxSize;
    int nTimeOut = AppConstants.GCSL_CLIENT_TIMEOUT_MILLISECS; // 300 Sec = 5 Min

    int nNetworkErrorTimeOut = AppConstants.GCSL_NETWORK_ERROR_TIMEOUT_MILLISECS; // By default 10 sec
    boolean bCompressionEnabled = true;

}
