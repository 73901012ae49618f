/*
 * Main menu screen that drives the connect and login sequence with a distributor's server. Menu
 * clicks, option items and confirmation dialogs start actions; requests are submitted through
 * CClientApp with the retained MainActivityFragment's messenger, and onHandleMessage routes each
 * reply by msg.what and, for request replies, msg.arg1 to its handler. The handlers chain the
 * steps: connect, client version check, server info, then enrollment status or an enrollment
 * request, login, optional firm selection, broadcast and login messages, and config retrieval,
 * after which ActivityReportsMenu opens. Most failed steps submit a disconnect and show an error
 * alert. The tags given to alerts and dialogs are the ones matched in onDialogOkClick and
 * onDialogPositiveClick to continue or end the flow.
 */
package com.mirirel.mvwremotemrclient;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mTaskFragment, activityLauncher and the alert, dialog and progress helpers are not declared
 * here, so they come from ActivityCustomBase.
 */
public class ActivityMainMenu extends ActivityCustomBase {
    /**
     * Tag under which the retained task fragment is added, so onCreate can find the same instance
     * again after the activity is recreated.
     */
    private static final String TAG_TASK_FRAGMENT = "task_main_menu";
    ListView lstMainMenu;
    /**
     * Database helper created in onCreate; in this class it is used only for the unregister
     * confirmation in onDialogPositiveClick.
     */
    DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_main_menu);

        // Set only when this onCreate adds a new fragment; it gates the one-time client
        // initialization further down, so a recreated activity does not call Init again.
        boolean bFragmentCreated = false;

        // find the retained fragment on activity restarts
        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the fragment and data the first time
        if (mTaskFragment == null) {
            // No fragment exists on first launch, so one is created and added without a view;
            // later recreations find and reuse it by tag.
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
            bFragmentCreated = true;
        }

        db = new DatabaseHelper(this);
        SetTitle();

        Intent intent = getIntent();
        // An intent carrying an "exit" extra finishes the activity and ends the process at once,
        // so nothing after this runs in that case.
        if (intent.hasExtra("exit")) {
            finish();
            System.exit(0);
        }

        lstMainMenu = findViewById(R.id.lstMainMenu);
        // Rows are built in display order connect, distributor, quit; each carries its own
        // nMenuCode, so the click handler dispatches by code rather than by list position.
        ArrayList<MenuDetails> menuList = new ArrayList<MenuDetails>();
        MenuDetails itemDetails = new MenuDetails();
        itemDetails.nLeftImage = R.drawable.ic_connect;
        itemDetails.nRightImage = R.drawable.ic_arrow;
        itemDetails.menu_string = getString(R.string.menu_connect);
        itemDetails.nMenuCode = AppConstants.MENU_CONNECT;
        menuList.add(itemDetails);

        itemDetails = new MenuDetails();
        itemDetails.nLeftImage = R.drawable.ic_distrubutor;
        itemDetails.nRightImage = R.drawable.ic_arrow;
        itemDetails.menu_string = getString(R.string.menu_distributor);
        itemDetails.nMenuCode = AppConstants.MENU_DISTRIBUTOR;
        menuList.add(itemDetails);

        itemDetails = new MenuDetails();
        itemDetails.nLeftImage = R.drawable.ic_quit;
        itemDetails.nRightImage = R.drawable.ic_arrow;
        itemDetails.menu_string = getString(R.string.menu_quit);
        itemDetails.nMenuCode = AppConstants.MENU_QUIT;
        menuList.add(itemDetails);

        MenuAdapter adapter = new MenuAdapter(this, menuList);
        lstMainMenu.setAdapter(adapter);

        // setting listeners
        lstMainMenu.setOnItemClickListener((parent, view, position, id) -> {
            MenuDetails item = (MenuDetails) parent.getItemAtPosition(position);
            // The clicked row's nMenuCode picks the action; a code not listed here does nothing.
            switch (item.nMenuCode) {
                case AppConstants.MENU_CONNECT: {
                    // Connect first asks ActivityDistributorSelect for a distributor, marked with
                    // purpose "connect". On RESULT_OK the DISTCODE extra, 0 when absent, goes to
                    // OnDistributorSelect, which ignores 0; requireNonNull throws if RESULT_OK
                    // arrives with no data intent.
                    Intent activityIntent = new Intent(getApplicationContext(), ActivityDistributorSelect.class);
                    activityIntent.putExtra("purpose", "connect");
                    activityLauncher.launch(activityIntent, result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            double distcode = Objects.requireNonNull(result.getData()).getDoubleExtra("DISTCODE", 0);
                            OnDistributorSelect(distcode);
                        }
                    });
                }
                break;

                case AppConstants.MENU_DISTRIBUTOR: {
                    // Opens distributor management and finishes this screen, so it does not stay
                    // on the back stack.
                    startActivity(new Intent(getApplicationContext(), ActivityDistributorMenu.class));
                    finish();
                }
                break;

                case AppConstants.MENU_QUIT: {
                    // Quit only asks for confirmation; the exit itself happens in
                    // onDialogPositiveClick for the "QuitDialogFragment" tag.
                    ShowYesNoDialog("Confirm !!", "Do you want to exit Application?", "QuitDialogFragment");
                }
                break;
            }
        });

        if (bFragmentCreated) {
            // With readAgain false, the XML defaults are written only if defaults were never
            // applied before; the reads below then see those values, and the literal fallbacks
            // apply only when a key is still absent.
            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String strLogFileName = sharedPref.getString(getResources().getString(R.string.pref_log_file_name), "").trim();
            // Preferences hold these numbers as strings, so each is parsed; a non-numeric stored
            // value makes Integer.parseInt throw NumberFormatException here.
            int nFileLogLevel = Integer.parseInt(sharedPref.getString(getResources().getString(R.string.pref_log_level), Integer.toString(AppConstants.GCSL_DEFAULT_LOG_LEVEL)));
            // Parsed as an int and widened to long; it is scaled by 1024 below, so the default 100
            // becomes 102400.
            long nLogFileMaxSize = Integer.parseInt(sharedPref.getString(getResources().getString(R.string.pref_log_file_size), Integer.toString(100)));

            CLIENT_CONFIG_PARAMS config = new CLIENT_CONFIG_PARAMS();
            // No server yet; OnDistributorSelect later sets the address on CClientApp's config
            // from the selected distributor before connecting.
            config.strServerIP = "";
            config.nPort = AppConstants.GCSL_SERVER_PORT;
            // Both timeouts are the stored values times 1000: the defaults 300 and 10 become
            // 300000 and 10000.
            config.nTimeOut = Integer.parseInt(sharedPref.getString(getResources().getString(R.string.pref_response_timeout), Integer.toString(300))) * 1000;
            config.nNetworkErrorTimeOut = Integer.parseInt(sharedPref.getString(getResources().getString(R.string.pref_network_error_timeout), Integer.toString(10))) * 1000;
            config.bCompressionEnabled = AppConstants.GCSL_COMPRESSION_ENABLED_FLAG;
            config.nLogFileMaxSize = nLogFileMaxSize * 1024;
            // The log path is the external "logs" directory, a slash and the configured file name;
            // an empty name leaves a path that ends in the slash.
            config.strLogfilePath = CCommonFuncs.getExternalStorageDir(this, "logs") + "/" + strLogFileName;
            config.nLogLevel = CLogger.GetApplicationLogLevel(nFileLogLevel);

            // A nonzero result shows an alert tagged "finish", whose OK in onDialogOkClick
            // finishes the activity and exits the process.
            CResult result = CClientApp.GetInstance().Init(config);
            if (result.nResult != 0) {
                ShowAlert("Error", "Initialization failed. " + result.strErrorMessage, "finish");
            }
        }
        // Called on every onCreate, including when the fragment was reused and Init was skipped.
        CreateProgressBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, ActivitySettings.class));
            return true;
        }

        // Unregister shows a confirmation dialog and then still falls through to the superclass
        // handler, whose return value is passed back.
        if (id == R.id.action_unregister) {
            ShowYesNoDialog("Confirm !!", "Are you sure you want to unregister?", "UnregisterUserDlg");
        }
        return super.onOptionsItemSelected(item);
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
    public void onBackPressed() {
        // Back press does not call the superclass; it goes to TakeOnBackPressedAction, which asks
        // to confirm exiting instead.
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        ShowYesNoDialog("Confirm !!", "Do you want to exit Application?", "QuitDialogFragment");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Dialogs are told apart by their fragment tag, compared without case; a dialog with no
        // tag is ignored.
        if (dialog.getTag() != null) {
            if (dialog.getTag().equalsIgnoreCase("QuitDialogFragment")) {
                finish();
                System.exit(0);
            } else if (dialog.getTag().equalsIgnoreCase("UnregisterUserDlg")) {
                // The database call's boolean decides the outcome: true shows an alert tagged
                // "UserUnregistered", whose OK opens ActivityRegister; false shows nothing and the
                // user stays on this screen.
                if(db.RemoveUserDetailsAndResetEnrollDetailsOfAllDistributor()) {
                    ShowAlert("Message", "Unregistered successfully!", "UserUnregistered");
                }
            }
        }
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        // Each OK tag continues a specific step: broadcast_msg moves on to the login message,
        // login_msg submits config retrieval, show_next_screen opens the reports menu, finish ends
        // the process, and UserUnregistered opens registration.
        String strButtonClicked = dialog.getTag();
        if (strButtonClicked == null) {
            return;
        }

        if (strButtonClicked.equalsIgnoreCase("broadcast_msg")) {
            ShowLoginMsg();
        } else if (strButtonClicked.equalsIgnoreCase("login_msg")) {
            SubmitRetrieveConfigData();
        } else if (strButtonClicked.equalsIgnoreCase("show_next_screen")) {
            startActivity(new Intent(this, ActivityReportsMenu.class));
            finish();
        } else if (strButtonClicked.equalsIgnoreCase("finish")) {
            finish();
            System.exit(0);
        } else if (strButtonClicked.equalsIgnoreCase("UserUnregistered")) {
            startActivity(new Intent(this, ActivityRegister.class));
            finish();
        }
    }

    @Override
    public boolean onHandleMessage(Message msg, Context context) {
        // Progress is hidden for every incoming message before dispatch, and a handler shows it
        // again when it submits a follow-up request. The method returns false only for an unknown
        // msg.what; an unknown request code under MSG_SENDREQUEST_AND_READ_RESPONSE still counts
        // as handled.
        boolean bResult = true;
        HideProgress();
        // For request replies, arg1 carries the request code that picks the handler in the inner
        // switch.
        int nRequestCode = msg.arg1;

        switch (msg.what) {
            case CWorkerThread.MSG_CONNECT: {
                OnConnectResponse(msg);
            }
            break;

            case CWorkerThread.MSG_DISCONNECT: {
                OnDisconnectResponse(msg);
            }
            break;

            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE: {
                switch (nRequestCode) {
                    case CAppRequests.REQ_IS_CLIENT_VERSION_SUPPORTED: {
                        OnIsClientVersionSupportedResponse(msg);
                    }
                    break;

                    case CAppRequests.REQ_GET_SERVER_INFO: {
                        OnGetServerInfoResponse(msg);
                    }
                    break;

                    case CAppRequests.REQ_LOGIN_MR: {
                        OnLoginMRResponse(msg);
                    }
                    break;

                    case CAppRequests.REQ_RETRIEVE_CONFIG_DATA: {
                        OnRetrieveConfigDataResponse(msg);
                    }
                    break;

                    case CAppRequests.REQ_GET_ENROLL_STATUS: {
                        OnGetMREnrollStatusResponse(msg);
                    }
                    break;

                    case CAppRequests.REQ_OPEN_FIRM_AND_GET_FEATURES: {
                        OnSelectFirmResponse(msg);
                    }
                    break;

                    default:
                        break;
                }
            }
            break;

            default:
                bResult = false;
                break;
        }
        return bResult;
    }

    private void OnConnectResponse(Message msg) {
        Bundle data = msg.getData();
        CResult result = new CResult();
        CMLCommon.ParseResult(data, result);
        // On a successful connect the client version check is the first request; the later steps
        // are submitted from the reply handlers below.
        if (result.nResult == 0) {
            CLogger.LogError("mvwremotemrclient", "OnConnectResponse", "Connected\r\n");
            result = CClientApp.GetInstance().submitIsClientVersionSupported(mTaskFragment.messenger);
            if (result.nResult != 0) {
                CLogger.LogError("mvwremotemrclient", "OnConnectResponse", "Failed to submit client version check request\r\n");
                SubmitDisconnect();
                ShowAlert("Error", result.strErrorMessage + " While verifying supported client version.", null);
            } else {
                ShowProgress();
            }
        } else {
            // A failed connect resets the master distributor's members to defaults and shows the
            // error without submitting a disconnect.
            CClientApp.GetInstance().masterDistributor.SetMembersToDefaults();
            CLogger.LogError("mvwremotemrclient", "OnConnectResponse", "Connect failed\r\n");
            // Every occurrence of the server port's decimal text in the message is replaced with a
            // colon before it is shown.
            ShowAlert("Error", ("Could not connect to server. " + result.strErrorMessage).replace(Integer.toString(AppConstants.GCSL_SERVER_PORT), ":"), null);
        }
    }

    private void SubmitDisconnect() {
        // On a successful submit progress is shown until the reply reaches OnDisconnectResponse; a
        // failed submit is only logged.
        CResult result = CClientApp.GetInstance().SubmitDisconnect(mTaskFragment.messenger);
        if (result.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "Disconnect", "Failed to submit disconnect request\r\n");
        } else {
            ShowProgress();
        }
    }

    private void OnDisconnectResponse(Message msg) {
        Bundle data = msg.getData();
        CResult result = new CResult();
        CMLCommon.ParseResult(data, result);
        // Success is only logged; a failure shows an alert but submits nothing further.
        if (result.nResult == 0) {
            CLogger.LogInfo("mvwremotemrclient", "OnDisconnectResponse", "Disconnected\r\n");
        } else {
            CLogger.LogError("mvwremotemrclient", "OnDisconnectResponse", "Disconnect failed\r\n");
            ShowAlert("Error", "Disconnect failed. " + result.strErrorMessage, null);
        }
    }

    private void OnIsClientVersionSupportedResponse(Message msg) {
        CResult result = new CResult();
        Bundle data = msg.getData();

        try {
            CMLCommon.ParseResult(data, result);
            if (result.nResult == 0) {
                String strResponseData = CMLCommon.GetJSONResponseString(data);
                JSONObject json_obj = new JSONObject(strResponseData);

                // The request went through but the JSON status reports failure; IsStatusSuccess
                // fills result, ret1 equal to 0 is turned into the fixed unsupported-version
                // message, and any other value keeps the server's message with a suffix.
                if (!CMLCommon.IsStatusSuccess(json_obj, result)) {
                    CLogger.LogError("mvwremotemrclient", "OnIsClientVersionSupportedResponse", "while verifying supported client version. Client version: %d\r\n", AppConstants.CLIENT_VERSION);

                    if (0 == result.ret1) {
                        result.strErrorMessage = "MR Client version not supported";
                    } else {
                        result.strErrorMessage = result.strErrorMessage + " while verifying supported client version.";
                    }
                    SubmitDisconnect();
                    ShowAlert("Error", result.strErrorMessage, null);
                    return;
                }

                // The client version is accepted, so server info is requested next.
                result = CClientApp.GetInstance().submitGetServerInfo(mTaskFragment.messenger);
                if (result.nResult != 0) {
                    CLogger.LogError("mvwremotemrclient", "OnIsClientVersionSupportedResponse", "Failed to submit get server info request\r\n");
                    SubmitDisconnect();
                    ShowAlert("Error", result.strErrorMessage + " while verifying server version.", null);
                } else
                    ShowProgress();
            } else {
                CLogger.LogError("mvwremotemrclient", "OnIsClientVersionSupportedResponse", "while verifying supported client version. Client version: %d\r\n", AppConstants.CLIENT_VERSION);
                SubmitDisconnect();
                ShowAlert("Error", result.strErrorMessage + " while verifying supported client version.", null);
            }
        } catch (Exception e) {
            // Any exception, including a JSON parse error, disconnects and shows the exception
            // message with the same suffix.
            CLogger.LogError("mvwremotemrclient", "OnIsClientVersionSupportedResponse", "Exception occurred. %s\r\n", e.getMessage());
            SubmitDisconnect();
            ShowAlert("Error", e.getMessage() + " while verifying supported client version.", null);
        }
    }

    private void OnGetServerInfoResponse(Message msg) {
        CResult result = new CResult();
        Bundle data = msg.getData();

        try {
            CMLCommon.ParseResult(data, result);
            if (result.nResult == 0) {
                String strResponseData = CMLCommon.GetJSONResponseString(data);
                JSONObject json_obj = new JSONObject(strResponseData);

                // ServerVersion is stored in a static field on CClientApp before the minimum check
                // is made.
                CClientApp.nServerVersion = json_obj.getDouble("ServerVersion");
                if (CClientApp.nServerVersion < AppConstants.MIN_REQUIRED_SERVER_VERSION) {
                    CLogger.LogError("mvwremotemrclient", "OnGetServerInfoResponse", "Server version is lower than required. Minimum required version: %d\r\n", AppConstants.MIN_REQUIRED_SERVER_VERSION);
                    SubmitDisconnect();
                    ShowAlert("Error", "Server version is lower than required. Minimum required version: " + AppConstants.MIN_REQUIRED_SERVER_VERSION, null);
                    return;
                }

                // The presence of application_name decides whether the major and minor versions
                // are read; without it the name is empty and both are 0. With it, a missing major
                // or minor key makes getDouble throw, which the catch below handles.
                if(json_obj.has("application_name")) {
                    CClientApp.strApplicationName = json_obj.getString("application_name");
                    CClientApp.nServerVersionMajor = json_obj.getDouble("server_version_major");
                    CClientApp.nServerVersionMinor = json_obj.getDouble("server_version_minor");
                }
                else {
                    CClientApp.strApplicationName = "";
                    CClientApp.nServerVersionMajor = 0;
                    CClientApp.nServerVersionMinor = 0;
                }

                // Configure feature flags
                CClientApp.GetInstance().connectedMRData.SetSupportedFeatureFlags();

                // The loaded distributor's enrollment flags pick the next step: enrolled goes
                // straight to login, m_bIsEnrollReqSent set asks the server for the enrollment
                // status, and otherwise ActivityEnrollmentRequest is launched.
                CMasterDistributor dist = CClientApp.GetInstance().masterDistributor;
                if (dist.m_bIsEnrolled) {
                    SubmitLoginMR();
                } else if (dist.m_bIsEnrollReqSent) {
                    result = CClientApp.GetInstance().submitGetMREnrollStatus(dist.m_nMRId, mTaskFragment.messenger);
                    if (result.nResult != 0) {
                        CLogger.LogError("mvwremotemrclient", "OnGetServerInfoResponse", "failed to get enrollment status\r\n");
                        SubmitDisconnect();
                        ShowAlert("Error", result.strErrorMessage + " while retrieving enrollment status from distributor.", null);
                    } else {
                        ShowProgress();
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), ActivityEnrollmentRequest.class);
                    activityLauncher.launch(intent, activityResult -> {
                        if (activityResult.getResultCode() == Activity.RESULT_OK) {
                            boolean bEnrollmentActive = Objects.requireNonNull(activityResult.getData()).getBooleanExtra("ACTIVE", false);
                            // The next step is posted with a 500 ms delay on the main looper
                            // rather than run from the result callback: login when the returned
                            // ACTIVE flag is true, otherwise a disconnect with no alert.
                            Handler handler = new Handler(Looper.getMainLooper());
                            if(bEnrollmentActive) {
                                handler.postDelayed(this::SubmitLoginMR, 500);
                            } else {
                                handler.postDelayed(this::SubmitDisconnect, 500);
                            }
                        } else { //enrollment request not sent
                            // Any result other than RESULT_OK, such as the user backing out,
                            // disconnects and alerts after the same 500 ms delay.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> {
                                SubmitDisconnect();
                                ShowAlert("Error", "Enrollment request not sent to distributor", null);
                            }, 500);
                        }
                    });
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnGetServerInfoResponse", "while verifying server version\r\n");
                SubmitDisconnect();
                ShowAlert("Error", result.strErrorMessage + "  while verifying server version.", null);
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnGetServerInfoResponse", "Exception occurred. %s\r\n", e.getMessage());
            SubmitDisconnect();
            ShowAlert("Error", e.getMessage() + "  while verifying server version.", null);
        }
    }

    /**
     * Submits the login for the master distributor's MR id; called from the enrolled path, the
     * enrollment request result and the enrollment status reply.
     */
    void SubmitLoginMR() {
        CClientApp app = CClientApp.GetInstance();
        CResult result = app.submitLoginMR(app.masterDistributor.m_nMRId, mTaskFragment.messenger);
        if (result.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "SubmitLoginMR", "failed to submit login request\r\n");
            SubmitDisconnect();
            ShowAlert("Error", result.strErrorMessage + " while logging in.", null);
        } else {
            ShowProgress();
        }
    }

    private void OnLoginMRResponse(Message msg) {
        CResult result = new CResult();
        Bundle data = msg.getData();

        try {
            CMLCommon.ParseResult(data, result);
            if (result.nResult == 0) {
                String strResponseData = CMLCommon.GetJSONResponseString(data);
                JSONObject json_obj = new JSONObject(strResponseData);

                // A JSON status failure is shown as access denied followed by the server's
                // message.
                if (!CMLCommon.IsStatusSuccess(json_obj, result)) {
                    CLogger.LogError("mvwremotemrclient", "OnLoginMRResponse", " while logging in\r\n");
                    SubmitDisconnect();
                    ShowAlert("Error", "Access denied. " + result.strErrorMessage, null);
                    return;
                }

                // With multi-firm selection supported, the reply's records array lists firms;
                // exactly one firm is opened directly, while zero or several go to
                // ActivityFirmSelect and this activity finishes.
                if (CClientApp.GetInstance().connectedMRData.bIsSupportedMultiFirmSelection) {
                    ArrayList<CFirmDetails> firmDetails = new ArrayList<>();
                    JSONArray mr_data_array = json_obj.getJSONArray("records");
                    int nSize = mr_data_array.length();

                    if(nSize == 1) { // Single firm found, auto select...
                        json_obj = mr_data_array.getJSONObject(0);
                        // The single record's firm_id is sent with the MR id; the reply is handled
                        // by OnSelectFirmResponse.
                        result = CClientApp.GetInstance().submitOpenSelectedFirmAndGetFeatures(CClientApp.GetInstance().masterDistributor.m_nMRId, json_obj.getInt("firm_id"), mTaskFragment.messenger);
                        if (result.nResult != 0) {
                            CLogger.LogError("mvwremotemrclient", "OnLoginMRResponse", "Failed to submit working firm selection request\r\n");
                            SubmitDisconnect();
                            ShowAlert("Error", result.strErrorMessage, null);
                        } else
                            ShowProgress();
                    }
                    else {
                        // Each record becomes a CFirmDetails from firm_id and firm_name, in array
                        // order; a missing key throws and lands in the catch. With zero records an
                        // empty list is passed.
                        for(int i = 0; i < nSize; i++) {
                            json_obj = mr_data_array.getJSONObject(i);
                            CFirmDetails details = new CFirmDetails();
                            details.nFirmCode = json_obj.getInt("firm_id");
                            details.strFirmName = json_obj.getString("firm_name");
                            firmDetails.add(details);
                        }
                        Intent intent = new Intent(this, ActivityFirmSelect.class);
                        intent.putParcelableArrayListExtra("firm_list", firmDetails);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Retrieve user data from login response
                    result = CClientApp.GetInstance().connectedMRData.RetrieveFromResponse(strResponseData);
                    if (result.nResult != 0) {
                        CLogger.LogError("mvwremotemrclient", "OnLoginMRResponse", "retrieve connected mr data failed\r\n");
                        SubmitDisconnect();
                        ShowAlert("Error", result.strErrorMessage, null);
                        return;
                    }

                    String strBroadcastMessage = CClientApp.GetInstance().connectedMRData.strBroadcastMsg;
                    // A non-empty broadcast message is shown first with tag broadcast_msg, whose
                    // OK calls ShowLoginMsg, so both branches reach ShowLoginMsg. strBroadcastMsg
                    // must not be null, since equals is called on it.
                    if (!strBroadcastMessage.equals("")) {
                        ShowAlert("Distributor broadcast message", strBroadcastMessage, "broadcast_msg");
                    } else {
                        ShowLoginMsg();
                    }
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnLoginMRResponse", " while logging in\r\n");
                SubmitDisconnect();
                ShowAlert("Error", result.strErrorMessage + " while logging in.", null);
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnLoginMRResponse", "Exception occurred. %s\r\n", e.getMessage());
            SubmitDisconnect();
            ShowAlert("Error", e.getMessage() + " while logging in.", null);
        }
    }

    /**
     * Shows the login message with tag login_msg, whose OK submits config retrieval; an empty
     * message submits it at once. strLoginMsg must not be null, for the same reason.
     */
    void ShowLoginMsg() {
        String strLoginMessage = CClientApp.GetInstance().connectedMRData.strLoginMsg;
        if (!strLoginMessage.equals("")) {
            ShowAlert("Distributor message for you", strLoginMessage, "login_msg");
        } else {
            SubmitRetrieveConfigData();
        }
    }

    private void OnSelectFirmResponse(Message msg) {
        CResult result = new CResult();
        Bundle data = msg.getData();

        try {
            CMLCommon.ParseResult(data, result);
            if (result.nResult == 0) {
                String strResponseData = data.getString("response_data");
                JSONObject json_obj = new JSONObject(strResponseData);
                if (!CMLCommon.IsStatusSuccess(json_obj, result)) {
                    CLogger.LogError("mvwremotemrclient", "OnSelectFirmResponse", "select firm failed\r\n");
                    SubmitDisconnect();
                    ShowAlert("Error", result.strErrorMessage, null);
                    return;
                }

                // Retrieve user data from firm selection response
                result = CClientApp.GetInstance().connectedMRData.RetrieveFromResponse(strResponseData);
                if (result.nResult != 0) {
                    CLogger.LogError("mvwremotemrclient", "OnSelectFirmResponse", "retrieve connected mr data failed\r\n");
                    SubmitDisconnect();
                    ShowAlert("Error", result.strErrorMessage, null);
                    return;
                }
                // Set here, after the connected MR data has been loaded from the firm-selection
                // reply.
                CClientApp.GetInstance().connectedMRData.bIsSupportedDeleteEnrollmentFromServerFeature = true;

                String strBroadcastMessage = CClientApp.GetInstance().connectedMRData.strBroadcastMsg;
                if (!strBroadcastMessage.equals("")) {
                    ShowAlert("Distributor broadcast message", strBroadcastMessage, "broadcast_msg");
                } else {
                    ShowLoginMsg();
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnSelectFirmResponse", "select firm failed\r\n");
                SubmitDisconnect();
                ShowAlert("Error", result.strErrorMessage, null);
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnSelectFirmResponse", "Exception occurred. %s\r\n", e.getMessage());
            SubmitDisconnect();
            ShowAlert("Error", e.getMessage(), null);
        }
    }

    void SubmitRetrieveConfigData() {
        CResult result = CClientApp.GetInstance().commonConfig.SubmitRetrieveConfigData(mTaskFragment.messenger);
        if (result.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "SubmitRetrieveConfigData", "Failed to submit retrieve config data request\r\n");
            SubmitDisconnect();
            ShowAlert("Error", result.strErrorMessage, null);
        } else {
            ShowProgress();
        }
    }

    private void OnRetrieveConfigDataResponse(Message msg) {
        CResult result = new CResult();
        Bundle data = msg.getData();
        // bIsSucess gathers every failure path into one disconnect and alert at the end; on
        // failure, result.strErrorMessage holds whatever the failing call or the exception left
        // there.
        boolean bIsSucess = false;

        try {
            CMLCommon.ParseResult(data, result);
            if (result.nResult == 0) {
                String strResponseData = data.getString("response_data");
                JSONObject json_obj = new JSONObject(strResponseData);
                if (CMLCommon.IsStatusSuccess(json_obj, result)) {
                    // Retrieve user data from response
                    result = CClientApp.GetInstance().commonConfig.RetrieveConfigDataFromResponse(strResponseData);
                    if (result.nResult == 0) {
                        // Config data is loaded, so the reports menu opens and this activity
                        // finishes, ending the connect flow on this screen.
                        Intent intent = new Intent(this, ActivityReportsMenu.class);
                        startActivity(intent);
                        finish();
                        bIsSucess = true;
                    } else {
                        CLogger.LogError("mvwremotemrclient", "OnRetrieveConfigDataResponse", "retrieve config data failed\r\n");
                    }
                } else {
                    CLogger.LogError("mvwremotemrclient", "OnRetrieveConfigDataResponse", "retrieve config data failed\r\n");
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnRetrieveConfigDataResponse", "retrieve config data failed\r\n");
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnRetrieveConfigDataResponse", "Exception occurred. %s\r\n", e.getMessage());
            result.strErrorMessage = e.getMessage();
        }

        if (!bIsSucess) {
            SubmitDisconnect();
            ShowAlert("Error", result.strErrorMessage, null);
        }
    }

    private void OnGetMREnrollStatusResponse(Message msg) {
        CResult result = new CResult();
        Bundle data = msg.getData();
        // Here the early returns already disconnect and alert, so the final block covers only a
        // failed request result and exceptions.
        boolean bIsSucess = false;

        try {
            CMLCommon.ParseResult(data, result);
            if (result.nResult == 0) {
                String strResponseData = data.getString("response_data");
                JSONObject json_obj = new JSONObject(strResponseData);
                if (!CMLCommon.IsStatusSuccess(json_obj, result)) {
                    CLogger.LogError("mvwremotemrclient", "OnGetMREnrollStatusResponse", "get enroll status failed\r\n");
                    SubmitDisconnect();
                    ShowAlert("Error", result.strErrorMessage, null);
                    return;
                }

                CMasterDistributor dist = CClientApp.GetInstance().masterDistributor;
                // A successful status reply marks the distributor enrolled by updating ENROLLED to
                // 1, then login follows.
                ContentValues cv = new ContentValues();
                cv.put("ENROLLED", 1);
                result = dist.Update(cv);
                if (result.nResult != 0) {
                    CLogger.LogError("mvwremotemrclient", "OnGetMREnrollStatusResponse", "Could not update enrolled status\r\n");
                    result.strErrorMessage = "Could not update enrollment status. " + result.strErrorMessage;
                    SubmitDisconnect();
                    ShowAlert("Error", result.strErrorMessage, null);
                    return;
                }

                // SubmitLoginMR handles its own submit failure, so bIsSucess is set either way and
                // no second disconnect is sent.
                SubmitLoginMR();
                bIsSucess = true;
            } else {
                CLogger.LogError("mvwremotemrclient", "OnGetMREnrollStatusResponse", "get enroll status failed\r\n");
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnGetMREnrollStatusResponse", "Exception occurred. %s\r\n", e.getMessage());
            result.strErrorMessage = e.getMessage();
        }

        if (!bIsSucess) {
            SubmitDisconnect();
            ShowAlert("Error", result.strErrorMessage, null);
        }
    }

    /**
     * The work runs after a 500 ms delay on the main looper; a distcode of 0, the value used when
     * no code came back, does nothing.
     */
    void OnDistributorSelect(double distcode) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (distcode != 0) {
                CMasterDistributor dist = CClientApp.GetInstance().masterDistributor;
                // The chosen code is set on the shared master distributor before Load, and
                // m_szServer, read after Load, becomes the server address used for the connect.
                dist.m_nDistcode = distcode;
                CResult result = dist.Load();
                if (result.nResult != 0) {
                    CLogger.LogError("mvwremotemrclient", "onActivityResult", "Failed to get distributor details\r\n");
                    SubmitDisconnect();
                    ShowAlert("Error", "Could not get distributor details. " + result.strErrorMessage, null);
                    return;
                }

                CClientApp cctx = CClientApp.GetInstance();
                cctx.config.strServerIP = dist.m_szServer;

                // For an existing connection a disconnect is submitted first; its result is not
                // checked, and the connect is submitted right after without waiting for the
                // disconnect reply.
                if (cctx.IsConnected()) {
                    cctx.SubmitDisconnect(mTaskFragment.messenger);
                }

                result = cctx.SubmitConnect(mTaskFragment.messenger);
                // If the connect cannot be submitted, the distributor members are reset, a
                // disconnect is submitted, and the error is shown with the port text replaced by a
                // colon, as in OnConnectResponse.
                if (result.nResult != 0) {
                    CClientApp.GetInstance().masterDistributor.SetMembersToDefaults();
                    CLogger.LogError("mvwremotemrclient", "OnClickLogin", "Failed to submit connect request\r\n");
                    SubmitDisconnect();
                    ShowAlert("Error", ("Could not connect to server. " + result.strErrorMessage).replace(Integer.toString(AppConstants.GCSL_SERVER_PORT), ":"), null);
                } else {
                    ShowProgress();
                }
            }
        }, 500);
    }

}
