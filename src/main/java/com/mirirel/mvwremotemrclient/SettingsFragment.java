/*
 * Shows the app's preference screen and applies edits at once. A change to log level, log file
 * size or name, response timeout or network error timeout is validated first. An invalid value
 * shows an alert and is rejected; a valid one goes straight into the logger or the app config.
 * Each summary is filled from its current value when the screen is built, then refreshed through a
 * shared-preferences listener that is registered only while the fragment is resumed. The version
 * entry's text is set from the package's version name.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import java.util.Objects;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    ListPreference lstLogLevel;
    EditTextPreference txtLogFileName;
    EditTextPreference txtLogfileSize;
    EditTextPreference txtResponseTimeout;
    EditTextPreference txtNetworkErrorTimeout;
    boolean bIsActivityResumed = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // Listeners are attached to all five of these without null checks, so each key must exist
        // in the preferences XML or a NullPointerException follows.
        lstLogLevel = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_log_level));
        txtLogFileName = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_log_file_name));
        txtLogfileSize = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_log_file_size));
        txtResponseTimeout = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_response_timeout));
        txtNetworkErrorTimeout = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_network_error_timeout));

        lstLogLevel.setOnPreferenceChangeListener((preference, newValue) ->
        {
            // The new list value is parsed as an int. Level 0 greys out the file name and size
            // entries, and any other level enables them again.
            int nLogLevel = Integer.parseInt(newValue.toString());

            if (nLogLevel == 0) {
                txtLogFileName.setEnabled(false);
                txtLogfileSize.setEnabled(false);
            } else {
                txtLogFileName.setEnabled(true);
                txtLogfileSize.setEnabled(true);
            }

            // The logger takes the level mapped by CLogger.GetApplicationLogLevel, not the raw
            // number.
            CLogger.GetInstance().SetLogLevel(CLogger.GetApplicationLogLevel(nLogLevel));

            return true;
        });

        txtLogfileSize.setOnPreferenceChangeListener((preference, newValue) ->
        {
            // Returning false rejects the edit, so the value is not saved and the old one remains.
            // Only whole numbers pass, as the next start parses the stored value again.
            if (!newValue.toString().matches("[+-]?\\d+")) {
                CCommonFuncs.ShowAlert("Error", "Please enter valid input", null, getParentFragmentManager());
                return false;
            }

            // The regex lets a sign through, so "-5" reaches this point and is caught by the check
            // below.
            long nSize = Long.parseLong(newValue.toString());

            if (nSize <= 0) {
                CCommonFuncs.ShowAlert("Error", "Value must be greater than zero", null, getParentFragmentManager());
                return false;
            }

            // The entry is in KB and the logger takes bytes, e.g. 512 becomes 524288.
            CLogger.GetInstance().SetLogFileMaxSize(nSize * 1024);

            return true;
        });

        txtLogFileName.setOnPreferenceChangeListener((preference, newValue) ->
        {
            // Only a blank name is rejected. The path is built from the trimmed name, while
            // accepting stores the value as typed.
            String strFileName = newValue.toString().trim();

            if (strFileName.equals("")) {
                CCommonFuncs.ShowAlert("Error", "Please enter valid log file name", null, getParentFragmentManager());
                return false;
            }

            // The log file sits in the app's external "logs" directory, e.g. "app.log" becomes
            // "<logs dir>/app.log".
            String strLogFilePath = CCommonFuncs.getExternalStorageDirPath(CClientApp.GetInstance().appContext, "logs");
            strLogFilePath += "/" + strFileName;

            // If the logger refuses the path, the edit is rejected, so the stored name stays the
            // one the logger is using.
            if (!CLogger.GetInstance().SetLogFilePath(strLogFilePath)) {
                CCommonFuncs.ShowAlert("Error", "Could not set log file path", null, getParentFragmentManager());
                return false;
            }

            return true;
        });

        txtResponseTimeout.setOnPreferenceChangeListener((preference, newValue) ->
        {
            if (!newValue.toString().matches("[+-]?\\d+")) {
                CCommonFuncs.ShowAlert("Error", "Please enter valid input", null, getParentFragmentManager());
                return false;
            }

            long nSeconds = Long.parseLong(newValue.toString());

            if (nSeconds <= 0) {
                CCommonFuncs.ShowAlert("Error", "Value must be greater than zero", null, getParentFragmentManager());
                return false;
            }

            // Seconds are converted to milliseconds, e.g. 30 becomes 30000.
            CClientApp.GetInstance().config.nTimeOut = (int) (nSeconds * 1000);

            return true;
        });

        txtNetworkErrorTimeout.setOnPreferenceChangeListener((preference, newValue) ->
        {
            if (!newValue.toString().matches("[+-]?\\d+")) {
                CCommonFuncs.ShowAlert("Error", "Please enter valid input", null, getParentFragmentManager());
                return false;
            }

            long nSeconds = Long.parseLong(newValue.toString());

            // Unlike the response timeout, zero is accepted here; only negative values are
            // refused.
            if (nSeconds < 0) {
                CCommonFuncs.ShowAlert("Error", "cannot be negative", null, getParentFragmentManager());
                return false;
            }

            CClientApp.GetInstance().config.nNetworkErrorTimeOut = (int) (nSeconds * 1000);

            return true;
        });

        // getPackageInfo can throw; the failure is only logged, so the rest of the screen is still
        // built.
        try {
            Context context = CClientApp.GetInstance().appContext;
            EditTextPreference pref = findPreference(getResources().getString(R.string.pref_version));

            String strPrefVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            if (pref != null) {
                pref.setText(getString(R.string.pref_version_title) + ": " + strPrefVersionName);
            }

        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "", e.toString());
        }

        // Summaries are filled once here. Later changes arrive through onSharedPreferenceChanged
        // while the fragment is resumed.
        initSummary(getPreferenceScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        bIsActivityResumed = true;
        // Registering here and unregistering in onPause ties summary updates to the time the
        // screen is in the foreground.
        Objects.requireNonNull(getPreferenceScreen().getSharedPreferences()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bIsActivityResumed = false;
        Objects.requireNonNull(getPreferenceScreen().getSharedPreferences()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Walks groups and categories recursively, so every leaf preference at any depth gets its
     * summary.
     */
    private void initSummary(Preference p) {
        if (p instanceof PreferenceGroup) {
            PreferenceGroup pGrp = (PreferenceGroup) p;
            for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                initSummary(pGrp.getPreference(i));
            }
        } else {
            updatePrefSummary(p);
        }
    }

    private void updatePrefSummary(Preference p) {
        if (p instanceof ListPreference) {
            ListPreference listPref = (ListPreference) p;
            p.setSummary(listPref.getEntry());

            // When the screen opens with the log level showing "Disabled", the file entries start
            // greyed out; this branch only disables them, it never enables them.
            if (Objects.requireNonNull(p.getTitle()).toString().contains(getResources().getString(R.string.pref_log_level_title))
                    && Objects.equals(p.getSummary(), "Disabled")) {
                txtLogfileSize.setEnabled(false);
                txtLogFileName.setEnabled(false);
            }
        }
        if (p instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) p;

            // A blank value shows a "Set <title>" prompt and skips the title checks below.
            if (editTextPref.getText() != null) {
                if (editTextPref.getText().trim().equals("")) {
                    p.setSummary("Set " + Objects.requireNonNull(p.getTitle()));
                    return;
                }
            }

            // Checks run in order and the first title match wins. Any title containing "assword"
            // is masked and never shows its value.
            if (Objects.requireNonNull(p.getTitle()).toString().contains("assword")) {
                p.setSummary("******");
            } else if (p.getTitle().toString().contains(getResources().getString(R.string.pref_log_file_size_title))) {
                // A unit is appended to the raw text, e.g. "512" shows as "512 KB" and "30" as "30
                // Seconds".
                p.setSummary(editTextPref.getText() + " KB");
            } else if (p.getTitle().toString().contains(getResources().getString(R.string.pref_log_file_name_title))) {
                p.setSummary(editTextPref.getText() + "\r\n\r\nPath: " + CCommonFuncs.getExternalStorageDirPath(CClientApp.GetInstance().appContext, "logs"));
            } else if (p.getTitle().toString().contains(getResources().getString(R.string.pref_response_timeout_title))) {
                p.setSummary(editTextPref.getText() + " Seconds");
            } else if (p.getTitle().toString().contains(getResources().getString(R.string.pref_network_error_timeout_title))) {
                p.setSummary(editTextPref.getText() + " Seconds");
            } else {
                p.setSummary(editTextPref.getText());
            }

        }
        if (p instanceof MultiSelectListPreference) {
            MultiSelectListPreference multiSelectPref = (MultiSelectListPreference) p;
            p.setSummary(multiSelectPref.getSummary());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A key with no preference on this screen gives null, which matches none of the instanceof
        // checks in updatePrefSummary, so nothing changes.
        Preference pref = findPreference(key);
        updatePrefSummary(pref);
    }
}
