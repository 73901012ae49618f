/*
 * Shows a grid of report entries filtered by the permission flags of the connected session, and
 * routes each tap to a report input screen, the sale order screen or a disconnect prompt. A task
 * fragment, found or added under a fixed tag, supplies the messenger that disconnect and
 * delete-enrollment requests reply to. Those replies come back through onHandleMessage, which
 * hides the progress indicator and dispatches on the message kind and request code. Confirmation
 * and alert dialogs are told apart by their tags in onDialogPositiveClick and onDialogOkClick.
 * When the report input screen returns OK, its extras are forwarded to the activity for the chosen
 * report type.
 */
package com.mirirel.mvwremotemrclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Uses members it does not declare, such as mTaskFragment, activityLauncher, ShowYesNoDialog,
 * ShowAlert and the progress helpers, which come from ActivityCustomBase.
 */
public class ActivityReportsMenu extends ActivityCustomBase {
    GridView lstReportsMenu;
    DatabaseHelper dbHelper;
    /**
     * Both the lookup and the add use this tag, so a fragment already attached under it is found
     * again rather than duplicated.
     */
    private final static String TAG_TASK_FRAGMENT = "task_reports_menu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_reports_menu);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The lookup runs first so that a fragment the fragment manager already holds, for example
        // after the activity is recreated, is reused; a new one is added only when none is found.
        mTaskFragment = (MainActivityFragment) fragmentManager.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fragmentManager.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        // Used only when unregistering, to reset the local enrollment status of the connected
        // distributor.
        dbHelper = new DatabaseHelper(this);
        SetTitle(); //set title

        lstReportsMenu = findViewById(R.id.lstReportsMenu);

        // The grid follows the order of the add calls below, not the order in which the entries
        // are built: stock and sales, purchase orders, sale order, product, party, area,
        // outstanding, then disconnect.
        ArrayList<MenuDetails> listMenuDetails = new ArrayList<MenuDetails>();

        MenuDetails menuDetailsStockSale = new MenuDetails();
        menuDetailsStockSale.nLeftImage = R.drawable.ic_stock_latest;
        menuDetailsStockSale.menu_string = "Stock and Sales";
        menuDetailsStockSale.nMenuCode = AppConstants.MENU_STOCK_AND_SALES_REPORT;

        MenuDetails menuDetailsProdSale = new MenuDetails();
        menuDetailsProdSale.nLeftImage = R.drawable.ic_product;
        menuDetailsProdSale.menu_string = "Product Sale";
        menuDetailsProdSale.nMenuCode = AppConstants.MENU_PRODUCT_SALE_REPORT;

        MenuDetails menuDetailsPartySale = new MenuDetails();
        menuDetailsPartySale.nLeftImage = R.drawable.ic_party_sale;
        menuDetailsPartySale.menu_string = "Party Sale";
        menuDetailsPartySale.nMenuCode = AppConstants.MENU_PARTY_SALE_REPORT;

        MenuDetails menuDetailsAreaSale = new MenuDetails();
        menuDetailsAreaSale.nLeftImage = R.drawable.ic_area_sale;
        menuDetailsAreaSale.menu_string = "Area Sale";
        menuDetailsAreaSale.nMenuCode = AppConstants.MENU_AREA_SALE_REPORT;

        MenuDetails menuDetailsOutStanding = new MenuDetails();
        menuDetailsOutStanding.nLeftImage = R.drawable.ic_outstanding_report;
        menuDetailsOutStanding.menu_string = "Outstanding";
        menuDetailsOutStanding.nMenuCode = AppConstants.MENU_OUTSTANDING_SALE_REPORT;

        MenuDetails menuDetailsPurOrder = new MenuDetails();
        menuDetailsPurOrder.nLeftImage = R.drawable.ic_purchase_order;
        menuDetailsPurOrder.menu_string = "Purchase Orders";
        menuDetailsPurOrder.nMenuCode = AppConstants.MENU_PURC_ORD_REPORT;

        MenuDetails menuDetailsSaleOrder = new MenuDetails();
        menuDetailsSaleOrder.nLeftImage = R.drawable.ic_sale_order;
        menuDetailsSaleOrder.menu_string = "Sale Order";
        menuDetailsSaleOrder.nMenuCode = AppConstants.MENU_SALE_ORDER;

        MenuDetails menuDetailsDisconnect = new MenuDetails();
        menuDetailsDisconnect.nLeftImage = R.drawable.ic_disconnect_on_report_menu;
        menuDetailsDisconnect.menu_string = "Disconnect";
        menuDetailsDisconnect.nMenuCode = AppConstants.MENU_DISCONNECT;

