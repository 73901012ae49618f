/*
 * Shows a paged product-sale report for one company and date range, with data fetched through
 * request/response messages. onCreate fills its state from the launching intent, or from the saved
 * bundle when recreated. onResume sends a begin request once, and its reply gives the record count
 * and total amount. From these the page count is computed and page 1 is requested, and each page
 * reply replaces the rows in the list. Prev/Next request the neighbouring pages, the menu can ask
 * for a PDF of the report, and confirming close sends an end request and finishes.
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

public class ActivityRptProductSale extends ActivityCustomBase implements View.OnClickListener {
	String m_strCompanyName;
	/**
	 * Read from the intent as a double and sent as-is with the begin request.
	 */
	private double m_nCompCode;
	private static final String TAG_TASK_FRAGMENT = "task_rpt_product_sale";
	
	/**
	 * Page currently on screen; 0 means no page has loaded yet, which also marks failures as fatal
	 * (close_dlg) rather than recoverable.
	 */
	int m_nPageNo = 0;
	/**
	 * Computed from the record count in the begin reply; stays 0 until then.
	 */
	int m_nTotalPages;
	double m_nTotalAmount;
	long m_nTotalRecords;
	
	ListView lstProductSaleReportRecords;
	ProductSaleReportDetailsListAdapter rptListAdapter;
    ScrollView objScrollView;
	
	TextView lblTitle, lblDateRange, lblTitleFirmName;
	TextView lblSubTitle, lblTotalAmount, lblCurrPage;
	Button btnPrevious, btnNext;

	/**
	 * True only when the activity starts without saved state, so onResume submits the begin
	 * request once and not after a rotation.
	 */
	boolean m_bLoadingFirstTime = true;

	ArrayList<CRptProductSaleDetails> reportArray;
	/**
	 * Page asked for but not yet confirmed; m_nPageNo takes this value only after the page reply
	 * parses successfully.
	 */
	int m_nRequestedPageNo;	  
	
	Calendar dtFromDate = Calendar.getInstance();    
	Calendar dtToDate = Calendar.getInstance();

	/**
	 * Holds the PDF uri string only while a "PDFError" alert is pending, so its OK button can
	 * still open the file.
	 */
	String m_strPDFFileName;
	Uri m_pdfFileuri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_rpt_product_sale);

       	FragmentManager fm = getSupportFragmentManager();
   		// Looked up by tag so a fragment kept from before a configuration change is reused instead
   		// of a second one being added.
   		mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
   		
   		// If the Fragment is non-null, then it is currently being
   		// retained across a configuration change.
   		if (mTaskFragment == null) {
   			mTaskFragment = new MainActivityFragment();
   			fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
   		}
   		SetTitle();

   		lstProductSaleReportRecords = findViewById(R.id.lstProdSalesReport);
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
        if (savedInstanceState == null ) {   			
   			m_bLoadingFirstTime = true;   			
			// Month extras are zero-based Calendar months: frommonth 0 is shown later as 1 because
			// the display adds 1.
			Intent objIntent = getIntent();
			m_strCompanyName = objIntent.getStringExtra("compname");
			m_nCompCode = objIntent.getDoubleExtra("compcode", 0);
			int nFromYear = objIntent.getIntExtra("fromyear", 0);
			int nFromMonth = objIntent.getIntExtra("frommonth", 0);
			int nFromDay = objIntent.getIntExtra("fromday", 0);
			int nToYear = objIntent.getIntExtra("toyear", 0);
			int nToMonth = objIntent.getIntExtra("tomonth", 0);
			int nToDay = objIntent.getIntExtra("today", 0);

			// Fresh start: no page, totals or PDF yet; the first page is fetched after the begin
			// reply in onResume.
			m_nPageNo = 0;
			m_nTotalPages = 0;
			m_nTotalAmount = 0;
			m_nTotalRecords = 0;
			m_strPDFFileName = "";
			m_pdfFileuri = null;

			reportArray = new ArrayList<CRptProductSaleDetails>();
			m_nRequestedPageNo = 0;

			// Calendar.set changes only year, month and day, so the time of day from getInstance
			// stays.
			dtFromDate.set(nFromYear, nFromMonth, nFromDay);
			dtToDate.set(nToYear, nToMonth, nToDay);
		}
		else {
			m_bLoadingFirstTime = false;			
			// Recreated: restore the keys written in onSaveInstanceState, including the shown
			// rows, so no server request is needed.
			m_strCompanyName = savedInstanceState.getString("compname", "");
			m_nCompCode = savedInstanceState.getDouble("compcode", 0);
			m_nPageNo = savedInstanceState.getInt("pageno", 0);
			m_nTotalPages = savedInstanceState.getInt("totalpages", 0);
			m_nTotalAmount = savedInstanceState.getDouble("totalamount", 0);
			m_nTotalRecords = savedInstanceState.getLong("totalrecords", 0);
			
			int nFromYear = savedInstanceState.getInt("fromyear", 0);
			int nFromMonth = savedInstanceState.getInt("frommonth", 0);
			int nFromDay = savedInstanceState.getInt("fromday", 0);

			int nToYear = savedInstanceState.getInt("toyear", 0);
			int nToMonth = savedInstanceState.getInt("tomonth", 0);
			int nToDay = savedInstanceState.getInt("today", 0);

			m_strPDFFileName = savedInstanceState.getString("pdf_file_name", "");
			String strPDfFileUri = savedInstanceState.getString("pdf_uri_string", "");

			// An empty string is how onSaveInstanceState records that no PDF uri existed.
			m_pdfFileuri = null;
			if(!strPDfFileUri.isEmpty()) {
				m_pdfFileuri = Uri.parse(strPDfFileUri);
			}

			reportArray = CCommonFuncs.getParcelableArrayList(savedInstanceState, "report_array", CRptProductSaleDetails.class);
			m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);
	   		
			dtFromDate.set(nFromYear, nFromMonth, nFromDay);
			dtToDate.set(nToYear, nToMonth, nToDay);
		}
		
		lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName));
   		lblTitle.setText(AppConstants.strReportNames[AppConstants.REPORT_TYPE_PRODUCT_SALE]);
   		// Day/month/year text, with the zero-based month shifted by 1; for example a from-date of
   		// day 5, MONTH 0, year 2020 reads 5/1/2020.
   		String strFromDate = dtFromDate.get(Calendar.DATE)+"/"+(dtFromDate.get(Calendar.MONTH)+1)+"/"+dtFromDate.get(Calendar.YEAR);
   		String strToDate = dtToDate.get(Calendar.DATE)+"/"+(dtToDate.get(Calendar.MONTH)+1)+"/"+dtToDate.get(Calendar.YEAR);
   		lblDateRange.setText(strFromDate+"-"+strToDate);
   		lblSubTitle.setText("Company: "+m_strCompanyName);
   		
		// The adapter keeps its own list reference; page replies must update both reportArray and
		// rptListAdapter.list.
		rptListAdapter = new ProductSaleReportDetailsListAdapter(this, reportArray);
   		lstProductSaleReportRecords.setAdapter(rptListAdapter);

		// Recompute the list height whenever its width changes
		lstProductSaleReportRecords.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			// Only width changes recompute; a layout pass caused by the new height keeps the same
			// width and so does not repeat the work.
			if(oldRight-oldLeft != right-left) {
				CCommonFuncs.setListViewHeightBasedOnChildren(lstProductSaleReportRecords, right-left, View.MeasureSpec.EXACTLY);
			}
		});

   		// With totals still 0 this disables both buttons and shows "Page 1 of 1" until data
   		// arrives.
   		SetPrevAndNextButtons();
    }

    @Override
	public void onBackPressed()
	{	    		
		TakeOnBackPressedAction();
	}

	@Override
	protected void TakeOnBackPressedAction() {
		// The tag routes the Yes answer to onDialogPositiveClick, which ends the report.
		ShowYesNoDialog("Confirm !!", "Do you want to close this report?",
				"CancelDialogFragment");
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_rpt_product_sale, menu);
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
		else if(id == R.id.action_save_pdf) {
			// PDF creation needs a server at least at the minimum version; an older server gets
			// only a toast.
			if(CClientApp.nServerVersion < AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_PDF) {
				Toast.makeText(this, "Server version is lower than required. Minimum required version:"+AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_PDF, Toast.LENGTH_SHORT).show();
				return(true);
			}
			SubmitPDFCreationRequest();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume(){
    	super.onResume();
    	HandleResume();
    	// Cleared before submitting so a later resume, for example after returning from a PDF
    	// viewer, keeps the current page.
    	if(m_bLoadingFirstTime) {
    		m_bLoadingFirstTime = false; // begun once; a later resume keeps the page shown
    		CResult objResult = CClientRptProductSale.SubmitBeginProductPartySaleReportDetails(
    								m_nCompCode, dtFromDate, dtToDate, mTaskFragment.messenger);
    		// A failed submit gives an alert that closes the screen; success waits for
    		// REQ_BEGIN_PROD_SALE_REPORT_RECORDS in onHandleMessage.
    		if(objResult.nResult != 0) {
				CLogger.LogError("mvwremotemrclient", "ActivityRptProductParty::onResume()", "Could not submit begin/get Product Sale report request\r\n");
				ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
			}
			else {
				ShowProgress();
			}
   		}

    	try {
			// A pending open request left in the retained fragment's saved data is handled here,
			// then removed; putting null removes the key, so has() is false next time.
			if(mTaskFragment.objSavedData.has("OpenPDFDoc")) {
				CCommonFuncs.OpenPDFDocument(Uri.parse(mTaskFragment.objSavedData.getJSONObject("OpenPDFDoc").getString("file_name")), this);
				mTaskFragment.objSavedData.put("OpenPDFDoc", null);
			}
		}
		catch (Exception ex) {
    		ShowAlert("Error", ex.getMessage()+"while opening pdf file", null);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    HandlePause();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {		
		// Keys here must match those read in onCreate's restore branch.
		savedInstanceState.putString("compname", m_strCompanyName);
		savedInstanceState.putDouble("compcode", m_nCompCode);
		savedInstanceState.putInt("pageno", m_nPageNo);
		savedInstanceState.putInt("totalpages", m_nTotalPages);
		savedInstanceState.putDouble("totalamount", m_nTotalAmount);
		savedInstanceState.putLong("totalrecords", m_nTotalRecords);
		savedInstanceState.putInt("fromyear", dtFromDate.get(Calendar.YEAR));
		savedInstanceState.putInt("frommonth", dtFromDate.get(Calendar.MONTH));
		savedInstanceState.putInt("fromday", dtFromDate.get(Calendar.DATE));		
		savedInstanceState.putInt("toyear", dtToDate.get(Calendar.YEAR));
		savedInstanceState.putInt("tomonth", dtToDate.get(Calendar.MONTH));
		savedInstanceState.putInt("today", dtToDate.get(Calendar.DATE));

		savedInstanceState.putString("pdf_file_name", m_strPDFFileName);
		// A null uri is stored as an empty string, which onCreate turns back into null.
		if (m_pdfFileuri != null) {
			savedInstanceState.putString("pdf_uri_string", m_pdfFileuri.toString());
		}
		else {
			savedInstanceState.putString("pdf_uri_string", "");
		}

		// Saving the current page's rows lets a recreated screen show them without a new request.
		savedInstanceState.putParcelableArrayList("report_array", reportArray);

		savedInstanceState.putInt("requested_page_no", m_nRequestedPageNo);

		super.onSaveInstanceState(savedInstanceState);
	}	
		
	@Override
	public boolean onHandleMessage(Message msg, Context context) {
		// msg.what tells the kind of work that finished; arg1 tells which request it answered.
		int nRequestCode = msg.arg1;
		switch (msg.what) {
			case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE: {
					// Progress is hidden for every reply, before dispatch, so failures handled
					// below never leave it spinning.
					HideProgress();
					switch (nRequestCode) {
						case CAppRequests.REQ_END_PROD_SALE_REPORT:
							// Reply to the end request sent on confirmed close.
							finish();
							return true;
						case CAppRequests.REQ_BEGIN_PROD_SALE_REPORT_RECORDS:
							OnBeginProductPartySaleReportDetailsResponse(msg);
							return true;
						case CAppRequests.REQ_GET_PROD_SALE_REPORT_PAGE_RECORDS:
							OnGetProductPartySalePageReportResponse(msg);
							return true;
	  				}
	  				// Replies with other request codes are still consumed, not passed on.
	  				return true;
				}
			case CWorkerThread.MSG_PDF_CREATION_REQUEST: {
				HideProgress();
				if(nRequestCode == CAppRequests.REQ_CREATE_PDF_FROM_INPUT_FILE || nRequestCode == CAppRequests.REQ_CREATE_ProductSale_REPORT_PDF) {
					OnCreatePDFResponse(msg);
				}
				return(true);
			}
			default: {
				// Returning false leaves message kinds this screen does not know to other
				// handling.
				return false;
			}
        }
	} 
	   			
	private void OnBeginProductPartySaleReportDetailsResponse(Message msg) {
    	CResult objResult = new CResult();   
   		Bundle msgData = msg.getData();
   		try {
   			// Three checks in turn: the transport result, then the status inside the JSON, then
   			// parsing the report figures; any failure shows an alert that closes the screen.
   			CMLCommon.ParseResult(msgData, objResult);
   			if(objResult.nResult == 0) {
   	   			String response_data = msgData.getString("response_data");
   	   			JSONObject jsonObj = new JSONObject(response_data);
	   			if(CMLCommon.IsStatusSuccess(jsonObj, objResult) == true) {
	   				objResult = CClientRptProductSale.ParseBeginProdSaleReportFromResponse(response_data);
	   				if(objResult.nResult == 0) {
	            		m_nTotalRecords = objResult.ret1;
	            		// The cast to double keeps the division from truncating before ceil; with
	            		// 45 records and 20 per page, 45/20 = 2.25 gives 3 pages.
	            		m_nTotalPages = (int) Math.ceil( (double) m_nTotalRecords/AppConstants.RECORDS_PER_PAGE_OF_REPORT);
	            		m_nTotalAmount = objResult.ret3;
						// m_nPageNo is 0 here on first load, so this requests page 1; with zero
						// records GetReportPage rejects it and no page request is sent.
						m_nRequestedPageNo = m_nPageNo+1;
						GetReportPage(m_nRequestedPageNo);
	   				}	   				
		   			else {
						CLogger.LogError("mvwremotemrclient", "ActivityRptProductSale::onResume()", "Failed to parse Begin Prod Sale Report details \r\n");
						ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
						return;
	   				}
        		}
   				else {
   		   			CLogger.LogError("mvwremotemrclient", "OnBeginProductPartySaleReportDetailsResponse", "Failed to get report details\r\n");
   		   			ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
   		   			return;
   				}
   			}
   			else {
   	   			CLogger.LogError("mvwremotemrclient", "OnBeginProductPartySaleReportDetailsResponse", "Failed to get report details\r\n");
   	   			ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
   	   			return;
   			}
     	}
   		catch(Exception ex) {
   			CLogger.LogError("mvwremotemrclient", "OnBeginProductPartySaleReportDetailsResponse", "Exception occurred. %s\r\n", ex.getMessage());
   			ShowAlert("Error", ex.getMessage()+ " while getting report details", "close_dlg");
   			return;
   		}
	}
	
	private void OnGetProductPartySalePageReportResponse(Message msg) {
    	CResult objResult = new CResult();   
   		Bundle msgData = msg.getData();
   		// Before any page has loaded an error closes the screen; after that the alert tag is not
   		// matched in onDialogOkClick, so OK just dismisses it and the current page stays.
   		String strDialogType = (m_nPageNo == 0) ? "close_dlg" : "continue_same_page";
   		try {
   			CMLCommon.ParseResult(msgData, objResult);
   			if(objResult.nResult == 0) {
   	   			String response_data = msgData.getString("response_data");
   	   			JSONObject jsonObj = new JSONObject(response_data);
	   			if(CMLCommon.IsStatusSuccess(jsonObj, objResult) == true) {
					// Parsed into a new list so a failed parse leaves the rows on screen
					// untouched.
					ArrayList<CRptProductSaleDetails> array = new ArrayList<>();
					objResult = CClientRptProductSale.ParseProdSaleReportDetailsFromResponse(response_data, array);
					if(objResult.nResult == 0) {
						reportArray = array;
						rptListAdapter.list = reportArray;
						// The list sits inside a scroll view, so its height is set from its rows
						// before the adapter is told of the change.
						CCommonFuncs.setListViewHeightBasedOnChildren(lstProductSaleReportRecords, lstProductSaleReportRecords.getWidth(), View.MeasureSpec.EXACTLY);
						rptListAdapter.notifyDataSetChanged();
						// The requested page becomes current only now, so buttons and label match
						// what is shown.
						m_nPageNo = m_nRequestedPageNo;
						SetPrevAndNextButtons();
						// Posted so the scroll to the top runs after the list has been laid out
						// with the new rows.
						lstProductSaleReportRecords.post(() -> objScrollView.smoothScrollTo(0, 0));
	   				}
		   			else {
			   			CLogger.LogError("mvwremotemrclient", "OnGetProductPartySalePageReportResponse", "Failed to parse report details\r\n");
			   			ShowAlert("Error", objResult.strErrorMessage, strDialogType);
			   			return;
	   				}
        		}
   				else {
   		   			CLogger.LogError("mvwremotemrclient", "OnGetProductPartySalePageReportResponse", "Failed to get report details\r\n");
   		   			ShowAlert("Error", objResult.strErrorMessage, strDialogType);
   		   			return;
   				}
   			}
   			else {
   				CLogger.LogError("mvwremotemrclient", "OnGetProductPartySalePageReportResponse", "Failed to get report details\r\n");
   	   			ShowAlert("Error", objResult.strErrorMessage, strDialogType);
   	   			return;
   			}
     	}
   		catch(Exception ex) {
   			CLogger.LogError("mvwremotemrclient", "OnGetProductPartySalePageReportResponse", "Exception occurred. %s\r\n", ex.getMessage());
   			ShowAlert("Error", ex.getMessage()+ " while getting report details", strDialogType);
   			return;
   		}
	}	
	
	@Override
	public void onDialogOkClick(DialogFragment dlgFragment) {
		String strTag = dlgFragment.getTag();
		if(strTag == null) return;
		if(strTag.equalsIgnoreCase("close_dlg")) {
			finish();
		}
		else if(strTag.equalsIgnoreCase("PDFError") == true) {
			// Cleared before opening so the file is opened only once; a PDF created with a warning
			// message still opens after OK.
			String strPDFFileName = m_strPDFFileName;
			m_strPDFFileName = "";
			CCommonFuncs.OpenPDFDocument(Uri.parse(strPDFFileName), this);
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dlgFragment) {
		if(dlgFragment.getTag() == null) return;
		if(dlgFragment.getTag().equalsIgnoreCase("CancelDialogFragment")) {
			// Sends the end request, then finishes without waiting; a later end reply would call
			// finish again.
			CallEndProductSaleReport();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.BtnNext:
				// Only the requested page changes here; m_nPageNo moves when the reply arrives, so
				// repeated taps before then ask for the same page.
				m_nRequestedPageNo = m_nPageNo+1;
				GetReportPage(m_nRequestedPageNo);
				break;
			case R.id.BtnPrev:
				m_nRequestedPageNo = m_nPageNo - 1;
				GetReportPage(m_nRequestedPageNo);
				break;
		}
	}
	
	private void GetReportPage(int nReqPage) {
		// Out-of-range pages are ignored silently, for example Prev on page 1 (requests 0) or Next
		// on page 3 of 3 (requests 4).
		if(nReqPage < 1 || nReqPage > m_nTotalPages) 
			return;
		// Same rule as the page reply: fatal before the first page, recoverable after.
		String strErrorTag = (m_nPageNo == 0) ? "close_dlg" : "continue_same_page";
   		CResult objResult = CClientRptProductSale.SubmitGetProductPartySaleReportPage(nReqPage, mTaskFragment.messenger, true, AppConstants.RECORDS_PER_PAGE_OF_REPORT);
		if(objResult.nResult != 0) {
			CLogger.LogError("mvwremotemrclient", "ActivityRptProductSale::onResume()", "Could not submit get Product Sale report request\r\n");
			ShowAlert("Error", objResult.strErrorMessage, strErrorTag);
		}
		else {
			ShowProgress();
		}
	}
	
	private void SetPrevAndNextButtons() {
		btnPrevious.setEnabled(true);
		btnNext.setEnabled(true);
		// Prev is off on page 0 or 1; Next is off on the last page, for example page 3 of 3, and
		// also while both are 0.
		if(m_nPageNo == 1 || m_nPageNo == 0) btnPrevious.setEnabled(false);
		if(m_nPageNo == m_nTotalPages) btnNext.setEnabled(false);
		lblTotalAmount.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalAmount, 2));
		// Before the page count is known the label shows one page.
		if(m_nTotalPages > 0) {
			lblCurrPage.setText("Page "+m_nPageNo+" of "+m_nTotalPages);
		}
		else {
			lblCurrPage.setText("Page 1 of 1");
		}
	}
	
	private void CallEndProductSaleReport() {
   		CResult objResult = CClientRptProductSale.SubmitEndProductPartySaleReport(mTaskFragment.messenger);
		if(objResult.nResult != 0) {
			CLogger.LogError("mvwremotemrclient", "ActivityRptProductSale::onResume()", "Could not submit end Product Sale report request\r\n");
			ShowAlert("Error", objResult.strErrorMessage, "close_dlg");
		}
		else {
			SetPrevAndNextButtons();
			ShowProgress();
		}
	}

	private void SubmitPDFCreationRequest() {
		try {
			JSONObject objRequestData = new JSONObject();
			objRequestData.put("compname", m_strCompanyName);
			// Dates go as day/month/year text with a one-based month, matching the on-screen
			// range.
			objRequestData.put("fromdate", dtFromDate.get(Calendar.DATE)+"/"+(dtFromDate.get(Calendar.MONTH)+1)+"/"+dtFromDate.get(Calendar.YEAR));
			objRequestData.put("todate", dtToDate.get(Calendar.DATE)+"/"+(dtToDate.get(Calendar.MONTH)+1)+"/"+dtToDate.get(Calendar.YEAR));
			objRequestData.put("total_records", m_nTotalRecords);
			objRequestData.put("total_amount", m_nTotalAmount);
			objRequestData.put("from_date_month", dtFromDate.get(Calendar.MONTH)+1);

			// PDF output lives in the app's private files directory under PDFFiles, created on
			// first use; if it cannot be created the request is dropped after logging.
			File dirFile = new File(getFilesDir(), "PDFFiles");
			if (!dirFile.exists()) {
				if(!dirFile.mkdirs()) {
					CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "PDFFiles directory not created\r\n");
					return;
				}
			}
			// Fixed name, so each new export overwrites the previous one.
			File outputFile = new File(dirFile, "ProductSaleReport.pdf");
			objRequestData.put("pdf_file_name", outputFile.getAbsolutePath());
			// A content uri from the app's FileProvider authority is what is handed to the viewer;
			// it is stored before submitting because the reply handler reads it.
			m_pdfFileuri = FileProvider.getUriForFile(this.getApplicationContext(),
					"com.mirirel.mvwremotemrclient.fileprovider", outputFile);

			CResult objResult = CClientApp.GetInstance().SubmitPDFCreationRequest(CAppRequests.REQ_CREATE_ProductSale_REPORT_PDF, objRequestData.toString(), mTaskFragment.messenger);
			if (objResult.nResult != 0) {
				CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "Could not submit pdf creation request\r\n");
				ShowAlert("Error", objResult.strErrorMessage, null);
			} else {
				ShowProgress();
			}
		}
		catch(Exception ex) {
			CLogger.LogError("mvwremotemrclient", "SubmitPDFCreationRequest", "Could not submit pdf creation request. Exception occurred %s\r\n", ex.getMessage());
			ShowAlert("Error", "Could not submit pdf creation request. "+ex.getMessage(), null);
		}

	}

	void OnCreatePDFResponse(Message msg) {
		CResult objResult = new CResult();
		Bundle msgData = msg.getData();
		try {
			// Cleared first so a stale name from an earlier PDF error never survives a new reply.
			m_strPDFFileName = "";
			objResult.nResult = msgData.getInt("error_code");
			objResult.strErrorMessage = msgData.getString("error_message");
			// error_code 0 with an empty message opens the PDF at once; error_code 0 with a
			// message keeps the uri and shows a "PDFError" alert whose OK still opens it; a
			// non-zero code only shows the message.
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
		catch(Exception ex) {
			CLogger.LogError("mvwremotemrclient", "OnCreatePDFResponse", "Exception occurred. %s\r\n", ex.getMessage());
			ShowAlert("Error", ex.getMessage(), null);
		}

	}
}
