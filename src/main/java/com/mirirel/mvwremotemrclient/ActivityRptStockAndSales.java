/*
 * Shows a paged stock and sales report for one company and date range, with rows fetched from a
 * host through a retained task fragment's messenger. onCreate takes its parameters either from the
 * launching intent or from saved state, then binds the views and the list adapter. On a fresh
 * start, onResume submits a begin request. onHandleMessage routes the host's replies: the begin
 * reply supplies totals and the page count and then asks for page 1, and each page reply replaces
 * the visible rows. Prev/Next request the adjacent page, closing sends an end request before
 * finishing, and a menu item asks the host to build a PDF, which is then opened.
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
 * Acts as the click handler for the Prev/Next buttons and as the adapter's callback when a row is
 * expanded or collapsed.
 */
public class ActivityRptStockAndSales extends ActivityCustomBase
        implements View.OnClickListener,// make activity useable as a click handler
        StockAndSalesReportDetailsListAdapter.StockAndSalesAdapterCallback {
    /**
     * onCreate looks up the fragment under this tag, so the same fragment and its messenger
     * survive a configuration change instead of being created again.
     */
    private static final String TAG_TASK_FRAGMENT = "task_rpt_stock_and_sales";//fragment tag

    /**
     * 1-based number of the page currently shown; 0 means no page has loaded yet, and the error
     * handlers use that to decide whether a failure closes the report.
     */
    int m_nPageNo;
    /**
     * Derived from the record count in the begin reply; stays 0 until that reply arrives.
     */
    int m_nTotalPages;
    long m_nTotalRecords;
    double m_nTotalSaleAmount;
    double m_nTotalClosingAmount;
    /**
     * Read as a double from the intent extra and saved state, and passed unchanged to the begin
     * request.
     */
    private double m_nCompCode;
    String m_strCompanyName;
    ScrollView objStockAndSaleScrollView;
    /**
     * Set only when there is no saved state, so onResume submits the begin request once per fresh
     * creation and not again after a rotation.
     */
    boolean m_bLoadingFirstTime;

    Calendar dtFromDate;//month starts from 0 like January =0, December=11
    Calendar dtToDate;

    TextView lblTitle;
    TextView lblDateRange;
    TextView lblSubTitle;
    TextView lblTitleFirmName;
    TextView lblTotalSaleAmount;
    TextView lblTotalClosingAmount;
    TextView lblCurrPage;
    ListView lstStockAndSalesReportRecords;
    Button btnPrevious;
    Button btnNext;

    /**
     * Holds only the rows of the current page; the adapter points at the same list, and both are
     * swapped together when a new page arrives.
     */
    ArrayList<CRptStockAndSalesDetails> reportArray;
    StockAndSalesReportDetailsListAdapter rptListAdapter;
    /**
     * Page asked for but not yet confirmed; it is copied into m_nPageNo only after that page's
     * reply parses successfully.
     */
    int m_nRequestedPageNo;

    /**
     * Holds the PDF uri string while a "PDFError" warning dialog is shown, so that its OK button
     * can still open the file.
     */
    String m_strPDFFileName;
    /**
     * Content uri from FileProvider for the generated PDF, used to open the file after the host
     * reports success.
     */
    Uri m_pdfFileuri;
    //Initialization of member variables
    public ActivityRptStockAndSales() {
        // Defaults only; onCreate overwrites every one of these from the intent or from saved
        // state.
        m_nPageNo = 0;
        m_bLoadingFirstTime = true;
        dtFromDate = Calendar.getInstance();
        dtToDate = Calendar.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_rpt_stock_and_sales);

        FragmentManager fm = getSupportFragmentManager();
        // A non-null result means a fragment already added under this tag is being reused.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        SetTitle();
        lstStockAndSalesReportRecords = findViewById(R.id.lstStockAndSalesReport);
        lblTitle = findViewById(R.id.lblTitle1);
        lblDateRange = findViewById(R.id.lblTitle2);
        lblSubTitle = findViewById(R.id.lblSubTitle);
        lblTotalSaleAmount = findViewById(R.id.lblTotalSaleAmount);
        lblTotalClosingAmount = findViewById(R.id.lblTotalClAmount);
        lblCurrPage = findViewById(R.id.lblCurrentPage);
        lblTitleFirmName = findViewById(R.id.lblTitleFirmName);
        objStockAndSaleScrollView=findViewById(R.id.StockAndSaleScrollView);

        btnPrevious = findViewById(R.id.BtnPrev);
        btnPrevious.setOnClickListener(this);

        btnNext = findViewById(R.id.BtnNext);
        btnNext.setOnClickListener(this);

        // Must run before any ShowProgress call made by later requests.
        CreateProgressBar();

        int nFromYear, nFromMonth, nFromDay, nToYear, nToMonth, nToDay;
        // A null bundle means a new launch: parameters come from the intent and all counters start
        // at zero.
        if (savedInstanceState == null) {
            m_bLoadingFirstTime = true;
            //Get the report parameters from the intent
            Intent intent = getIntent();

            m_strCompanyName = intent.getStringExtra("compname");
            // Defaults to 0 when the caller leaves the extra out.
            m_nCompCode = intent.getDoubleExtra("compcode", 0);

            //month starts from 0 like January =0, December=11
            nFromYear = intent.getIntExtra("fromyear", 0);
            nFromMonth = intent.getIntExtra("frommonth", 0);
            nFromDay = intent.getIntExtra("fromday", 0);
            nToYear = intent.getIntExtra("toyear", 0);
            nToMonth = intent.getIntExtra("tomonth", 0);
            nToDay = intent.getIntExtra("today", 0);
            m_nPageNo = 0;
            m_nTotalPages = 0;
            m_nTotalSaleAmount = 0;
            m_nTotalClosingAmount = 0;
            m_nTotalRecords = 0;
            m_strPDFFileName = "";
            m_pdfFileuri = null;

            // Starts empty; the adapter is bound to it now and the rows are filled once the first
            // page reply arrives.
            reportArray = new ArrayList<CRptStockAndSalesDetails>();
            m_nRequestedPageNo=0;
        } else {

            m_bLoadingFirstTime = false;
            m_strCompanyName = savedInstanceState.getString("compname", "");
            m_nCompCode = savedInstanceState.getDouble("compcode", 0);
            m_nPageNo = savedInstanceState.getInt("pageno", 0);
            m_nTotalPages = savedInstanceState.getInt("totalpages", 0);
            m_nTotalSaleAmount = savedInstanceState.getDouble("totalsaleamount", 0);
            m_nTotalClosingAmount = savedInstanceState.getDouble("totalclosingamount", 0);
            m_nTotalRecords = savedInstanceState.getLong("totalrecords", 0);
            //month starts from 0 like January =0, December=11
            nFromYear = savedInstanceState.getInt("fromyear", 0);
            nFromMonth = savedInstanceState.getInt("frommonth", 0);
            nFromDay = savedInstanceState.getInt("fromday", 0);
            nToYear = savedInstanceState.getInt("toyear", 0);
            nToMonth = savedInstanceState.getInt("tomonth", 0);
            nToDay = savedInstanceState.getInt("today", 0);

            m_strPDFFileName = savedInstanceState.getString("pdf_file_name", "");
            String pdfUri = savedInstanceState.getString("pdf_uri_string", "");

            // An empty string stands for "no uri", matching what onSaveInstanceState writes when
            // none exists.
            m_pdfFileuri = null;
            if (!pdfUri.isEmpty()) {
                m_pdfFileuri = Uri.parse(pdfUri);
            }
            //get the array list
            reportArray = CCommonFuncs.getParcelableArrayList(savedInstanceState, "report_array", CRptStockAndSalesDetails.class);
            m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);
        }
        // Calendar.set changes only year, month and day; the time of day from getInstance stays.
        // The month is 0-based, as in the intent extras.
        dtFromDate.set(nFromYear, nFromMonth, nFromDay);
        dtToDate.set(nToYear, nToMonth, nToDay);

        lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName));
        lblTitle.setText(AppConstants.strReportNames[AppConstants.REPORT_TYPE_STOCK_AND_SALE]);

        // Built as day/month/year without zero padding; month index 0 is shown as 1.
        String date1 = String.valueOf(dtFromDate.get(Calendar.DATE)) + "/" + String.valueOf(dtFromDate.get(Calendar.MONTH) + 1) + "/" + String.valueOf(dtFromDate.get(Calendar.YEAR));
        String date2 = String.valueOf(dtToDate.get(Calendar.DATE)) + "/" + String.valueOf(dtToDate.get(Calendar.MONTH) + 1) + "/" + String.valueOf(dtToDate.get(Calendar.YEAR));
        lblDateRange.setText(date1 + "-" + date2);
        lblSubTitle.setText("Company: " + m_strCompanyName);

        // The adapter gets this activity as its StockAndSalesAdapterCallback, so row toggles come
        // back to onExpandOrCollapseRecord.
        rptListAdapter = new StockAndSalesReportDetailsListAdapter(this, reportArray);
        lstStockAndSalesReportRecords.setAdapter(rptListAdapter);
        //resize the listview to its children so that it fits inside the scrollview
        lstStockAndSalesReportRecords.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only a width change triggers a resize, because resizing changes the height and fires
            // this listener again.
            int listWidth = right - left;
            int oldListWidth = oldRight - oldLeft;

            if (oldListWidth != listWidth) {//neccessary to prevent recursive calls when changing size
                CCommonFuncs.setListViewHeightBasedOnChildren(lstStockAndSalesReportRecords, listWidth, View.MeasureSpec.EXACTLY);
            }
        });
        // On a fresh start both page and page count are 0, so Previous and Next are both disabled
        // until the first page loads.
        SetPrevAndNextButtons();
    }

    @Override
    public void onBackPressed() {

        // Back does not close straight away; it goes through the same confirmation dialog as the
        // Close menu item.
        TakeOnBackPressedAction();
    }

    //function to call when the back button is pressed
    @Override
    protected void TakeOnBackPressedAction() {
        //confirm from the user
        ShowYesNoDialog("Confirm !!", "Do you want to close this report?"
                , "CancelDialogFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_rpt_stock_and_sales, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_Close) {
            // Close asks for the same confirmation as Back, so the end request is sent before the
            // activity finishes.
            TakeOnBackPressedAction();
            return true;
        } else if (id == R.id.action_save_pdf) {
            // The PDF request is sent only when the connected server version reaches the minimum;
            // otherwise a toast gives the required version.
            if (CClientApp.nServerVersion < AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_PDF) {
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

        CResult oResult;
        if (m_bLoadingFirstTime == true) {// only when the activity is freshly created
            m_bLoadingFirstTime = false; // begun once; a later resume keeps the page shown
            // Activity was created, Now get the stock and sale records from the host

            oResult = CClientRptStockAndSales.SubmitBeginStockAndSalesReportDetails(m_nCompCode
                    , dtFromDate
                    , dtToDate
                    , mTaskFragment.messenger
                    , true);

            // A null result is ignored; a non-zero code shows an error dialog tagged "close_dlg",
            // whose OK ends the activity.
            if (oResult != null) {
                if (oResult.nResult != 0) {
                    CLogger.LogError("mvwremotemrclient"
                            , "ActivityRptStockAndSales::onResume()"
                            , "Could not submit begin/get Stock And Sales report request\r\n");
                    ShowAlert("Error", oResult.strErrorMessage, "close_dlg");
                }
            }
        }
        try {
            // A pending PDF open may be left in the fragment's saved data. It is opened here, and
            // put with null removes the key, so it opens only once.
            if (mTaskFragment.objSavedData.has("OpenPDFDoc") == true) {
                JSONObject objPDFFileData = mTaskFragment.objSavedData.getJSONObject("OpenPDFDoc");
                String strPDFFileName = objPDFFileData.getString("file_name");
                Uri pdfDocUri = Uri.parse(strPDFFileName);
                CCommonFuncs.OpenPDFDocument(pdfDocUri, this);
                mTaskFragment.objSavedData.put("OpenPDFDoc", null);
            }
        } catch (Exception ex) {
            // Tagged null, so dismissing this error leaves the report open.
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
        // Every key here must match a key read in onCreate's restore branch, or that value falls
        // back to its default after recreation.
        outState.putString("compname", m_strCompanyName);
        outState.putDouble("compcode", m_nCompCode);
        outState.putInt("pageno", m_nPageNo);
        outState.putInt("totalpages", m_nTotalPages);
        outState.putDouble("totalsaleamount", m_nTotalSaleAmount);
        outState.putDouble("totalclosingamount", m_nTotalClosingAmount);
        outState.putLong("totalrecords", m_nTotalRecords);
        //month starts from 0 like January =0, December=11
        outState.putInt("fromyear", dtFromDate.get(Calendar.YEAR));
        outState.putInt("frommonth", dtFromDate.get(Calendar.MONTH));
        outState.putInt("fromday", dtFromDate.get(Calendar.DAY_OF_MONTH));
        outState.putInt("toyear", dtToDate.get(Calendar.YEAR));
        outState.putInt("tomonth", dtToDate.get(Calendar.MONTH));
        outState.putInt("today", dtToDate.get(Calendar.DAY_OF_MONTH));

        outState.putString("pdf_file_name", m_strPDFFileName);
        // An empty string is written when there is no uri, because onCreate parses any non-empty
        // value.
        if (m_pdfFileuri != null)
            outState.putString("pdf_uri_string", m_pdfFileuri.toString());
        else
            outState.putString("pdf_uri_string", "");

        // The current page's rows are saved so recreation can show them without a new host
        // request.
        outState.putParcelableArrayList("report_array", reportArray);
        outState.putInt("requested_page_no", m_nRequestedPageNo);

        super.onSaveInstanceState(outState);
    }

    //Function handling the messages
    @Override
    public boolean onHandleMessage(Message msg, Context ctx) {
        // arg1 carries the request code of the original request, while what tells the kind of
        // worker message.
        int nRequestCode = msg.arg1;
        switch (msg.what) {
            case CWorkerThread.MSG_PDF_CREATION_REQUEST: {
                // Progress is hidden before dispatch, so it is cleared even when the request code
                // matches neither PDF request.
                HideProgress();
                if (nRequestCode == CAppRequests.REQ_CREATE_PDF_FROM_INPUT_FILE
                        || nRequestCode == CAppRequests.REQ_CREATE_SAndS_REPORT_PDF) {
                    OnCreatePDFResponse(msg);
                }
                return true;
            }

            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE: {
                HideProgress();
                // The begin reply starts paging, a page reply fills the list, and the end reply
                // only finishes the activity.
                switch (nRequestCode) {
                    case CAppRequests.REQ_BEGIN_STOCK_AND_SALES_REPORT:
                        OnBeginStockAndSalesReportDetailsResponse(msg);
                        break;
                    case CAppRequests.REQ_GET_STOCK_AND_SALES_REPORT_PAGE_RECORDS:
                        OnGetStockAndSalesPageReportResponse(msg);
                        break;
                    case CAppRequests.REQ_END_STOCK_AND_SALES_REPORT:
                        finish();
                        break;
                }
                return true;
            }
        }
        // Any other message type is reported as unhandled, so the caller can process it.
        return false; // message not handled
    }

    //OnBeginStockAndSalesReportDetailsResponse
    private void OnBeginStockAndSalesReportDetailsResponse(Message msg) {
        CResult oResult = new CResult();
        Bundle b = null;

        b = msg.getData();
        try {
            // Fills oResult from the transport fields of the bundle; the host's own status is
            // checked separately below.
            CMLCommon.ParseResult(b, oResult);
            if (oResult.nResult == 0) {
                String strResponseData = b.getString("response_data");
                JSONObject objJSON = new JSONObject(strResponseData);

                if (CMLCommon.IsStatusSuccess(objJSON, oResult) == true) {
                    // oResult is replaced by the parse result, and ret1, ret3 and ret4 carry the
                    // record count and the two totals.
                    oResult = CClientRptStockAndSales.ParseBeginStockAndSalesReportFromResponse(strResponseData);
                    if (oResult.nResult != 0) {
                        CLogger.LogError("mvwremotemrclient"
                                , "ActivityRptStockAndSales::onResume()"
                                , "Failed to parse Begin Stock And Sales Report details \r\n");
                        ShowAlert("Error", oResult.strErrorMessage, "close_dlg");
                    } else {
                        //set the member variables
                        m_nTotalRecords = oResult.ret1;
                        // Rounds up so a partial last page counts. With 45 records and 20 per
                        // page, 45/20.0 = 2.25 gives 3 pages; with 0 records there are 0 pages and
                        // GetReportPage then asks for nothing.
                        m_nTotalPages = (int) Math.ceil(oResult.ret1 / (double) AppConstants.RECORDS_PER_PAGE_OF_REPORT);
                        m_nTotalSaleAmount = oResult.ret3;
                        m_nTotalClosingAmount = oResult.ret4;
                        // m_nPageNo is 0 here on a fresh start, so page 1 is requested.
                        m_nRequestedPageNo = m_nPageNo + 1;
                        GetReportPage(m_nRequestedPageNo);
                    }
                } else {
                    CLogger.LogError("mvwremotemrclient"
                            , "OnBeginStockAndSalesReportDetailsResponse"
                            , "Failed to get report details\r\n");
                    ShowAlert("Error", oResult.strErrorMessage, "close_dlg");
                }
            } else {
                CLogger.LogError("mvwremotemrclient"
                        , "OnBeginStockAndSalesReportDetailsResponse"
                        , "Failed to get report details\r\n");
                ShowAlert("Error", oResult.strErrorMessage, "close_dlg");
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient"
                    , "OnBeginStockAndSalesReportDetailsResponse"
                    , "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", "close_dlg");
        }
    }

    //OnGetStockAndSalesPageReportResponse
    private void OnGetStockAndSalesPageReportResponse(Message msg) {
        CResult oResult = new CResult();
        Bundle b = null;
        String strDlgTag = "close_dlg";

        b = msg.getData();//getting the bundle
        // Before any page has loaded, a failure closes the report; after that, it only shows an
        // error and keeps the current page.
        if (m_nPageNo == 0) {
            strDlgTag = "close_dlg";
        } else {
            strDlgTag = "continue_same_page";
        }
        try {
            CMLCommon.ParseResult(b, oResult);
            if (oResult.nResult == 0) {
                String strResponseData = b.getString("response_data");
                JSONObject objJSON = new JSONObject(strResponseData);

                if (CMLCommon.IsStatusSuccess(objJSON, oResult) == true) {
                    // The field is replaced only when parsing succeeds, so a bad reply leaves the
                    // old rows intact.
                    ArrayList<CRptStockAndSalesDetails> newReportArray = new ArrayList<CRptStockAndSalesDetails>();

                    oResult = CClientRptStockAndSales.ParseStockAndSalesReportDetailsFromResponse(strResponseData
                            , newReportArray);

                    if (oResult.nResult == 0) {
                        //Update the list
                        reportArray = newReportArray;
                        rptListAdapter.list = newReportArray;
                        //adjust the height of listview before notifying dataset changed
                        CCommonFuncs.setListViewHeightBasedOnChildren(lstStockAndSalesReportRecords
                                , lstStockAndSalesReportRecords.getWidth(), View.MeasureSpec.EXACTLY);

                        rptListAdapter.notifyDataSetChanged();
                        //set the previous next button
                        m_nPageNo = m_nRequestedPageNo;
                        SetPrevAndNextButtons();
                        //schedule a scroll to top after the layout has completed
                        lstStockAndSalesReportRecords.post(() -> objStockAndSaleScrollView.smoothScrollTo(0,0));

                    } else {
                        CLogger.LogError("mvwremotemrclient"
                                , "OnGetStockAndSalesPageReportResponse"
                                , "Failed to parse report details\r\n");
                        ShowAlert("Error", oResult.strErrorMessage, strDlgTag);
                    }
                } else {
                    CLogger.LogError("mvwremotemrclient"
                            , "OnGetStockAndSalesPageReportResponse"
                            , "Failed to get report details\r\n");
                    ShowAlert("Error", oResult.strErrorMessage, strDlgTag);
                }
            } else {
                CLogger.LogError("mvwremotemrclient"
                        , "OnGetStockAndSalesPageReportResponse"
                        , "Failed to get report details\r\n");
                ShowAlert("Error", oResult.strErrorMessage, strDlgTag);
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient"
                    , "OnGetStockAndSalesPageReportResponse"
                    , "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", strDlgTag);
        }
    }

    @Override
    public void onDialogOkClick(DialogFragment dlgFragment) {
        // Dialog tags say what OK should do: "close_dlg" ends the activity, and "PDFError" opens
        // the PDF that was created despite the warning.
        String strDlgTag = dlgFragment.getTag();
        if (strDlgTag == null)
            return;
        if (strDlgTag.equalsIgnoreCase("close_dlg")) {
            //if load failed then finish this activity
            finish();
        } else if (strDlgTag.equalsIgnoreCase("PDFError")) {
            //show the pdf file if created
            String strPDFFileName = m_strPDFFileName;
            // The field is cleared before opening, so a later "PDFError" dialog cannot reuse a
            // stale name.
            m_strPDFFileName = "";
            Uri filePath = Uri.parse(strPDFFileName);
            CCommonFuncs.OpenPDFDocument(filePath, this);
        }

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dlgFragment) {
        // Only the close confirmation is handled; any other positive click does nothing.
        if (dlgFragment.getTag() == null)
            return;
        if (dlgFragment.getTag().equalsIgnoreCase("CancelDialogFragment")) {
            // The end request is submitted and the activity finishes at once; if that reply
            // arrives, it also only calls finish.
            CallEndStockAndSalesReport();
            finish();
        }
    }

    //implementation of views.onclicklistener
    // so that activity is useable as a click handler
    @Override
    public void onClick(View v) {
        // get the clicked view's ID from R.java
        //and call view-specific event handling methods
        switch (v.getId()) {
            case R.id.BtnPrev:
                // No bounds check is needed here, because GetReportPage ignores a page outside
                // 1..m_nTotalPages; for example, Previous on page 1 asks for 0, which is rejected.
                m_nRequestedPageNo = m_nPageNo - 1;
                GetReportPage(m_nRequestedPageNo);
                break;
            case R.id.BtnNext:
                m_nRequestedPageNo = m_nPageNo + 1;
                GetReportPage(m_nRequestedPageNo);
                break;
        }
    }

    private void GetReportPage(int nPageNo) {
        // Rejects out-of-range pages silently; with 0 total pages every request is rejected.
        if (nPageNo < 1 || nPageNo > m_nTotalPages)
            return;
        String strDlgTag = "close_dlg";
        if (m_nPageNo == 0) {
            strDlgTag = "close_dlg";
        } else {
            strDlgTag = "continue_same_page";
        }
        // The request is asynchronous, and its reply comes back through the fragment messenger to
        // onHandleMessage as REQ_GET_STOCK_AND_SALES_REPORT_PAGE_RECORDS.
        CResult oResult = CClientRptStockAndSales.SubmitGetStockAndSalesReportPage(nPageNo
                , mTaskFragment.messenger, true, AppConstants.RECORDS_PER_PAGE_OF_REPORT);
        if (oResult.nResult != 0) {
            CLogger.LogError("mvwremotemrclient"
                    , "ActivityRptStockAndSales::onResume()"
                    , "Could not submit get Stock And Sales report request\r\n");
            ShowAlert("Error", oResult.strErrorMessage, strDlgTag);

        } else {
            // Progress is shown only after a successful submit, and onHandleMessage hides it when
            // the reply arrives.
            ShowProgress();
        }

    }

    private void SetPrevAndNextButtons() {
        // Both buttons start enabled, then each is disabled at its edge. On page 3 of 3, Previous
        // is on and Next is off; on page 1 of 1, both are off.
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        if (m_nPageNo == 1 || m_nPageNo == 0) {
            btnPrevious.setEnabled(false);
        }
        if (m_nPageNo == m_nTotalPages) {
            btnNext.setEnabled(false);
        }
        lblTotalSaleAmount.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalSaleAmount, 2));
        lblTotalClosingAmount.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalClosingAmount, 2));
        // With zero pages the label still reads "Page 1 of 1".
        if (m_nTotalPages > 0)
            lblCurrPage.setText("Page " + m_nPageNo + " of " + m_nTotalPages);
        else
            lblCurrPage.setText("Page 1 of 1");
    }

    private void CallEndStockAndSalesReport() {
        CResult oResult = CClientRptStockAndSales.SubmitEndStockAndSalesReport(mTaskFragment.messenger
                , true);
        // A null result is ignored; a failure shows an error whose OK finishes the activity, which
        // the caller also does right after.
        if (oResult != null) {
            if (oResult.nResult != 0) {
                CLogger.LogError("mvwremotemrclient"
                        , "ActivityRptStockAndSales::onResume()"
                        , "Could not submit end Stock And Sales report request\r\n");
                ShowAlert("Error", oResult.strErrorMessage, "close_dlg");
            }
        }
    }

    @Override
    public void onExpandOrCollapseRecord(int nRecordPosition) {
        // The position indexes the current page's rows, the same list the adapter shows.
        CRptStockAndSalesDetails rptStkAndSale = reportArray.get(nRecordPosition);
        // Item height is measured before and after flipping bExpanded, and the difference is added
        // to the list height. For example, 80 before and 200 after grows the list by 120 so it
        // still fits the scroll view.
        int nItemViewHeight = CCommonFuncs.GetListViewItemHeight(lstStockAndSalesReportRecords, nRecordPosition);
        rptStkAndSale.bExpanded = !(rptStkAndSale.bExpanded);
        int nNewItemViewHeight = CCommonFuncs.GetListViewItemHeight(lstStockAndSalesReportRecords, nRecordPosition);
        int nHeightToIncrease = -nItemViewHeight + nNewItemViewHeight;
        CCommonFuncs.ChangeListViewHeight(lstStockAndSalesReportRecords, nHeightToIncrease);
        // Notified after the height change so the redrawn row has room.
        rptListAdapter.notifyDataSetChanged();
    }

    private void SubmitPDFCreationRequest() {
        try {
            // The request carries the header, date range and totals the host needs to lay out the
            // PDF.
            JSONObject objRequest = new JSONObject();
            objRequest.put("compname", m_strCompanyName);
            // Same unpadded day/month/year format as the date label, with the month turned into
            // 1-based form.
            objRequest.put("fromdate", String.valueOf(dtFromDate.get(Calendar.DATE)) + "/" + String.valueOf(dtFromDate.get(Calendar.MONTH) + 1) + "/" + String.valueOf(dtFromDate.get(Calendar.YEAR)));
            objRequest.put("todate", String.valueOf(dtToDate.get(Calendar.DATE)) + "/" + String.valueOf(dtToDate.get(Calendar.MONTH) + 1) + "/" + String.valueOf(dtToDate.get(Calendar.YEAR)));

            // Sent as a 1-based month number.
            objRequest.put("from_date_month", dtFromDate.get(Calendar.MONTH) + 1);

            objRequest.put("total_sa_amount", m_nTotalSaleAmount);
            objRequest.put("total_cl_amount", m_nTotalClosingAmount);
            objRequest.put("total_records", m_nTotalRecords);

            //write pdf file data
            File pdfDir = new File(getFilesDir(), "PDFFiles");
            if (!pdfDir.exists()) {
                if (pdfDir.mkdirs() == false) {
                    CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest"
                            , "PDFFiles directory not created\r\n");
                    return;
                }
            }
            // A fixed name is used, so each request overwrites the previous report PDF.
            File filePDF = new File(pdfDir, "StockAndSalesReport.pdf");
            String strFileName = filePDF.getAbsolutePath();
            objRequest.put("pdf_file_name", strFileName);
            // The host is given the absolute path, while opening uses this content uri.
            // FileProvider throws if the file lies outside the paths configured for the authority,
            // which lands in the catch below.
            m_pdfFileuri = FileProvider.getUriForFile(getApplicationContext(),
                    "com.mirirel.mvwremotemrclient.fileprovider", filePDF);

            CResult oResult = CClientApp.GetInstance().SubmitPDFCreationRequest(CAppRequests.REQ_CREATE_SAndS_REPORT_PDF,
                    objRequest.toString(), mTaskFragment.messenger);
            // A failed submit shows a non-closing error; on success, progress stays up until
            // MSG_PDF_CREATION_REQUEST arrives.
            if (oResult.nResult != 0) {
                CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest",
                        "Could not submit pdf creation request\r\n");
                ShowAlert("Error", oResult.strErrorMessage, null);
            } else {
                ShowProgress();
            }
        } catch (Exception ex) {
            CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest",
                    "Could not submit pdf creation request. Exception occurred %s\r\n", ex.getMessage());
            ShowAlert("Error", "Could not submit pdf creation request. " + ex.getMessage(), null);
            return;
        }
    }

    /**
     * Handles the reply for either PDF request code and decides between opening the file, warning
     * first, or reporting an error.
     */
    void OnCreatePDFResponse(Message msg) {
        CResult oResult = new CResult();
        Bundle b = null;

        b = msg.getData();
        try {
            // Cleared first, so only the warning branch leaves a name for the "PDFError" OK
            // handler.
            m_strPDFFileName = "";
            oResult.nResult = b.getInt("error_code");
            oResult.strErrorMessage = b.getString("error_message");
            // Error code 0 with an empty message opens the PDF at once. Code 0 with a message
            // shows a "PDFError" dialog whose OK opens the file. A non-zero code shows a plain
            // error.
            if (oResult.nResult == 0) {
                if (oResult.strErrorMessage.equals("")) {
                    CCommonFuncs.OpenPDFDocument(m_pdfFileuri, this);
                } else {
                    m_strPDFFileName = m_pdfFileuri.toString();
                    ShowAlert("Error", oResult.strErrorMessage, "PDFError");
                }
            } else {
                ShowAlert("Error", oResult.strErrorMessage, null);
            }
        } catch (Exception ex) {
            CLogger.LogError("mvwremotemrclient", "OnCreatePDFResponse",
                    "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage(), null);
        }
    }
}
