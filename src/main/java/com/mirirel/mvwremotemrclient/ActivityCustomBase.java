/*
 * Base for the app's screens. It holds the task fragment each subclass sets in onCreate, a spinner
 * with an overlay dialog for progress, and alert helpers that keep working while the activity is
 * paused. The progress flag and any pending alert live in mTaskFragment rather than in the
 * activity, so HandleResume can reshow the spinner or a deferred alert after the screen returns or
 * is recreated. Subclasses call CreateProgressBar after setContentView and
 * HandleResume/HandlePause from onResume/onPause. ShowProgress, HideProgress, ShowAlert,
 * ShowYesNoDialog and HandleResume all dereference mTaskFragment, so it must be set before any of
 * them run.
 */
package com.mirirel.mvwremotemrclient;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public abstract class ActivityCustomBase
        extends FragmentActivity
        implements
        MainActivityFragment.TaskCallbacks,
        CYesNoDialogFragment.CYesNoDialogFragmentListener,
        COkDialogFragment.COkDialogFragmentListener {

    /**
     * Built in the field initializer, so it exists from construction onward, before onCreate runs.
     */
    protected final CActivityResultBase<Intent, ActivityResult> activityLauncher =
            CActivityResultBase.registerActivityForResult(this);

    protected ProgressBar spinner;
    protected LinearLayout spinnerLayout;
    protected Dialog mOverlayDialog;
    /**
     * True only between HandleResume and HandlePause. While true, alerts are shown directly;
     * otherwise they are queued in the fragment.
     */
    protected boolean bIsActivityResumed = false;
    protected MainActivityFragment mTaskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The overlay belongs to this window. A recreated screen shows its own from bShowProgress.
        if (mOverlayDialog != null) {
            mOverlayDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Requires a theme with a framework action bar, since the result of getActionBar is used
     * without a check.
     */
    void SetTitle() {
        ActionBar actionBar = getActionBar();

        actionBar.setTitle(R.string.AppTitle);
        actionBar.setSubtitle(R.string.AppSubTitle);
    }

    /**
     * Adds a full-window, centered layer holding a hidden spinner, and a panel-themed dialog shown
     * over the window during progress. Pressing Back cancels that dialog, and its cancel listener
     * then runs the subclass's back action.
     */
    void CreateProgressBar() {
        // Progress Bar
        spinnerLayout = new LinearLayout(this);
        spinnerLayout.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(spinnerLayout, params);
        spinner = new ProgressBar(this);
        spinnerLayout.addView(spinner);
        spinnerLayout.setVisibility(View.GONE);
        mOverlayDialog = new Dialog(this, android.R.style.Theme_Panel);
        mOverlayDialog.setCancelable(true);
        mOverlayDialog.setOnCancelListener(dialog -> TakeOnBackPressedAction());
    }

    void ShowProgress() {
        // The flag is set before the UI changes so that HandleResume reshows progress if the
        // activity is recreated first. The null checks let this run even if CreateProgressBar was
        // never called.
        mTaskFragment.bShowProgress = true;
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.VISIBLE);
        }
        if (mOverlayDialog != null) {
            mOverlayDialog.show();
        }
    }

    void HideProgress() {
        mTaskFragment.bShowProgress = false;
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.GONE);
        }
        if (mOverlayDialog != null) {
            mOverlayDialog.dismiss();
        }
    }

    /**
     * Pending progress takes priority. In that case a queued alert is not shown and stays stored
     * for a later resume. A non-empty queued message is shown by its type and then cleared even if
     * showing it threw, so it appears at most once.
     */
    public void HandleResume() {
        // keep track of activity resumed or not
        bIsActivityResumed = true;

        if (mTaskFragment.bShowProgress) {
            ShowProgress();
        } else if ((mTaskFragment.objLastMessage.strLastMessage != null) && (!mTaskFragment.objLastMessage.strLastMessage.equals(""))) {
            String strTitle = mTaskFragment.objLastMessage.strTitle;
            String strLastMessage = mTaskFragment.objLastMessage.strLastMessage;
            String strTag = mTaskFragment.objLastMessage.strTag;

            try {
                switch (mTaskFragment.objLastMessage.eAlertType) {
                    case ALERT_OK:
                        CCommonFuncs.ShowAlert(strTitle, strLastMessage, strTag, getSupportFragmentManager());
                        break;
                    case ALERT_TWO_BTN:
                        CCommonFuncs.ShowConfirmationDialog(strTitle, strLastMessage, strTag,
                                getSupportFragmentManager(), mTaskFragment.objLastMessage.strBtnCaptions.get(0),
                                mTaskFragment.objLastMessage.strBtnCaptions.get(1));
                        break;
                }
            } catch (Exception e) {
                CLogger.LogError("mvwremotemrclient", "HandleResume", "Exception occurred %s\r\n", e.getMessage());
            }
            mTaskFragment.objLastMessage.SetMembersToDefaults();
        }
    }

    public void HandlePause() {
        // keep track of activity resumed or not
        bIsActivityResumed = false;
    }

    /**
     * While resumed the alert is shown at once; otherwise it replaces whatever was queued, since
     * only one pending message is kept, until HandleResume shows it.
     */
    void ShowAlert(String strTitle, String strLastMessage, String strTag) {
        if (bIsActivityResumed) {
            CCommonFuncs.ShowAlert(strTitle, strLastMessage, strTag, getSupportFragmentManager());
        } else {
            mTaskFragment.objLastMessage.SetMembersToDefaults();
            mTaskFragment.objLastMessage.strTitle = strTitle;
            mTaskFragment.objLastMessage.strLastMessage = strLastMessage;
            mTaskFragment.objLastMessage.strTag = strTag;
            mTaskFragment.objLastMessage.eAlertType = MainActivityFragment.AlertType.ALERT_OK;
        }
    }

    protected abstract void TakeOnBackPressedAction();

    public void ShowYesNoDialog(String strTitle, String strLastMessage, String strTag) {
        if (bIsActivityResumed) {
            CCommonFuncs.ShowConfirmationDialog(strTitle, strLastMessage, strTag,
                    getSupportFragmentManager(), getString(R.string.yes), getString(R.string.no));
        } else {
            mTaskFragment.objLastMessage.SetMembersToDefaults();
            mTaskFragment.objLastMessage.strTitle = strTitle;
            mTaskFragment.objLastMessage.strLastMessage = strLastMessage;
            mTaskFragment.objLastMessage.strTag = strTag;
            mTaskFragment.objLastMessage.eAlertType = MainActivityFragment.AlertType.ALERT_TWO_BTN;
            // Added in positive-then-negative order, which HandleResume reads back as get(0) and
            // get(1).
            mTaskFragment.objLastMessage.strBtnCaptions.add(getString(R.string.yes));
            mTaskFragment.objLastMessage.strBtnCaptions.add(getString(R.string.no));
        }
    }

    @SuppressWarnings("unused")
    protected void showKeyboard(final View view) {
        if (view != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted 500 ms later on the main thread rather than called at once.
            handler.postDelayed(() -> CCommonFuncs.showSoftKeyboard(view, ActivityCustomBase.this), 500);
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // no action
    }

    /**
     * Default handler hides progress and reports the message as unhandled. Subclasses that
     * override it must hide progress themselves, as ActivityAddProductsFromHistory does.
     */
    @Override
    public boolean onHandleMessage(Message msg, Context c) {
        HideProgress();
        return false;
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        // no action
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // no action
    }
}
