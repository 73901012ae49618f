/*
 * Shows a company's party sale report for a date range one page at a time, fetching it from a
 * server through asynchronous requests. The first resume sends a begin request. Its response gives
 * the record count and total amount, from which the page count is worked out, and then page 1 is
 * requested. Each page response replaces the list rows and moves the current page number. Prev and
 * Next ask for neighbouring pages, a confirmed close sends an end request, and a menu item asks
 * for a PDF of the report that is opened once it is created. Every request carries the messenger
 * of a fragment found by tag, and replies arrive in onHandleMessage keyed by request code. Page
 * state, dates, rows and the PDF location are saved and restored so a recreated activity shows the
 * same page without starting the report again.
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

public class ActivityRptPartySale extends ActivityCustomBase implements View.OnClickListener {
    /**
     * Total record count from the begin response; it sets the page count and is sent with PDF
     * requests.
     */
    long      m_nTotalRecords;
    String    m_strCompanyName;
    /**
     * Company code read from the intent and sent with the begin request.
     */
    private double    m_nCompCode;
    ListView     lstPartySaleReportRecords;
    TextView      lblTitle;
    TextView      lblDateRange;
    TextView      lblSubTitle;
    TextView      lblTotalAmount;
    TextView      lblCurrPage;
    TextView      lblTitleFirmName;
    Button        btnPrevious;
    Button        btnNext;
    /**
     * Page currently shown, 1-based; 0 means no page has been loaded yet, and error dialogs then
     * close the screen.
     */
    int        m_nPageNo = 0;
    int        m_nTotalPages;
    /**
     * Page asked for by the last page request; it is copied into m_nPageNo only when that page's
     * response is parsed, so a failed request leaves the shown page unchanged.
     */
    int        m_nRequestedPageNo;
    double     m_nTotalAmount;

    Calendar dtFromDate = Calendar.getInstance();
    Calendar dtToDate = Calendar.getInstance();

    /**
     * Rows of the shown page only; each page response replaces the list rather than adding to it.
     */
    ArrayList<CRptPartySaleDetails>   reportArray;
    PartySaleReportDetailsListAdapter rptListAdapter;
    /**
     * True until onResume has sent the begin request once; false after a restore, so a recreated
     * activity reuses its saved rows.
     */
    boolean m_bLoadingFirstTime = true;
    ScrollView  objScrollView;

    /**
     * Holds the PDF uri as a string only while a warning dialog tagged "PDFError" is open, so
     * pressing OK can still open the file.
     */
    String      m_strPDFFileName;
    /**
     * Content uri of the PDF being created, set before the request is sent so the response handler
     * knows which file to open.
     */
    Uri  m_pdfFileuri;

    private static final String TAG_TASK_FRAGMENT = "task_rpt_party_sale";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_rpt_party_sale);

        // An existing fragment registered under the tag is reused rather than a second one added,
        // so requests sent before recreation still have somewhere to reply.
        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if(mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        SetTitle();

        lstPartySaleReportRecords = findViewById(R.id.lstPartySalesReport);
        lblTitle                  = findViewById(R.id.lblTitle1);
        lblDateRange              = findViewById(R.id.lblTitle2);
        lblSubTitle               = findViewById(R.id.lblSubTitle);
        lblTotalAmount            = findViewById(R.id.lblTotalAmount);
        lblCurrPage               = findViewById(R.id.lblCurrentPage);
        lblTitleFirmName          = findViewById(R.id.lblTitleFirmName);
        objScrollView             = findViewById(R.id.scrollview);
        btnPrevious               = findViewById(R.id.BtnPrev);
        btnPrevious.setOnClickListener(this);
        btnNext                   = findViewById(R.id.BtnNext);
        btnNext.setOnClickListener(this);

        CreateProgressBar();
        // A null bundle means a fresh launch, so the report parameters come from the intent;
        // otherwise every value comes from the state written by onSaveInstanceState.
        if(savedInstanceState == null) {
            m_bLoadingFirstTime = true;
            Intent intent = getIntent();
            m_strCompanyName 	  = intent.getStringExtra("compname");
            m_nCompCode			  = intent.getDoubleExtra("compcode",0);
            int nFromYear       = intent.getIntExtra("fromyear", 0);
            int nFromMonth      = intent.getIntExtra("frommonth", 0);
            int nFromDay        = intent.getIntExtra("fromday", 0);
            int nToYear         = intent.getIntExtra("toyear", 0);
            int nToMonth        = intent.getIntExtra("tomonth", 0);
            int nToDay          = intent.getIntExtra("today", 0);
            m_nPageNo			  = 0;
            m_nTotalPages		= 0;
            m_nTotalAmount	= 0;
            m_nTotalRecords = 0;
            m_strPDFFileName = "";
            m_pdfFileuri = null;
            // Months here are 0-based Calendar values, the same form onSaveInstanceState writes.
            dtFromDate.set(nFromYear,nFromMonth,nFromDay);
            dtToDate.set(nToYear,nToMonth,nToDay);
            reportArray = new ArrayList<>();
            m_nRequestedPageNo = 0;
        } else {
            m_bLoadingFirstTime = false;
            m_strCompanyName = savedInstanceState.getString("compname","");
            m_nCompCode      = savedInstanceState.getDouble("compcode", 0);
            m_nPageNo        = savedInstanceState.getInt("pageno", 0);
            m_nTotalPages    = savedInstanceState.getInt("totalpages", 0);
            m_nTotalAmount   = savedInstanceState.getDouble("totalamount", 0);
            m_nTotalRecords  = savedInstanceState.getLong("totalrecords", 0);
            int nFromYear   = savedInstanceState.getInt("fromyear", 0);
            int nFromMonth  = savedInstanceState.getInt("frommonth", 0);
            int nFromDay    = savedInstanceState.getInt("fromday", 0);
            int nToYear     = savedInstanceState.getInt("toyear", 0);
            int nToMonth    = savedInstanceState.getInt("tomonth", 0);
            int nToDay      = savedInstanceState.getInt("today", 0);
            m_strPDFFileName = savedInstanceState.getString("pdf_file_name", "");
            String strPDFFileuri = savedInstanceState.getString("pdf_uri_string", "");
            m_pdfFileuri = null;
            // An empty string is how onSaveInstanceState records that no PDF uri exists.
            if ( ! strPDFFileuri.isEmpty() ) {
                m_pdfFileuri = Uri.parse(strPDFFileuri);
            }

            dtFromDate.set(nFromYear,nFromMonth,nFromDay);
            dtToDate.set(nToYear,nToMonth,nToDay);

            reportArray = CCommonFuncs.getParcelableArrayList(savedInstanceState,
                    "report_array", CRptPartySaleDetails.class);

            m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);
        }

        lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName));
        lblTitle.setText(AppConstants.strReportNames[AppConstants.REPORT_TYPE_PARTY_SALE]);
        // Calendar months start at 0, hence the +1: a stored month of 0 is shown as 1, giving a
        // day/month/year label for each end of the range.
        String strDateRange =
                (dtFromDate.get(Calendar.DAY_OF_MONTH)) + "/" +
                        (dtFromDate.get(Calendar.MONTH) + 1) + "/" +
                        (dtFromDate.get(Calendar.YEAR)) + "-" +
                        (dtToDate.get(Calendar.DAY_OF_MONTH)) + "/" +
                        (dtToDate.get(Calendar.MONTH) + 1) + "/" +
                        (dtToDate.get(Calendar.YEAR));
        lblDateRange.setText(strDateRange);
        lblSubTitle.setText("Company: " + m_strCompanyName);

        rptListAdapter = new PartySaleReportDetailsListAdapter(ActivityRptPartySale.this, reportArray);
        lstPartySaleReportRecords.setAdapter(rptListAdapter);

        // attach a listener to check for changes in height and widths
        lstPartySaleReportRecords.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only a change of width re-measures the list. The list sits inside a ScrollView, so
            // its height is set from its children and must be recomputed when a new width rewraps
            // the rows.
            int currentWidth = right - left;
            int previousWidth = oldRight - oldLeft;
            if (previousWidth != currentWidth) {
                CCommonFuncs.setListViewHeightBasedOnChildren(lstPartySaleReportRecords, currentWidth, View.MeasureSpec.EXACTLY);
            }
        });

        // On a fresh launch m_nPageNo and m_nTotalPages are both 0, so both buttons start disabled
        // until a page arrives.
        SetPrevAndNextButtons();
    }


    /**
     * Back does not close at once; it asks for confirmation so the report can be ended on the
     * server first.
     */
    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        // The dialog tag "CancelDialogFragment" is what onDialogPositiveClick matches to send the
        // end request.
        ShowYesNoDialog("Confirm !!", "Do you want to close this report?", "CancelDialogFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_rpt_party_sale, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_Close) {
            TakeOnBackPressedAction();
            return true;
        } else if (id == R.id.action_save_pdf) {
            // PDF export is refused when the server version is below the configured minimum, and
            // only a toast is shown.
            if ( CClientApp.nServerVersion < AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_PDF ) {
                Toast.makeText(this, "Server version is lower than required. Minimum required version:" +
                        AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_PDF, Toast.LENGTH_SHORT).show();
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
        // The begin request is sent only once per launch; later resumes keep the page already
        // shown.
        if ( m_bLoadingFirstTime ) {
            m_bLoadingFirstTime = false; // begun once; a later resume keeps the page shown
            CResult objResult = CClientRptPartySale.SubmitBeginPartySaleReportDetails(
                    m_nCompCode, dtFromDate, dtToDate, mTaskFragment.messenger);

            // A submission failure uses the "close_dlg" tag, so dismissing the alert finishes the
            // activity, because no report exists to show.
            if ( objResult.nResult != 0 ) {
                CLogger.LogError("mvwremotemrclient", "ActivityRptPartySale::onResume()", "Could not submit begin/get Party Sale report request\r\n");
                ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
            } else {
                ShowProgress();
            }
        }

        try {
            // A PDF to open may have been left in the fragment's saved data. Putting null under
            // the key removes it, so the document is opened only once.
            if (mTaskFragment.objSavedData.has("OpenPDFDoc")) {
                CCommonFuncs.OpenPDFDocument(Uri.parse(mTaskFragment.objSavedData.getJSONObject("OpenPDFDoc").getString("file_name")), this);
                mTaskFragment.objSavedData.put("OpenPDFDoc", null);
            }
        } catch(Exception ex) {
            ShowAlert("Error", ex.getMessage() + "while opening pdf file", null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        HandlePause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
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
        if ( m_pdfFileuri != null ) {
            outState.putString("pdf_uri_string", m_pdfFileuri.toString());
        } else {
            outState.putString("pdf_uri_string", "");
        }
        outState.putParcelableArrayList("report_array", reportArray);
        outState.putInt("requested_page_no", m_nRequestedPageNo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onHandleMessage(Message msg, Context context) {
        // msg.what gives the kind of reply and arg1 gives the request code it answers; progress is
        // hidden for both kinds before dispatching.
        int nRequestCode = msg.arg1;

        switch(msg.what) {
            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE:
                HideProgress();

                if ( nRequestCode == CAppRequests.REQ_BEGIN_PARTY_SALE_REPORT ) {
                    OnBeginPartySaleReportDetailsResponse(msg);
                } else if ( nRequestCode == CAppRequests.REQ_GET_PARTY_SALE_REPORT_PAGE_RECORDS ) {
                    OnGetPartySalePageReportResponse(msg);
                } else if ( nRequestCode == CAppRequests.REQ_END_PARTY_SALE_REPORT ) {
                    // The end-report reply only closes the screen.
                    finish();
                }
                // Replies of a handled kind are consumed even when the request code matches none
                // of the branches.
                return true;
            case CWorkerThread.MSG_PDF_CREATION_REQUEST:
                HideProgress();
                if ( nRequestCode == CAppRequests.REQ_CREATE_PDF_FROM_INPUT_FILE || nRequestCode == CAppRequests.REQ_CREATE_PartySale_REPORT_PDF ) {
                    OnCreatePDFResponse(msg);
                }
                return true;
        }

        return false;
    }

    /**
     * Three checks run in turn: the worker's transport result, the status inside the JSON reply,
     * and then parsing of the report summary. Any failure shows an alert that closes the screen.
     */
    private void OnBeginPartySaleReportDetailsResponse(Message msg) {
        CResult objResult = new CResult();
        Bundle bundle = msg.getData();

        try {
            CMLCommon.ParseResult(bundle, objResult);
            if ( objResult.nResult == 0 ) {
                // get the data from bundle
                String strResponseData = bundle.getString("response_data");

                JSONObject jsonResponse =  new JSONObject(strResponseData);
                if ( !CMLCommon.IsStatusSuccess(jsonResponse, objResult)) {
                    CLogger.LogError("mvwremotemrclient", "OnBeginPartySaleReportDetailsResponse", "Failed to get report details\r\n");
                    ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
                } else {
                    objResult = CClientRptPartySale.ParseBeginPartySaleReportFromResponse(strResponseData);
                    if ( objResult.nResult != 0 ) {
                        CLogger.LogError("mvwremotemrclient", "ActivityRptPartySale::onResume()", "Failed to parse Begin Party Sale Report details \r\n");
                                ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
                    } else {
                        m_nTotalRecords = objResult.ret1;
                        // The division is done in double and rounded up so a partial last page
                        // counts: with 20 records per page, 45 records give ceil(2.25) = 3 pages.
                        // Zero records give 0 pages, and GetReportPage then requests nothing.
                        m_nTotalPages   = (int)Math.ceil(m_nTotalRecords/(double) AppConstants.RECORDS_PER_PAGE_OF_REPORT);
                        m_nTotalAmount  = objResult.ret3;
                        // m_nPageNo is 0 here on a first load, so this asks for page 1.
                        m_nRequestedPageNo = m_nPageNo + 1;
                        GetReportPage(m_nRequestedPageNo);
                    }
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnBeginPartySaleReportDetailsResponse", "Failed to get report details\r\n");
                ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
            }
        } catch (Exception ex) {
            CLogger.LogError("mvwremotemrclient", "OnBeginPartySaleReportDetailsResponse","Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage() + " while getting report details", "close_dlg");
        }
    }

    private void OnGetPartySalePageReportResponse(Message msg) {
        CResult objResult = new CResult();
        Bundle bundle = msg.getData();
        // Before any page is shown an error closes the screen. Afterwards "continue_same_page"
        // matches no branch in onDialogOkClick, so the alert only dismisses and the previous page
        // stays.
        String strMsgTag = m_nPageNo == 0 ? "close_dlg" : "continue_same_page";

        try {
            CMLCommon.ParseResult(bundle, objResult);
            if ( objResult.nResult == 0 ) {
                // get the data from bundle
                String strResponseData = bundle.getString("response_data");

                JSONObject jsonResponse =  new JSONObject(strResponseData);
                if ( !CMLCommon.IsStatusSuccess(jsonResponse, objResult)) {
                    CLogger.LogError("mvwremotemrclient", "OnGetPartySalePageReportResponse", "Failed to get report details\r\n");
                    ShowAlert("Error", objResult.strErrorMessage, strMsgTag);
                } else {
                    // Rows are parsed into a fresh list and swapped in only on success, so a parse
                    // failure leaves the shown page intact.
                    ArrayList<CRptPartySaleDetails> tempRptPartySaleArray =
                                                    new ArrayList<>();
                    objResult = CClientRptPartySale.ParsePartySaleReportDetailsFromResponse(
                            strResponseData, tempRptPartySaleArray);

                    if ( objResult.nResult != 0 ) {
                        CLogger.LogError("mvwremotemrclient", "OnGetPartySalePageReportResponse", "Failed to parse report details\r\n");
                        ShowAlert("Error", objResult.strErrorMessage, strMsgTag);
                    } else {
                        reportArray = tempRptPartySaleArray;
                        rptListAdapter.list = reportArray;
                        // The list height is recomputed for the new rows before the adapter is
                        // notified, because the list does not scroll by itself inside the
                        // ScrollView.
                        CCommonFuncs.setListViewHeightBasedOnChildren(lstPartySaleReportRecords, lstPartySaleReportRecords.getWidth(), View.MeasureSpec.EXACTLY);
                        rptListAdapter.notifyDataSetChanged();
                        m_nPageNo = m_nRequestedPageNo;
                        SetPrevAndNextButtons();
                        // The scroll to the top is posted so that it runs after the list has been
                        // laid out with the new rows.
                        lstPartySaleReportRecords.post(() -> objScrollView.smoothScrollTo(0, 0));
                    }
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnGetPartySalePageReportResponse", "Failed to get report details\r\n");
                ShowAlert("Error", objResult.strErrorMessage, strMsgTag);
            }
        } catch (Exception ex) {
            CLogger.LogError("mvwremotemrclient", "OnGetPartySalePageReportResponse","Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage() + " while getting report details", strMsgTag);
        }
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        String tag = dialog.getTag();
        if ( tag == null ) return;
        // "close_dlg" alerts mark errors the report cannot recover from, so OK closes the screen.
        if ( tag.equalsIgnoreCase("close_dlg") ){
            finish();
        } else if (tag.equalsIgnoreCase("PDFError")) {
            // The name is cleared before opening, so the warning path opens the file only once.
            String strPDFFileName = m_strPDFFileName;
            m_strPDFFileName = "";
            CCommonFuncs.OpenPDFDocument(Uri.parse(strPDFFileName), this);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if ( dialog.getTag() != null ) {
            if(dialog.getTag().equalsIgnoreCase("CancelDialogFragment")) {
                // The end request is submitted and the activity finishes straight away.
                CallEndPartySaleReport();
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the requested page changes here; m_nPageNo moves when the reply arrives, and
        // GetReportPage ignores pages outside 1..m_nTotalPages.
        switch (v.getId()) {
            case R.id.BtnNext:
                m_nRequestedPageNo = m_nPageNo + 1;
                GetReportPage(m_nRequestedPageNo);
                break;
            case R.id.BtnPrev:
                m_nRequestedPageNo = (m_nPageNo - 1);
                GetReportPage(m_nRequestedPageNo);
                break;
        }
    }

    private void GetReportPage(int nPageNo) {
        // Out-of-range pages are dropped silently, for example page 0 from Prev on page 1 or page
        // 4 from Next when there are 3 pages.
        if (nPageNo < 1 || nPageNo > m_nTotalPages) return;

        String strMsgTag = (m_nPageNo == 0) ? "close_dlg": "continue_same_page";
        // The reply comes back through the fragment's messenger as
        // REQ_GET_PARTY_SALE_REPORT_PAGE_RECORDS and is handled in
        // OnGetPartySalePageReportResponse.
        CResult objResult = CClientRptPartySale.SubmitGetPartySaleReportPage(nPageNo, mTaskFragment.messenger, true,AppConstants.RECORDS_PER_PAGE_OF_REPORT);
        if ( objResult.nResult != 0 ) {
            CLogger.LogError("mvwremotemrclient", "ActivityRptPartySale::onResume()", "Could not submit get Party Sale report request\r\n");
            ShowAlert("Error", objResult.strErrorMessage, strMsgTag);
        } else {
            ShowProgress();
        }
    }

    /**
     * Both buttons are enabled first and then disabled at the edges: Prev on page 0 or 1, and Next
     * on the last page. With a single page both end up disabled.
     */
    private void SetPrevAndNextButtons() {
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);

        if ( m_nPageNo == 1 || m_nPageNo == 0 ) {
            btnPrevious.setEnabled(false);
        }
        if ( m_nPageNo == m_nTotalPages ) {
            btnNext.setEnabled(false);
        }
        lblTotalAmount.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalAmount, 2));
        // With no pages, for example an empty report, the label still reads "Page 1 of 1" rather
        // than "Page 0 of 0".
        if ( m_nTotalPages > 0 ) {
            lblCurrPage.setText("Page " + m_nPageNo + " of " + m_nTotalPages);
        } else {
            lblCurrPage.setText("Page 1 of 1");
        }
    }

    private void CallEndPartySaleReport() {
        // The end reply is routed to onHandleMessage, where it finishes the activity.
        CResult objResult = CClientRptPartySale.SubmitEndPartySaleReport(mTaskFragment.messenger);

        if ( objResult.nResult != 0 ) {
            CLogger.LogError("mvwremotemrclient", "ActivityRptPartySale::onResume()", "Could not submit end Party Sale report request\r\n");
            ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
        } else {
            SetPrevAndNextButtons();
            ShowProgress();
        }
    }

    private void SubmitPDFCreationRequest() {
        try {
            JSONObject objPDFParams = new JSONObject();
            objPDFParams.put("compname", m_strCompanyName);
            // Dates are sent as day/month/year with the month changed from Calendar's 0-based
            // value.
            String strDate = (dtFromDate.get(Calendar.DAY_OF_MONTH)) + "/" +
                    (dtFromDate.get(Calendar.MONTH) + 1) + "/" +
                    (dtFromDate.get(Calendar.YEAR));
            objPDFParams.put("fromdate", strDate);
            strDate = (dtToDate.get(Calendar.DAY_OF_MONTH)) + "/" +
                    (dtToDate.get(Calendar.MONTH) + 1) + "/" +
                    (dtToDate.get(Calendar.YEAR));
            objPDFParams.put("todate", strDate);
            objPDFParams.put("total_records", m_nTotalRecords);

            objPDFParams.put("total_amount", m_nTotalAmount);
            // The start month is also sent on its own as a 1-based number.
            objPDFParams.put("from_date_month", dtFromDate.get(Calendar.MONTH)+1);
            // PDFs go in a PDFFiles folder under the app's private files directory; if the folder
            // cannot be created, the request is abandoned after logging.
            File pdfDir = new File(getFilesDir(), "PDFFiles");
            if ( !pdfDir.exists() ) {
                if(pdfDir.mkdirs() == false ) {
                    CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "PDFFiles directory not created\r\n");
                    return;
                }
            }
            // The file name is fixed, so each export writes to the same path.
            File pdfFile = new File(pdfDir, "PartySaleReport.pdf");
            objPDFParams.put("pdf_file_name", pdfFile.getAbsolutePath());
            // A content uri from the FileProvider authority is kept so the file can be handed to a
            // viewer app; it is stored before the request is sent so the response handler can use
            // it.
            m_pdfFileuri = FileProvider.getUriForFile(getApplicationContext(), "com.mirirel.mvwremotemrclient.fileprovider", pdfFile);
            CResult objResult = CClientApp.GetInstance().SubmitPDFCreationRequest(
                    CAppRequests.REQ_CREATE_PartySale_REPORT_PDF, objPDFParams.toString(), mTaskFragment.messenger);

            if ( objResult.nResult != 0 ) {
                CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "Could not submit pdf creation request\r\n");
                ShowAlert("Error", objResult.strErrorMessage, null);
                return;
            } else {
                ShowProgress();
            }
        } catch(Exception ex) {
            CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "Could not submit pdf creation request. Exception occurred %s\r\n", ex.getMessage());
            ShowAlert("Error", "Could not submit pdf creation request. " + ex.getMessage(), null);
        }
    }

    /**
     * An error code of 0 with an empty message opens the PDF at once. An error code of 0 with a
     * message is a warning: the uri is kept and a "PDFError" alert is shown, whose OK opens the
     * file. A non-zero code only shows the error.
     */
    void OnCreatePDFResponse(Message msg) {
        CResult objResult = new CResult();
        Bundle bundle = msg.getData();

        try {
            // Cleared first so that only the warning path leaves a file name for the dialog to
            // open.
            m_strPDFFileName = "";
            objResult.nResult = bundle.getInt("error_code");
            objResult.strErrorMessage = bundle.getString("error_message");
            if ( objResult.nResult == 0 ) {
                // in case there is a warning, there may be a warning message
                if ( objResult.strErrorMessage.equals("") ) {
                    CCommonFuncs.OpenPDFDocument(m_pdfFileuri, this);
                } else {
                    m_strPDFFileName = m_pdfFileuri.toString();
                    ShowAlert("Error", objResult.strErrorMessage, "PDFError");
                }
            } else {
                ShowAlert("Error", objResult.strErrorMessage, null);
            }
        } catch (Exception ex) {
            CLogger.LogError("mvwremotemrclient", "OnCreatePDFResponse", "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage(), null);
        }
    }
}
