/*
 * Lets the user pick a cutoff date, which defaults to two months before today, and request the
 * products previously recorded for a party, then hands the server's reply back to the caller.
 * onCreate finds or adds the tagged task fragment whose messenger receives the worker's reply,
 * restores or initializes the party name and date, and shows the date on the picker button. Load
 * submits the request and shows progress. onHandleMessage hides progress and routes the
 * REQ_GET_PRODUCTS_FROM_HISTORY reply to OnGetProductsFromHistoryResponse, which on success
 * finishes with RESULT_OK and otherwise shows an alert. Backing out asks for confirmation and then
 * finishes with RESULT_CANCELED.
 */
package com.mirirel.mvwremotemrclient;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import org.json.JSONObject;

public class ActivityAddProductsFromHistory
        extends ActivityCustomBase
        implements View.OnClickListener {

    /**
     * Tag under which the task fragment is added and later looked up, so a recreated activity
     * reuses the registered fragment instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "task_load_products";
    Button btnLaterThanDate, btnLoad;
    TextView lblPartyName;
    String m_strPartyName;
    /**
     * Cutoff date kept as Calendar fields with a 0-based month (0 = January), the form both
     * Calendar.set and DatePickerDialog take, so it passes to them unchanged and is shifted by one
     * only for display.
     */
    private int m_Later_Than_Year;
    private int m_Later_Than_Month;
    private int m_Later_Than_Day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity_add_products_from_history);

        FragmentManager fm = getSupportFragmentManager();

        // After a configuration change the fragment registered under the tag is found here, so its
        // messenger, progress flag and queued alert carry over to the new activity instance.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        // A touch outside the window does not close the screen, so leaving always goes through the
        // confirmation in TakeOnBackPressedAction or through a result.
        setFinishOnTouchOutside(false);

        setTitle(R.string.load_prod_dlg_title);

        lblPartyName = findViewById(R.id.lblPartyName);
        btnLoad = findViewById(R.id.btnLoad);
        btnLoad.setOnClickListener(this);
        btnLaterThanDate = findViewById(R.id.pickDate);
        btnLaterThanDate.setOnClickListener(this);

        // Runs after setContentView because it adds the spinner layer on top of the content just
        // set.
        CreateProgressBar();

        // On first start the party name comes from the launching intent; after recreation all four
        // values come from the keys written in onSaveInstanceState, which must match these.
        if (savedInstanceState == null) {
            m_strPartyName = getIntent().getStringExtra("partyname");
            // initialize with the date two months back
            Calendar calendar = Calendar.getInstance();
            // If the target month is shorter, Calendar.add moves the day to that month's last day,
            // so day 31 becomes day 30 in a 30-day month.
            calendar.add(Calendar.MONTH, -2);
            m_Later_Than_Year = calendar.get(Calendar.YEAR);
            m_Later_Than_Month = calendar.get(Calendar.MONTH);
            m_Later_Than_Day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            m_strPartyName = savedInstanceState.getString("partyname", "");
            m_Later_Than_Year = savedInstanceState.getInt("laterthanyear", 0);
            m_Later_Than_Month = savedInstanceState.getInt("laterthanmonth", 0);
            m_Later_Than_Day = savedInstanceState.getInt("laterthanday", 0);
        }
        // The trimmed name is both displayed and stored, so it is also what onSaveInstanceState
        // saves.
        m_strPartyName = CCommonFuncs.trimRight(m_strPartyName);
        lblPartyName.setText(m_strPartyName);

        updateDisplay();
    }

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        ShowYesNoDialog("Confirm !!", "Do you want to quit?", "CancelDialogFragment");
    }

    /**
     * Formats the cutoff as day/month/year, so month field 0 with day 5 shows as 5/1 followed by
     * the year.
     */
    private void updateDisplay() {
        StringBuilder builder = new StringBuilder()
                // Month is 0 based so add 1
                .append(m_Later_Than_Day).append("/").append(m_Later_Than_Month + 1).append("/").append(m_Later_Than_Year);
        btnLaterThanDate.setText(builder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pickDate:
                showDatePickerDialog();
                break;
            case R.id.btnLoad:
                LoadProductsFromHistory();
                break;
        }
    }

    /**
     * Only MSG_SENDREQUEST_AND_READ_RESPONSE is claimed (true). Progress is hidden for any
     * protocol in it, but only the products-from-history reply is processed, and other message
     * types return false.
     */
    @Override
    public boolean onHandleMessage(Message msg, Context c) {
        boolean bReturnValue = false;
        int iProtocol = msg.arg1;

        switch (msg.what) {
            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE:
                bReturnValue = true;
                HideProgress();
                switch (iProtocol) {
                    case CAppRequests.REQ_GET_PRODUCTS_FROM_HISTORY:
                        OnGetProductsFromHistoryResponse(msg);
                        break;
                }
                break;
        }
        return bReturnValue;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if ((dialog.getTag() != null) && (dialog.getTag().equalsIgnoreCase("CancelDialogFragment"))) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("partyname", m_strPartyName);
        outState.putInt("laterthanyear", m_Later_Than_Year);
        outState.putInt("laterthanmonth", m_Later_Than_Month);
        outState.putInt("laterthanday", m_Later_Than_Day);
        super.onSaveInstanceState(outState);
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
     * Calendar.set changes only the date fields, so the cutoff carries the current time of day.
     * The account code is read as a double from the "accode" extra, or -1 if it is absent. A
     * nonzero nResult means the request was never queued, so an alert is shown. Zero means the
     * reply will arrive through mTaskFragment.messenger into onHandleMessage, so progress stays up
     * until then.
     */
    public void LoadProductsFromHistory() {
        CResult objResult;
        Calendar laterThanDate = Calendar.getInstance();
        laterThanDate.set(m_Later_Than_Year, m_Later_Than_Month, m_Later_Than_Day);
        objResult = CClientMasterProduct.SubmitGetProductsFromHistory(getIntent().getDoubleExtra("accode", -1), laterThanDate, mTaskFragment.messenger);
        if (objResult.nResult != 0) {
            CLogger.LogError("mvwremotemrclient", "ActivityAddProductsFromHistory::LoadProductsFromHistory",
                    "Could not submit Get Products From History request\r\n");
            ShowAlert("Error", objResult.strErrorMessage, null);
        } else {
            ShowProgress();
        }
    }

    /**
     * Checks two levels: the transport result in the bundle via ParseResult, then the status
     * inside the response JSON via IsStatusSuccess. Either failure shows
     * objResult.strErrorMessage. Any exception, such as a JSONException from a malformed
     * response_data, is logged and shown instead.
     */
    private void OnGetProductsFromHistoryResponse(Message msg) {
        CResult objResult = new CResult();
        Bundle b = msg.getData();
        try {
            CMLCommon.ParseResult(b, objResult);
            if (objResult.nResult == 0) {
                Intent returnIntent = new Intent();
                String strResponseData = b.getString("response_data");
                if (CMLCommon.IsStatusSuccess(new JSONObject(strResponseData), objResult)) {
                    // products list is in response data
                    returnIntent.putExtra("products_from_history", strResponseData);

                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    CLogger.LogError("mvwremotemrclient", "OnGetProductsFromHistoryResponse", "Failed to get products from history\r\n");
                    ShowAlert("Error", objResult.strErrorMessage, null);
                }
            } else {
                CLogger.LogError("mvwremotemrclient", "OnGetProductsFromHistoryResponse", "Failed to get products from history\r\n");
                ShowAlert("Error", objResult.strErrorMessage, null);
            }
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "OnGetProductsFromHistoryResponse",
                    "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting products from history", null);
        }
    }

    /**
     * Opens the picker preset to the current cutoff, and the chosen date arrives in
     * mLaterThanDateSetListener.
     */
    public void showDatePickerDialog() {
        new DatePickerDialog(
                this,
                mLaterThanDateSetListener,
                m_Later_Than_Year,
                m_Later_Than_Month,
                m_Later_Than_Day).show();
    }

    /**
     * Stores the picked date (month still 0-based) and refreshes the button, so the next Load and
     * any saved state use the new cutoff.
     */
    private final DatePickerDialog.OnDateSetListener mLaterThanDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    m_Later_Than_Year = year;
                    m_Later_Than_Month = monthOfYear;
                    m_Later_Than_Day = dayOfMonth;
                    updateDisplay();
                }
            };
}
