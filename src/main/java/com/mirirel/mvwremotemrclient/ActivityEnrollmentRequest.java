/*
 * Shows the details from the local system record and sends an enrollment request to the selected
 * distributor when Enroll is tapped. Requests go out through the retained task fragment's
 * messenger, and the worker thread's reply comes back through onHandleMessage to
 * OnEnrollmentResponse. That handler stores the returned MR id in the distributor record and sets
 * the two result flags. The flags survive recreation through the saved state bundle and go back to
 * the caller as intent extras when the activity closes. Any alert tagged "finish" closes the
 * activity with that result once OK is pressed.
 */
package com.mirirel.mvwremotemrclient;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;

public class ActivityEnrollmentRequest extends ActivityCustomBase implements View.OnClickListener {

    /**
     * Tag used to find the headless task fragment again after recreation, so a request in flight
     * still has its messenger.
     */
    private static final String TAG_TASK_FRAGMENT = "enrollment_fragment";

    /**
     * m_bResult becomes true only when the distributor returns a positive MR id and reports the
     * enrollment active; m_bActive holds the "active" flag from the response. Both are returned to
     * the caller.
     */
    private boolean m_bResult, m_bActive;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_enrollment_request);

        TextView title = findViewById(R.id.lblTitle);

        TextView lblMRName = findViewById(R.id.lblMRName);
        TextView lblAddress = findViewById(R.id.lblAddress);
        TextView lblCompany = findViewById(R.id.lblCompany);
        TextView lblMobile = findViewById(R.id.lblMobile);
        TextView lblEmail = findViewById(R.id.lblEmail);

        Button btnEnroll = findViewById(R.id.btnEnroll);

        btnEnroll.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is created only when none is found under the tag; after a rotation the
        // existing instance is reused, so a pending response still reaches this screen.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null)  {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        // On first launch both flags start false; on recreation they are read back under the same
        // keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            m_bResult = false;
            m_bActive = false;
        } else {
            m_bResult = savedInstanceState.getBoolean("RESULT");
            m_bActive = savedInstanceState.getBoolean("ACTIVE");
        }

        SetTitle();
        title.setText("Enroll with " + CCommonFuncs.trimRight(CClientApp.GetInstance().masterDistributor.m_szDistName));

        CMasterSystem masterSystem = new CMasterSystem(CClientApp.GetInstance().getApplicationContext());
        // If the record cannot be loaded, the alert is tagged "finish", so OK closes the activity
        // with the flags as they stand (both false on a first launch).
        if (!masterSystem.GetSystemRecord()) {
            ShowAlert("Error", "Could not retrieve details for enrollment", "finish");
        } else {
            lblMRName.setText(masterSystem.m_strRegiName);
            lblAddress.setText(masterSystem.m_strShortAddr);
            lblCompany.setText(masterSystem.m_strCompany);
            lblMobile.setText(masterSystem.m_strMobile);
            lblEmail.setText(masterSystem.m_strEmail);
        }

        CreateProgressBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_enrollment_request, menu);
        return true;
    }

    @Override
    protected void TakeOnBackPressedAction() {
        // Back goes straight to the default handling, and no result intent is set in this method.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnEnroll) {
            // Submission only queues the request. A nonzero nResult closes the screen through the
            // finish-tagged alert; otherwise the progress indicator stays up until the reply hides
            // it.
            CResult result = CClientApp.GetInstance().SubmitMREnrollmentRequest(mTaskFragment.messenger);

            if (result.nResult != 0) {
                CLogger.LogError("mvwremotemrclient", "SubmitMREnrollmentRequest", "failed to submit enrollment request to the distributor\r\n");
                ShowAlert("Error", result.strErrorMessage + " while submitting enrollment request to the distributor.", "finish");
            } else {
                ShowProgress();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("RESULT", m_bResult);
        savedInstanceState.putBoolean("ACTIVE", m_bActive);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        HandleResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        HandlePause();
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        // Only alerts tagged "finish" close the activity, and the tag is compared
        // case-insensitively.
        if (dialog.getTag() != null && dialog.getTag().equalsIgnoreCase("finish")) {
            CloseActivityWithResult();
        }
    }

    /**
     * RESULT_OK is sent whether or not enrollment succeeded, so the caller has to read the
     * "RESULT" and "ACTIVE" extras to learn the outcome.
     */
    void CloseActivityWithResult() {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("RESULT", m_bResult);
        returnIntent.putExtra("ACTIVE", m_bActive);

        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onHandleMessage(Message msg, Context mActivity) {
        // Progress is hidden for every incoming message. Any send-and-read reply is consumed, even
        // one with another request id, while other message groups return false.
        HideProgress();
        int requestId = msg.arg1;
        int reqGroup = msg.what;

        switch (reqGroup) {
            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE:
                if (requestId == CAppRequests.REQ_SUBMIT_ENROLLMENT_REQUEST) {
                    OnEnrollmentResponse(msg);
                }

                return true;

            default:
                return false;
        }
    }

    /**
     * Checks run in order: transport result, JSON status, then MRId > 0. For {"MRId": 17,
     * "active": true} the record gets ENRREQSENT=1, MRID=17, ENROLLED=1, m_bResult becomes true,
     * and the screen closes without an alert. With "active": false, a "Message" alert asks the
     * user to wait for activation.
     */
    private void OnEnrollmentResponse(Message msg) {
        CResult result = new CResult();
        Bundle bundle = msg.getData();
        boolean bShowError = true;

        try {
            CMLCommon.ParseResult(bundle, result);

            if (result.nResult == 0) {
                String strData = bundle.getString("response_data");
                JSONObject jObject = new JSONObject(strData);

                if (!CMLCommon.IsStatusSuccess(jObject, result)) {
                    CLogger.LogError("mvwremotemrclient", "OnEnrollmentResponse", "enroll request failed\r\n");
                } else {
                    int mrId = jObject.getInt("MRId");
                    if (mrId <= 0) {
                        CLogger.LogError("mvwremotemrclient", "OnEnrollmentResponse", "enroll request failed. Invalid mr id %d returned by distributor.\r\n", mrId);
                        result.strErrorMessage = "Invalid mr id returned by distributor";
                    } else {
                        // "active" is optional; if it is missing, m_bActive keeps its earlier
                        // value.
                        if (jObject.has("active")) {
                            m_bActive = CMLCommon.GetBoolean(jObject, "active");
                        }

                        CMasterDistributor dist = CClientApp.GetInstance().masterDistributor;

                        ContentValues values = new ContentValues();
                        values.put("ENRREQSENT", 1);
                        values.put("MRID", mrId);

                        if (m_bActive) {
                            values.put("ENROLLED", 1);
                            m_bResult = true;
                            bShowError = false;
                        } else {
                            bShowError = false;
                            result.strErrorMessage = "Enrollment request is sent, pls wait for distributor activation and connect again";
                        }

                        // A failed database update is only logged and does not change the flags or
                        // the alert shown.
                        if (dist.Update(values).nResult != 0) {
                            CLogger.LogError("mvwremotemrclient", "OnEnrollmentResponse", "Could not update enrollment status\r\n");
                        }
                    }
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnEnrollmentResponse", "enroll request failed\r\n");
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnEnrollmentResponse", "Exception occurred. %s\r\n", e.getMessage());
            result.strErrorMessage = e.getMessage();
        }

        // Each path ends either in a direct close on success or in a finish-tagged alert, so this
        // screen closes after every enrollment response.
        if (!m_bResult) {
            ShowAlert(bShowError ? "Error" : "Message", result.strErrorMessage, "finish");
        } else {
            CloseActivityWithResult();
        }
    }
}
