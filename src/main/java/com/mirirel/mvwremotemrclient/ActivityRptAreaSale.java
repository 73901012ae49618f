/*
 * Shows a paged area sale report for one company and date range, fetched through a worker thread
 * whose replies arrive via the task fragment's messenger in onHandleMessage. On a fresh start,
 * onResume sends a begin request. Its reply gives the record count and total amount; the page
 * count is derived from these and page 1 is requested. Each page reply replaces the list rows and
 * refreshes the page label and the Prev/Next buttons, and the page number is committed only when
 * that reply parses. Dates, totals, page numbers, rows and the PDF URI go into the saved instance
 * state, so a recreated activity redraws without asking the server again. Closing sends an end
 * request, and a menu item exports the report to a PDF that is then opened in a viewer.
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
 * Acts as its own click listener for the Prev and Next buttons, and handles worker replies and
 * dialog answers through the overridden callbacks below.
 */
public class ActivityRptAreaSale extends ActivityCustomBase implements View.OnClickListener {

    /**
     * The task fragment is added under this tag so the same instance, and its messenger, is found
     * again when the activity is recreated.
     */
    private static final String TAG_TASK_FRAGMENT = "task_rpt_area_sale";
    // views
    TextView lblTitle;
    TextView lblDateRange;
    TextView lblSubTitle;
    TextView lblTotalAmount;
    ListView lstAreaSaleReportRecords;
    TextView lblCurrPage;
    Button btnPrevious;
    Button btnNext;
    TextView lblTitleFirmName;
    ScrollView objScrollView;

