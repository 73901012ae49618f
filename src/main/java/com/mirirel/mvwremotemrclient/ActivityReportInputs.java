/*
 * Collects the inputs for a report (a company chosen from an autocomplete list and a From/To date
 * range) and hands them back to the calling activity through setResult. The report type comes from
 * the launching intent or from saved state, and it selects the title; the outstanding report hides
 * the date inputs. Two CCompanyDetails objects track the company: an item click copies the pick
 * into both, while focus loss and every button click call RevertToCurrentCompany so the text
 * matches the committed company again. Lookup results arrive as messages in onHandleMessage, and
 * ShowReport validates everything before returning RESULT_OK.
 */
package com.mirirel.mvwremotemrclient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ActivityReportInputs extends ActivityCustomBase implements View.OnClickListener {
    /**
     * Holds the company just picked in the dropdown; RevertToCurrentCompany resets its code to -1
     * each time it runs.
     */
    CCompanyDetails m_objSelectedCompany;
    /**
     * The committed company whose code and name ShowReport returns. A code of -1 means no company
     * is chosen; code and name are saved and restored across recreation.
     */
    CCompanyDetails m_objCurrentCompany;
    ProgressBar progressBarCompany;
    AutoCompleteTextView txtCompany;
    /**
     * Index into AppConstants.strReportNames for the title; it is passed back unchanged in the
     * result.
     */
    private int m_nReportType;
    /**
     * Date parts are kept as Calendar uses them, so the month is 0-based (0 is January).
     */
    private int m_FromYear;
    private int m_FromMonth;
    private int m_FromDay;
    private int m_ToYear;
    private int m_ToMonth;
    private int m_ToDay;
    /**
     * Kept so that each call to CCommonFuncs.ShowToast receives the previous toast.
     */
    Toast mToast;
    Button btnFromDate;
    Button btnToDate;
    Button btnShowReport;

    LinearLayout layoutDateInputs;
    private CompanyAutocompleteAdapter companyAdapter;


    /**
     * Taking the item from the adapter by position gives the CCompanyDetails behind the clicked
     * row. Copying it into both objects commits the choice and clears any Invalid Company error.
     */
    private final transient AdapterView.OnItemClickListener OnclickListenerCompany = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            CCompanyDetails objCompanyDetails =
                (CCompanyDetails) txtCompany.getAdapter().getItem(
                        position);
            m_objSelectedCompany.CopyFrom(objCompanyDetails);
            m_objCurrentCompany.CopyFrom(m_objSelectedCompany);
            txtCompany.setError(null);

        }
    };
    /**
     * Leaving the field without clicking an item hands the typed text to RevertToCurrentCompany,
     * which either keeps or replaces it.
     */
    private final transient View.OnFocusChangeListener OnFocusChangeListenerCompany =
        (v, hasFocus) -> {
            if (!hasFocus) {
                RevertToCurrentCompany();
            }
        };

    private static final String TAG_TASK_FRAGMENT = "task_load_products";

    /**
     * Ids shared by updateDateButtonText and showDatePickerDialog to choose between the From and
     * To sets of fields.
     */
    static final int FROM_DATE_DIALOG_ID = 1;
    static final int TO_DATE_DIALOG_ID = 2;

/**
 * Stores the picked date in the From fields and refreshes the From button's label;
 * mToDateSetListener does the same for To.
 */
