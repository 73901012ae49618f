package com.mirirel.mvwremotemrclient;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

/**
 * Hosts SettingsFragment. The title comes from the activity's label in the manifest. It implements
 * COkDialogFragmentListener because SettingsFragment shows its validation alerts through
 * CCommonFuncs.ShowAlert, and those dialogs attach to this activity. The preference edit dialogs
 * are AppCompat dialogs, so this screen is an AppCompatActivity under SettingsTheme.
 */
public class ActivitySettings extends AppCompatActivity implements COkDialogFragment.COkDialogFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        // no action
    }
}
