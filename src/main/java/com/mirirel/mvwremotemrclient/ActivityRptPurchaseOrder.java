/*
 * Shows a purchase order report for one company and date range, fetched from a server one page at
 * a time through asynchronous requests whose replies arrive in onHandleMessage. The first onResume
 * submits a begin request; its reply gives the record count and total amount, from which the page
 * count is derived, and then page 1 is requested. Each page reply replaces the list's rows and
 * moves m_nPageNo to m_nRequestedPageNo, while the Previous and Next buttons request neighbouring
 * pages within bounds. Paging state and the current rows are saved to the Bundle and restored in
 * onCreate, so a re-created screen does not restart the report. Confirming close sends an end
 * request, and a menu item asks a worker to build a PDF of the report, which is opened when it is
 * ready.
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
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Activity that listens for clicks on its two page buttons; m_nPageNo is 0 until a page has loaded
 * and 1-based after that, while m_nRequestedPageNo holds the page whose reply is still pending.
 */
public class ActivityRptPurchaseOrder extends ActivityCustomBase implements View.OnClickListener {
    /**
     * Tag under which the task fragment is registered with the fragment manager, so a re-created
     * activity finds the existing fragment and its messenger instead of adding a second one.
     */
    private final static String TAG_TASK_FRAGMENT = "task_rpt_purchase_order";
    ListView lstPurchaseOrderReportRecords;
    PurchaseOrderReportDetailsListAdapter rptListAdapter;
    TextView lblTitle;
    TextView lblDateRange;
    TextView lblSubTitle;
    TextView lblTotalAmount;
    TextView lblCurrPage;
    TextView lblTitleFirmName;
    ScrollView objScrollView;
    Button btnPrevious;
    Button btnNext;

    private double m_nCompCode;
    String m_strCompanyName;
    /**
     * Page currently on screen: 0 before any page reply has succeeded, otherwise 1-based; it
     * decides both the error-dialog tag and the button state.
     */
    int m_nPageNo = 0;
    /**
     * Derived from the record count in the begin reply; GetReportPage rejects any page above it,
     * and 0 means no records or no reply yet.
     */
    int m_nTotalPages;
    double m_nTotalAmount;
    long m_nTotalRecords;
    Calendar dtFromDate;
    Calendar dtToDate;
    String m_strPDFFileName;
    Uri m_pdfFileuri;

    /**
     * True only on a fresh launch, so onResume submits the begin request exactly once; restored
     * instances set it false and keep their saved page.
     */
    boolean m_bLoadingFirstTime = true;
    ArrayList<CRptPurchaseOrderDetails> reportArray;
    /**
     * Page asked for but not yet confirmed; it is copied into m_nPageNo only after that page's
     * reply parses, so a failed request leaves the shown page unchanged.
     */
    int m_nRequestedPageNo;

    /**
     * The Calendars are created here so both branches of onCreate can simply set their fields from
     * intent extras or saved state.
     */
    public ActivityRptPurchaseOrder() {
        dtFromDate = Calendar.getInstance();
        dtToDate = Calendar.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity_rpt_purchase_order);
        final FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already registered under the tag; a new one is added only when none is
        // found.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if(mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        SetTitle();
        lstPurchaseOrderReportRecords = findViewById(R.id.lstPurchaseOrderReport);
        lblTitle = findViewById(R.id.lblTitle1);
        lblDateRange = findViewById(R.id.lblTitle2);
        lblSubTitle = findViewById(R.id.lblSubTitle);
        lblTotalAmount = findViewById(R.id.lblTotalAmount);
        lblCurrPage = findViewById(R.id.lblCurrentPage);
        lblTitleFirmName = findViewById(R.id.lblTitleFirmName);
        objScrollView = findViewById(R.id.scrollview);

        btnPrevious = findViewById(R.id.BtnPrev);
        btnPrevious.setOnClickListener(this);
        btnNext = findViewById(R.id.BtnNext);
        btnNext.setOnClickListener(this);

        CreateProgressBar();

        int nFromYear, nFromMonth, nFromDay;
        int nToYear, nToMonth, nToDay;