private final DatePickerDialog.OnDateSetListener mFromDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                m_FromYear = year;
                m_FromMonth = monthOfYear;
                m_FromDay = dayOfMonth;
                updateDateButtonText(FROM_DATE_DIALOG_ID);
            }
        };
    private final DatePickerDialog.OnDateSetListener mToDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    m_ToYear = year;
                    m_ToMonth = monthOfYear;
                    m_ToDay = dayOfMonth;
                    updateDateButtonText(TO_DATE_DIALOG_ID);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_report_inputs);

        // Create the task fragment if it is not already added
        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        m_objSelectedCompany = new CCompanyDetails();
        m_objCurrentCompany = new CCompanyDetails();

        layoutDateInputs = findViewById(R.id.layoutDateInput);
        btnFromDate = findViewById(R.id.pickFromDate);
        btnFromDate.setOnClickListener(this);
        btnToDate = findViewById(R.id.pickToDate);
        btnToDate.setOnClickListener(this);
        btnShowReport = findViewById(R.id.btnShowReport);
        btnShowReport.setOnClickListener(this);

        txtCompany = findViewById(R.id.autoCompCompany);
        progressBarCompany = findViewById(R.id.progressBarCompany);
        companyAdapter = new CompanyAutocompleteAdapter(this, R.layout.company_dropdown_item);
        companyAdapter.SetProgressBar(progressBarCompany);
        txtCompany.setAdapter(companyAdapter);
        txtCompany
                .setOnItemClickListener(OnclickListenerCompany);
        txtCompany.setOnFocusChangeListener(OnFocusChangeListenerCompany);
        // Defaults meaning no company: code -1 and an empty name. They are replaced only when
        // restoring saved state.
        int nCompCode = (-1);
        String strCompName = "";
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            // A missing extra falls back to 0, which is then used as the strReportNames index.
            m_nReportType = intent.getIntExtra("reporttype", 0);

            // From date: 30 days back, kept within the financial year
            Calendar minDate = Calendar.getInstance();
            // When today is past FinYearEnd, the starting point moves to FinYearEnd's date.
            // set(year, month, date) leaves the time of day unchanged.
            if(minDate.after(CClientApp.GetInstance().commonConfig.FinYearEnd))
                minDate.set(CClientApp.GetInstance().commonConfig.FinYearEnd.get(Calendar.YEAR), CClientApp.GetInstance().commonConfig.FinYearEnd.get(Calendar.MONTH), CClientApp.GetInstance().commonConfig.FinYearEnd.get(Calendar.DATE));
            // Example: if today is ten days after FinYearStart, stepping back 30 days lands before
            // FinYearStart, so From is clamped to FinYearStart.
            minDate.add(Calendar.DATE, -30);
            if(minDate.before(CClientApp.GetInstance().commonConfig.FinYearStart))
                minDate.set(CClientApp.GetInstance().commonConfig.FinYearStart.get(Calendar.YEAR), CClientApp.GetInstance().commonConfig.FinYearStart.get(Calendar.MONTH), CClientApp.GetInstance().commonConfig.FinYearStart.get(Calendar.DATE));
            m_FromYear = minDate.get(Calendar.YEAR);
            m_FromMonth = minDate.get(Calendar.MONTH);
            m_FromDay = minDate.get(Calendar.DATE);

            // To date: today, but not after the end of the financial year
            Calendar maxDate = Calendar.getInstance();
            if(maxDate.after(CClientApp.GetInstance().commonConfig.FinYearEnd))
                maxDate.set(CClientApp.GetInstance().commonConfig.FinYearEnd.get(Calendar.YEAR), CClientApp.GetInstance().commonConfig.FinYearEnd.get(Calendar.MONTH), CClientApp.GetInstance().commonConfig.FinYearEnd.get(Calendar.DATE));
            m_ToYear = maxDate.get(Calendar.YEAR);
            m_ToMonth = maxDate.get(Calendar.MONTH);
            m_ToDay = maxDate.get(Calendar.DATE);

        } else {

            // Restores the values onSaveInstanceState wrote under the same keys; missing ints fall
            // back to 0 and a missing name to null.
            m_nReportType = savedInstanceState.getInt("reporttype", 0);
            m_FromYear = savedInstanceState.getInt("fromyear", 0);
            m_FromMonth = savedInstanceState.getInt("frommonth", 0);
            m_FromDay = savedInstanceState.getInt("fromday", 0);
            m_ToYear = savedInstanceState.getInt("toyear", 0);
            m_ToMonth = savedInstanceState.getInt("tomonth", 0);
            m_ToDay = savedInstanceState.getInt("today", 0);
            nCompCode = savedInstanceState.getInt("compid", 0);
            strCompName = savedInstanceState.getString("compname");
        }

        // Only the current company is seeded here; the selected one changes only through an item
        // click or a revert.
        m_objCurrentCompany.nCompCode = nCompCode;
        m_objCurrentCompany.strCompName = strCompName;

        // The trimmed report name becomes the title, so m_nReportType must be a valid index into
        // strReportNames.
        setTitle(AppConstants.strReportNames[m_nReportType].trim());


        updateDateButtonText(FROM_DATE_DIALOG_ID);
        updateDateButtonText(TO_DATE_DIALOG_ID);

        // The outstanding report takes no dates, so its date block is hidden; the From and To
        // values are still computed and returned.
        if (m_nReportType == AppConstants.REPORT_TYPE_OUTSTANDING) {
            layoutDateInputs.setVisibility(View.GONE);
        }
        CreateProgressBar();

        txtCompany.setFocusable(true);
        txtCompany.requestFocus();

    }

    /**
     * Makes the field agree with the committed company. The pending selection is cleared first.
     * With no committed company, the text is emptied and flagged Invalid Company. Otherwise the
     * text is reset to the company's toString, unless the right-trimmed typed text equals the
     * first 30 characters of that string (or all of it, if shorter), ignoring case. Example: for a
     * 40-character name, text matching its first 30 characters is left alone, and anything else is
     * replaced by the full name.
     */
    private void RevertToCurrentCompany() {
        m_objSelectedCompany.nCompCode = (-1);
        if (m_objCurrentCompany.nCompCode == (-1)) {
            txtCompany.setText("");
            txtCompany.setError("Invalid Company");
        }
        else {
            String strTyped =
                    CCommonFuncs.trimRight(txtCompany.getText().toString()).toUpperCase();
            int nMaxLen = m_objCurrentCompany.toString().length();
            nMaxLen = (nMaxLen > 30) ? 30 : nMaxLen;
            if (!strTyped.equals(m_objCurrentCompany.toString().substring(0,
                    nMaxLen).toUpperCase())) {
                txtCompany.setText(m_objCurrentCompany.toString());
            }
        }
    }

    @Override
    public void onResume() {

        // On every resume the adapter is given the messenger of the task fragment found or added
        // in onCreate, before the base class's resume handling runs.
        companyAdapter.SetMessenger(mTaskFragment.messenger);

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
        getMenuInflater().inflate(R.menu.menu_activity_report_inputs, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        // Back returns RESULT_CANCELED with an empty intent, so the caller receives no report
        // inputs.
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones read in onCreate; compid is narrowed to int when saved.
        savedInstanceState.putInt("reporttype", m_nReportType);
        savedInstanceState.putInt("fromyear", m_FromYear);
        savedInstanceState.putInt("frommonth", m_FromMonth);
        savedInstanceState.putInt("fromday", m_FromDay);
        savedInstanceState.putInt("toyear", m_ToYear);
        savedInstanceState.putInt("tomonth", m_ToMonth);
        savedInstanceState.putInt("today", m_ToDay);
        savedInstanceState.putInt("compid", (int) m_objCurrentCompany.nCompCode);
        savedInstanceState.putString("compname", m_objCurrentCompany.strCompName);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Builds a day/month/year label. For example, m_FromDay 5 and m_FromMonth 0 make the From
     * button read 5/1/ followed by the year.
     */
    private void updateDateButtonText(int nDateDialogID) {
        switch (nDateDialogID) {
            case FROM_DATE_DIALOG_ID:
                btnFromDate.setText(
                        new StringBuilder()
                                // Month is 0 based, just add 1
                                .append(m_FromDay).append("/")
                                .append((m_FromMonth + 1)).append("/")
                                .append(m_FromYear)
                );
                break;

            case TO_DATE_DIALOG_ID:
                btnToDate.setText(
                        new StringBuilder()
                                // Month is 0 based, just add 1
                                .append(m_ToDay).append("/")
                                .append((m_ToMonth + 1)).append("/")
                                .append(m_ToYear)
                );
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every button click first reverts unconfirmed company text, so ShowReport sees only the
        // committed company and a half-typed name is not kept.
        RevertToCurrentCompany();
        switch (v.getId()) {
            case R.id.btnShowReport:
                ShowReport();
                break;
            case R.id.pickFromDate:
                showDatePickerDialog(FROM_DATE_DIALOG_ID);
                break;
            case R.id.pickToDate:
                showDatePickerDialog(TO_DATE_DIALOG_ID);
                break;
        }
    }

    /**
     * Opens a date picker preset to the stored From or To date and bound to the matching listener.
     * Both pickers are limited to the range from MinAllowedDateForRpt to FinYearEnd. For any other
     * id the date stays 0/0/0 and the listener does nothing.
     */
    public void showDatePickerDialog(int id) {
        DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {};
        int year = 0,month = 0,day = 0;
        DatePickerDialog datePickerDialog;
        switch (id) {
            case FROM_DATE_DIALOG_ID:
                onDateSetListener = mFromDateSetListener;
                year = m_FromYear;
                month = m_FromMonth;
                day = m_FromDay;
                break;
            case TO_DATE_DIALOG_ID:
                onDateSetListener = mToDateSetListener;
                year = m_ToYear;
                month = m_ToMonth;
                day = m_ToDay;
                break;
        }
        datePickerDialog = new DatePickerDialog(this, onDateSetListener, year, month, day);
        if(id == TO_DATE_DIALOG_ID || id == FROM_DATE_DIALOG_ID) {
            DatePicker dp = datePickerDialog.getDatePicker();
            dp.setMinDate(CClientApp.GetInstance().commonConfig.MinAllowedDateForRpt.getTimeInMillis());
            dp.setMaxDate(CClientApp.GetInstance().commonConfig.FinYearEnd.getTimeInMillis());
        }
        datePickerDialog.show();
    }

    /**
     * Checks run in order: a company must be committed; To must not be before From; the range must
     * not start before FinYearStart while ending after FinYearStart or FinYearEnd; and the span
     * must be at most 31 days. The first failed check shows an alert and keeps the screen open.
     * When all pass, every input is returned with RESULT_OK and the screen finishes.
     */
    public void ShowReport() {
        if(m_objCurrentCompany.nCompCode == (-1)) {
            ShowAlert("Error", "Please Select Company", null);
        }
        else
        {
            Calendar gcFrom = Calendar.getInstance();
            Calendar gcTo = Calendar.getInstance();

            // set(year, month, date) keeps the clock time taken by getInstance, so both calendars
            // carry about the current time and the comparisons act on the day.
            gcFrom.set(m_FromYear, m_FromMonth, m_FromDay);
            gcTo.set(m_ToYear, m_ToMonth, m_ToDay);

            if (gcTo.before(gcFrom)) {
                ShowAlert("Error", "To Date cannot be less than From Date", null);
            }
            else {
                if (gcFrom.before(CClientApp.GetInstance().commonConfig.FinYearStart) &&
                        (gcTo.after(CClientApp.GetInstance().commonConfig.FinYearStart) ||
                              gcTo.after(CClientApp.GetInstance().commonConfig.FinYearEnd))) {
                    ShowAlert("Error",
                            "Date Range must be from same Financial Year", null);
                }
                else {
                    long lResultDifferenceTimeInMiliseconds =
                        gcTo.getTimeInMillis() - gcFrom.getTimeInMillis();
                    // toDays drops any part of a day, so a gap of up to 31 whole days is accepted
                    // and a gap of 32 days is rejected.
                    long lResultDifferenceTinDays =
                        TimeUnit.MILLISECONDS.toDays(Math.abs(lResultDifferenceTimeInMiliseconds));
                    if (31 < (lResultDifferenceTinDays)) {
                        ShowAlert("Error", "Report period should be maximum of one month", null);
                    }
                    else {
                        Intent intentReturn = new Intent();
                        intentReturn.putExtra("reporttype", m_nReportType);
                        intentReturn.putExtra("compcode", m_objCurrentCompany.nCompCode);
                        intentReturn.putExtra("compname", m_objCurrentCompany.strCompName);
                        intentReturn.putExtra("fromyear", m_FromYear);
                        intentReturn.putExtra("frommonth", m_FromMonth);
                        intentReturn.putExtra("fromday", m_FromDay);
                        intentReturn.putExtra("toyear", m_ToYear);
                        intentReturn.putExtra("tomonth", m_ToMonth);
                        intentReturn.putExtra("today", m_ToDay);

                        setResult(Activity.RESULT_OK, intentReturn);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public boolean onHandleMessage(Message msg, Context cContext) {

        switch(msg.what) {
            case AppConstants.MSG_SHOW_COMPANY_RESULT_MSG:
                OnAutoCompResultMsg(msg);
                return true;

            default:
                return false;
        }
    }

    /**
     * Parses the message's data bundle into a CResult and acts only on failure: a non-zero nResult
     * shows strErrorMessage as a long toast at the top, reusing mToast. A null message is ignored.
     */
    private void OnAutoCompResultMsg(Message msg) {
        if(msg != null) {
            CResult objResult = new CResult();
            CMLCommon.ParseResult(msg.getData(), objResult);
            if (objResult.nResult != 0) {
                mToast = CCommonFuncs.ShowToast(mToast, this, objResult.strErrorMessage, Toast.LENGTH_LONG, Gravity.TOP);
            }
        }
    }
}
