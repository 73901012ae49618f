package com.mirirel.mvwremotemrclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Retained fragment that owns a Messenger. The handler forwards each message on the main thread to
 * whichever activity is currently attached. Retention keeps the same Messenger across rotation.
 */
public class MainActivityFragment extends Fragment
{
    public Messenger messenger;
    /**
     * These fields live in the retained fragment, so they survive the activity being recreated.
     */
    public boolean bShowProgress = false;
    CAlertMsg objLastMessage = new CAlertMsg();
    JSONObject objSavedData = new JSONObject();

    private TaskCallbacks mCallbacks;

    public static enum AlertType
    {
        ALERT_OK,
        ALERT_TWO_BTN
    }

    public static class CAlertMsg
    {
        String strLastMessage;
        String strTag;
        String strTitle;
        AlertType eAlertType;
        ArrayList<String> strBtnCaptions = new ArrayList<String>();

        public CAlertMsg()
        {
            SetMembersToDefaults();
        }

        /**
         * Empties the caption list in place instead of replacing it.
         */
        public void SetMembersToDefaults()
        {
            strLastMessage = "";
            strTag = "";
            strTitle = "";
            eAlertType = AlertType.ALERT_OK;
            strBtnCaptions.clear();
        }
    }

    /*
    All Fragments must have a default constructor that takes no parameters.
    If the Android system is saving your Fragment state and later needs to recreate it,
    it uses this default constructor to create a new instance of the Fragment class
     */
    public MainActivityFragment()
    {

    }

    /**
     * This interface must be implemented by classes(here activities) that have
     * a use for this fragment.
     */
    interface TaskCallbacks
    {
        boolean onHandleMessage(Message msg, Context ctx);
    }

    /*
    Keep a reference to the host activity as the callback object.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Throws ClassCastException if the activity does not implement TaskCallbacks. A
        // non-Activity context leaves mCallbacks unchanged.
        if (context instanceof Activity)
            mCallbacks = (TaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // retain this fragment across configuration changes
        setRetainInstance(true);

        // Bound to the main looper, so onHandleMessage runs on the UI thread whatever thread sent
        // the message. Messages that arrive while detached are dropped.
        Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // If the callback object is still referenced i.e. "mCallbacks" is not null, then forward
                // the call to the "onHandleMessage" method of the callback object. Otherwise return
                if(mCallbacks != null && mCallbacks.onHandleMessage(msg, (Activity) mCallbacks) == false)
                    super.handleMessage(msg);      // Message not handled by the callback, pass it to the base class
            }
        };

        // Created once. Retention stops a rotation from creating a new Messenger, so one obtained
        // earlier still reaches the current activity.
        messenger = new Messenger(handler);
    }

    /*
    Set the callback to null so we won't have leaked references to the
    activity after it is detached.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        mCallbacks = null;
    }
}
