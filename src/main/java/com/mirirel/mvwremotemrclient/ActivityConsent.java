/*
 * Shows a consent screen where Confirm finishes with RESULT_OK. Cancel and Back both ask whether
 * to exit, and on Yes finish without setting a result, which the caller receives as
 * RESULT_CANCELED. It sets up the same tagged task fragment and progress overlay as the other
 * screens so the base class's resume and alert handling can run, though it sends no requests.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ActivityConsent extends ActivityCustomBase
        implements View.OnClickListener {

    private static final String TAG_TASK_FRAGMENT = "task_consent";

    Button btnConfirm, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consent);

        FragmentManager fm = getSupportFragmentManager();

        // Reuses the fragment registered under the tag after recreation, so a queued alert or
        // progress flag survives it.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        SetTitle();

        btnConfirm = findViewById(R.id.btnConfirm);
        btnCancel = findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        CreateProgressBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.btnCancel:
                // Cancel deliberately takes the same confirmation path as the Back key.
                onBackPressed();
                break;
        }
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
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        ShowYesNoDialog("Confirm !!", "Do you want to exit Application?", "QuitDialogFragment");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The tag matches the one passed in TakeOnBackPressedAction, so Yes clicks on any other
        // dialog are ignored.
        if ((dialog.getTag() != null) && (dialog.getTag().equalsIgnoreCase("QuitDialogFragment"))) {
            finish();
        }
    }

    @Override
    public boolean onHandleMessage(Message msg, Context c) {
        // Claims every message without acting on it; unlike the base version it does not hide
        // progress.
        return true;
    }
}
