/*
 * Runs the registration screen. On a fresh start it reads the stored system record through
 * CMasterSystem and, if a record exists, fills the five fields and forwards straight to
 * ActivityMainMenu on the first onResume. Otherwise it launches ActivityConsent and waits for its
 * result. The register button checks that every field is non-blank, copies the texts into a new
 * CMasterSystem and calls AddNew. On success it moves on to the main menu; on failure it shows the
 * error. Back asks for confirmation, and a Yes ends the process.
 */
package com.mirirel.mvwremotemrclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ActivityRegister extends ActivityCustomBase implements View.OnClickListener {
    /**
     * Tag under which the task fragment is registered, so onCreate can find an existing instance
     * again after recreation.
     */
    private static final String TAG_TASK_FRAGMENT = "task_register";
    LinearLayout layoutLinearMain;
    Button btnRegister;
    /**
     * True only when onCreate ran without saved state; onResume clears it, so the main-menu
     * redirect or the consent launch happens once per fresh start and not on later resumes or
     * after a recreation.
     */
    boolean bFirstTimeCreate;
    /**
     * Set in onCreate when GetSystemRecord finds a stored record; it decides whether the first
     * onResume skips straight to the main menu.
     */
    boolean m_bIsRecordPresentInSysDB;
    private EditText txtUserName;
    private EditText txtShortAddr;
    private EditText txtCompany;
    private EditText txtMobile;
    private EditText txtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_register);
        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag first lets a recreated activity reuse the one the
        // FragmentManager restored instead of adding a second one.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        SetTitle();
        CCommonFuncs.getExternalStorageDir(this, "Logs");
        CCommonFuncs.getExternalStorageDir(this, "PDFFiles");

        // The application context is handed to the CClientApp singleton before any CMasterSystem
        // below is built from it.
        CClientApp.GetInstance().setApplicationContext(getApplicationContext());

        txtUserName = findViewById(R.id.txtUserName);
        txtShortAddr = findViewById(R.id.txtShortAddr);
        txtCompany = findViewById(R.id.txtCompany);
        txtMobile = findViewById(R.id.txtMobile);
        txtEmail = findViewById(R.id.txtEmail);

        btnRegister = findViewById(R.id.btnRegister);

        layoutLinearMain = findViewById(R.id.linearmain);

        m_bIsRecordPresentInSysDB = false;
        CMasterSystem objMasterSystem = new CMasterSystem(CClientApp.GetInstance().getApplicationContext());
        // With a stored record its values fill the fields; otherwise the fields keep their layout
        // contents and the flag stays false.
        if (objMasterSystem.GetSystemRecord()) {

            txtUserName.setText(objMasterSystem.m_strRegiName);
            txtShortAddr.setText(objMasterSystem.m_strShortAddr);
            txtCompany.setText(objMasterSystem.m_strCompany);
            txtMobile.setText(objMasterSystem.m_strMobile);
            txtEmail.setText(objMasterSystem.m_strEmail);

            m_bIsRecordPresentInSysDB = true;
        }
        bFirstTimeCreate = (savedInstanceState == null);

        btnRegister.setOnClickListener(this);

        CreateProgressBar();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        super.onResume();

        // With a stored record this screen is bypassed and finished, so it does not stay
        // underneath the main menu.
        if(bFirstTimeCreate) {
            bFirstTimeCreate = false;
            if(m_bIsRecordPresentInSysDB)
            {
                Intent intentOnline = new Intent(this, ActivityMainMenu.class);
                startActivity(intentOnline);
                finish();
            }
            else
            {
                // Not registered yet: ask for consent first, quit if it is refused
                Intent intent = new Intent(this,ActivityConsent.class);
                // The callback gets the consent screen's result: OK moves focus to the name field,
                // CANCELED finishes and exits the process, and any other code leaves the screen as
                // it is.
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK){
                        txtUserName.requestFocus();
                    }
                    else if(result.getResultCode() == Activity.RESULT_CANCELED){
                        finish();
                        System.exit(0);
                    }
                });
            }
        }

        HandleResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        HandlePause();
    }

    /**
     * Checks the fields from bottom to top and flags each one whose trimmed text is empty. Because
     * every failing check calls requestFocus, the last call wins, so focus lands on the first
     * blank field in the order name, address, company, mobile, email. Returns false if any field
     * was blank.
     */
    private boolean IsValidInputs() {

        boolean bIsValid = true;
        EditText _txtCurrent;
        _txtCurrent = txtEmail;
        if (_txtCurrent.getText().toString().trim().matches("")) {
            _txtCurrent.setError("Input is required");
            _txtCurrent.requestFocus();
            bIsValid = false;
        }
        _txtCurrent = txtMobile;
        if (_txtCurrent.getText().toString().trim().matches("")) {
            _txtCurrent.setError("Input is required");
            _txtCurrent.requestFocus();
            bIsValid = false;
        }
        _txtCurrent = txtCompany;
        if (_txtCurrent.getText().toString().trim().matches("")) {
            _txtCurrent.setError("Input is required");
            _txtCurrent.requestFocus();
            bIsValid = false;
        }
        _txtCurrent = txtShortAddr;
        if (_txtCurrent.getText().toString().trim().matches("")) {
            _txtCurrent.setError("Input is required");
            _txtCurrent.requestFocus();
            bIsValid = false;
        }
        _txtCurrent = txtUserName;
        if (_txtCurrent.getText().toString().trim().matches("")) {
            _txtCurrent.setError("Input is required");
            _txtCurrent.requestFocus();
            bIsValid = false;
        }

        return bIsValid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                if(IsValidInputs()) {
                    RegisterWithAllied();
                }
                break;
        }
    }

    /**
     * Builds a fresh CMasterSystem from the field texts with trailing whitespace removed and calls
     * AddNew. A non-zero nResult shows its strErrorMessage and keeps the user here; zero opens the
     * main menu and finishes this screen.
     */
    private void RegisterWithAllied() {
        CMasterSystem objMasterSystem = new CMasterSystem(CClientApp.GetInstance().getApplicationContext());
        objMasterSystem.m_strRegiName = CCommonFuncs.trimRight(txtUserName.getText().toString());
        objMasterSystem.m_strShortAddr = CCommonFuncs.trimRight(txtShortAddr.getText().toString());
        objMasterSystem.m_strCompany = CCommonFuncs.trimRight(txtCompany.getText().toString());
        objMasterSystem.m_strMobile = CCommonFuncs.trimRight(txtMobile.getText().toString());
        objMasterSystem.m_strEmail = CCommonFuncs.trimRight(txtEmail.getText().toString());

        CResult resultServerCall = objMasterSystem.AddNew();
        if(resultServerCall.nResult!=0) {
            String strTitle = "Error";
            String strMessage = resultServerCall.strErrorMessage;
            ShowAlert(strTitle, strMessage, null);
        } else {
            Intent intentOnline = new Intent(this, ActivityMainMenu.class);
            startActivity(intentOnline);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    /**
     * Back does not close the screen directly; it opens a yes/no dialog tagged QuitDialogFragment,
     * whose positive answer is handled in onDialogPositiveClick.
     */
    @Override
    protected void TakeOnBackPressedAction() {
        String strMessage = "Do you want to exit Application?";
        String strTitle="Confirm !!";

        ShowYesNoDialog(strTitle, strMessage, "QuitDialogFragment");

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Only the quit dialog is acted on; a positive click from a dialog with any other tag, or
        // with no tag, is ignored.
        if (dialog.getTag() != null && dialog.getTag().equalsIgnoreCase("QuitDialogFragment")) {
            finish();
            System.exit(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
