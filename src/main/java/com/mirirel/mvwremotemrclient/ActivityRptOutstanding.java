/*
 * Shows a paged outstanding-amount report for one company, fetched from a server through the
 * messenger of a task fragment, and can export it as a PDF. On a fresh launch onResume submits a
 * begin request. Its response gives the total records and amount, from which the page count is
 * derived, and page 1 is then requested. Each page response replaces the list and only then moves
 * m_nPageNo to m_nRequestedPageNo; Prev and Next request the neighbouring pages. Closing asks for
 * confirmation, then submits an end request and finishes. State is written in onSaveInstanceState
 * and restored in onCreate.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityRptOutstanding extends ActivityCustomBase implements View.OnClickListener {

    /**
     * The fixed tag lets onCreate find a task fragment that is already added, so recreation reuses
     * it instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "task_rpt_outstanding";
    /**
     * Page asked for but not yet received. m_nPageNo takes this value only after a page response
     * parses successfully, so a failed request leaves the shown page and buttons unchanged.
     */
    int m_nRequestedPageNo;
    /**
     * Content URI of the export target, set when a PDF request is submitted and opened when the
     * PDF response arrives.
     */
    Uri m_pdfFileuri;
    /**
     * Holds the PDF URI string only while the PDF-warning dialog is open; onDialogOkClick consumes
     * it and clears it.
     */
    String m_strPDFFileName;
    private double m_nCompCode;
    String m_strCompanyName;
    int m_nTotalPages;
    double m_nTotalAmount;
    OutstandingReportDetailsListAdapter rptListAdapter;
    ArrayList<CRptOutstandingDetails> reportArray;
    ListView lstOutstandingReportRecords;
    TextView lblTitle;
    TextView lblSubTitle;
    TextView lblTotalAmount;
    TextView lblCurrPage;
    TextView lblTitleFirmName;

    Button btnPrevious;
    Button btnNext;
    /**
     * True only on a fresh launch, so onResume submits the begin request exactly once and a
     * restored activity keeps its saved page.
     */
    boolean m_bLoadingFirstTime;
    /**
     * Pages are 1-based; 0 means no page has been loaded yet, which also selects the
     * close-on-error dialog tag.
     */
    int m_nPageNo = 0;
    long m_nTotalRecords;
    ScrollView objScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_rpt_outstanding);

        // Look up the tagged fragment before creating one, so a restored activity keeps using the
        // fragment already registered with the manager.
        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        SetTitle();

        lstOutstandingReportRecords = findViewById(R.id.lstOutstandingReport);
        lblTitle = findViewById(R.id.lblTitle1);
        lblSubTitle = findViewById(R.id.lblSubTitle);
        lblTotalAmount = findViewById(R.id.lblTotalAmount);
        lblCurrPage = findViewById(R.id.lblCurrentPage);
        lblTitleFirmName = findViewById(R.id.lblTitleFirmName);
        objScrollView = findViewById(R.id.scrollview);

        btnPrevious = findViewById(R.id.BtnPrev);
        btnPrevious.setOnClickListener(this);
        btnNext = findViewById(R.id.BtnNext);
        btnNext.setOnClickListener(this);

        
        // Created before onResume, which may call ShowProgress straight away.
        CreateProgressBar();
        // A null bundle means a fresh start from the launching intent; otherwise every field comes
        // back from the keys written in onSaveInstanceState.
        if(savedInstanceState == null)
        {
            m_bLoadingFirstTime = true;
            Intent intent = getIntent();
            m_strCompanyName = intent.getStringExtra("compname");
            // Company code travels as a double extra and defaults to 0 if absent.
            m_nCompCode = intent.getDoubleExtra("compcode", 0);
            m_nPageNo = 0;
            m_nTotalPages = 0;
            m_nTotalAmount = 0;
            m_nTotalRecords = 0;
            m_strPDFFileName = "";
            m_pdfFileuri = null;
            reportArray = new ArrayList<CRptOutstandingDetails>();
            m_nRequestedPageNo = 0;
        }
        else {
            // Restored: the saved rows are shown as they are and no new begin request is sent.
            m_bLoadingFirstTime = false;
            m_strCompanyName = savedInstanceState.getString("compname", "");
            m_nCompCode = savedInstanceState.getDouble("compcode", 0);
            m_nPageNo = savedInstanceState.getInt("pageno", 0);
            m_nTotalPages = savedInstanceState.getInt("totalpages", 0);
            m_nTotalAmount = savedInstanceState.getDouble("totalamount", 0);
            m_nTotalRecords = savedInstanceState.getLong("totalrecords", 0);
            m_strPDFFileName = savedInstanceState.getString("pdf_file_name", "");
            String uriStr = savedInstanceState.getString("pdf_uri_string", "");
            m_pdfFileuri = null;
            // onSaveInstanceState writes an empty string for a null URI, so empty maps back to
            // null here.
            if(!uriStr.isEmpty()) {
                m_pdfFileuri = Uri.parse(uriStr);
            }
            reportArray = CCommonFuncs.getParcelableArrayList(savedInstanceState, "report_array",  CRptOutstandingDetails.class);
            m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);
        }

        lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName));
        lblTitle.setText(AppConstants.strReportNames[AppConstants.REPORT_TYPE_OUTSTANDING]);
        lblSubTitle.setText("Company: " + m_strCompanyName);
        // The adapter starts with the same list as reportArray; later page responses replace both
        // references together.
        rptListAdapter = new OutstandingReportDetailsListAdapter(ActivityRptOutstanding.this, reportArray);
        lstOutstandingReportRecords.setAdapter(rptListAdapter);
        // Recompute the list height whenever its width changes
        lstOutstandingReportRecords.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int currWidth = right - left;
            int prevWidth = oldRight - oldLeft;
            // Only a width change triggers re-measuring, because row heights depend on the width;
            // reacting to height changes would respond to the list's own resizing.
            if(prevWidth != currWidth) {
                CCommonFuncs.setListViewHeightBasedOnChildren(lstOutstandingReportRecords, currWidth, View.MeasureSpec.EXACTLY);
            }
        });

        // On a fresh start page and total are both 0, so Previous and Next are both disabled and
        // the label reads "Page 1 of 1" until data arrives.
        SetPrevAndNextButtons();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the Close menu item; the dialog tag is
        // matched in onDialogPositiveClick.
        TakeOnBackPressedAction();
    }

    @Override
    protected void  TakeOnBackPressedAction() {
        ShowYesNoDialog("Confirm !!", "Do you want to close this report?", "CancelDialogFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_rpt_outstanding, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_Close) {
            TakeOnBackPressedAction();
            return true;
        }
        if (id == R.id.action_save_pdf) {
            // PDF export needs a server at or above the minimum version; older servers only get a
            // toast.
            if(CClientApp.nServerVersion < AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_PDF) {
                Toast.makeText(this, "Server version is lower than required. Minimum required version:" + AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_PDF, Toast.LENGTH_SHORT).show();
            }
            else {
                SubmitPDFCreationRequest();
            }
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();

        HandleResume();

        if(m_bLoadingFirstTime)
        {
            m_bLoadingFirstTime = false; // begun once; a later resume keeps the page shown
            // The reply comes back through the messenger and is dispatched by onHandleMessage to
            // OnBeginOutstandingReportDetailsResponse.
            CResult objResult = CClientRptOutstanding.SubmitBeginOutstandingReportDetails(m_nCompCode, mTaskFragment.messenger);
            if(objResult.nResult != 0)
            {
                CLogger.LogError("mvwremotemrclient", "ActivityRptOutstanding::onResume()", "Could not submit begin/get Outstanding report request\r\n");
                ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
            }
            else
            {
                ShowProgress();
            }
        }

        // A pending "OpenPDFDoc" entry in the fragment's saved data is opened once. Putting null
        // removes the key in org.json, so a later resume does not open it again.
        try {
            if(mTaskFragment.objSavedData.has("OpenPDFDoc")) {
                String strUri = mTaskFragment.objSavedData.getJSONObject("OpenPDFDoc").getString("file_name");
                CCommonFuncs.OpenPDFDocument(Uri.parse(strUri), this);
                mTaskFragment.objSavedData.put("OpenPDFDoc", null);
            }
        }
        catch (Exception e) {
            ShowAlert("Error", e.getMessage() + "while opening pdf file", null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        HandlePause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Every field that onCreate restores is written here under matching keys.
        savedInstanceState.putString("compname", m_strCompanyName);
        savedInstanceState.putDouble("compcode", m_nCompCode);
        savedInstanceState.putInt("pageno", m_nPageNo);
        savedInstanceState.putInt("totalpages", m_nTotalPages);
        savedInstanceState.putDouble("totalamount", m_nTotalAmount);
        savedInstanceState.putLong("totalrecords", m_nTotalRecords);
        savedInstanceState.putString("pdf_file_name", m_strPDFFileName);
        // A null URI is stored as an empty string because putString needs a value that onCreate
        // can test.
        if(m_pdfFileuri != null)
            savedInstanceState.putString("pdf_uri_string", m_pdfFileuri.toString());
        else
            savedInstanceState.putString("pdf_uri_string", "");
        savedInstanceState.putParcelableArrayList("report_array", reportArray);
        savedInstanceState.putInt("requested_page_no", m_nRequestedPageNo);

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onHandleMessage(Message msg, Context context) {


        // Progress is hidden before dispatch, so every reply of these two message types ends the
        // spinner. It does so even when arg1 matches no case, which still returns true. Any other
        // message type returns false.
        switch (msg.what) {
            // report client response
            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE:
                HideProgress();
                switch (msg.arg1) {

                    // begin outstanding report
                    case CAppRequests.REQ_BEGIN_OUTSTANDING_REPORT:
                        OnBeginOutstandingReportDetailsResponse(msg);
                        return true;
                    // outstanding report page
                    case CAppRequests.REQ_GET_OUTSTANDING_REPORT_PAGE_RECORDS:
                        OnGetOutstandingPageReportResponse(msg);
                        return true;
                    // end outstanding report
                    case CAppRequests.REQ_END_OUTSTANDING_REPORT:
                        // Reply to the end request sent from CallEndOutstandingReport.
                        finish();
                        return true;
                }
                return true;
            // pdf creation response
            case CWorkerThread.MSG_PDF_CREATION_REQUEST:
                HideProgress();
                switch (msg.arg1) {

                    case CAppRequests.REQ_CREATE_PDF_FROM_INPUT_FILE:
                    // Both PDF request codes are answered the same way.
                    case CAppRequests.REQ_CREATE_Outstanding_REPORT_PDF:
                        OnCreatePDFResponse(msg);
                }
                return true;
        }
        return false;
    }

    /**
     * Three checks in turn: transport result, status inside the JSON, then parsing of the begin
     * data. Any failure shows an alert tagged close_dlg, whose OK closes the report, because no
     * page exists yet.
     */
    private void OnBeginOutstandingReportDetailsResponse(Message msg) {
        CResult objResult = new CResult();
        Bundle objBundle = msg.getData();
        try {
            CMLCommon.ParseResult(objBundle, objResult);
            if(objResult.nResult == 0) {
                String responseData = objBundle.getString("response_data");
                JSONObject jsonObject = new JSONObject(responseData);
                if(CMLCommon.IsStatusSuccess(jsonObject, objResult) == true) {
                    CResult objResult1 = CClientRptOutstanding.ParseBeginOutstandingReportFromResponse(responseData);
                    if(objResult1.nResult != 0) {
                        CLogger.LogError("mvwremotemrclient", "ActivityRptOutstanding::onResume()", "Failed to parse Begin Outstanding Report details \r\n");
                        ShowAlert("Error", objResult1.strErrorMessage, "close_dlg");
                    }
                    else {
                        m_nTotalRecords = objResult1.ret1;
                        // 50 records per page
                        m_nTotalPages = (int) Math.ceil(objResult1.ret1/(double) AppConstants.RECORDS_PER_PAGE_OF_REPORT);
                        m_nTotalAmount = objResult1.ret3;
                        // m_nPageNo is 0 on a fresh load, so this requests page 1.
                        m_nRequestedPageNo = m_nPageNo + 1;
                        GetReportPage(m_nRequestedPageNo);
                    }
                }
                else {
                    CLogger.LogError("mvwremotemrclient", "OnBeginOutstandingReportDetailsResponse", "Failed to get report details\r\n");
                    ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
                }
            }
            else {
                CLogger.LogError("mvwremotemrclient", "OnBeginOutstandingReportDetailsResponse", "Failed to get report details\r\n");
                ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
            }
        }
        catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnBeginOutstandingReportDetailsResponse", "Exception occurred. %s\r\n",  e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", "close_dlg");
        }
    }

    private void OnGetOutstandingPageReportResponse(Message msg) {
        CResult objResult = new CResult();
        Bundle objBundle = msg.getData();
        // An error before any page is shown closes the report. Later errors leave the current page
        // in place.
        String tag = "continue_same_page";
        if(m_nPageNo == 0) {
            tag = "close_dlg";
        }
        try {
            CMLCommon.ParseResult(objBundle, objResult);
            if(objResult.nResult == 0) {
                String responseData = objBundle.getString("response_data");
                JSONObject jsonObject = new JSONObject(responseData);
                if(CMLCommon.IsStatusSuccess(jsonObject, objResult) == true) {
                    ArrayList<CRptOutstandingDetails> array = new ArrayList<CRptOutstandingDetails>();
                    CResult objResult1 = CClientRptOutstanding.ParseOutstandingReportDetailsFromResponse(responseData, array);
                    if(objResult1.nResult == 0) {
                        // The bill-date notice is shown only on the first page load, not on every
                        // page change.
                        if(m_nPageNo == 0) {
                            CConnectedMRData mrData = CClientApp.GetInstance().connectedMRData;
                            if(!mrData.bIsSupportedBillDateInOSReport) {
                                ShowAlert("Message", "Please ask wholesaler to update server to latest version to view bill date in this report.", null);
                            }
                        }

                        // Both references are replaced so saved state and the adapter show the
                        // same rows.
                        reportArray = array;
                        rptListAdapter.list = array;
                        ListView listView = lstOutstandingReportRecords;
                        // Re-measure for the new rows before notifying the adapter.
                        CCommonFuncs.setListViewHeightBasedOnChildren(listView, listView.getWidth(), View.MeasureSpec.EXACTLY);
                        rptListAdapter.notifyDataSetChanged();
                        // The page number is committed only here, after a successful parse, and
                        // the buttons and label follow it.
                        m_nPageNo = m_nRequestedPageNo;
                        SetPrevAndNextButtons();
                        // Posted so the scroll runs after the list has been laid out with its new
                        // height.
                        lstOutstandingReportRecords.post(() -> objScrollView.smoothScrollTo(0, 0));
                    }
                    else {
                        CLogger.LogError("mvwremotemrclient", "OnGetOutstandingPageReportResponse", "Failed to parse report details\r\n");
                        ShowAlert("Error", objResult1.strErrorMessage, tag);
                    }
                }
                else {
                    CLogger.LogError("mvwremotemrclient", "OnGetOutstandingPageReportResponse", "Failed to get report details\r\n");
                    ShowAlert("Error", objResult.strErrorMessage, tag);
                }
            }
            else {
                CLogger.LogError("mvwremotemrclient", "OnGetOutstandingPageReportResponse", "Failed to get report details\r\n");
                ShowAlert("Error", objResult.strErrorMessage, tag);
            }
        }
        catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnGetOutstandingPageReportResponse", "Exception occurred. %s\r\n",  e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", tag);
        }
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        String tag = dialog.getTag();
        if(tag == null)
            return;

        // close_dlg is used for errors that leave nothing to show, so OK ends the activity.
        if(tag.equalsIgnoreCase("close_dlg")) {
            finish();
        } else if(tag.equalsIgnoreCase("PDFError")) {
            String uriStr = m_strPDFFileName;
            m_strPDFFileName = "";
            CCommonFuncs.OpenPDFDocument(Uri.parse(uriStr), this);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if(dialog.getTag() == null)
            return;

        // The end request is submitted and the activity finishes at once, without waiting for its
        // reply.
        if(dialog.getTag().equalsIgnoreCase("CancelDialogFragment")) {
            CallEndOutstandingReport();
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BtnPrev:
                // Out-of-range requests are dropped in GetReportPage. For example, Next on page 3
                // of 3 asks for 4, which exceeds m_nTotalPages and sends nothing.
                m_nRequestedPageNo = m_nPageNo - 1;
                GetReportPage(m_nRequestedPageNo);
                break;
            case R.id.BtnNext:
                m_nRequestedPageNo = m_nPageNo + 1;
                GetReportPage(m_nRequestedPageNo);
                break;
        }
    }

    /**
     * Only pages 1 to m_nTotalPages are requested. The reply is handled by
     * OnGetOutstandingPageReportResponse, which commits the page.
     */
    private void GetReportPage(int nPageNo) {
        if(nPageNo < 1 || nPageNo > m_nTotalPages) {
            return;
        }

        String tag = "continue_same_page";
        if(m_nPageNo == 0) {
            tag = "close_dlg";
        }
        CResult objResult = CClientRptOutstanding.SubmitGetOutstandingReportPage(nPageNo, mTaskFragment.messenger, true, AppConstants.RECORDS_PER_PAGE_OF_REPORT);
        if(objResult.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "ActivityRptOutstanding::onResume()", "Could not submit get Outstanding report request\r\n");
            ShowAlert("Error", objResult.strErrorMessage, tag);
        }
        else {
            ShowProgress();
        }
    }

    /**
     * Resets both buttons, then disables them at the edges. On page 2 of 3 both stay enabled; on
     * page 3 of 3 only Previous does; on page 1 of 1 neither does.
     */
    private void SetPrevAndNextButtons() {
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        if(m_nPageNo == 1 || m_nPageNo == 0) {
            btnPrevious.setEnabled(false);
        }
        if(m_nPageNo == m_nTotalPages) {
            btnNext.setEnabled(false);
        }
        // Total amount is always shown with two decimals, whichever page is current.
        lblTotalAmount.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalAmount, 2));
        if(m_nTotalPages > 0) {
            lblCurrPage.setText("Page " + m_nPageNo + " of " + m_nTotalPages);
        }
        else {
            // With zero pages the label still reads "Page 1 of 1" rather than "Page 0 of 0".
            lblCurrPage.setText("Page 1 of 1");
        }
    }

    /**
     * A submit failure shows a close_dlg alert. On success the reply later reaches
     * onHandleMessage, which finishes.
     */
    private void CallEndOutstandingReport() {
        CResult objResult = CClientRptOutstanding.SubmitEndOutstandingReport(mTaskFragment.messenger);
        if(objResult.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "ActivityRptOutstanding::onResume()", "Could not submit end Outstanding report request\r\n");
            ShowAlert("Error", objResult.strErrorMessage, "close_dlg");

        }
        else {
            SetPrevAndNextButtons();
            ShowProgress();
        }

    }
    /**
     * Builds a JSON request naming the output file, record count and total. The server reply is
     * handled in OnCreatePDFResponse, which opens m_pdfFileuri.
     */
    private void SubmitPDFCreationRequest() {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("compname", m_strCompanyName);
            File file = new File(getFilesDir(), "PDFFiles");
            // If the app-private PDFFiles directory cannot be created, the request is abandoned
            // with only a log entry and no alert.
            if (!file.exists()) {
                boolean status = file.mkdirs();
                if(!status) {
                    CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "PDFFiles directory not created\r\n");
                    return;
                }
            }
            // The same file name is used for every export.
            file = new File(file, "OutstandingReport.pdf");
            jsonObject.put("pdf_file_name", file.getAbsolutePath());
            // The authority must match the provider declared for the app. FileProvider throws
            // IllegalArgumentException for files outside its configured paths, and the catch below
            // reports that.
            m_pdfFileuri = FileProvider.getUriForFile(getApplicationContext(), "com.mirirel.mvwremotemrclient.fileprovider", file);
            jsonObject.put("total_records", m_nTotalRecords);
            jsonObject.put("total_amount", m_nTotalAmount);

            CResult objResult = CClientApp.GetInstance().SubmitPDFCreationRequest(CAppRequests.REQ_CREATE_Outstanding_REPORT_PDF, jsonObject.toString(), mTaskFragment.messenger);
            if(objResult.nResult != 0) {
                CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "Could not submit pdf creation request\r\n");
                ShowAlert("Error", objResult.strErrorMessage, null);
            }
            else {
                ShowProgress();
            }
        }
        catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "Could not submit pdf creation request. Exception occurred %s\r\n",  e.getMessage());
            ShowAlert("Error", "Could not submit pdf creation request. " + e.getMessage(), null);
        }
    }

    void OnCreatePDFResponse(Message msg) {
        CResult objResult = new CResult();
        Bundle objBundle = msg.getData();
        try {
            // Cleared first so a stale name from an earlier warning cannot be reopened.
            m_strPDFFileName = "";
            objResult.nResult = objBundle.getInt("error_code");
            objResult.strErrorMessage = objBundle.getString("error_message");
            // error_code 0 with an empty message opens the PDF at once. Code 0 with a message
            // shows a warning whose OK opens the file. A non-zero code only shows the error.
            if(objResult.nResult == 0) {
                if(objResult.strErrorMessage.equals("")) {
                    CCommonFuncs.OpenPDFDocument(m_pdfFileuri, this);
                }
                else {
                    m_strPDFFileName = m_pdfFileuri.toString();
                    ShowAlert("Error", objResult.strErrorMessage, "PDFError");
                }
            }
            else {
                ShowAlert("Error", objResult.strErrorMessage, null);
            }
        }
        catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnCreatePDFResponse", "Exception occurred. %s\r\n",  e.getMessage());
            ShowAlert("Error", e.getMessage(), null);
        }


    }
}
