/*
 * Lists the firms handed over by the caller and runs the login sequence once one is tapped. The
 * sequence is an open-firm request, an optional broadcast alert, an optional login-message alert,
 * a config-data request, and finally the reports menu. Each request goes out through the task
 * fragment's messenger, and onHandleMessage routes the reply by message group and request id.
 * Alert tags chain the steps together through onDialogOkClick. Back sends a disconnect and returns
 * to the main menu once it succeeds. The unregister menu item deletes the enrollment on the
 * server, resets the local enrollment status and then disconnects.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityFirmSelect extends ActivityCustomBase {

    /**
     * Tag used to find the headless task fragment again after recreation, keeping its messenger
     * for replies that are still pending.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment_select_firm";

    ListView lstFirm;
    /**
     * Used only to reset the connected distributor's enrollment status after unregistering
     * succeeds.
     */
    DatabaseHelper dbHelper;

    /**
     * Firms shown in the list; written to the saved state under "firm_list" so the list survives
     * recreation.
     */
    public ArrayList<CFirmDetails> firmListArray;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firm_select);

        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null)  {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        // On first launch the list comes from the caller's intent extra; on recreation it comes
        // from the saved bundle under the same key.
        if (savedInstanceState == null)
            firmListArray = CCommonFuncs.getParcelableArrayListExtra(getIntent(), "firm_list", CFirmDetails.class);
        else {
            firmListArray = CCommonFuncs.getParcelableArrayList(savedInstanceState, "firm_list", CFirmDetails.class);
        }

        dbHelper = new DatabaseHelper(this);

        SetTitle();

        lstFirm = findViewById(R.id.lstFirm);
        FirmAdapter adapter = new FirmAdapter(this, firmListArray);
        lstFirm.setAdapter(adapter);

        // Tapping a firm sends an open-firm request with the current MR id and the firm's code,
        // and OnSelectFirmResponse handles the reply. If submission fails, the untagged error
        // alert does nothing on OK, so the user can pick again.
        lstFirm.setOnItemClickListener((parent, view, position, id) -> {
            CFirmDetails firm = (CFirmDetails) parent.getItemAtPosition(position);

            CResult result = CClientApp.GetInstance().submitOpenSelectedFirmAndGetFeatures(
                    CClientApp.GetInstance().masterDistributor.m_nMRId,
                    firm.nFirmCode,
                    mTaskFragment.messenger);

            if (result.nResult != 0) {
                CLogger.LogError("mvwremotemrclient", "ActivityFirmSelect::onItemClick firm list", "Failed to submit working firm selection request\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
            } else
                ShowProgress();
        });

        CreateProgressBar();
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

    /**
     * Back is intercepted: the screen closes only after a successful disconnect reply, not on the
     * key press itself.
     */
    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        SubmitDisconnect();
    }

    /**
     * A failed submission is only logged; no alert or progress is shown and the screen stays open.
     */
    private void SubmitDisconnect() {
        CResult result = CClientApp.GetInstance().SubmitDisconnect(mTaskFragment.messenger);
        if (result.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "Disconnect", "Failed to submit disconnect request\r\n");
        } else
            ShowProgress();
    }

    /**
     * A successful disconnect opens the main menu and finishes this screen; a failure shows an
     * untagged alert and leaves the list in place.
     */
    private void OnDisconnectResponse(Message msg) {
        Intent intent;

        CResult result = new CResult();
        Bundle bundle = msg.getData();

        CMLCommon.ParseResult(bundle, result);
        if (result.nResult == 0) {
            CLogger.LogInfo("mvwremotemrclient","OnDisconnectResponse", "Disconnected\r\n");

            intent = new Intent(getApplicationContext(), ActivityMainMenu.class);
            startActivity(intent);
            finish();
        } else {
            CLogger.LogError("mvwremotemrclient","OnDisconnectResponse", "Disconnect failed\r\n");
            ShowAlert("Error", "Disconnect failed. " + result.strErrorMessage, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Uses the key that onCreate reads back on recreation.
        savedInstanceState.putParcelableArrayList("firm_list", firmListArray);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_firm_select_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_unregister) {
            // The tag routes a "yes" answer to onDialogPositiveClick.
            ShowYesNoDialog("Confirm !!", "Are you sure you want to unregister?", "UnregisterDistributorDlg");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if (dialog.getTag() != null && dialog.getTag().equalsIgnoreCase("UnregisterDistributorDlg")) {
            // The delete request uses the current MR id; OnDeleteEnrollmentResponse handles the
            // reply.
            CResult result = CClientApp.GetInstance().submitDeleteEnrollmentRequest(CClientApp.GetInstance().masterDistributor.m_nMRId, mTaskFragment.messenger);
            if (result.nResult != 0) {
                CLogger.LogError("mvwremotemrclient", "submitDeleteEnrollmentRequest", "failed to submit delete enrollment from server request\r\n");
                ShowAlert("Error", result.strErrorMessage + " while delete enrollment from server.", null);
            } else {
                ShowProgress();
            }
        }
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        // Tags chain the steps: "DistributorUnregistered" leads to a disconnect, "broadcast_msg"
        // to the login-message step, and "login_msg" to the config request. Untagged error alerts
        // return here and do nothing.
        String tag = dialog.getTag();
        if (tag == null) {
            return;
        }

        if (tag.equalsIgnoreCase("DistributorUnregistered")) {
            SubmitDisconnect();
        } else if (tag.equalsIgnoreCase("broadcast_msg")) {
            ShowLoginMsg();
        } else if (tag.equalsIgnoreCase("login_msg")) {
            SubmitRetrieveConfigData();
        }
    }

    @Override
    public boolean onHandleMessage(Message msg, Context mActivity) {
        // Progress is hidden for every message, so each submit step has to call ShowProgress
        // again. Unknown request ids in the send-and-read group are consumed without any action.
        HideProgress();
        int requestId = msg.arg1;
        int reqGroup = msg.what;

        switch (reqGroup) {
            case CWorkerThread.MSG_DISCONNECT:
                OnDisconnectResponse(msg);
                return true;

            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE:
                switch(requestId) {
                    case CAppRequests.REQ_OPEN_FIRM_AND_GET_FEATURES:
                        OnSelectFirmResponse(msg);
                        break;

                    case CAppRequests.REQ_RETRIEVE_CONFIG_DATA:
                        OnRetrieveConfigDataResponse(msg);
                        break;

                    case CAppRequests.REQ_DELETE_ENROLLMENT:
                        OnDeleteEnrollmentResponse(msg);
                        break;

                    default:
                        break;
                }

                return true;

            default:
                return false;
        }
    }

    /**
     * On success the local enrollment status is reset before the alert is shown; OK on that alert
     * then triggers the disconnect.
     */
    private void OnDeleteEnrollmentResponse(Message msg) {
        CResult result = new CResult();
        Bundle bundle = msg.getData();

        try {
            CMLCommon.ParseResult(bundle, result);
            if (result.nResult == 0) {
                String strData = CMLCommon.GetJSONResponseString(bundle);
                JSONObject jObject = new JSONObject(strData);

                if (!CMLCommon.IsStatusSuccess(jObject, result)) {
                    CLogger.LogError("mvwremotemrclient", "OnDeleteEnrollmentResponse", " while delete enrollment from server\r\n");
                    ShowAlert("Error", result.strErrorMessage, null);
                } else {
                    // The reset happens only after the server has confirmed the deletion, so a
                    // failed or rejected request leaves the local enrollment untouched.
                    dbHelper.ResetEnrollStatusOfConnectedDistributor();
                    ShowAlert("Message", "Unregistered successfully from the current distributor", "DistributorUnregistered");
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnDeleteEnrollmentResponse", " while delete enrollment from server.\r\n");
                ShowAlert("Error", result.strErrorMessage + " while logging in.", null);
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnDeleteEnrollmentResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while delete enrollment from server.", null);
        }

    }

    /**
     * On a successful status, the whole response string fills connectedMRData, which supplies the
     * broadcast and login messages used by the next steps.
     */
    private void OnSelectFirmResponse(Message msg) {
        CResult result = new CResult();
        Bundle bundle = msg.getData();

        try {
            CMLCommon.ParseResult(bundle, result);
            if (result.nResult == 0) {
                String strData = bundle.getString("response_data");
                JSONObject jObject = new JSONObject(strData);

                if (!CMLCommon.IsStatusSuccess(jObject, result)) {
                    CLogger.LogError("mvwremotemrclient", "OnSelectFirmResponse", "select firm failed\r\n");
                    ShowAlert("Error", result.strErrorMessage, null);
                } else {
                    result = CClientApp.GetInstance().connectedMRData.RetrieveFromResponse(strData);
                    if (result.nResult != 0) {
                        CLogger.LogError("mvwremotemrclient", "OnSelectFirmResponse", "retrieve connected mr data failed\r\n");
                        ShowAlert("Error", result.strErrorMessage, null);
                    } else {
                        String strBroadcastMsg = CClientApp.GetInstance().connectedMRData.strBroadcastMsg;
                        // An empty broadcast message skips straight to the login-message step.
                        // Otherwise the alert tagged "broadcast_msg" continues the chain when OK
                        // is pressed.
                        if (!strBroadcastMsg.equals(""))
                            ShowAlert("Distributor broadcast message", strBroadcastMsg, "broadcast_msg");
                        else
                            ShowLoginMsg();
                    }
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnSelectFirmResponse", "select firm failed\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnSelectFirmResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage(), null);
        }

    }

    /**
     * An empty login message goes directly to the config request. When both messages are empty,
     * the chain reaches the config request without showing any dialog.
     */
    void ShowLoginMsg() {
        String strLoginMsg = CClientApp.GetInstance().connectedMRData.strLoginMsg;
        if (!strLoginMsg.equals(""))
            ShowAlert("Distributor message for you", strLoginMsg, "login_msg");
        else
            SubmitRetrieveConfigData();
    }

    /**
     * Last request of the login chain; OnRetrieveConfigDataResponse handles the reply. If
     * submission fails, the untagged alert leaves the user on the firm list.
     */
    void SubmitRetrieveConfigData() {
        CResult result = CClientApp.GetInstance().commonConfig.SubmitRetrieveConfigData(mTaskFragment.messenger);

        if (result.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "SubmitRetrieveConfigData", "Failed to submit retrieve config data request\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        } else
            ShowProgress();
    }

    /**
     * bShowError is cleared only when the config data is stored, and that is also when the reports
     * menu opens and this screen finishes. Every failure path only logs here, then shows one alert
     * below. Its text comes from ParseResult, IsStatusSuccess, RetrieveConfigDataFromResponse or
     * the exception.
     */
    private void OnRetrieveConfigDataResponse(Message msg) {
        CResult result = new CResult();
        Bundle bundle = msg.getData();
        boolean bShowError = true;

        try {
            CMLCommon.ParseResult(bundle, result);

            if (result.nResult == 0) {
                String strData = bundle.getString("response_data");
                JSONObject jObject = new JSONObject(strData);

                if (!CMLCommon.IsStatusSuccess(jObject, result)) {
                    CLogger.LogError("mvwremotemrclient", "OnRetrieveConfigDataResponse", "retrieve config data failed\r\n");
                } else {
                    result = CClientApp.GetInstance().commonConfig.RetrieveConfigDataFromResponse(strData);
                    if (result.nResult == 0) {
                        Intent intent = new Intent(ActivityFirmSelect.this, ActivityReportsMenu.class);
                        startActivity(intent);
                        finish();
                        bShowError = false;
                    } else {
                        CLogger.LogError("mvwremotemrclient", "OnRetrieveConfigDataResponse", "retrieve config data failed\r\n");
                    }
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnRetrieveConfigDataResponse", "retrieve config data failed\r\n");
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnRetrieveConfigDataResponse", "Exception occurred. %s\r\n", e.getMessage());
            result.strErrorMessage = e.getMessage();
        }

        // The error alert is untagged, so pressing OK leaves the user on the firm list to choose
        // again.
        if (bShowError)
            ShowAlert("Error", result.strErrorMessage, null);
    }

}
