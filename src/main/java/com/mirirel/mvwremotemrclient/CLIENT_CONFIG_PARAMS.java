package com.mirirel.mvwremotemrclient;

public class CLIENT_CONFIG_PARAMS {

    String strServerIP = "";
    int nPort = 54321; // Listening port of the server.
    int nLogLevel = 0;
    String strLogfilePath = "";
    /**
     * No initializer, so this is 0 until set. Timeouts below are in milliseconds.
     */
    long nLogFileMaxSize;
    int nTimeOut = 300000; // 300 Sec = 5 Min

    int nNetworkErrorTimeOut = 10000; // By default 10 sec
    boolean bCompressionEnabled = true;

}
