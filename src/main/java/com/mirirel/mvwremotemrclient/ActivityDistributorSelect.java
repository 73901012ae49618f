/*
 * Lists the stored distributors in a ListView through a cursor adapter and narrows the list as the
 * user types. Search text goes to the adapter's filter, whose FilterQueryProvider queries
 * GetDistributors again with that text. A row click depends on strPurPose: with "connect" the
 * row's details go back to the caller as the activity result, and otherwise the distributor opens
 * in ActivityDistributor for editing. strPurPose is kept in the saved-state bundle, and the latest
 * cursor the adapter reports through ManageCursor is closed in onDestroy.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

public class ActivityDistributorSelect extends ActivityCustomBase implements DistributorCursorAdapter.DistributorCursorAdapterListener
{

	ListView lstDistributor;
	/**
	 * Either "connect" or "" when no "purpose" extra is given; it is compared case-insensitively.
	 */
	String	strPurPose;

	private DistributorCursorAdapter distributorAdapter;
	EditText txtSearch; // Search EditText
	Cursor mLatestCursor; // store cursor
	Toast mToast;
	ProgressBar progressBarDistributor;
	private static final String TAG_TASK_FRAGMENT = "task_fragment_select_distributor";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_distributor_select);

		FragmentManager fm = getSupportFragmentManager();
		mTaskFragment = (MainActivityFragment)fm.findFragmentByTag(TAG_TASK_FRAGMENT);

		// The fragment is created only once and reused after recreation; onResume passes its
		// messenger to the adapter.
		if(mTaskFragment == null){
			mTaskFragment = new MainActivityFragment();
			fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
		}

		if(savedInstanceState == null){
			Intent it = getIntent();

			if(it.hasExtra("purpose")){
				strPurPose = it.getStringExtra("purpose");
			} else{
				strPurPose = "";
			}
		} else {
			// onSaveInstanceState always writes this key, so a recreated activity gets back the
			// same purpose.
			strPurPose = savedInstanceState.getString("purpose");
		}

		SetTitle();

		CMasterDistributor DistributorHelper = new CMasterDistributor(CClientApp.GetInstance().getApplicationContext());

		// Pass no search query to fill listview
		Cursor cursor = DistributorHelper.GetDistributors("");

		// Shows the full list first; the filter later swaps in narrower cursors.
		distributorAdapter = new DistributorCursorAdapter(this, cursor, 0, this);
		progressBarDistributor = findViewById(R.id.progressBarDistributor);

		txtSearch = findViewById(R.id.txtSearch);
		// Capture Text in EditText
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				distributorAdapter.getFilter().filter(cs.toString());
				distributorAdapter.notifyDataSetChanged();
			}
		});

		lstDistributor =  findViewById(R.id.lstDistributor);
		lstDistributor.setAdapter(distributorAdapter);
		lstDistributor.setTextFilterEnabled(true);

		// Query used by the adapter's filter for the search text
		distributorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				CMasterDistributor DistributorHelper = new CMasterDistributor(CClientApp.GetInstance().getApplicationContext());
				// A new helper is created for each query, and the constraint text is passed on
				// unchanged as the search term.
				return DistributorHelper.GetDistributors(constraint.toString());
			}
		});

		distributorAdapter.SetProgressBar(progressBarDistributor);

		lstDistributor.setOnItemClickListener((parent, view, position, id) -> {
			// Get the cursor, positioned to the corresponding row in the result set
			Cursor rowCursor = (Cursor) parent.getItemAtPosition(position);

			// Read the distributor's details from this row
			double nDistCode = rowCursor.getDouble(rowCursor.getColumnIndexOrThrow("DISTCODE"));
			String strDistributorName = rowCursor.getString(rowCursor.getColumnIndexOrThrow("DISTNAME"));
			String strServer = rowCursor.getString(rowCursor.getColumnIndexOrThrow("SERVER"));

			// A "connect" caller started this screen for a result and also receives the MR id and
			// the enrolment flags from the same row.
			if(strPurPose.equalsIgnoreCase("connect")){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("DISTCODE", nDistCode);
				returnIntent.putExtra("DISTNAME", strDistributorName);
				returnIntent.putExtra("SERVER", strServer);
				returnIntent.putExtra("MRID", rowCursor.getDouble(rowCursor.getColumnIndexOrThrow("MRID")));
				returnIntent.putExtra("ENROLLED", rowCursor.getInt(rowCursor.getColumnIndexOrThrow("ENROLLED")));
				returnIntent.putExtra("ENRREQSENT", rowCursor.getInt(rowCursor.getColumnIndexOrThrow("ENRREQSENT")));
				ActivityDistributorSelect.this.setResult(RESULT_OK, returnIntent);
				finish();
			}
			else {
				// In edit mode ActivityDistributor reads only "action" and DISTCODE and reloads
				// the name and server itself.
				Intent it = new Intent(getApplicationContext(), ActivityDistributor.class);
				it.putExtra("action", AppConstants.MASTER_ACTION_EDIT);
				it.putExtra("DISTCODE", nDistCode);
				it.putExtra("DISTNAME", strDistributorName);
				it.putExtra("SERVER", strServer);
				startActivity(it);
				finish();
			}
		});

	} // onCreate

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("purpose", strPurPose);

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		TakeOnBackPressedAction();
	}

	@Override
	protected void TakeOnBackPressedAction(){
		// In connect mode, finish returns to the caller with no result set, so the caller gets
		// RESULT_CANCELED.
		if(strPurPose.equalsIgnoreCase("connect")){
			// go back to connect activity
			finish();
		} else{
			Intent it = new Intent(getApplicationContext(), ActivityDistributorMenu.class);
			startActivity(it);
			finish();
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		// Needed each resume so the adapter's result messages reach onHandleMessage of this
		// instance.
		distributorAdapter.SetMessenger(mTaskFragment.messenger);
		HandleResume();
	} //onResume

	@Override
	public void onPause(){
		super.onPause();
		HandlePause();
	}

	@Override
	protected void onDestroy() {
		// Cleanup
		if(mLatestCursor != null && !mLatestCursor.isClosed()) {
			mLatestCursor.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_distributor_select, menu);
		return true;
	}

	@Override
	public boolean onHandleMessage(final Message msg, Context appContext){
		boolean bHandled = false;

		// This screen handles a different message code from the autocomplete code in
		// ActivityDistributor; other codes return false.
		if(msg.what == AppConstants.MSG_SHOW_DISTRIBUTOR_RESULT_MSG){
			bHandled = true;
			OnAutoCompResultMsg(msg);
		}

		return bHandled;
	}

	private void OnAutoCompResultMsg(final Message msg){
		CResult oResultAutoComp = new CResult();

		if(msg != null) {
			CMLCommon.ParseResult(msg.getData(), oResultAutoComp);
			if(oResultAutoComp.nResult !=  0){
				mToast = CCommonFuncs.ShowToast(mToast, com.mirirel.mvwremotemrclient.ActivityDistributorSelect.this, oResultAutoComp.strErrorMessage, Toast.LENGTH_LONG, Gravity.TOP);
			}
		}
	}

	@Override
	public void ManageCursor(Cursor cursor) {
		mLatestCursor = cursor;
	}
}