        // Each report entry is added only when its flag on connectedMRData is true, so a session
        // without a permission never sees that entry.
        if (CClientApp.GetInstance().connectedMRData.bAllowStockAndSalesReport)
            listMenuDetails.add(menuDetailsStockSale);

        if (CClientApp.GetInstance().connectedMRData.bAllowPurcOrderReport)
            listMenuDetails.add(menuDetailsPurOrder);

        if (CClientApp.GetInstance().connectedMRData.bAllowSaleorder)
            listMenuDetails.add(menuDetailsSaleOrder);

        if (CClientApp.GetInstance().connectedMRData.bAllowProdSaleReport)
            listMenuDetails.add(menuDetailsProdSale);

        if (CClientApp.GetInstance().connectedMRData.bAllowPartySaleReport)
            listMenuDetails.add(menuDetailsPartySale);

        if (CClientApp.GetInstance().connectedMRData.bAllowAreaSaleReport)
            listMenuDetails.add(menuDetailsAreaSale);

        if (CClientApp.GetInstance().connectedMRData.bAllowOutstandingReport)
            listMenuDetails.add(menuDetailsOutStanding);

        // Disconnect is appended unconditionally and last, so the grid always holds at least this
        // one entry even when every flag is false.
        listMenuDetails.add(menuDetailsDisconnect);

