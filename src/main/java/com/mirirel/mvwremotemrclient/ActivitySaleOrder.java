/*
 * Runs a screen for entering a sale order. The user picks a party and products through two
 * auto-complete fields; each product pick sends a product-details request, and the returned scheme
 * data plus a quantity become a row in the order list, whose amounts add up to a running gross
 * total. All working state (selected and current debtor, selected product, order rows, scheme
 * details, gross, history-loading flags) lives in a SaleOrderFragment found or added by tag, so a
 * recreated activity picks up the same state. Requests go out with the fragment's messenger, and
 * replies come back through onHandleMessage, which routes them by what and arg1 to the response
 * handlers. Confirmations go through yes/no and alert dialogs whose tags are dispatched in
 * onDialogPositiveClick, onDialogNegativeClick and onDialogOkClick. A from-history mode feeds
 * earlier products one at a time through the same details request and SaveTemp path, using stored
 * quantities instead of asking for them.
 */
package com.mirirel.mvwremotemrclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.text.DecimalFormat;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Besides the activity role, it receives onDeleteItem callbacks from the row adapter, and it
 * overrides the dialog callbacks that drive every confirmation step.
 */
public class ActivitySaleOrder extends ActivityCustomBase
        implements SaleOrderProdListAdapter.ProdListAdapterCallback
{

    /**
     * onCreate looks the fragment up by this tag, so changing it would orphan an existing fragment
     * and start over with empty order state.
     */
    private static final String TAG_TASK_FRAGMENT = "sale_order_fragment";
    /**
     * Typed view of the inherited mTaskFragment, set once in onCreate; some methods cast
     * mTaskFragment again instead, but both refer to the same object.
     */
    SaleOrderFragment mSaleOrderTaskFragment;

    TextView lblTitle;
    TextView lblGross;

    AutoCompleteTextView txtParty;
    ProgressBar progressBarParty;
    TextView lblAddress;
    TextView lblAddressTitle;

    EditText txtNarration;

    ListView lstProduct;
    /**
     * Row edits read f.saleOrderTranArray, while adds and removes go through prodListAdapter.list;
     * the index arithmetic in SaveTemp and the duplicate scan in ProductVal treat the two as one
     * list.
     */
    public SaleOrderProdListAdapter prodListAdapter;

    AutoCompleteTextView txtProduct;
    ProgressBar progressBarProduct;

    // alerts and dialogs
    Toast mToast;

    /**
     * Gets the fragment's messenger in onResume, so its lookups post replies the same way the
     * activity's own requests do.
     */
    private PartyAutoCompleteAdapter partyAdapter;
    private ProductAutoCompleteAdapter prodAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_sale_order);

        // Reusing the existing fragment keeps rows, gross and selections across recreation; a new
        // one is added only when the tag finds nothing.
        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (SaleOrderFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If not found, create new one.
        if (mTaskFragment == null)
        {
            mTaskFragment = new SaleOrderFragment();
            // The rest of onCreate uses the instance directly rather than going back through the
            // manager, so it does not depend on when the commit runs.
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        mSaleOrderTaskFragment = (SaleOrderFragment) mTaskFragment;

        SetTitle();

        lblTitle = findViewById(R.id.lblTitle);
        // The firm name is trimmed only on the right before being joined to the fixed prefix.
        String strTitle = "Order - " + CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName);
        lblTitle.setText(strTitle);

        lblGross = findViewById(R.id.lblGross);

        txtNarration = findViewById(R.id.txtNarration);

        txtParty = findViewById(R.id.autoCompParty);
        progressBarParty = findViewById(R.id.progressBarParty);
        lblAddress = findViewById(R.id.lblAddress);
        lblAddressTitle = findViewById(R.id.lblAddressTitle);
        // Picking an item starts the debtor-details request, and losing focus reverts the text to
        // the confirmed party; the progress bar is handed to the adapter so it can show its own
        // lookups.
        partyAdapter = new PartyAutoCompleteAdapter(this, R.layout.sale_order_party_dropdown);
        partyAdapter.SetProgressBar(progressBarParty);
        txtParty.setAdapter(partyAdapter);
        txtParty.setOnItemClickListener(OnclickListenerParty);
        txtParty.setOnFocusChangeListener(OnFocusChangeListenerParty);

        txtProduct = findViewById(R.id.autoCompProduct);
        progressBarProduct = findViewById(R.id.progressBarProduct);
        prodAdapter = new ProductAutoCompleteAdapter(this, R.layout.sale_order_product_dropdown);
        prodAdapter.SetProgressBar(progressBarProduct);
        txtProduct.setAdapter(prodAdapter);
        txtProduct.setOnItemClickListener(OnclickListenerProduct);
        // Sizes the product drop-down from the window attributes' width, with a small vertical
        // offset below the field.
        txtProduct.setDropDownWidth(getWindow().getAttributes().width);
        txtProduct.setDropDownVerticalOffset(10);
        txtProduct.setOnFocusChangeListener(OnFocusChangeListenerProduct);

        lstProduct = findViewById(R.id.lstProducts);
        prodListAdapter =  new SaleOrderProdListAdapter(
                this,
                mSaleOrderTaskFragment.saleOrderTranArray);
        lstProduct.setAdapter(prodListAdapter);
        // The list height is managed explicitly, with SaveTemp and deletions adding or subtracting
        // row heights; when the width changes, all rows re-wrap, so the height is recomputed from
        // every child instead.
        lstProduct.addOnLayoutChangeListener((v1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = right - left;
            int oldWidth = oldRight - oldLeft;
            if (oldWidth != width)
            {
                CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, width, View.MeasureSpec.EXACTLY);
            }
        });

        lstProduct.setOnItemClickListener(OnClickListenerProdList);
        CreateProgressBar();

        // Shows the gross already held in the fragment, so a recreated screen displays the
        // carried-over total rather than zero.
        ShowCalcSummary();
    }

    /**
     * Formats the fragment's gross with two decimals; every path that changes nGross calls this
     * afterwards so the label stays in step.
     */
    private void ShowCalcSummary()
    {
        DecimalFormat f = new DecimalFormat(CCommonFuncs.GetFormatString(2));  //2 is precision for price
        lblGross.setText(f.format(mSaleOrderTaskFragment.nGross));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_sale_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId())
        {
            case R.id.action_Cancel:
                OnCancel();
                return true;
            case R.id.action_Save:
                OnSave();
                return true;
            case R.id.action_Load_prod:
                OnShowLoadProducts();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through the same quit confirmation as the Cancel action instead of closing the
        // screen at once.
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction()
    {
        // The tag is matched in onDialogPositiveClick, which opens the reports menu with clear-top
        // and finishes this screen.
        ShowYesNoDialog("Confirm !!", "Do you want to quit?", "CancelDialogFragment");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The messenger is set again on every resume, so the auto-complete adapters post their
        // replies through the fragment that currently serves this activity.
        partyAdapter.SetMessenger(mSaleOrderTaskFragment.messenger);
        prodAdapter.SetMessenger(mSaleOrderTaskFragment.messenger);
        HandleResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        HandlePause();
    }

    /**
     * Returns false only when the message's what is not recognised, letting the caller deal with
     * it; arg1 carries the request code for HTTP replies.
     */
    @Override
    public boolean onHandleMessage(Message inputMessage, Context context)
    {
        boolean bHandled = true;

        int nRequestCode = inputMessage.arg1;

        switch (inputMessage.what)
        {
            // auto complete result / exception
            case AppConstants.MSG_SHOW_PARTY_RESULT_MSG:
            case AppConstants.MSG_SHOW_PRODUCT_RESULT_MSG:
                OnAutoCompResultMsg(inputMessage);
                break;

            // http result
            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE:
                // Every HTTP reply hides the progress indicator, including unknown request codes,
                // matching the ShowProgress call made when each request was submitted.
                HideProgress();

                switch (nRequestCode)
                {
                    case CAppRequests.REQ_GET_PRODUCT_DETAILS_FOR_SALE_ORDER:
                        OnGetProductDetailsResponse(inputMessage);
                        break;

                    case CAppRequests.REQ_GET_DEBTOR_DETAILS:
                        OnGetDebtorDetailsResponse(inputMessage);
                        break;

                    case CAppRequests.REQ_ADD_NEW_SALE_ORDER:
                        OnAddNewResponse(inputMessage);
                        break;
                    default:
                        // Unknown result
                        break;
                }
                break;
            default:
                bHandled = false;
                break;
        }
        return bHandled;
    }

    /**
     * Auto-complete replies only need handling here when they failed: a nonzero result shows its
     * error text as a long toast at the top, reusing mToast.
     */
    private void OnAutoCompResultMsg(Message msg)
    {
        CResult result = new CResult();
        if (msg == null) return;

        Bundle bundle = msg.getData();
        CMLCommon.ParseResult(bundle, result);

        if (result.nResult != 0)
        {
            mToast = CCommonFuncs.ShowToast(mToast, ActivitySaleOrder.this, result.strErrorMessage, Toast.LENGTH_LONG,
                    Gravity.TOP);
        }
    }

    /**
     * Drops the pending selection (selected code set to -1) and puts the field back to the
     * confirmed current debtor; with no confirmed debtor, the field is emptied and marked invalid.
     */
    private void RevertToCurrentDebtor()
    {
        mSaleOrderTaskFragment.objSelectedDebtor.nAcCode = -1;

        if (mSaleOrderTaskFragment.objCurrentDebtor.nAcCode == -1)
        {
            txtParty.setText("");
            txtParty.setError("Invalid Party");
        }
        else
        {
            String strParty = CCommonFuncs.trimRight(txtParty.getText().toString()).toUpperCase();
            int nCompNameLengh = mSaleOrderTaskFragment.objCurrentDebtor.toString().length();
            // Compares at most the first 30 characters in upper case; for a debtor shown as "ABC
            // Traders", typed "abc traders " matches and is left alone, while "abc" is replaced by
            // the full name.
            int nCharsToLook = nCompNameLengh > 30 ? 30 : nCompNameLengh;
            String strCompName = mSaleOrderTaskFragment.objCurrentDebtor.toString().substring(0, nCharsToLook).toUpperCase();

            if (!strParty.equals(strCompName))
            {
                txtParty.setText(mSaleOrderTaskFragment.objCurrentDebtor.toString());
            }
        }

        // The address labels always follow the current debtor, which is cleared when none is
        // confirmed.
        ShowDebtorDetails(mSaleOrderTaskFragment.objCurrentDebtor);
    }

    /**
     * Runs when the user agrees to add an out-of-stock product under the ProdAddConfirmation
     * dialog.
     */
    private void OnProductSelectionConfirmed()
    {
        ProductVal();
    }

    /**
     * Declining the out-of-stock product clears both the field and the pending product code.
     */
    private void OnProductSelectionCancelled()
    {
        txtProduct.setText("");
        ((SaleOrderFragment) mTaskFragment).objSelectedProduct.nProdCode = -1;
    }

    /**
     * Checks a new pick against the item limit and the existing rows, then submits the
     * product-details request whose reply reaches OnGetProductDetailsResponse; edits of an
     * existing row skip both checks because the row is already counted.
     */
    private void ProductVal()
    {
        SaleOrderFragment f = (SaleOrderFragment) mTaskFragment;

        if (f.bNewProductSelected)
        {
            if (IsMaxItemsReached())
            {
                String strTemp = "Maximum ";
                // The limit is held as a double, so it is cast to int for the message; without the
                // cast it would read with a decimal part.
                strTemp += (int) CClientApp.GetInstance().commonConfig.nMaxSaleOrderItems;
                strTemp += " items allowed per order";
                ShowAlert("Error", strTemp, null);
                return;
            }

            for (int i = 0; i < f.saleOrderTranArray.size(); i++)
            {
                // Duplicates are found by product code alone; the rejected pick is cleared so the
                // field is ready for another entry.
                if (f.objSelectedProduct.nProdCode == f.saleOrderTranArray.get(i).nProdCode)
                {
                    txtProduct.setText("");
                    f.objSelectedProduct.nProdCode = -1;
                    ShowAlert("Error", "Duplicate entry not allowed", null);
                    return;
                }
            }
        }
        // get product details so that scheme can be retrieved
        CResult result = CClientMasterProduct.SubmitGetProductDetailsForSaleOrder(f.objSelectedProduct.nProdCode,
                f.objCurrentDebtor.bAllowScheme,
                f.messenger);

        if (result.nResult != 0)
        {
            CLogger.LogError("mvwremotemrclient", "ActivitySaleOrder::ProductVal",
                    "Could not submit get product details request\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        }
        else
        {
            // Progress stays visible until onHandleMessage receives the reply.
            ShowProgress();
        }
    }

    /**
     * A limit of zero means no cap, and a missing row list counts as not reached; for example,
     * with a limit of 25 and 25 rows, the result is true.
     */
    private boolean IsMaxItemsReached()
    {
        boolean bResult = false;

        if (mSaleOrderTaskFragment.saleOrderTranArray != null)
        {
            int nCount = mSaleOrderTaskFragment.saleOrderTranArray.size();
            double nMaxSaleOrderItems = CClientApp.GetInstance().commonConfig.nMaxSaleOrderItems;

            if (nMaxSaleOrderItems != 0)
            {
                if (nCount >= nMaxSaleOrderItems)
                {
                    bResult = true;
                }
            }
        }

        return bResult;
    }

    /**
     * The reply must pass three checks in turn: the transport result, the status inside the JSON,
     * and the product parse. On success, history mode saves the stored quantity at once; otherwise
     * the quantity screen is opened. The outer transport-failure branch only logs and alerts,
     * while the others also clear the product pick.
     */
    private void OnGetProductDetailsResponse(Message inputMessage)
    {
        CResult result = new CResult();
        Bundle bundle = inputMessage.getData();
        SaleOrderFragment f = (SaleOrderFragment) mTaskFragment;

        try
        {
            CMLCommon.ParseResult(bundle, result);

            if (result.nResult == 0)
            {
                String strRespData = bundle.getString("response_data");
                JSONObject respObj = new JSONObject(strRespData);

                if (CMLCommon.IsStatusSuccess(respObj, result))
                {
                    // init scheme to default values.
                    f.schDetails.SetDefaultData();

                    result = CClientMasterProduct.ParseSaleOrderProductDetailsFromResponse(strRespData,
                            f.objSelectedProduct, f.schDetails);

                    if (result.nResult == 0)
                    {
                        // In history mode the stored quantity is validated by QtyVal; on failure
                        // the alert is tagged so that its OK in onDialogOkClick moves on to the
                        // next product.
                        if (mSaleOrderTaskFragment.bLoadingProductFromHistory)
                        {
                            result = QtyVal();
                            if (result.nResult == 0) {
                                SaveTemp(mSaleOrderTaskFragment.productsFromHistoryArray
                                        .get(mSaleOrderTaskFragment.nProductHistoryIndex).nQty);
                            } else {
                                ShowAlert("Error", result.strErrorMessage, "AlertWhileLoadingFromHistory");
                                return;
                            }

                        } else {
                            // The quantity screen gets the product fields and a readable scheme
                            // text; the starting qty is 0 for a new pick and the row's current qty
                            // when editing.
                            Intent intent = new Intent(ActivitySaleOrder.this, ActivitySaleOrderQty.class);
                            intent.putExtra("prodcode", f.objSelectedProduct.nProdCode);
                            intent.putExtra("prodname", f.objSelectedProduct.strProdName);
                            intent.putExtra("unit", f.objSelectedProduct.strUnit);
                            intent.putExtra("shortname", f.objSelectedProduct.strShortName);
                            intent.putExtra("mrp", f.objSelectedProduct.nMRP);
                            intent.putExtra("rate", f.objSelectedProduct.nSaleRate);
                            intent.putExtra("scheme", GetSchemeString());
                            if (f.bNewProductSelected) {
                                intent.putExtra("qty", 0D);
                            } else {
                                intent.putExtra("qty", f.saleOrderTranArray.get(f.nProductIndex).nQty);
                            }
                            // OK saves the returned qty (0 if the extra is missing). Cancel clears
                            // the pick only when it was new, so an edited row stays as it was, and
                            // then returns the keyboard to the product field.
                            activityLauncher.launch(intent, result1 -> {
                                if (result1.getResultCode() == Activity.RESULT_OK) {
                                    Intent data = result1.getData();
                                    SaveTemp(Objects.requireNonNull(data).getDoubleExtra("qty", 0D));
                                } else if (result1.getResultCode() == Activity.RESULT_CANCELED) {
                                    if (((SaleOrderFragment) mTaskFragment).bNewProductSelected) {
                                        txtProduct.setText("");
                                        ((SaleOrderFragment) mTaskFragment).objSelectedProduct.nProdCode = -1;
                                    }

                                    showKeyboard(txtProduct);
                                }
                            });
                        }
                    }
                    else
                    {
                        txtProduct.setText("");
                        f.objSelectedProduct.nProdCode = -1;
                        CLogger.LogError("mvwremotemrclient", "OnGetProductDetailsResponse",
                                "Failed to parse product details\r\n");
                        ShowAlert("Error", result.strErrorMessage, null);
                    }
                }
                else
                {
                    txtProduct.setText("");
                    f.objSelectedProduct.nProdCode = -1;
                    CLogger.LogError("mvwremotemrclient", "OnGetProductDetailsResponse",
                            "Failed to get product details\r\n");
                    ShowAlert("Error", result.strErrorMessage, null);
                }
            }
            else
            {
                CLogger.LogError("mvwremotemrclient", "OnGetProductDetailsResponse",
                        "Failed to get product details\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
            }
        }
        catch (Exception ex)
        {
            txtProduct.setText("");
            f.objSelectedProduct.nProdCode = -1;
            CLogger.LogError("mvwremotemrclient", "OnGetProductDetailsResponse",
                    "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage() + " while getting product details", null);
        }
    }

    /**
     * Adds a row for a new pick, or updates the row at nProductIndex for an edit. It works out the
     * scheme free quantity and the amount, keeps the gross in step, and adjusts the list height by
     * the change in row height.
     */
    public void SaveTemp(double nQty)
    {
        CSaleOrderProdDetails tran;
        SaleOrderFragment f = (SaleOrderFragment) mTaskFragment;

        int nTotalHeightChanged=0;
        int nIndex = f.nProductIndex;

        if (f.bNewProductSelected)
        {
            // A new pick with no valid product code adds nothing, leaving the rows and the gross
            // unchanged.
            if ((f.objSelectedProduct == null) || (-1 == f.objSelectedProduct.nProdCode))
            {
                CLogger.LogError("mvwremotemrclient", "SaveTemp",
                        "new product selected is null or invalid\r\n");
                return;
            }

            tran = new CSaleOrderProdDetails();
            // The row takes the current record number; gRecNo is incremented further down only
            // after the row has been filled in.
            tran.nRecNo = f.gRecNo;

            // Add New entry
            prodListAdapter.list.add(tran);

            // A new row is always the last one, so the height measurement below uses the end of
            // the list.
            nIndex = prodListAdapter.getCount() - 1;
        }
        else
        {
            if (f.nProductIndex < 0)
            {
                CLogger.LogError("mvwremotemrclient", "SaveTemp",
                        "product selected from grid is null or invalid\r\n");
                return;
            }

            tran = f.saleOrderTranArray.get(f.nProductIndex);
            // The old row height is taken before the data changes so the difference can be applied
            // after the refresh.
            nTotalHeightChanged = CCommonFuncs.GetListViewItemHeight(lstProduct, f.nProductIndex);
            // The old amount is removed before the new one is added; a row of 10 at 5.00 (50) in a
            // gross of 200, changed to 12, gives 200 − 50 + 60 = 210.
            f.nGross -= tran.nAmount;
        }

        double nScmQty = 0;

        CSchemeToBeApplied SchemeToBeApplied = new CSchemeToBeApplied();
        SchemeToBeApplied.bApplyScm = false;
        SchemeToBeApplied.nDefinedScmQty = 0;
        SchemeToBeApplied.nDefinedScmFree = 0;
        SchemeToBeApplied.nDefinedScmPerc = 0;

        // Slab matching runs only when the first slab quantity is set; otherwise no scheme
        // applies.
        if (f.schDetails.nQty1 != 0)
        {
            IdentifyScmToBeApplied(nQty, SchemeToBeApplied);
        }

        if (SchemeToBeApplied.bApplyScm && (SchemeToBeApplied.nDefinedScmFree > 0))
        {
            // Free qty is free × qty ÷ slab qty, truncated; with slab 10 + 1, qty 30 gives 3, and
            // qty 25 (reached through the auto-scheme fallback) gives 2.5, which becomes 2.
            nScmQty = (SchemeToBeApplied.nDefinedScmFree * nQty) / SchemeToBeApplied.nDefinedScmQty;
            nScmQty = (int) nScmQty;
        }

        // The amount uses only the sale rate and the ordered quantity; the free quantity does not
        // change it.
        double nAmount = f.objSelectedProduct.nSaleRate * nQty;

        tran.nProdCode = f.objSelectedProduct.nProdCode;
        tran.strProdName = f.objSelectedProduct.strProdName;
        tran.strAlias = f.objSelectedProduct.strAlias;

        tran.strUnit = f.objSelectedProduct.strUnit;
        tran.strShortName = f.objSelectedProduct.strShortName;
        tran.nQty = nQty;

        tran.nScmQty = nScmQty;
        tran.nMRP = f.objSelectedProduct.nMRP;
        tran.nSaleRate = f.objSelectedProduct.nSaleRate;
        tran.nAmount = nAmount;

        // Marks rows that came from the history load, which LoadProductsFromHistory flags on the
        // selected product.
        tran.bProdLoadedFromHistory = mSaleOrderTaskFragment.objSelectedProduct.bProdLoadedFromHistory;

        f.nGross += nAmount;

        ShowCalcSummary();

        // Only a real addition moves the record counter and grows the list by the new row's height
        // before clearing the field for the next entry.
        if (f.bNewProductSelected)
        {
            f.gRecNo = f.gRecNo + 1;

            int nHeight = CCommonFuncs.GetListViewItemHeight(lstProduct, nIndex);
            CCommonFuncs.ChangeListViewHeight(lstProduct, nHeight);
            prodListAdapter.notifyDataSetChanged();

            // Clear fields for next entry
            txtProduct.setText("");
            f.objSelectedProduct.nProdCode = -1;
        }
        else
        {
            if (f.nProductIndex >= 0)
            {
                int nHeight = CCommonFuncs.GetListViewItemHeight(lstProduct, f.nProductIndex);
                // For an edit, the list grows or shrinks by the new height minus the old height
                // captured earlier.
                CCommonFuncs.ChangeListViewHeight(lstProduct, nHeight - nTotalHeightChanged);
                prodListAdapter.notifyDataSetChanged();
            }
        }

        // History mode goes straight on to the next product; manual entry shows any free quantity
        // as a toast and puts the keyboard back on the product field.
        if (mSaleOrderTaskFragment.bLoadingProductFromHistory) {
            selectNextProductAndProceed();
        } else {
            String strScmToast = "";
            if(tran.nScmQty > 0)
                strScmToast = "Scheme applied: Free qty "+ (int)tran.nScmQty;
            if(!strScmToast.equals(""))
                CCommonFuncs.ShowToast(this, strScmToast, Toast.LENGTH_LONG, Gravity.CENTER);

            showKeyboard(txtProduct);

        }


    }

    /**
     * Only records which row to delete and asks for confirmation; the removal itself happens in
     * OnDeleteItemConfirmation when the DeleteProdDialogFragment dialog is accepted.
     */
    @Override
    public void onDeleteItem(int index)
    {
        SaleOrderFragment f = (SaleOrderFragment) mTaskFragment;

        f.nProdDeleteItemIndex = index;
        ShowYesNoDialog("Confirm !!", "Delete product?", "DeleteProdDialogFragment");
    }

    /**
     * Only takes the row's amount out of the gross and refreshes the total; the caller removes the
     * row.
     */
    public void DeleteItem(int index)
    {
        SaleOrderFragment f = (SaleOrderFragment) mTaskFragment;
        CSaleOrderProdDetails tran = f.saleOrderTranArray.get(index);
        f.nGross -= tran.nAmount;
        ShowCalcSummary();
    }

    private void OnDeleteItemConfirmation()
    {
        SaleOrderFragment f = (SaleOrderFragment) mTaskFragment;
        // The height is measured before removal, while the index still points at the row being
        // deleted.
        int nHeightDiff = CCommonFuncs.GetListViewItemHeight(lstProduct, f.nProdDeleteItemIndex);

        // DeleteItem in grid list array
        DeleteItem(f.nProdDeleteItemIndex);
        prodListAdapter.list.remove(f.nProdDeleteItemIndex);
        CCommonFuncs.ChangeListViewHeight(lstProduct, -nHeightDiff);

        // refresh the grid
        SaleOrderProdListAdapter adapt = (SaleOrderProdListAdapter) lstProduct.getAdapter();
        adapt.notifyDataSetChanged();
    }

    /**
     * OK on StartLoadingProdFromHistory begins loading after the stock warning. While loading, OK
     * on AlertWhileLoadingFromHistory skips to the next product, and OK on any other alert ends
     * loading. Afterwards the keyboard is restored if an input field has focus.
     */
    @Override
    public void onDialogOkClick(DialogFragment dialog)
    {
        String dialog_tag = dialog.getTag();

        if (dialog_tag != null && dialog_tag.equals("StartLoadingProdFromHistory")) {
            StartLoadingProductsFromHistory();
            return;
        } else if (mSaleOrderTaskFragment.bLoadingProductFromHistory) {
            if (dialog_tag != null && dialog_tag.equals("AlertWhileLoadingFromHistory")) {
                selectNextProductAndProceed();
                return;
            } else {
                FinishLoadingProducts();
            }
        }

        if(txtProduct.hasFocus() || txtParty.hasFocus() || txtNarration.hasFocus())
        {
            CCommonFuncs.showSoftKeyboard(getCurrentFocus(), this);
        }
    }

    /**
     * Dispatches accepted confirmations by dialog tag, compared without case; a dialog without a
     * tag is ignored.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        if (dialog.getTag() == null)
            return;
        if (dialog.getTag().equalsIgnoreCase("CancelDialogFragment"))
        {
            Intent intent = new Intent(getApplicationContext(), ActivityReportsMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else if (dialog.getTag().equalsIgnoreCase("SaveDialogFragment"))
        {
            OnSaveConfirmation();
        }
        else if (dialog.getTag().equalsIgnoreCase("DeleteProdDialogFragment"))
        {
            OnDeleteItemConfirmation();
        }
        else if (dialog.getTag().equalsIgnoreCase("ProdAddConfirmation"))
        {
            OnProductSelectionConfirmed();
        }
        else if (dialog.getTag().equalsIgnoreCase("ContinueLoadingProducts"))
        {
            // Before loading history products, any entry with balance ≤ 0 replaces the start with
            // a warning whose OK (tag StartLoadingProdFromHistory) starts loading anyway.
            boolean bUnAvailableQtyPresent = false;
            for (CProductsFromHistory prod : mSaleOrderTaskFragment.productsFromHistoryArray)
            {
                if (prod.nBalQty <= 0)
                {
                    bUnAvailableQtyPresent = true;
                    break;
                }
            }
            if(!bUnAvailableQtyPresent)
            {
                StartLoadingProductsFromHistory();
            }
            else
            {
                CLogger.LogError("mvwremotemrclient", "ActivitySaleOrder::onActivityResult", "%s\r\n", "Stock not available for one or more products.");
                ShowAlert("Message", "Stock not available for one or more products.", "StartLoadingProdFromHistory");
            }
        }
    }

    /**
     * Declining ProdAddConfirmation clears the pick, and declining ContinueLoadingProducts
     * discards the history list; all other tags go to the base handler.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog)
    {
        if (dialog.getTag() != null && dialog.getTag().equalsIgnoreCase("ProdAddConfirmation"))
        {
            OnProductSelectionCancelled();
        }
        else if (dialog.getTag() != null && dialog.getTag().equalsIgnoreCase("ContinueLoadingProducts"))
        {
            FinishLoadingProducts();
        }
        else
        {
            super.onDialogNegativeClick(dialog);
        }
    }

    /**
     * Tries slabs 1 to 5 in order, and the first match wins. With slab 1 = 10 + 1 and slab 2 = 25
     * + 3, qty 50 matches slab 1 and gets 5 free, not slab 2's 6. If no slab matches and the
     * auto-scheme setting is on, slab 1 is applied whenever its quantity is positive.
     */
    private void IdentifyScmToBeApplied(double nQty, CSchemeToBeApplied SchemeToBeApplied)
    {
        if (SchemeToBeApplied == null)
            return;

        CSchDetails schDetails = ((SaleOrderFragment) mTaskFragment).schDetails;

        if (ValidateAndMatchScm(nQty, schDetails.nQty1))
        {
            SchemeToBeApplied.nDefinedScmQty = schDetails.nQty1;
            SchemeToBeApplied.nDefinedScmFree = schDetails.nFree1;
            SchemeToBeApplied.bApplyScm = true;
        }
        else if (ValidateAndMatchScm(nQty, schDetails.nQty2))
        {
            SchemeToBeApplied.nDefinedScmQty = schDetails.nQty2;
            SchemeToBeApplied.nDefinedScmFree = schDetails.nFree2;
            SchemeToBeApplied.bApplyScm = true;
        }
        else if (ValidateAndMatchScm(nQty, schDetails.nQty3))
        {
            SchemeToBeApplied.nDefinedScmQty = schDetails.nQty3;
            SchemeToBeApplied.nDefinedScmFree = schDetails.nFree3;
            SchemeToBeApplied.bApplyScm = true;
        }
        else if (ValidateAndMatchScm(nQty, schDetails.nQty4))
        {
            SchemeToBeApplied.nDefinedScmQty = schDetails.nQty4;
            SchemeToBeApplied.nDefinedScmFree = schDetails.nFree4;
            SchemeToBeApplied.bApplyScm = true;
        }
        else if (ValidateAndMatchScm(nQty, schDetails.nQty5))
        {
            SchemeToBeApplied.nDefinedScmQty = schDetails.nQty5;
            SchemeToBeApplied.nDefinedScmFree = schDetails.nFree5;
            SchemeToBeApplied.bApplyScm = true;
        }
        else if (CClientApp.GetInstance().commonConfig.bTakeAutoScmStatus)
        {
            if (schDetails.nQty1 > 0)
            {
                SchemeToBeApplied.nDefinedScmQty = schDetails.nQty1;
                SchemeToBeApplied.nDefinedScmFree = schDetails.nFree1;
                SchemeToBeApplied.bApplyScm = true;
            }
        }
    }

    /**
     * Both values are truncated to int, and a slab matches when either one divides the other: 30
     * against 10 matches, 5 against 10 matches (giving 0 free after truncation in SaveTemp), and
     * 25 against 10 does not. A slab quantity of zero or less never matches.
     */
    Boolean ValidateAndMatchScm(double nQty, double nQtyDef)
    {
        int nQty1 = 0;
        int nQtyDef1 = 0;
        if (nQtyDef > 0)
        {
            nQty1 = (int) nQty;
            nQtyDef1 = (int) nQtyDef;
            return nQty1 % nQtyDef1 == 0 || nQtyDef1 % nQty1 == 0;
        }
        return false;
    }

    /**
     * Same quit confirmation as the back key.
     */
    private void OnCancel()
    {
        ShowYesNoDialog("Confirm !!", "Do you want to quit?", "CancelDialogFragment");
    }

    /**
     * Saving needs a confirmed party (the current debtor, not a pending selection) and at least
     * one row before the submit confirmation is shown.
     */
    private void OnSave()
    {
        SaleOrderFragment f = (SaleOrderFragment) mTaskFragment;

        if (f.objCurrentDebtor.nAcCode == -1)
        {
            ShowAlert("Error", "Please enter valid party", null);
            return;
        }

        if (prodListAdapter.getCount() == 0)
        {
            ShowAlert("Error", "Please enter products", null);
            return;
        }

        ShowYesNoDialog("Confirm !!", "Submit Order?", "SaveDialogFragment");
    }

    /**
     * Builds the order from the current debtor's code, the right-trimmed narration and the
     * adapter's row list, then submits it; the reply reaches OnAddNewResponse.
     */
    private void OnSaveConfirmation()
    {
        SaleOrderFragment f = (SaleOrderFragment) mTaskFragment;

        CClientVchSaleOrderRemote addNewSaleOrder = new CClientVchSaleOrderRemote();

        addNewSaleOrder.nAcCode = f.objCurrentDebtor.nAcCode;
        addNewSaleOrder.strNarration = CCommonFuncs.trimRight(txtNarration.getText().toString());
        addNewSaleOrder.saleOrderTranDetails = prodListAdapter.list;

        CResult result = addNewSaleOrder.SubmitAddNew(f.messenger);

        if (result.nResult != 0)
        {
            // failed to submit request
            CLogger.LogError("mvwremotemrclient", "OnSave",
                    "Error while submitting sale order addNew request:  %s",
                    result.strErrorMessage);
            ShowAlert("Error", result.strErrorMessage, null);
        }
        else
        {
            // request submitted
            ShowProgress();
        }
    }

    /**
     * Only a nonzero internal value in the parsed voucher counts as saved. In that case the
     * fragment state is reset, the controls are cleared and the voucher number is shown; every
     * other outcome keeps the order on screen with an error.
     */
    private void OnAddNewResponse(Message inputMessage)
    {
        CResult result = new CResult();
        Bundle bundle = inputMessage.getData();

        try
        {
            CMLCommon.ParseResult(bundle, result);
            if (result.nResult == 0)
            {
                String strRespData = bundle.getString("response_data");
                JSONObject respObj = new JSONObject(strRespData);
                if (CMLCommon.IsStatusSuccess(respObj, result))
                {
                    CVoucherDetails vchDetails = new CVoucherDetails();
                    result = CClientVchSaleOrderRemote.ParseAddNewResult(strRespData, vchDetails);
                    // for parsing
                    if (result.nResult == 0)
                    {
                        if (vchDetails.internal != 0)
                        {
                            // init
                            SaleOrderFragment f = (SaleOrderFragment) mTaskFragment;
                            // Resets the fragment state before clearing the UI; the gross label is
                            // set to zero text directly in ClearControls rather than through
                            // ShowCalcSummary.
                            f.SetDefaultData();

                            ClearControls();
                            txtParty.requestFocus();

                            CLogger.LogInfo("mvwremotemrclient", "OnAddNewResponse",
                                    "sale order voucher number assigned: %s\r\n", vchDetails.strVCHNo);
                            ShowAlert("Order Submitted", "Your Order Number is: " + vchDetails.strVCHNo, null);
                        }
                        else
                        {
                            CLogger.LogError("mvwremotemrclient", "OnAddNewResponse",
                                    "sale order internal 0\r\n");
                            ShowAlert("Error", "Voucher could not be saved", null);
                        }
                    }
                    else
                    {
                        // Failed to parse
                        CLogger.LogError("mvwremotemrclient", "OnAddNewResponse",
                                "add new sale order result parsing failed\r\n");
                        ShowAlert("Error", result.strErrorMessage, null);
                    }
                }
                else
                {
                    // failed
                    CLogger.LogError("mvwremotemrclient", "OnAddNewResponse",
                            "add new sale order failed\r\n");
                    ShowAlert("Error", result.strErrorMessage, null);
                }
            }
            else
            {
                // Failed
                CLogger.LogError("mvwremotemrclient", "OnAddNewResponse",
                        "add new sale order failed\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
            }
        }
        catch (Exception ex)
        {
            CLogger.LogError("mvwremotemrclient", "OnAddNewResponse",
                    "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage() + " while adding sale order", null);
        }
    }

    /**
     * After the rows are emptied, the list height is recomputed from the remaining children at the
     * current width instead of by row deltas.
     */
    private void ClearControls()
    {
        txtParty.setText("");
        txtProduct.setText("");

        prodListAdapter.list.clear();
        prodListAdapter.notifyDataSetChanged();
        CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, lstProduct.getWidth(), View.MeasureSpec.EXACTLY);

        lblAddress.setText("");
        lblAddressTitle.setText("");

        lblGross.setText("0.00");

        txtNarration.setText("");

    }

    /**
     * The details are parsed into the pending selected debtor and promoted to current only after
     * validation passes; every failure path, including exceptions, calls RevertToCurrentDebtor.
     */
    private void OnGetDebtorDetailsResponse(Message inputMessage)
    {
        CResult result = new CResult();
        Bundle bundle = inputMessage.getData();

        try
        {
            CMLCommon.ParseResult(bundle, result);

            if (result.nResult == 0)
            {
                String strRespData = bundle.getString("response_data");
                JSONObject respObj = new JSONObject(strRespData);

                if (CMLCommon.IsStatusSuccess(respObj, result))
                {
                    // Process success
                    result = CClientMasterDebtor.ParseDebtorDetailsFromResponse(strRespData, mSaleOrderTaskFragment.objSelectedDebtor);

                    if (result.nResult == 0)
                    {
                        // Now validate and continue
                        String strError = ValidateDebtorDetails(mSaleOrderTaskFragment.objSelectedDebtor);

                        // A null or empty message means the debtor is acceptable.
                        if (strError != null && !strError.equals(""))
                        {
                            // revert
                            RevertToCurrentDebtor();
                            ShowAlert("Error", strError, null);
                        }
                        else
                        {
                            ChangeParty();
                        }
                    }
                    else
                    {
                        // Failed to parse
                        RevertToCurrentDebtor();
                        CLogger.LogError("mvwremotemrclient", "OnGetDebtorDetailsResponse", "failed to parse debtor details response\r\n");
                        ShowAlert("Error", "Party details could not be retrieved. " + result.strErrorMessage, null);
                    }
                }
                else
                {
                    // failed
                    RevertToCurrentDebtor();
                    CLogger.LogError("mvwremotemrclient", "OnGetDebtorDetailsResponse", "failed to get debtor details\r\n");
                    ShowAlert("Error", "Party details could not be retrieved. " + result.strErrorMessage, null);
                }
            }
            else
            {
                // Failed
                RevertToCurrentDebtor();
                CLogger.LogError("mvwremotemrclient", "OnGetDebtorDetailsResponse", "Failed to get debtor details\r\n");
                ShowAlert("Error", "Party details could not be retrieved. " + result.strErrorMessage, null);
            }
        }
        catch (Exception ex)
        {
            RevertToCurrentDebtor();
            CLogger.LogError("mvwremotemrclient", "OnGetDebtorDetailsResponse", "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage() + " while getting party details", null);
        }
    }

    /**
     * An account code of -1 means no party, so the address title and text are both blanked.
     */
    private void ShowDebtorDetails(CDebtorDetails objDebtor)
    {
        if (objDebtor != null && objDebtor.nAcCode != -1)
        {
            lblAddressTitle.setText("Address");
            lblAddress.setText(objDebtor.strPrnAdd);
        }
        else
        {
            lblAddress.setText("");
            lblAddressTitle.setText("");
        }
    }

    /**
     * Promotes the validated selection to current, which OnSave, the save request and the scheme
     * flag in product requests all read.
     */
    private void ChangeParty()
    {
        mSaleOrderTaskFragment.objCurrentDebtor.CopyFrom(mSaleOrderTaskFragment.objSelectedDebtor);
        ShowDebtorDetails(mSaleOrderTaskFragment.objCurrentDebtor);
        ShowCalcSummary();
    }

    /**
     * The only rule applied is that the account code must not be -1.
     */
    private String ValidateDebtorDetails(CDebtorDetails objDebtor)
    {
        if (objDebtor.nAcCode == -1)
        {
            return "Invalid Party";
        }

        return null;
    }

    //------------------------------ Event table -------------------------------------------

    // Party field selection
    private final transient AdapterView.OnItemClickListener OnclickListenerParty =
            new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The picked entry is copied into the pending selection only; the current
                    // debtor changes after the details reply validates.
                    CDebtorDetails deb = (CDebtorDetails) txtParty.getAdapter().getItem(position);

                    mSaleOrderTaskFragment.objSelectedDebtor.CopyFrom(deb);

                    CResult result = CClientMasterDebtor.SubmitGetDebtorDetails(mSaleOrderTaskFragment.objSelectedDebtor.nAcCode, mSaleOrderTaskFragment.messenger);

                    if (result.nResult != 0)
                    {
                        CLogger.LogError("mvwremotemrclient", "OnclickListenerParty",
                                "Could not submit Get Debtor details request\r\n");
                        ShowAlert("Error", "Party details could not be retrieved", null);
                        // Restores the field to the previous confirmed party after the alert,
                        // since no reply will arrive.
                        RevertToCurrentDebtor();
                    }
                    else
                    {
                        ShowProgress();
                    }
                }
            };

    /**
     * Leaving the party field always restores the confirmed party's text and address, discarding
     * any pending selection.
     */
    private final transient View.OnFocusChangeListener OnFocusChangeListenerParty = (v, hasFocus) ->
    {
        if (!hasFocus)
        {
            RevertToCurrentDebtor();
        }
    };

    // Product field selection
    private final transient AdapterView.OnItemClickListener OnclickListenerProduct = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // A drop-down pick is always a new row; nProductIndex is set to 0, but SaveTemp places
            // new rows at the end of the list. A balance of zero or less asks for confirmation
            // first.
            mSaleOrderTaskFragment.objSelectedProduct.CopyFrom((CProdDetails) adapterView.getAdapter().getItem(position));

            mSaleOrderTaskFragment.bNewProductSelected = true;
            mSaleOrderTaskFragment.nProductIndex = 0;
            if (mSaleOrderTaskFragment.objSelectedProduct.nBalQty <= 0)
            {
                // Ask Confirmation
                ShowYesNoDialog("Confirm !!", "Stock not available, Still add the product to order?", "ProdAddConfirmation");
            }
            else
            {
                OnProductSelectionConfirmed();
            }
        }
    };

    private final transient AdapterView.OnItemClickListener OnClickListenerProdList =
            (parent, view, position, id) ->
            {
                // Tapping a row edits it: the row is copied into the selected product, its
                // position is kept, and ProductVal fetches the details again so the scheme and
                // quantity screen reflect current data.
                CSaleOrderProdDetails tran = (CSaleOrderProdDetails) parent.getAdapter().getItem(position);
                ((SaleOrderFragment) mTaskFragment).objSelectedProduct.CopyFrom(tran);

                ((SaleOrderFragment) mTaskFragment).bNewProductSelected = false;
                ((SaleOrderFragment) mTaskFragment).nProductIndex = position;
                ProductVal();
            };

    private final transient View.OnFocusChangeListener OnFocusChangeListenerProduct = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                CCommonFuncs.showSoftKeyboard(txtProduct, ActivitySaleOrder.this);
            }
            else
            {
                // Leaving the product field always empties it, so partial text never carries over.
                txtProduct.setText("");
            }
        }
    };

    /* FROM HISTORY BEGIN*/
    private void OnShowLoadProducts() {
        // History loading is allowed only on an empty order; the chosen products come back as a
        // string extra that is parsed into productsFromHistoryArray, and their count is shown for
        // confirmation.
        if (mSaleOrderTaskFragment.saleOrderTranArray.size() > 0) {
            ShowAlert("Error", "Remove already entered products to use this feature", null);
            return;
        }

        Intent intent = new Intent(ActivitySaleOrder.this, ActivityAddProductsFromHistory.class);
        intent.putExtra("partyname", txtParty.getText().toString());
        intent.putExtra("accode", mSaleOrderTaskFragment.objCurrentDebtor.nAcCode);
        activityLauncher.launch(intent, result1 -> {
            if (result1.getResultCode() == Activity.RESULT_OK) {
                Intent data = result1.getData();
                CResult result = CClientMasterProduct
                        .PrepareArrayFromProductHistoryResponse(Objects.requireNonNull(data).getStringExtra("products_from_history"),
                                mSaleOrderTaskFragment.productsFromHistoryArray);

                if (result.nResult == 0) {
                    ShowYesNoDialog("Confirm !!",
                            "Continue loading " + mSaleOrderTaskFragment.productsFromHistoryArray.size()
                                    + " Product(s)?",
                            "ContinueLoadingProducts");
                }
                else if (AppError.E_ZERO_RECORDS == result.nResult)
                {
                    CLogger.LogError("mvwremotemrclient","ActivitySaleOrder::onActivityResult","%s\r\n", result.strErrorMessage);
                    ShowAlert("Error", result.strErrorMessage, null);
                } else {
                    // parsing failed. Do not continue.
                    CLogger.LogError("mvwremotemrclient", "ActivitySaleOrder::onActivityResult",
                            "Could not process Products From History response\r\n");
                    ShowAlert("Error", result.strErrorMessage, null);
                }

            }
        });
    }

    /**
     * Starts at the first entry; an empty list does nothing.
     */
    void StartLoadingProductsFromHistory() {
        if (mSaleOrderTaskFragment.productsFromHistoryArray.size() > 0) {
            LoadProductsFromHistory(0);
        }
    }

    /**
     * Fills the selected product from one history entry, marks it as a new, history-loaded pick,
     * records the index and runs ProductVal. The limit and duplicate checks therefore still apply,
     * and an alert they raise (untagged) ends the loading through onDialogOkClick.
     */
    private void LoadProductsFromHistory(int index) {
        mSaleOrderTaskFragment.objSelectedProduct.nProdCode = mSaleOrderTaskFragment.productsFromHistoryArray.get(index).nProdCode;
        mSaleOrderTaskFragment.objSelectedProduct.strProdName = mSaleOrderTaskFragment.productsFromHistoryArray.get(index).strProdName;
        mSaleOrderTaskFragment.objSelectedProduct.strUnit = mSaleOrderTaskFragment.productsFromHistoryArray.get(index).strUnit;
        mSaleOrderTaskFragment.objSelectedProduct.nBalQty = mSaleOrderTaskFragment.productsFromHistoryArray.get(index).nBalQty;

        mSaleOrderTaskFragment.bNewProductSelected = true;
        mSaleOrderTaskFragment.nProductIndex = 0;
        mSaleOrderTaskFragment.objSelectedProduct.bProdLoadedFromHistory = true;
        mSaleOrderTaskFragment.objSelectedProduct.strAlias =
                mSaleOrderTaskFragment.productsFromHistoryArray.get(index).strAlias;
        mSaleOrderTaskFragment.objSelectedProduct.strShortName =
                mSaleOrderTaskFragment.productsFromHistoryArray.get(index).strShortName;
        mSaleOrderTaskFragment.bLoadingProductFromHistory = true;
        mSaleOrderTaskFragment.nProductHistoryIndex = index;
        ProductVal();
    }

    /**
     * Moves to the next history entry, or ends loading after the last one.
     */
    protected void selectNextProductAndProceed() {
        int nextIndex = mSaleOrderTaskFragment.nProductHistoryIndex + 1;
        if (nextIndex < mSaleOrderTaskFragment.productsFromHistoryArray.size()) {
            LoadProductsFromHistory(nextIndex);
        } else {
            FinishLoadingProducts();
        }
    }

    /**
     * Clears the list and flag and sets the index to -1, so later details replies go back to the
     * manual quantity-screen path.
     */
    private void FinishLoadingProducts() {
        mSaleOrderTaskFragment.productsFromHistoryArray.clear();
        mSaleOrderTaskFragment.bLoadingProductFromHistory = false;
        mSaleOrderTaskFragment.nProductHistoryIndex = -1;
        txtProduct.requestFocus();
    }

    /**
     * The stored quantity must be above 0 and at most 9,999,999; for example, 0 or 10,000,000 fail
     * with the product's name, and 12 passes.
     */
    CResult QtyVal() {
        CResult result = new CResult();

        int nProdIndex = mSaleOrderTaskFragment.nProductHistoryIndex;
        double nQty = mSaleOrderTaskFragment.productsFromHistoryArray.get(nProdIndex).nQty;

        if (nQty <= 0 || nQty > 9999999) {
            result.nResult = AppError.E_GENERIC_ERROR;
            result.strErrorMessage = "Invalid Quantity for "
                    + mSaleOrderTaskFragment.objSelectedProduct.strProdName;
            return result;
        }

        result.nResult = 0;
        return result;
    }

    /* FROM HISTORY END*/

    String GetSchemeString() {
        // Joins each slab with a positive quantity as "qty + free", or as qty, " + ", the
        // percentage formatted to two decimals and "%" when free is zero. Slabs 2 to 5 always add
        // a leading ", ", so an unused slab 1 leaves the text starting with a comma.
        String strScheme = "";
        if (mSaleOrderTaskFragment.schDetails.nQty1 > 0) {
            strScheme += Integer.toString((int) mSaleOrderTaskFragment.schDetails.nQty1).trim();
            if (mSaleOrderTaskFragment.schDetails.nFree1 > 0) {
                strScheme += " + "
                        + Integer.toString((int) mSaleOrderTaskFragment.schDetails.nFree1).trim();
            } else {
                strScheme += " + "
                        + CCommonFuncs
                        .GetFormattedNumberString(mSaleOrderTaskFragment.schDetails.nFreePer1, 2)
                        + "%";
            }
        }
        if (mSaleOrderTaskFragment.schDetails.nQty2 > 0) {
            strScheme += ", ";

            strScheme += Integer.toString((int) mSaleOrderTaskFragment.schDetails.nQty2).trim();
            if (mSaleOrderTaskFragment.schDetails.nFree2 > 0) {
                strScheme += " + "
                        + Integer.toString((int) mSaleOrderTaskFragment.schDetails.nFree2).trim();
            } else {
                strScheme += " + "
                        + CCommonFuncs
                        .GetFormattedNumberString(mSaleOrderTaskFragment.schDetails.nFreePer2, 2)
                        + "%";
            }
        }
        if (mSaleOrderTaskFragment.schDetails.nQty3 > 0) {
            strScheme += ", ";

            strScheme += Integer.toString((int) mSaleOrderTaskFragment.schDetails.nQty3).trim();
            if (mSaleOrderTaskFragment.schDetails.nFree3 > 0) {
                strScheme += " + "
                        + Integer.toString((int) mSaleOrderTaskFragment.schDetails.nFree3).trim();
            } else {
                strScheme += " + "
                        + CCommonFuncs
                        .GetFormattedNumberString(mSaleOrderTaskFragment.schDetails.nFreePer3, 2)
                        + "%";
            }
        }
        if (mSaleOrderTaskFragment.schDetails.nQty4 > 0) {
            strScheme += ", ";

            strScheme += Integer.toString((int) mSaleOrderTaskFragment.schDetails.nQty4).trim();
            if (mSaleOrderTaskFragment.schDetails.nFree4 > 0) {
                strScheme += " + "
                        + Integer.toString((int) mSaleOrderTaskFragment.schDetails.nFree4).trim();
            } else {
                strScheme += " + "
                        + CCommonFuncs
                        .GetFormattedNumberString(mSaleOrderTaskFragment.schDetails.nFreePer4, 2)
                        + "%";
            }
        }
        if (mSaleOrderTaskFragment.schDetails.nQty5 > 0) {
            strScheme += ", ";

            strScheme += Integer.toString((int) mSaleOrderTaskFragment.schDetails.nQty5).trim();
            if (mSaleOrderTaskFragment.schDetails.nFree5 > 0) {
                strScheme += " + "
                        + Integer.toString((int) mSaleOrderTaskFragment.schDetails.nFree5).trim();
            } else {
                strScheme += " + "
                        + CCommonFuncs
                        .GetFormattedNumberString(mSaleOrderTaskFragment.schDetails.nFreePer5, 2)
                        + "%";
            }
        }
        return strScheme;
    }

}