    /**
     * The company code comes from the launching intent as a double and is passed unchanged to the
     * begin request.
     */
    private double m_nCompCode;
    /**
     * One-based number of the page now shown. Zero means no page has loaded yet, which makes page
     * errors close the report instead of keeping the current page.
     */
    int m_nPageNo = 0;
    /**
     * Derived from the record count in the begin reply. Zero when there are no records or no reply
     * has arrived yet.
     */
    int m_nTotalPages;
    double m_nTotalAmount;
    long m_nTotalRecords;
    String m_strCompanyName;
    /**
     * True only when the activity is created without saved state. onResume uses it so the begin
     * request goes out once per report.
     */
    boolean m_bLoadingFirstTime = true;
    /**
     * Both calendars start at the current moment; onCreate then overwrites only the year, month
     * and day.
     */
    Calendar dtFromDate = Calendar.getInstance();
    Calendar dtToDate = Calendar.getInstance();
    AreaSaleReportDetailsListAdapter rptListAdapter;
    /**
     * Rows of the page now shown. The same list is handed to the adapter and saved in the instance
     * state.
     */
    ArrayList<CRptAreaSaleDetails> reportArray;
    /**
     * Holds the URI string of a PDF that was created with a warning, until the user dismisses the
     * "PDFError" dialog. Otherwise it is empty.
     */
    String m_strPDFFileName;
    /**
     * Content URI from FileProvider for the exported PDF. It is set when the request is submitted
     * and read when the reply arrives.
     */
    Uri m_pdfFileuri;
    /**
     * Page asked for but not yet confirmed. It is copied to m_nPageNo only after the reply parses,
     * so a failed request leaves the current page in place.
     */
    int m_nRequestedPageNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_rpt_area_sale);

        // find the retained fragment on activity re-creation
        FragmentManager fm = getSupportFragmentManager();
        // A non-null result means the activity was recreated and the earlier fragment, with its
        // saved data and messenger, is reused.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the fragment if it does not exist yet
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        SetTitle();

        // get views
        lstAreaSaleReportRecords = findViewById(R.id.lstAreaSalesReport);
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

        int nFromYear, nFromMonth, nFromDay, nToYear, nToMonth, nToDay;
        // Fresh start: read the values from the intent. Months are zero-based Calendar months,
        // because they go straight into Calendar.set and are shown with one added.
        if(savedInstanceState == null) {
            m_bLoadingFirstTime = true;
            Intent intent = this.getIntent();
            m_strCompanyName = intent.getStringExtra("compname");
            m_nCompCode = intent.getDoubleExtra("compcode", 0);

            nFromYear = intent.getIntExtra("fromyear",0);
            nFromMonth = intent.getIntExtra("frommonth",0);
            nFromDay = intent.getIntExtra("fromday",0);

            nToYear = intent.getIntExtra("toyear",0);
            nToMonth = intent.getIntExtra("tomonth",0);
            nToDay = intent.getIntExtra("today",0);


            m_nPageNo = 0;
            m_nTotalPages = 0;
            m_nTotalAmount = 0;
            m_nTotalRecords = 0;
            m_strPDFFileName = "";
            m_pdfFileuri = null;
            reportArray = new ArrayList<CRptAreaSaleDetails>();
            m_nRequestedPageNo = 0;
        }
        else
        {
            // Restored start: m_bLoadingFirstTime is false, so onResume sends no begin request and
            // the saved rows and totals are shown as they were.
            m_bLoadingFirstTime = false;
            m_strCompanyName = savedInstanceState.getString("compname", "");
            m_nCompCode = savedInstanceState.getDouble("compcode", 0);
            m_nPageNo = savedInstanceState.getInt("pageno",0);
            m_nTotalPages = savedInstanceState.getInt("totalpages",0);
            m_nTotalAmount = savedInstanceState.getDouble("totalamount",0);
            m_nTotalRecords = savedInstanceState.getLong("totalrecords", 0L);

            nFromYear = savedInstanceState.getInt("fromyear",0);
            nFromMonth = savedInstanceState.getInt("frommonth",0);
            nFromDay = savedInstanceState.getInt("fromday",0);

            nToYear = savedInstanceState.getInt("toyear",0);
            nToMonth = savedInstanceState.getInt("tomonth",0);
            nToDay = savedInstanceState.getInt("today",0);
            m_strPDFFileName = savedInstanceState.getString("pdf_file_name", "");
            String strURI = savedInstanceState.getString("pdf_uri_string", "");
            m_pdfFileuri = null;
            // An empty string means no URI, matching what onSaveInstanceState writes when
            // m_pdfFileuri is null.
            if(!strURI.isEmpty())
                m_pdfFileuri = Uri.parse(strURI);
            reportArray = CCommonFuncs.getParcelableArrayList(savedInstanceState, "report_array", CRptAreaSaleDetails.class);
            m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);
        }

        // For example, set(2024, 0, 15) gives 15 January, which appears below as "15/1/2024". The
        // time of day keeps its value from getInstance.
        dtFromDate.set(nFromYear, nFromMonth, nFromDay);
        dtToDate.set(nToYear, nToMonth, nToDay);

        lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName ));
        lblTitle.setText(AppConstants.strReportNames[AppConstants.REPORT_TYPE_AREA_SALE]);

        // Builds a day/month/year label without zero padding, adding one to the zero-based
        // Calendar month.
        String strFromDate = String.valueOf(dtFromDate.get(Calendar.DATE)) + "/" + String.valueOf(dtFromDate.get(Calendar.MONTH) + 1) +
                "/" + String.valueOf(dtFromDate.get(Calendar.YEAR));

        String strToDate = String.valueOf(dtToDate.get(Calendar.DATE)) + "/" + String.valueOf(dtToDate.get(Calendar.MONTH) + 1) +
                "/" + String.valueOf(dtToDate.get(Calendar.YEAR));

        lblDateRange.setText(strFromDate + "-" + strToDate);
        lblSubTitle.setText("Company: " +  m_strCompanyName);
        rptListAdapter = new AreaSaleReportDetailsListAdapter(this, reportArray);
        lstAreaSaleReportRecords.setAdapter(rptListAdapter);
        // The list height is set from its children's measured heights at a given width, so it is
        // measured again whenever the width changes.
        lstAreaSaleReportRecords.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {

            // its possible that the layout is not complete in which case
            // we will get all 0s for the new measurements
            int w = right - left;
            // On the first real layout the old width is 0 and the new one, say 720, differs, so
            // the list is measured. A change in height only leaves the width the same and skips
            // the work.
            if(oldRight - oldLeft != w)
                CCommonFuncs.setListViewHeightBasedOnChildren(lstAreaSaleReportRecords,  w, View.MeasureSpec.EXACTLY);

        });
        // On a fresh start the page number and total pages are both 0, so both buttons are
        // disabled and the label reads "Page 1 of 1" until data arrives.
        SetPrevAndNextButtons();
    }

    @Override
    public void onBackPressed() {

        TakeOnBackPressedAction();
    }

    @Override
    protected  void TakeOnBackPressedAction()
    {
        // The tag routes a Yes answer to onDialogPositiveClick, which ends the report and closes
        // the activity.
        ShowYesNoDialog("Confirm !!", "Do you want to close this report?", "CancelDialogFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_rpt_area_sale, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_Close) {
            TakeOnBackPressedAction();
            return true;
        }
        else if( id == R.id.action_save_pdf )
        {
            // PDF export is offered only when the connected server's version is at least the
            // required minimum; otherwise a toast shows that minimum.
            if( CClientApp.nServerVersion < AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_PDF ) {
                Toast.makeText(this, "Server version is lower than required. Minimum required version:" +
                        AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_PDF, Toast.LENGTH_SHORT).show();
            }
            else
                SubmitPDFCreationRequest();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        HandleResume();

        if( m_bLoadingFirstTime ) {
            m_bLoadingFirstTime = false; // begun once; a later resume keeps the page shown
            // The reply comes back through the fragment's messenger and reaches onHandleMessage
            // with request code REQ_BEGIN_AREA_SALE_REPORT.
            CResult res = CClientRptAreaSale.SubmitBeginAreaSaleReportDetails(m_nCompCode, dtFromDate, dtToDate ,
                                                                              mTaskFragment.messenger);
            // A non-zero result means the request could not be submitted. The "close_dlg" tag
            // makes the OK button finish the activity.
            if (res.nResult != 0) {
                CLogger.LogError("mvwremotemrclient", "ActivityRptAreaSale::onResume()",
                        "Could not submit begin/get Area Sale report request\r\n");

                ShowAlert("Error", res.strErrorMessage, "close_dlg");
            } else {
                ShowProgress();
            }
        }

        try{
            // The fragment's saved data may hold a pending request to open a PDF. org.json removes
            // a key when null is put, so the document opens only once.
            if( mTaskFragment.objSavedData.has("OpenPDFDoc") == true ) {
                JSONObject openPDFDoc = mTaskFragment.objSavedData.getJSONObject("OpenPDFDoc");
                CCommonFuncs.OpenPDFDocument( Uri.parse(openPDFDoc.getString("file_name")), this);
                mTaskFragment.objSavedData.put("OpenPDFDoc", null);
            }
        }
        catch( Exception e )
        {
            ShowAlert("Error", e.getMessage() + "while opening pdf file" , null);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        HandlePause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // These keys must match the ones read back in onCreate's restore branch.
        savedInstanceState.putString("compname", m_strCompanyName);
        savedInstanceState.putDouble("compcode", m_nCompCode);
        savedInstanceState.putInt("pageno", m_nPageNo);
        savedInstanceState.putInt("totalpages", m_nTotalPages);
        savedInstanceState.putDouble("totalamount", m_nTotalAmount);
        savedInstanceState.putLong("totalrecords", m_nTotalRecords);

        // The month is stored zero-based and goes back into Calendar.set unchanged, so no
        // conversion is needed in either direction.
        savedInstanceState.putInt("fromyear", dtFromDate.get(Calendar.YEAR) );
        savedInstanceState.putInt("frommonth", dtFromDate.get(Calendar.MONTH) );
        savedInstanceState.putInt("fromday", dtFromDate.get(Calendar.DATE) );

        savedInstanceState.putInt("toyear", dtToDate.get(Calendar.YEAR) );
        savedInstanceState.putInt("tomonth", dtToDate.get(Calendar.MONTH) );
        savedInstanceState.putInt("today", dtToDate.get(Calendar.DATE) );
        savedInstanceState.putString("pdf_file_name", m_strPDFFileName);
        if( m_pdfFileuri != null )
            savedInstanceState.putString("pdf_uri_string", m_pdfFileuri.toString() );
        else
            savedInstanceState.putString("pdf_uri_string", "");

        // Requires CRptAreaSaleDetails to be Parcelable, since putParcelableArrayList accepts only
        // lists of Parcelable items.
        savedInstanceState.putParcelableArrayList("report_array", reportArray);
        savedInstanceState.putInt("requested_page_no", m_nRequestedPageNo);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onHandleMessage(Message msg,Context context) {

        // arg1 carries the request code and what carries the kind of worker message; both together
        // decide the handler.
        int nRequestCode = msg.arg1;

        switch( msg.what )
        {
            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE: // report request response
                // Progress is hidden for every report reply, including request codes not handled below.
                HideProgress();
                switch (nRequestCode ){

                    case CAppRequests.REQ_BEGIN_AREA_SALE_REPORT: // begin area sale report
                        OnBeginAreaSaleReportDetailsResponse(msg);
                        break;

                    case CAppRequests.REQ_GET_AREA_SALE_REPORT_PAGE_RECORDS: // get area sale report page
                        OnGetAreaSalePageReportResponse(msg);
                        break;

                    case CAppRequests.REQ_END_AREA_SALE_REPORT: // end area sale report
                        // The reply to the end request closes the activity.
                        finish();
                        break;

                }

                return true;

            case CWorkerThread.MSG_PDF_CREATION_REQUEST: // pdf creation response
                HideProgress();

                // Both PDF request codes share one reply handler; any other code under this
                // message kind only hides the progress display.
                if( nRequestCode == CAppRequests.REQ_CREATE_PDF_FROM_INPUT_FILE ||
                        nRequestCode == CAppRequests.REQ_CREATE_AreaSale_REPORT_PDF   )
                    OnCreatePDFResponse(msg);

                return true;

            default:

                // Returns false for message kinds this screen does not handle.
                return false;
        }
    }

    /**
     * Checks in three layers: the transport result, the status field in the response JSON, and
     * then parsing of the report header. Any failure alerts with "close_dlg", because no page
     * exists yet to fall back to.
     */
    private void OnBeginAreaSaleReportDetailsResponse(Message msg) {

        CResult res = new CResult();
        Bundle bundle = msg.getData();
        String strResponseData;
        try {

            CMLCommon.ParseResult(bundle, res);
            if (res.nResult != 0 ) {
                CLogger.LogError("mvwremotemrclient", "OnBeginAreaSaleReportDetailsResponse",
                        "Failed to get report details\r\n");
                ShowAlert("Error", res.strErrorMessage, "close_dlg");
            } else {
                strResponseData = bundle.getString("response_data");
                JSONObject resObject = new JSONObject(strResponseData);
                if( CMLCommon.IsStatusSuccess(resObject, res) == false ) {

                    CLogger.LogError("mvwremotemrclient", "OnBeginAreaSaleReportDetailsResponse",
                            "Failed to get report details\r\n");
                    ShowAlert("Error",res.strErrorMessage, "close_dlg");
                }
                else
                {
                    res = CClientRptAreaSale.ParseBeginAreaSaleReportFromResponse(strResponseData);
                    if (res.nResult != 0 ) {
                        CLogger.LogError("mvwremotemrclient", "ActivityRptAreaSale::onResume()",
                                "Failed to parse Begin Area Sale Report details \r\n");
                        ShowAlert("Error", res.strErrorMessage, "close_dlg");
                    } else {

                        m_nTotalRecords = res.ret1;
                        // 50 records per page
                        m_nTotalPages = (int)Math.ceil((double)res.ret1 / AppConstants.RECORDS_PER_PAGE_OF_REPORT);
                        m_nTotalAmount = res.ret3;
                        // m_nPageNo is 0 on a fresh start, so this requests page 1.
                        m_nRequestedPageNo = m_nPageNo + 1;
                        GetReportPage( m_nRequestedPageNo );
                    }
                }
            }
        }
        catch( Exception e )
        {
            CLogger.LogError("mvwremotemrclient", "OnBeginAreaSaleReportDetailsResponse",
                     "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details","close_dlg" );
        }
    }

    private void OnGetAreaSalePageReportResponse(Message msg) {

        CResult res = new CResult();
        Bundle bundle = msg.getData();
        String strResponseData;
        String strError;

        // With no page shown, an error closes the report. Otherwise the "continue_same_page" tag
        // has no branch in onDialogOkClick, so OK just dismisses the alert and the current page
        // stays.
        if( m_nPageNo == 0 )
            strError = "close_dlg";
        else
            strError = "continue_same_page";

        try {

            CMLCommon.ParseResult(bundle, res);
            if (res.nResult != 0 ) {
                CLogger.LogError("mvwremotemrclient", "OnGetAreaSalePageReportResponse",
                        "Failed to get report details\r\n");
                ShowAlert("Error", res.strErrorMessage,strError);
            } else {
                strResponseData = bundle.getString("response_data");
                JSONObject resObject = new JSONObject(strResponseData);
                if( CMLCommon.IsStatusSuccess(resObject, res) == false ) {

                    CLogger.LogError("mvwremotemrclient", "OnGetAreaSalePageReportResponse",
                            "Failed to get report details\r\n");
                    ShowAlert("Error",res.strErrorMessage, strError);

                }
                else
                {
                    // Parsing goes into a new list, so a failed parse leaves the displayed rows
                    // and reportArray untouched.
                    ArrayList<CRptAreaSaleDetails> arrRptAreaSaleDetails = new ArrayList<CRptAreaSaleDetails>();
                    res = CClientRptAreaSale.ParseAreaSaleReportDetailsFromResponse(strResponseData,
                                                                                    arrRptAreaSaleDetails);

                    if (res.nResult != 0 ) {
                        CLogger.LogError("mvwremotemrclient", "OnGetAreaSalePageReportResponse",
                                         "Failed to parse report details\r\n");
                        ShowAlert("Error", res.strErrorMessage, strError);
                    } else {

                        // The field and the adapter now share the new list. The adapter's list is
                        // replaced before the height is measured, so the measurement covers the
                        // new rows.
                        reportArray = arrRptAreaSaleDetails;
                        rptListAdapter.list = arrRptAreaSaleDetails;
                        CCommonFuncs.setListViewHeightBasedOnChildren(lstAreaSaleReportRecords,
                                lstAreaSaleReportRecords.getWidth(),
                                View.MeasureSpec.EXACTLY);
                        rptListAdapter.notifyDataSetChanged();
                        // The page number is committed only here, after a successful parse, and
                        // the buttons and label are refreshed from it.
                        m_nPageNo = m_nRequestedPageNo;
                        SetPrevAndNextButtons();
                        // Posted to the list's queue so the scroll to the top runs after the
                        // pending layout with the new height.
                        lstAreaSaleReportRecords.post(()->{objScrollView.smoothScrollTo(0,0);});
                    }
                }
            }
        }
        catch( Exception e )
        {
            CLogger.LogError("mvwremotemrclient", "OnGetAreaSalePageReportResponse",
                    "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details",strError );
        }
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        // Alerts shown with a null tag need no action on OK.
        if( dialog.getTag() == null ) return;
        if (dialog.getTag().equalsIgnoreCase("close_dlg")) {
            finish();
        }
        else if (dialog.getTag().equalsIgnoreCase("PDFError")) {
            // The stored name is cleared before the viewer opens, so a later dialog or saved state
            // does not carry the finished file.
            String strFileName = m_strPDFFileName;
            m_strPDFFileName = "";
            CCommonFuncs.OpenPDFDocument( Uri.parse(strFileName), this );
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if( dialog.getTag() == null ) return;
        if (dialog.getTag().equalsIgnoreCase("CancelDialogFragment")) {
            // finish() runs right after the end request is submitted, without waiting for the
            // end-report (20) reply. That reply would also call finish().
            CallEndAreaSaleReport();
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.BtnNext:
                // No bounds check here: GetReportPage ignores page numbers outside 1 to
                // m_nTotalPages, for example a request for page 4 of 3.
                m_nRequestedPageNo = m_nPageNo + 1;
                GetReportPage( m_nRequestedPageNo );
                break;

            case R.id.BtnPrev:
                m_nRequestedPageNo = m_nPageNo - 1;
                GetReportPage( m_nRequestedPageNo );
                break;
        }
    }

    private void GetReportPage( int nPageNo ) {

        // Valid pages run from 1 to m_nTotalPages. With 0 total pages no page is ever requested.
        if( nPageNo < 1 || nPageNo > m_nTotalPages ) return;

        String strError;

        if( m_nPageNo == 0 )
            strError = "close_dlg";
        else
            strError = "continue_same_page";

        // On success the reply reaches onHandleMessage as REQ_GET_AREA_SALE_REPORT_PAGE_RECORDS
        // and is handled by OnGetAreaSalePageReportResponse.
        CResult res = CClientRptAreaSale.SubmitGetAreaSaleReportPage(nPageNo, mTaskFragment.messenger,
                                                                 true, AppConstants.RECORDS_PER_PAGE_OF_REPORT);

        if (res.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "ActivityRptAreaSale::onResume()",
                    "Could not submit get Area Sale report request\r\n");

            ShowAlert("Error", res.strErrorMessage, strError);
        }
        else
        {
            ShowProgress();
        }
    }

    private void    SetPrevAndNextButtons(){

        // Both buttons are enabled first, and then only the boundary cases turn one off.
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);

        // Prev is off on the first page, and also before any page has loaded.
        if( m_nPageNo == 1 || m_nPageNo == 0 )
            btnPrevious.setEnabled(false);

        // Next is off on the last page. It is also off when no page has loaded and there are 0
        // pages, since both values are 0.
        if( m_nPageNo == m_nTotalPages )
            btnNext.setEnabled(false);

        // The report-wide total from the begin reply, shown with two decimals; it does not change
        // when the page changes.
        lblTotalAmount.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalAmount, 2));

        // With 0 pages the label still reads "Page 1 of 1" instead of "Page 0 of 0".
        if( m_nTotalPages > 0 )
            lblCurrPage.setText("Page " + String.valueOf(m_nPageNo) + " of " +
                                String.valueOf(m_nTotalPages));
        else
            lblCurrPage.setText("Page 1 of 1");
    }

    private void CallEndAreaSaleReport() {
        // On failure the alert's "close_dlg" tag finishes the activity when OK is pressed.
        CResult res = CClientRptAreaSale.SubmitEndAreaSaleReport(mTaskFragment.messenger);
        if (res.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "ActivityRptAreaSale::onResume()",
                    "Could not submit end Area Sale report request\r\n");

            ShowAlert("Error", res.strErrorMessage, "close_dlg");
        }
        else
        {
            SetPrevAndNextButtons();
            ShowProgress();
        }
    }
    /**
     * Asks the app's worker thread to build the PDF of the report. The file path is always the
     * same, so each export overwrites the previous one.
     */
    private void SubmitPDFCreationRequest()
    {
        try {
            // Holds everything the worker needs to lay out the PDF: the company, both dates as
            // day/month/year strings, the totals and the target path.
            JSONObject objPDFParams = new JSONObject();
            objPDFParams.put("compname", m_strCompanyName );
            objPDFParams.put("fromdate", String.valueOf(dtFromDate.get(Calendar.DATE)) + "/" + String.valueOf(dtFromDate.get(Calendar.MONTH) + 1) +
                    "/" + String.valueOf(dtFromDate.get(Calendar.YEAR)));
            objPDFParams.put("todate", String.valueOf(dtToDate.get(Calendar.DATE)) + "/" + String.valueOf(dtToDate.get(Calendar.MONTH) + 1) +
                    "/" + String.valueOf(dtToDate.get(Calendar.YEAR)));
            objPDFParams.put("total_records", m_nTotalRecords);
            objPDFParams.put("total_amount", m_nTotalAmount);
            // One-based month of the start date, passed as a number alongside the formatted dates.
            objPDFParams.put("from_date_month", dtFromDate.get(Calendar.MONTH) + 1);

            // Uses the app's private files directory. If the folder cannot be created, the failure
            // is only logged and no request or alert follows.
            File directory =  new File(getFilesDir(), "PDFFiles");
            if (!directory.exists()) {
                if(!directory.mkdirs()){
                    CLogger.LogError("mvwremotemrclient","SubmitPDFCreationRequest","PDFFiles directory not created\r\n" );
                    return;
                }
            }


            File newFile = new File(directory, "AreaSaleReport.pdf");
            // The worker writes to this absolute path, while the viewer is later given the content
            // URI built below.
            objPDFParams.put("pdf_file_name", newFile.getAbsolutePath() );

            // The authority must match a FileProvider declared in the app's manifest, or
            // getUriForFile throws and the catch below shows an alert.
            m_pdfFileuri = FileProvider.getUriForFile(getApplicationContext(),"com.mirirel.mvwremotemrclient.fileprovider", newFile);


            CResult res = CClientApp.GetInstance().
                    SubmitPDFCreationRequest(CAppRequests.REQ_CREATE_AreaSale_REPORT_PDF,
                            objPDFParams.toString(), mTaskFragment.messenger);
            if (res.nResult != 0) {
                CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest",
                        "Could not submit pdf creation request\r\n");

                ShowAlert("Error", res.strErrorMessage, null);
            } else {
               ShowProgress();
            }

        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient","SubmitPDFCreationRequest","Could not submit pdf creation request. " +
                    "Exception occurred %s\r\n", e.getMessage() );
            ShowAlert("Error", "Could not submit pdf creation request. " + e.getMessage(), null);
        }
    }

    void OnCreatePDFResponse(Message msg) {
        CResult res = new CResult();
        Bundle bundle = msg.getData();

        try {
            m_strPDFFileName = "";
            // A zero error code with an empty message means success, so the file opens. A zero
            // code with a message means the file was made but with a warning.
            res.nResult = bundle.getInt("error_code");
            res.strErrorMessage = bundle.getString("error_message");
            if( res.nResult == 0 )
            {
                // if the string is not empty then report it as an error while we open it in the viewer.
                if( res.strErrorMessage.equals(""))
                    CCommonFuncs.OpenPDFDocument(m_pdfFileuri, this);
                else
                {
                    // The URI is kept so that pressing OK on the "PDFError" dialog still opens the
                    // file despite the warning.
                    m_strPDFFileName = m_pdfFileuri.toString();
                    ShowAlert("Error", res.strErrorMessage,"PDFError");
                }

            }
            else
            {
                // A non-zero code means no usable file, so only the message is shown and nothing
                // is opened.
                ShowAlert("Error", res.strErrorMessage, null);
            }
        }
        catch( Exception e )
        {
            CLogger.LogError("mvwremotemrclient", "OnCreatePDFResponse", "Exception occurred. %s\r\n", e.getMessage() );
            ShowAlert("Error", e.getMessage(), null);

        }
    }
}