        // On a fresh launch every value comes from the intent extras, and any missing extra
        // defaults to 0; the month extras are 0-based, as Calendar.set expects.
        if(savedInstanceState == null) {
            m_bLoadingFirstTime = true;
            Intent objIntent = getIntent();
            m_strCompanyName = objIntent.getStringExtra("compname");
            m_nCompCode = objIntent.getDoubleExtra("compcode", 0);
            nFromYear = objIntent.getIntExtra("fromyear", 0);
            nFromMonth = objIntent.getIntExtra("frommonth", 0);
            nFromDay = objIntent.getIntExtra("fromday", 0);
            nToYear = objIntent.getIntExtra("toyear", 0);
            nToMonth = objIntent.getIntExtra("tomonth", 0);
            nToDay = objIntent.getIntExtra("today", 0);
            m_nPageNo = 0;
            m_nTotalPages = 0;
            m_nTotalAmount=0;
            m_nTotalRecords=0;
            m_strPDFFileName="";
            m_pdfFileuri= null;
            reportArray = new ArrayList<>();
            m_nRequestedPageNo = 0;
        } else {
            //After restart of screen
            m_bLoadingFirstTime = false;
            m_strCompanyName = savedInstanceState.getString("compname", "");
            m_nCompCode = savedInstanceState.getDouble("compcode", 0);
            m_nPageNo = savedInstanceState.getInt("pageno", 0);
            m_nTotalPages = savedInstanceState.getInt("totalpages", 0);
            m_nTotalAmount = savedInstanceState.getDouble("totalamount", 0);
            m_nTotalRecords = savedInstanceState.getLong("totalrecords", 0);
            nFromYear = savedInstanceState.getInt("fromyear", 0);
            nFromMonth = savedInstanceState.getInt("frommonth", 0);
            nFromDay = savedInstanceState.getInt("fromday", 0);
            nToYear = savedInstanceState.getInt("toyear", 0);
            nToMonth = savedInstanceState.getInt("tomonth", 0);
            nToDay = savedInstanceState.getInt("today", 0);
            m_strPDFFileName = savedInstanceState.getString("pdf_file_name", "");
            String strPDFUriString = savedInstanceState.getString("pdf_uri_string", "");
            m_pdfFileuri = null;
            // onSaveInstanceState stores an empty string when there is no PDF URI, so only a
            // non-empty string is parsed back into a Uri.
            if(!strPDFUriString.isEmpty())
                m_pdfFileuri = Uri.parse(strPDFUriString);
            // Brings back the rows of the page that was on screen, so the list refills without a
            // new server request.
            reportArray = CCommonFuncs.getParcelableArrayList(savedInstanceState, "report_array", CRptPurchaseOrderDetails.class);
            m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);

        }

        // Calendar months are 0-based: a month value of 2 with day 5 is later shown as "5/3/"
        // followed by the year.
        dtFromDate.set(nFromYear, nFromMonth, nFromDay);
        dtToDate.set(nToYear, nToMonth, nToDay);

        lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName));
        lblTitle.setText(AppConstants.strReportNames[AppConstants.REPORT_TYPE_PURCHASE_ORDER]);
        // Dates are shown day/month/year without zero padding, adding 1 to the 0-based month.
        String strFromDate = "" + dtFromDate.get(Calendar.DATE) + "/" + (dtFromDate.get(Calendar.MONTH)+1) + "/" +
                dtFromDate.get(Calendar.YEAR);
        String strToDate = "" + dtToDate.get(Calendar.DATE) + "/" + (dtToDate.get(Calendar.MONTH)+1) + "/" +
                dtToDate.get(Calendar.YEAR);
        lblDateRange.setText(strFromDate + "-" + strToDate);
        lblSubTitle.setText("Company: " + m_strCompanyName);

        rptListAdapter = new PurchaseOrderReportDetailsListAdapter(this, reportArray);
        lstPurchaseOrderReportRecords.setAdapter(rptListAdapter);
        // Row heights depend on the list's width, so the height is recomputed only when the width
        // actually changes, not on every layout pass.
        lstPurchaseOrderReportRecords.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int nWidth = right - left;
            if (oldRight - oldLeft != nWidth) {
                CCommonFuncs.setListViewHeightBasedOnChildren(lstPurchaseOrderReportRecords, nWidth,
                        View.MeasureSpec.EXACTLY);
            }
        });

        // With nothing loaded, m_nPageNo and m_nTotalPages are both 0, so both buttons start
        // disabled and the label reads "Page 1 of 1".
        SetPrevAndNextButtons();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the Close menu item instead of finishing
        // straight away.
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        // The "CancelDialogFragment" tag is what onDialogPositiveClick checks before it ends the
        // report and finishes.
        ShowYesNoDialog("Confirm !!", "Do you want to close this report?", "CancelDialogFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_rpt_purchase_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_Close) {
            TakeOnBackPressedAction();
            return true;
        } else if(id == R.id.action_save_pdf) {
            // PDF export needs a minimum server version; below it the user sees only a toast and
            // no request is sent.
            if(CClientApp.nServerVersion < AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_PDF) {
                Toast toast = Toast.makeText(this, "Server version is lower than required. Minimum required version:" +
                        AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_PDF, Toast.LENGTH_SHORT);
                toast.show();
            } else {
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

        if(m_bLoadingFirstTime) {
            m_bLoadingFirstTime = false; // begun once; a later resume keeps the page shown
            CResult objResult = CClientRptPurchaseOrder.SubmitBeginPurchaseOrderReportDetails(m_nCompCode,
                    dtFromDate, dtToDate,
                    mTaskFragment.messenger);

            // A non-zero result means the request was never queued, so no reply will come; the
            // alert's close_dlg tag makes OK finish the activity.
            if(objResult.nResult != 0) {
                CLogger.LogError("mvwremotemrclient", "ActivityRptPurchaseOrder::onResume()",
                        "Could not submit begin/get Purchase Order report request\r\n");
                ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
            } else {
                ShowProgress();
            }
        }

        try {
            // A request to open a PDF can wait in the task fragment's saved data under
            // "OpenPDFDoc" with a "file_name" URI string; it is opened here once it is present.
            if (mTaskFragment.objSavedData.has("OpenPDFDoc")) {
                JSONObject objPDFReq = mTaskFragment.objSavedData.getJSONObject("OpenPDFDoc");
                Uri pdfUri = Uri.parse(objPDFReq.getString("file_name"));
                CCommonFuncs.OpenPDFDocument(pdfUri, this);
                // With org.json, putting null removes the key, so the same document is not opened
                // again on the next resume.
                mTaskFragment.objSavedData.put("OpenPDFDoc", null);
            }
        } catch (Exception e) {
            ShowAlert("Error", e.getMessage() + "while opening pdf file", null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        HandlePause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Dates are saved as separate year, 0-based month and day parts under the same keys that
        // onCreate reads back.
        outState.putString("compname", m_strCompanyName);
        outState.putDouble("compcode", m_nCompCode);
        outState.putInt("pageno", m_nPageNo);
        outState.putInt("totalpages", m_nTotalPages);
        outState.putDouble("totalamount", m_nTotalAmount);
        outState.putLong("totalrecords", m_nTotalRecords);
        outState.putInt("fromyear", dtFromDate.get(Calendar.YEAR));
        outState.putInt("frommonth", dtFromDate.get(Calendar.MONTH));
        outState.putInt("fromday", dtFromDate.get(Calendar.DAY_OF_MONTH));
        outState.putInt("toyear", dtToDate.get(Calendar.YEAR));
        outState.putInt("tomonth", dtToDate.get(Calendar.MONTH));
        outState.putInt("today", dtToDate.get(Calendar.DAY_OF_MONTH));
        outState.putString("pdf_file_name", m_strPDFFileName);
        // A Bundle string cannot stand in for a missing URI here, so an empty string marks "no PDF
        // URI" and onCreate tests for it.
        if(m_pdfFileuri != null)
            outState.putString("pdf_uri_string", m_pdfFileuri.toString());
        else
            outState.putString("pdf_uri_string", "");
        outState.putParcelableArrayList("report_array", reportArray);
        outState.putInt("requested_page_no", m_nRequestedPageNo);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onHandleMessage(Message inputMessage, Context parent) {
        // arg1 carries the request code and what carries the message type.
        int nRequestCode = inputMessage.arg1;
        int nMessageType = inputMessage.what;

        switch(nMessageType) {
            // Progress is hidden for every reply of this type before dispatch, and the message
            // counts as handled even when its request code matches no case.
            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE:
                HideProgress();
                switch(nRequestCode) {
                    case CAppRequests.REQ_BEGIN_PURCHASE_ORDER_REPORT:
                        OnBeginPurchaseOrderReportDetailsResponse(inputMessage);
                        break;

                    case CAppRequests.REQ_GET_PURCHASE_ORDER_REPORT_PAGE_RECORDS:
                        OnGetPurchaseOrderPageReportResponse(inputMessage);
                        break;

                    // The end-report reply finishes the activity, in case it is still open.
                    case CAppRequests.REQ_END_PURCHASE_ORDER_REPORT:
                        finish();
                        break;
                }
                return true;

            case CWorkerThread.MSG_PDF_CREATION_REQUEST:
                HideProgress();
                // Only these two PDF request codes are routed to OnCreatePDFResponse; other codes
                // of this type are still consumed.
                if (nRequestCode == CAppRequests.REQ_CREATE_PDF_FROM_INPUT_FILE ||
                        nRequestCode == CAppRequests.REQ_CREATE_PurchaseOrder_REPORT_PDF)
                    OnCreatePDFResponse(inputMessage);
                return true;
        }

        // Any other message type returns false and so is reported as unhandled.
        return false;
    }

    /**
     * Checks the result in three steps: the transport result in the bundle, then the JSON status,
     * then the parsed report totals; any failure alerts with close_dlg, so OK closes the report.
     */
    private void OnBeginPurchaseOrderReportDetailsResponse(Message inputMessage) {
        CResult objResult = new CResult();
        String strResponseData;
        Bundle msgResponseBundle = inputMessage.getData();

        try {
            CMLCommon.ParseResult(msgResponseBundle, objResult);

            if(objResult.nResult == 0) {
                strResponseData = msgResponseBundle.getString("response_data");
                JSONObject objJsonResp = new JSONObject(strResponseData);
                if (!CMLCommon.IsStatusSuccess(objJsonResp, objResult)) {
                    CLogger.LogError("mvwremotemrclient", "OnBeginPurchaseOrderReportDetailsResponse",
                            "Failed to get report details\r\n");
                    ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
                } else {
                    objResult = CClientRptPurchaseOrder.ParseBeginPurchaseOrderReportFromResponse(strResponseData);
                    if (objResult.nResult != 0) {
                        CLogger.LogError("mvwremotemrclient", "ActivityRptPurchaseOrder::onResume()",
                                "Failed to parse Begin Purchase Order Report details \r\n");
                        ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
                    } else {
                        // ret1 is the record count and ret3 the total amount; with 45 records and,
                        // say, 20 records per page, 45 / 20.0 = 2.25 rounds up to 3 pages.
                        m_nTotalRecords = objResult.ret1;
                        m_nTotalPages = (int) Math.ceil(objResult.ret1 / (double) AppConstants.RECORDS_PER_PAGE_OF_REPORT);
                        m_nTotalAmount = objResult.ret3;
                        // The begin request is only sent on first load, when m_nPageNo is still 0,
                        // so this asks for page 1; with zero records GetReportPage rejects page 1
                        // and the list stays empty.
                        m_nRequestedPageNo = m_nPageNo + 1;
                        GetReportPage(m_nRequestedPageNo);
                    }
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnBeginPurchaseOrderReportDetailsResponse", "Failed to get report details\r\n");
                ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnBeginPurchaseOrderReportDetailsResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", "close_dlg");
        }
    }

    private void OnGetPurchaseOrderPageReportResponse(Message inputMessage) {
        CResult objResult = new CResult();
        String strResponseData;
        Bundle msgResponseBundle = inputMessage.getData();
        String strTag;

        // Uses the same tag rule as GetReportPage: close_dlg closes the report when no page has
        // loaded yet, and "continue_same_page" matches no branch in onDialogOkClick, so the
        // current page stays on screen.
        if(m_nPageNo == 0)
            strTag = "close_dlg"; //error in initial request
        else
            strTag = "continue_same_page"; //failed in getting other pages of report

        try {
            CMLCommon.ParseResult(msgResponseBundle, objResult);

            if(objResult.nResult == 0) {
                strResponseData = msgResponseBundle.getString("response_data");
                JSONObject objJsonResp = new JSONObject(strResponseData);
                if (!CMLCommon.IsStatusSuccess(objJsonResp, objResult)) {
                    CLogger.LogError("mvwremotemrclient", "OnGetPurchaseOrderPageReportResponse",
                            "Failed to get report details\r\n");
                    ShowAlert("Error", objResult.strErrorMessage, strTag);
                } else {
                    // Parses into a new list so that a failed parse leaves the rows already shown
                    // untouched.
                    ArrayList<CRptPurchaseOrderDetails> newReportArray = new ArrayList<>();
                    objResult = CClientRptPurchaseOrder.ParsePurchaseOrderReportDetailsFromResponse(strResponseData, newReportArray);
                    if(objResult.nResult == 0) {
                        // The adapter's list field is reassigned to the new rows, then the list
                        // height is recomputed at the current width before the adapter is
                        // notified.
                        reportArray = newReportArray;
                        rptListAdapter.list = reportArray;
                        CCommonFuncs.setListViewHeightBasedOnChildren(lstPurchaseOrderReportRecords, lstPurchaseOrderReportRecords.getWidth(),
                                View.MeasureSpec.EXACTLY);
                        rptListAdapter.notifyDataSetChanged();
                        // Only a successful reply commits the requested page, which the buttons
                        // and label then reflect.
                        m_nPageNo = m_nRequestedPageNo;
                        SetPrevAndNextButtons();
                        // The scroll to the top is queued with post so it runs after this handler
                        // returns, once the new rows have been laid out.
                        lstPurchaseOrderReportRecords.post(() -> objScrollView.smoothScrollTo(0,0));
                    } else {
                        CLogger.LogError("mvwremotemrclient", "OnGetPurchaseOrderPageReportResponse", "Failed to parse report details\r\n");
                        ShowAlert("Error", objResult.strErrorMessage, strTag);
                    }
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnGetPurchaseOrderPageReportResponse", "Failed to get report details\r\n");
                ShowAlert("Error", objResult.strErrorMessage, strTag);
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnGetPurchaseOrderPageReportResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", strTag);
        }
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        // A null tag leaves nothing to route, so the click is ignored.
        String strTAGDLG = dialog.getTag();

        if(strTAGDLG==null) return;

        if (strTAGDLG.equalsIgnoreCase("close_dlg")) {
            finish();
        } else if(strTAGDLG.equalsIgnoreCase("PDFError")) {
            // The URI string set in OnCreatePDFResponse is cleared before opening, so the file is
            // still shown after the warning the server returned with it.
            String strFileURI = m_strPDFFileName;
            m_strPDFFileName="";
            CCommonFuncs.OpenPDFDocument(Uri.parse(strFileURI), this);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        String strTAGDLG = dialog.getTag();

        if(strTAGDLG==null) return;

        // Sends the end request and then finishes at once, without waiting for its reply.
        if (strTAGDLG.equalsIgnoreCase("CancelDialogFragment")) {
            CallEndPurchaseOrderReport();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Next and Previous only compute the target page; GetReportPage drops any target outside
        // 1..m_nTotalPages, so Previous on page 1 (target 0) sends nothing.
        switch (v.getId()) {
            case R.id.BtnNext:
                m_nRequestedPageNo = m_nPageNo+1;
                GetReportPage(m_nRequestedPageNo);
                break;

            case R.id.BtnPrev:
                m_nRequestedPageNo = m_nPageNo-1;
                GetReportPage(m_nRequestedPageNo);
                break;
        }
    }

    /**
     * Valid pages run from 1 to m_nTotalPages; any other value returns before any request or
     * progress indicator.
     */
    private void GetReportPage(int nPageNo) {
        if(nPageNo < 1 || nPageNo > m_nTotalPages)
            return;

        String strTAG;
        if(m_nPageNo == 0)
            strTAG = "close_dlg"; //error in initial request
        else
            strTAG = "continue_same_page"; //failed in getting other pages of report

        // The request uses the page number, the task fragment's messenger and the per-page record
        // count; its reply arrives in onHandleMessage under
        // REQ_GET_PURCHASE_ORDER_REPORT_PAGE_RECORDS.
        CResult objResult = CClientRptPurchaseOrder.SubmitGetPurchaseOrderReportPage(nPageNo, mTaskFragment.messenger, true, AppConstants.RECORDS_PER_PAGE_OF_REPORT);
        if(objResult.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "ActivityRptPurchaseOrder::onResume()",
                    "Could not submit get Purchase Order report request\r\n");
            ShowAlert("Error", objResult.strErrorMessage, strTAG);
        } else {
            ShowProgress();
        }
    }

    private void SetPrevAndNextButtons() {
        //Enable prev and next buttons
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        // if current page is the first page (or nothing is loaded yet) then disable the previous button
        if(m_nPageNo == 1 || m_nPageNo == 0)
            btnPrevious.setEnabled(false);

        // if current page is the last page then disable the next button
        if(m_nPageNo == m_nTotalPages)
            btnNext.setEnabled(false);

        // The total amount covers the whole report, not just the current page, and is shown with
        // two decimal places.
        String strFormatted = CCommonFuncs.GetFormattedNumberString(
                m_nTotalAmount, 2);
        lblTotalAmount.setText(strFormatted);
        // With zero pages (no reply yet, or no records) the label shows "Page 1 of 1" rather than
        // "Page 0 of 0".
        if(m_nTotalPages > 0)
            lblCurrPage.setText("Page " + m_nPageNo + " of " + m_nTotalPages);
        else
            lblCurrPage.setText("Page 1 of 1");
    }

    private void CallEndPurchaseOrderReport() {
        // A failed submit alerts with close_dlg so OK still closes the screen; on success the
        // buttons are refreshed and progress runs until the end reply.
        CResult objResult = CClientRptPurchaseOrder.SubmitEndPurchaseOrderReport(mTaskFragment.messenger);
        if(objResult.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "ActivityRptPurchaseOrder::onResume()",
                    "Could not submit end Purchase Order report request\r\n");
            ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
        } else {
            SetPrevAndNextButtons();
            ShowProgress();
        }
    }

    /**
     * Builds the header data for the PDF and asks the app's worker thread to build the PDF of the
     * report in a fixed file. The URI is stored so the response handler can open the file.
     */
    private void SubmitPDFCreationRequest() {
        try {
            // The JSON carries the header fields for the PDF: company name, both dates as
            // day/month/year, the 1-based from-month, the record count and the total amount.
            JSONObject objJSON = new JSONObject();
            objJSON.put("compname", m_strCompanyName);
            String strDate = "" + dtFromDate.get(Calendar.DATE) + "/" + (dtFromDate.get(Calendar.MONTH)+1) + "/" +
                    dtFromDate.get(Calendar.YEAR);
            objJSON.put("fromdate", strDate);
            strDate = "" + dtToDate.get(Calendar.DATE) + "/" + (dtToDate.get(Calendar.MONTH)+1) + "/" +
                    dtToDate.get(Calendar.YEAR);
            objJSON.put("todate", strDate);
            objJSON.put("from_date_month", dtFromDate.get(Calendar.MONTH)+1);
            objJSON.put("total_records", m_nTotalRecords);
            objJSON.put("total_amount", m_nTotalAmount);
            // The folder sits in app-private storage; if it cannot be created, the method logs and
            // returns with no alert and no request.
            File directory = new File(this.getFilesDir(), "PDFFiles");
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "PDFFiles directory not created\r\n");
                    return;
                }
            }
            // Every export uses the same fixed file name, and the worker gets the absolute path
            // through "pdf_file_name".
            File objFilePath = new File(directory, "PurchaseOrderReport.pdf");
            objJSON.put("pdf_file_name", objFilePath.getAbsolutePath());
            // The content URI comes from the app's FileProvider authority so that a viewer app can
            // be granted access; it is kept in m_pdfFileuri for OnCreatePDFResponse and survives
            // re-creation through the saved state.
            m_pdfFileuri = FileProvider.getUriForFile(getApplicationContext(), "com.mirirel.mvwremotemrclient.fileprovider", objFilePath);
            CResult objResult = CClientApp.GetInstance().SubmitPDFCreationRequest(CAppRequests.REQ_CREATE_PurchaseOrder_REPORT_PDF,
                    objJSON.toString(), mTaskFragment.messenger);
            if(objResult.nResult != 0) {
                CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "Could not submit pdf creation request\r\n");
                ShowAlert("Error", objResult.strErrorMessage, null);
            } else {
                ShowProgress();
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "Could not submit pdf creation request. Exception occurred %s\r\n", e.getMessage());
            ShowAlert("Error", "Could not submit pdf creation request. " + e.getMessage(), null);
        }
    }

    void OnCreatePDFResponse(Message inputMessage) {
        CResult objResult = new CResult();
        Bundle msgResponseBundle = inputMessage.getData();
        try {
            // Cleared first so that a stale name from an earlier export is never reopened through
            // the PDFError dialog.
            m_strPDFFileName = "";
            objResult.nResult = msgResponseBundle.getInt("error_code");
            objResult.strErrorMessage = msgResponseBundle.getString("error_message");
            // Three outcomes: error code 0 with an empty message opens the PDF; code 0 with a
            // message shows it under the PDFError tag and keeps the URI so OK opens the file
            // anyway; a non-zero code only shows the error.
            if (objResult.nResult == 0) {
                if(objResult.strErrorMessage.equals("")) {
                    CCommonFuncs.OpenPDFDocument(m_pdfFileuri, this);
                } else {
                    m_strPDFFileName = m_pdfFileuri.toString();
                    ShowAlert("Error", objResult.strErrorMessage, "PDFError");
                }
            } else {
                ShowAlert("Error", objResult.strErrorMessage, null);
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnCreatePDFResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage(), null);
        }
    }
}
