/*
 * Lets the user create, alter or delete one distributor record holding a name and a server. In add
 * mode the name is typed into an autocomplete field whose adapter sends its lookup results back as
 * messages through the task fragment's messenger. In edit mode a plain text field is filled by
 * loading the record from the code passed in the intent. Submit validates the input and opens a
 * yes/no dialog, and that dialog's tag routes the positive click to the save, delete or quit
 * handler. The action and distributor code are written to the saved-state bundle so a recreated
 * activity can restore its mode.
 */
package com.mirirel.mvwremotemrclient;

import android.content.ContentValues;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ActivityDistributor extends ActivityCustomBase implements View.OnClickListener
{
    /**
     * Supplies suggestions for the autocomplete name field; it is given the progress bar here and
     * the fragment's messenger in every onResume, so its results reach onHandleMessage.
     */
    private DistributorAutoCompleteAdapter distributorAdapter;
    Toast mToast;
    private EditText txtDistributorName;
    private AutoCompleteTextView	txtAutoCompleteDistributorName;
    private EditText txtServer;
    /**
     * Add or edit mode, which decides which name field is visible, which one is read on submit and
     * focus loss, and whether the delete menu is inflated.
     */
    private int m_nMasterAction;
    private static final String TAG_TASK_FRAGMENT = "distributor_fragment";
    /**
     * Record being edited; m_nDistcode 0 means a new distributor, and OnSaveConfirmation and the
     * title both branch on that value rather than on m_nMasterAction.
     */
    CMasterDistributor m_objMasterDistributor;
    ProgressBar progressBarDistributorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_distributor);
        TextView txtTitle = findViewById(R.id.lblTitle);

        txtDistributorName = findViewById(R.id.txtDistributorName);
        txtServer = findViewById(R.id.txtServer);

        txtDistributorName.setOnFocusChangeListener(OnFocusChangeListenerDistributor);

        txtAutoCompleteDistributorName = findViewById(R.id.autoCompleteTxtDistributorName);
        progressBarDistributorName = findViewById(R.id.progressBarDistributorName);
        distributorAdapter = new DistributorAutoCompleteAdapter(this, R.layout.distributor_dropdown_item);
        distributorAdapter.SetProgressBar(progressBarDistributorName);
        txtAutoCompleteDistributorName.setAdapter(distributorAdapter);
        txtAutoCompleteDistributorName.setOnItemClickListener(OnclickListenerDistributorName);
        txtAutoCompleteDistributorName.setOnFocusChangeListener(OnFocusChangeListenerDistributor);

        FragmentManager fm = getSupportFragmentManager();
        // A fragment already registered under the tag means the activity is being recreated, so
        // the intent extras are read only when this lookup returns null.
        mTaskFragment = (MainActivityFragment)fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        m_objMasterDistributor = new CMasterDistributor(CClientApp.GetInstance().getApplicationContext());
        m_objMasterDistributor.m_nDistcode = 0;

        // 1 = create, 2 = alter
        m_nMasterAction = AppConstants.MASTER_ACTION_ADD;

        // First creation: the fragment is registered, and the mode and code come from the
        // launching intent; without an "action" extra the add defaults stand and neither name
        // field is hidden.
        if(mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();

            Intent it = getIntent();

            if(it.hasExtra("action")){
                m_nMasterAction = it.getIntExtra("action", AppConstants.MASTER_ACTION_ADD);
                if(m_nMasterAction == AppConstants.MASTER_ACTION_ADD){
                    m_objMasterDistributor.m_nDistcode = 0;
                    // Add mode uses only the autocomplete field, so the plain name field is
                    // hidden.
                    txtDistributorName.setVisibility(View.INVISIBLE);
                } else if(m_nMasterAction == AppConstants.MASTER_ACTION_EDIT){
                    txtAutoCompleteDistributorName.setVisibility(View.INVISIBLE);
                    progressBarDistributorName.setVisibility(View.INVISIBLE);
                    // The code is read as a double, matching the double that
                    // ActivityDistributorSelect puts in the intent.
                    m_objMasterDistributor.m_nDistcode = it.getDoubleExtra("DISTCODE", 0);

                    // Load fetches the record for m_nDistcode; on success the name and server
                    // members are copied into the fields below.
                    CResult oResult = m_objMasterDistributor.Load();

                    if(oResult.nResult !=  0){
                        // show error message and go back to Main Menu
                        txtDistributorName.setText("");
                        txtServer.setText("");

                        // The "finish" tag makes onDialogOkClick return to the main menu once the
                        // error is acknowledged.
                        ShowAlert("Error", oResult.strErrorMessage, "finish");
                    } else{
                        txtDistributorName.setText(m_objMasterDistributor.m_szDistName);
                        txtServer.setText(m_objMasterDistributor.m_szServer);
                    }
                }
            }
        } else{
            // activity recreated with the retained fragment
            if(savedInstanceState != null){
                // Recreation path: mode and code come from the bundle written in
                // onSaveInstanceState, defaulting to add and 0 when they are absent.
                m_nMasterAction = savedInstanceState.getInt("action", AppConstants.MASTER_ACTION_ADD);
                m_objMasterDistributor.m_nDistcode = savedInstanceState.getDouble("DISTCODE", 0);

                if(m_nMasterAction ==  AppConstants.MASTER_ACTION_ADD){
                    txtDistributorName.setVisibility(View.INVISIBLE);
                }

                if(m_nMasterAction ==  AppConstants.MASTER_ACTION_EDIT){
                    txtAutoCompleteDistributorName.setVisibility(View.INVISIBLE);
                    progressBarDistributorName.setVisibility(View.INVISIBLE);

                    // Load runs again here only to detect a failure; on success the text fields
                    // are not set from the record.
                    CResult oResult = m_objMasterDistributor.Load();

                    if(oResult.nResult != 0){
                        // show error message and go back to Main Menu
                        txtDistributorName.setText("");
                        txtServer.setText("");
                        ShowAlert("Error", oResult.strErrorMessage, "finish");
                    }
                }
            }
        }

        // Focus goes to whichever name field is visible in the current mode.
        if(m_nMasterAction ==  AppConstants.MASTER_ACTION_ADD){
            txtAutoCompleteDistributorName.requestFocus();
        } else{
            txtDistributorName.requestFocus();
        }

        SetTitle();

        findViewById(R.id.btnSubmit).setOnClickListener(this);
        // Example: an edit launch with DISTCODE 12.0 leaves m_nDistcode at 12.0, so the title
        // reads "Alteration"; an add launch keeps 0 and reads "Creation".
        if(m_objMasterDistributor.m_nDistcode == 0)
        {
            txtTitle.setText("Distributor (Creation)");
        }
        else
        {
            txtTitle.setText("Distributor (Alteration)");
        }

        CreateProgressBar();
    } // onCreate

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both values are needed so the recreation branch of onCreate can restore the mode and
        // reload the same record.
        savedInstanceState.putDouble("DISTCODE", m_objMasterDistributor.m_nDistcode);
        savedInstanceState.putInt("action", m_nMasterAction);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(m_nMasterAction == AppConstants.MASTER_ACTION_EDIT)
        {
            // The delete action is offered only when an existing record was opened for editing.
            getMenuInflater().inflate(R.menu.menu_activity_distributor, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_delete) {
            // The tag is matched in onDialogPositiveClick to call OnDeleteConfirmation.
            ShowYesNoDialog("Confirm !!", "Delete Distributor?",  "DeleteDistributorFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is not allowed to close the screen directly; it goes through a quit confirmation
        // that leads to the main menu.
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction(){
        ShowYesNoDialog("Confirm !!", "Do you want to quit?", "QuitDialogFragment");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {

            String strDistName;
            View focusView;

            // The name is read from the field that matches the mode, and the field to focus on
            // error is picked at the same time.
            if (m_nMasterAction == AppConstants.MASTER_ACTION_ADD) {
                strDistName = CCommonFuncs.trimRight(txtAutoCompleteDistributorName.getText().toString());
                focusView = findViewById(R.id.autoCompleteTxtDistributorName);
            } else {
                strDistName = CCommonFuncs.trimRight(txtDistributorName.getText().toString());
                focusView = findViewById(R.id.txtDistributorName);
            }

            String strServer = CCommonFuncs.trimRight(txtServer.getText().toString());

            // Both values have trailing spaces removed first, so a name made only of trailing
            // spaces counts as empty.
            if (strDistName.equals("")) {
                focusView.requestFocus();
                ShowAlert("Error", "Please enter distributor name", null);
                return;
            } else if (strServer.equals("")) {
                txtServer.requestFocus();
                ShowAlert("Error", "Please enter server details", null);
                return;
            } else {
                // A nonzero nResult from ChkRef rejects the name and carries the message to show;
                // the save itself happens only after the user confirms in the dialog.
                CResult oResult = m_objMasterDistributor.ChkRef(strDistName);

                if (oResult.nResult != 0) {
                    // show error
                    ShowAlert("Error", oResult.strErrorMessage, null);
                    return;
                } else {
                    // The keyboard is hidden while the dialog is shown, and onDialogNegativeClick
                    // shows it again if the save is cancelled.
                    CCommonFuncs.hideSoftKeyboard(getCurrentFocus(), this);
                    ShowYesNoDialog("Confirm !!", "Do you want to save?", "SaveDialogFragment");

                }
            }
        }
    }

    /**
     * Runs after the save dialog is confirmed; it checks the name again, copies the field values
     * into the record, then adds a new record when m_nDistcode is 0 or updates the existing one
     * otherwise. Unlike onClick, it passes ChkRef the text without trimming.
     */
    void OnSaveConfirmation()
    {
        CResult oResult;

        if(m_objMasterDistributor.m_nDistcode == 0)
        {
            oResult = m_objMasterDistributor.ChkRef(txtAutoCompleteDistributorName.getText().toString());
        }
        else
        {
            oResult = m_objMasterDistributor.ChkRef(txtDistributorName.getText().toString());
        }

        if(oResult.nResult == 0)
        {
            // everything is perfect
            if(m_objMasterDistributor.m_nDistcode == 0) {
                m_objMasterDistributor.m_szDistName = txtAutoCompleteDistributorName.getText().toString();
            }
            else {
                m_objMasterDistributor.m_szDistName = txtDistributorName.getText().toString();
            }

            // The members hold untrimmed text; only the update path below trims and truncates it
            // before writing.
            m_objMasterDistributor.m_szServer = txtServer.getText().toString();

            if(m_objMasterDistributor.m_nDistcode == 0) {
                // ShowProgress and HideProgress bracket the AddNew call, which runs on this thread
                // before the result is checked.
                ShowProgress();
                oResult = m_objMasterDistributor.AddNew();
                HideProgress();

                if (oResult.nResult != 0) {
                    // show error message
                    ShowAlert("Error", oResult.strErrorMessage, null);
                } else {
                    // everything is perfect
                    m_objMasterDistributor.SetMembersToDefaults();
                    // After a successful add the fields are cleared and the autocomplete field
                    // gets focus and the keyboard, so another distributor can be entered straight
                    // away.
                    txtServer.setText("");

                    txtAutoCompleteDistributorName.setText("");
                    txtAutoCompleteDistributorName.requestFocus();

                    // show success message
                    CCommonFuncs.ShowToast(this, "new distributor added", Toast.LENGTH_SHORT, Gravity.CENTER);
                    showKeyboard(txtAutoCompleteDistributorName);
                }
            } else {
                ShowProgress();
                ContentValues updateMap = new ContentValues();
                // The stored columns are limited in length: a 90-character name is cut to 72
                // characters and a 130-character server to 100.
                updateMap.put("DISTNAME", CCommonFuncs.TrimRightAndTruncate(m_objMasterDistributor.m_szDistName, 72));
                updateMap.put("SERVER", CCommonFuncs.TrimRightAndTruncate(m_objMasterDistributor.m_szServer, 100));
                oResult = m_objMasterDistributor.Update(updateMap);
                HideProgress();

                if (oResult.nResult != 0) {
                    // show error message
                    ShowAlert("Error", oResult.strErrorMessage, null);
                }else {
                    // everything is perfect
                    Intent it = new Intent(this,
                            com.mirirel.mvwremotemrclient.ActivityDistributorSelect.class);
                    // After an update the user returns to the selection list, and finish removes
                    // this screen so back cannot return to it.
                    startActivity(it);
                    finish();
                }
            }
        }
        else
        {
            // show error message
            ShowAlert("Error", oResult.strErrorMessage, null);
        }

    }

    /**
     * Deletes the record with the current m_nDistcode; it is reached only through the delete menu,
     * which exists only in edit mode, and on success it opens the selection list.
     */
    void OnDeleteConfirmation(){
        CResult oResult = m_objMasterDistributor.Delete();

        if (oResult.nResult != 0) {
            // show error message
            ShowAlert("Error", oResult.strErrorMessage, null);
        } else{
            Intent it = new Intent(this,
                    com.mirirel.mvwremotemrclient.ActivityDistributorSelect.class);
            startActivity(it);
            finish();
        }
    }

    /**
     * Shared by both name fields: when a field loses focus, the field for the current mode is
     * marked blank or given ChkRef's error message.
     */
    private final transient View.OnFocusChangeListener OnFocusChangeListenerDistributor = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            CResult oResult;
            if (!hasFocus) {
                if (m_nMasterAction == AppConstants.MASTER_ACTION_ADD) {
                    if (CCommonFuncs.trimRight(txtAutoCompleteDistributorName.getText().toString()).equals("")) {
                        txtAutoCompleteDistributorName.setError("cannot be blank");
                    } else {
                        oResult = m_objMasterDistributor.ChkRef(txtAutoCompleteDistributorName.getText().toString());
                        // The previous error is cleared before the new result is applied, so a
                        // message from an earlier check does not remain after the name becomes
                        // valid.
                        txtAutoCompleteDistributorName.setError(null);
                        if (oResult.nResult != 0) {
                            txtAutoCompleteDistributorName.setError(oResult.strErrorMessage);
                        }
                    }
                } else {
                    if (CCommonFuncs.trimRight(txtDistributorName.getText().toString()).equals("")) {
                        txtDistributorName.setError("cannot be blank");
                    } else {
                        oResult = m_objMasterDistributor.ChkRef(txtDistributorName.getText().toString());
                        txtDistributorName.setError(null);
                        if (oResult.nResult != 0) {
                            txtDistributorName.setError(oResult.strErrorMessage);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();

        // The fragment's messenger is handed to the adapter each time the screen resumes, so
        // suggestion results are delivered to this activity instance.
        distributorAdapter.SetMessenger(mTaskFragment.messenger);

        HandleResume();

        if(m_nMasterAction == AppConstants.MASTER_ACTION_EDIT) {
            // Puts the cursor at the end of the loaded name.
            txtDistributorName.setSelection(txtDistributorName.getText().toString().length());
        }

    } //onResume

    @Override
    public void onPause(){
        super.onPause();

        HandlePause();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The dialog tag decides the action: quit goes to the main menu, and save or delete calls
        // the matching confirmation handler; any other tag does nothing.
        if(dialog.getTag() != null) {
            if (dialog.getTag().equalsIgnoreCase("QuitDialogFragment")) {
                Intent it = new Intent(this, com.mirirel.mvwremotemrclient.ActivityMainMenu.class);
                startActivity(it);
                finish();
            } else if (dialog.getTag().equalsIgnoreCase("SaveDialogFragment")) {
                OnSaveConfirmation();
            } else if (dialog.getTag().equalsIgnoreCase("DeleteDistributorFragment")) {
                OnDeleteConfirmation();
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog){
        if(dialog.getTag() != null) {
            if (dialog.getTag().equalsIgnoreCase("SaveDialogFragment")) {
                CCommonFuncs.showSoftKeyboard(getCurrentFocus(), this);
            }
        }
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog){

        String strTag = dialog.getTag();

        if( strTag != null) {
            // Only the "finish" tag set by a failed Load acts; plain error alerts use a null tag
            // and are ignored here.
            if (strTag.equalsIgnoreCase("finish")) {
                // go back to Main Menu
                Intent it = new Intent(this, com.mirirel.mvwremotemrclient.ActivityMainMenu.class);
                startActivity(it);
                finish();
            }
        }
    }

    private final transient AdapterView.OnItemClickListener OnclickListenerDistributorName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chosen suggestion's server address fills the server field; the name text is set
            // by the autocomplete widget itself.
            CDistributorDetails DistributorDetails = (CDistributorDetails)txtAutoCompleteDistributorName.getAdapter().getItem(position);
            txtServer.setText(DistributorDetails.strServerIP);
            CCommonFuncs.hideSoftKeyboard(getCurrentFocus(), com.mirirel.mvwremotemrclient.ActivityDistributor.this);
            return;
        }
    };

    @Override
    public boolean onHandleMessage(final Message msg, Context appContext){
        boolean bHandled = false;

        // Only the distributor-lookup result code is handled here; any other message returns
        // false.
        if(msg.what == AppConstants.MSG_SHOW_GET_DISTRIBUTOR_RESULT_MSG){
            bHandled = true;
            OnAutoCompResultMsg(msg);
        }

        return bHandled;
    }

    private void OnAutoCompResultMsg(final Message msg){
        CResult oResultAutoComp = new CResult();

        if(msg != null) {
            // The message bundle is parsed into a CResult, and only a failure is shown; the
            // returned toast is kept in mToast and passed to the next call.
            CMLCommon.ParseResult(msg.getData(), oResultAutoComp);
            if(oResultAutoComp.nResult !=  0){
                mToast = CCommonFuncs.ShowToast(mToast, com.mirirel.mvwremotemrclient.ActivityDistributor.this, oResultAutoComp.strErrorMessage, Toast.LENGTH_LONG, Gravity.TOP);
            }
        }
    }

}// class