        ReportMenuAdapter adapter = new ReportMenuAdapter(this, listMenuDetails);
        lstReportsMenu.setAdapter(adapter);
        lstReportsMenu.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped entry is fetched from the adapter by position, and its nMenuCode alone
            // decides the action, independent of where it sits in the grid.
            MenuDetails menuDetails = (MenuDetails) parent.getItemAtPosition(position);
            switch (menuDetails.nMenuCode) {
                // report menu entries open the report inputs screen with the matching report type
                case AppConstants.MENU_STOCK_AND_SALES_REPORT:
                case AppConstants.MENU_PRODUCT_SALE_REPORT:
                case AppConstants.MENU_PARTY_SALE_REPORT:
                case AppConstants.MENU_AREA_SALE_REPORT:
                case AppConstants.MENU_OUTSTANDING_SALE_REPORT:
                case AppConstants.MENU_PURC_ORD_REPORT: {
                    Intent intent = new Intent(ActivityReportsMenu.this, ActivityReportInputs.class);
                    // Maps the menu code to a report type under the "reporttype" extra. For
                    // example, Party Sale sends REPORT_TYPE_PARTY_SALE, which
                    // ProcessInputAndGetReport later reads back to pick ActivityRptPartySale.
                    switch (menuDetails.nMenuCode) {
                        case AppConstants.MENU_STOCK_AND_SALES_REPORT:
                            intent.putExtra("reporttype", AppConstants.REPORT_TYPE_STOCK_AND_SALE);
                            break;
                        case AppConstants.MENU_PRODUCT_SALE_REPORT:
                            intent.putExtra("reporttype", AppConstants.REPORT_TYPE_PRODUCT_SALE);
                            break;
                        case AppConstants.MENU_PARTY_SALE_REPORT:
                            intent.putExtra("reporttype", AppConstants.REPORT_TYPE_PARTY_SALE);
                            break;
                        case AppConstants.MENU_AREA_SALE_REPORT:
                            intent.putExtra("reporttype", AppConstants.REPORT_TYPE_AREA_SALE);
                            break;
                        case AppConstants.MENU_OUTSTANDING_SALE_REPORT:
                            intent.putExtra("reporttype", AppConstants.REPORT_TYPE_OUTSTANDING);
                            break;
                        case AppConstants.MENU_PURC_ORD_REPORT:
                            intent.putExtra("reporttype", AppConstants.REPORT_TYPE_PURCHASE_ORDER);
                            break;
                    }
                    // The callback acts only on RESULT_OK with non-null result data. A cancelled
                    // or empty result leaves the menu unchanged.
                    activityLauncher.launch(intent, result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                ProcessInputAndGetReport(result.getData());
                            }
                        }
                    });
                }
                break;
                case AppConstants.MENU_SALE_ORDER: {
                    // The sale order screen is started directly, with no extras and no result
                    // expected.
                    Intent intent = new Intent(this, ActivitySaleOrder.class);
                    startActivity(intent);
                    break;
                }
                case AppConstants.MENU_DISCONNECT: {
                    // Shows the same confirmation as the back button; the disconnect itself is
                    // sent only after the user confirms.
                    TakeOnBackPressedAction();
                }
                break;
            }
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The unregister action exists only when the server supports deleting enrollment. Without
        // it, action_unregister can never reach onOptionsItemSelected.
        if(CClientApp.GetInstance().connectedMRData.bIsSupportedDeleteEnrollmentFromServerFeature)
            getMenuInflater().inflate(R.menu.menu_activity_reports_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_unregister) {
            // The dialog tag given here is what onDialogPositiveClick matches to start
            // unregistering.
            ShowYesNoDialog("Confirm !!","Are you sure you want to unregister?", "UnregisterDistributorDlg");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back does not finish the activity directly; it asks for confirmation to disconnect.
     */
    @Override public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        ShowYesNoDialog("Confirm !!", "Do you want to disconnect?", "DisconnectDialogFragment");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // A dialog without a tag cannot be identified, so nothing is done for it.
        String sTag = dialog.getTag();
        if(sTag == null)
            return;

        if(dialog.getTag().equalsIgnoreCase("DisconnectDialogFragment")) {
            // Replies go to the task fragment's messenger. An nResult of 0 means the request was
            // submitted, and the progress indicator stays up until onHandleMessage hides it; any
            // other value shows the error text at once.
            CResult res = CClientApp.GetInstance().SubmitDisconnect(mTaskFragment.messenger);
            if(res.nResult == 0)
                ShowProgress();
            else {
                CLogger.LogError("mvwremotemrclient", "", "Failed to submit disconnect request\r\n");
                ShowAlert("Error", res.strErrorMessage, null);
            }
        }
        else if(dialog.getTag().equalsIgnoreCase("UnregisterDistributorDlg")) {
            // The server capability flag is checked again here. With the feature, the local reset
            // waits for the server's reply in OnDeleteEnrollmentResponse. Without it, only the
            // local enrollment status is reset.
            if(CClientApp.GetInstance().connectedMRData.bIsSupportedDeleteEnrollmentFromServerFeature) {
                CResult res = CClientApp.GetInstance().submitDeleteEnrollmentRequest(CClientApp.GetInstance().masterDistributor.m_nMRId, mTaskFragment.messenger);
                if(res.nResult != 0) {
                    CLogger.LogError("mvwremotemrclient", "submitDeleteEnrollmentRequest", "failed to submit delete enrollment from server request\r\n");
                    ShowAlert("Error", res.strErrorMessage + " while delete enrollment from server.", null);
                }
                else
                    ShowProgress();
            }
            else {
                dbHelper.ResetEnrollStatusOfConnectedDistributor();
                // This tag makes onDialogOkClick move to the main menu once the user acknowledges
                // the message.
                ShowAlert("Message", "Unregistered successfully from the current distributor", "DistributorUnregistered");
            }
        }
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        String sTag = dialog.getTag();
        if(sTag == null)
            return;

        // Only the unregister success alert carries this tag; alerts shown with a null tag return
        // early above.
        if(dialog.getTag().equalsIgnoreCase("DistributorUnregistered")) {
            Intent intentActivityMainMenu = new Intent(this, ActivityMainMenu.class);
            startActivity(intentActivityMainMenu);
            // The activity finishes so that going back from the main menu does not return to a
            // session-bound screen.
            finish();
        }

    }

    @Override
    public boolean onHandleMessage(Message msg, Context context) {
        // Runs for every message, including kinds this screen does not handle, so the indicator is
        // hidden before dispatch.
        HideProgress();
        // arg1 holds the request code and is consulted only for send-and-read responses.
        int nRequestCode = msg.arg1;
        switch (msg.what) {
            case CWorkerThread.MSG_DISCONNECT:
                OnDisconnectResponse(msg);
                return true;
            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE: {
                // Other request codes under this message kind are still reported as handled, with
                // no action taken.
                if(nRequestCode == CAppRequests.REQ_DELETE_ENROLLMENT)
                    OnDeleteEnrollmentResponse(msg);
                return true;
            }
            default:
                return false;
        }
    }

    private void OnDisconnectResponse(Message msg) {
        // ParseResult fills cResult from the message bundle; an nResult of 0 is success, and
        // anything else carries strErrorMessage.
        CResult cResult = new CResult();
        CMLCommon.ParseResult(msg.getData(), cResult);
        // On success the screen moves to the main menu and finishes. On failure it stays, so the
        // user can retry disconnecting.
        if(cResult.nResult == 0) {
            CLogger.LogInfo("mvwremotemrclient", "OnDisconnectResponse", "Disconnected\r\n");

            Intent intentActivityMainMenu = new Intent(this, ActivityMainMenu.class);
            startActivity(intentActivityMainMenu);
            finish();
        }
        else {
            CLogger.LogError("mvwremotemrclient", "OnDisconnectResponse", "Disconnect failed. %s\r\n", cResult.strErrorMessage);
            ShowAlert("Error", "Disconnect failed. " + cResult.strErrorMessage, null);
        }
    }

    /**
     * Success needs two checks to pass: the transport result parsed from the bundle, then the
     * status inside the JSON response. The local enrollment is reset only when both succeed.
     */
    private void OnDeleteEnrollmentResponse(Message msg) {
        CResult cResult = new CResult();
        Bundle data = msg.getData();
        try {
            CMLCommon.ParseResult(data, cResult);
            if(cResult.nResult == 0) {
                String sROMasterResponse = CMLCommon.GetJSONResponseString(data);
                // A response string that is not valid JSON throws here and ends in the catch below
                // with an error alert.
                JSONObject object = new JSONObject(sROMasterResponse);
                if(!CMLCommon.IsStatusSuccess(object, cResult)) {
                    CLogger.LogError("mvwremotemrclient", "OnDeleteEnrollmentResponse", " while delete enrollment from server\r\n");
                    ShowAlert("Error", cResult.strErrorMessage, null);
                }
                else {
                    // The local enrollment status is reset only after the server confirms the
                    // delete, so local and server records change together.
                    dbHelper.ResetEnrollStatusOfConnectedDistributor();
                    ShowAlert("Message", "Unregistered successfully from the current distributor", "DistributorUnregistered");
                }
            }
            else {
                CLogger.LogError("mvwremotemrclient", "OnDeleteEnrollmentResponse", " while delete enrollment from server.\r\n");
                ShowAlert("Error", cResult.strErrorMessage + " while logging in.", null);
                return;
            }
        }
        catch(Exception ex) {
            CLogger.LogError("mvwremotemrclient", "OnDeleteEnrollmentResponse", "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage() + " while delete enrollment from server.", null);
        }
    }

    /**
     * Reads the extras returned by the report input screen and starts the report activity for the
     * chosen type, forwarding the company and both dates under the same keys. A missing int extra
     * reads as 0, a missing compcode as 0.0, and a missing compname as null.
     */
    public void ProcessInputAndGetReport(Intent params) {
        Intent intent = null;
        Calendar toDate, fromDate;
        fromDate = Calendar.getInstance();
        toDate = Calendar.getInstance();

        int nReportType = params.getIntExtra("reporttype", 0);
        final double dCompCode = params.getDoubleExtra("compcode", 0.0);
        final String sCompName = params.getStringExtra("compname");

        int nFromYear = params.getIntExtra("fromyear", 0);
        int nFromMonth = params.getIntExtra("frommonth", 0);
        int nFromDay= params.getIntExtra("fromday", 0);
        int nToYear = params.getIntExtra("toyear", 0);
        int nToMonth = params.getIntExtra("tomonth", 0);
        int nToDay = params.getIntExtra("today", 0);

        fromDate.set(nFromYear, nFromMonth, nFromDay);
        toDate.set(nToYear, nToMonth, nToDay);

        // Each known report type picks one report activity. A type matching none of the cases,
        // including the default 0 when the extra is absent and 0 is not one of the constants,
        // leaves intent null.
        switch (nReportType) {
            case AppConstants.REPORT_TYPE_STOCK_AND_SALE:
                intent = new Intent(this, ActivityRptStockAndSales.class);
                break;
            case AppConstants.REPORT_TYPE_PRODUCT_SALE:
                intent = new Intent(this, ActivityRptProductSale.class);
                break;
            case AppConstants.REPORT_TYPE_PARTY_SALE:
                intent = new Intent(this, ActivityRptPartySale.class);
                break;
            case AppConstants.REPORT_TYPE_AREA_SALE:
                intent = new Intent(this, ActivityRptAreaSale.class);
                break;
            case AppConstants.REPORT_TYPE_OUTSTANDING:
                intent = new Intent(this, ActivityRptOutstanding.class);
                break;
            case AppConstants.REPORT_TYPE_PURCHASE_ORDER: {
                intent = new Intent(this, ActivityRptPurchaseOrder.class);
                break;
            }
        }

        // When intent is null, nothing is started and the menu stays on screen.
        if (intent != null) {
            // Values are copied unchanged. For example, compcode 12.0 and frommonth 3 arrive at
            // the report activity as 12.0 and 3 under the same keys.
            intent.putExtra("compcode", dCompCode);
            intent.putExtra("compname", sCompName);
            intent.putExtra("fromyear", nFromYear);
            intent.putExtra("frommonth", nFromMonth);
            intent.putExtra("fromday", nFromDay);
            intent.putExtra("toyear", nToYear);
            intent.putExtra("tomonth", nToMonth);
            intent.putExtra("today", nToDay);
            startActivity(intent);
        }
    }
}
