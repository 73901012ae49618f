package com.mirirel.mvwremotemrclient;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/*
 * The class is used for doing heavy work in the background thread.
 */
public class CWorkerThread extends HandlerThread implements Handler.Callback
{
    /**
     * Message codes dispatched by handleMessage. 103 is not used here.
     */
    public static final int  MSG_CONNECT                 = 100;
    public static final int  MSG_DISCONNECT              = 101;
    public static final int  MSG_SENDREQUEST_AND_READ_RESPONSE   = 102;
    public static final int  MSG_PDF_CREATION_REQUEST    = 104;

    /**
     * Static and set only in onLooperPrepared, so sendMessage must not be called before start()
     * has prepared the looper. A second started instance replaces the handler.
     */
    private static Handler threadHandler;

    public CWorkerThread(String name)
    {
        super(name);
    }

    public CWorkerThread(String name, int priority)
    {
        super(name, priority);
    }

    /*
    This method will be called after Thread.Start() is executed
     */
    @Override
    protected void onLooperPrepared()
    {
        super.onLooperPrepared();

        threadHandler = new Handler(getLooper(), this);
    }

    /*
    This handler will run in background thread and it is this handler which will
    receive the messages
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        // Unrecognised codes fall through and are still reported as handled.
        switch (msg.what)
        {
            case MSG_CONNECT:
                CClientApp.GetInstance().Connect(msg);
                break;

            case MSG_DISCONNECT:
                CClientApp.GetInstance().Disconnect(msg);
                break;

            case MSG_SENDREQUEST_AND_READ_RESPONSE:
                CClientApp.GetInstance().SendRequestAndReadResponse(msg);
                break;

            case MSG_PDF_CREATION_REQUEST:
                CPDFRequestProcessor.ProcessPDFRequest(msg);
                break;
        }

        // Returning true stops Handler from passing the message on to its own handleMessage.
        return true;
    }

    /**
     * Callable from any thread; the message is queued and processed on this worker thread.
     */
    public static void sendMessage(Message msg)
    {
        threadHandler.sendMessage(msg);
    }
}
