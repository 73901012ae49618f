/*
 * Covers the main menu's settings, user unregister and quit paths from a freshly registered user.
 * edit drives a preference row the way a tap does and answers its dialog, and the settings test
 * checks each accepted value at once on CLogger or the app config, in the summaries, and in the
 * shared preferences read on the next launch. assertLogStampedInIndiaTime fixes the log's time
 * zone, and exitStatusOnYes traps System.exit with a SecurityManager so quitting can be tested
 * without ending the test process.
 */
package com.mirirel.mvwremotemrclient;

import static com.mirirel.mvwremotemrclient.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.security.Permission;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    static ActivityMainMenu mainMenu() {
        return next(RegisterTest.registerNewUser(), ActivityMainMenu.class);
    }

    /** Taps the preference's row, then picks the value in its list dialog or types it into its edit dialog and presses OK. */
    static void edit(SettingsFragment fragment, Preference p, String value) {
        RecyclerView list = fragment.getListView();
        // The adapter position is looked up and scrolled to first, because
        // findViewHolderForAdapterPosition returns null for a row without a view holder.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(p);
        list.scrollToPosition(position);
        idle();
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performClick());
        idle();
        // Preference dialogs are shown as a fragment under the androidx preference dialog tag.
        androidx.appcompat.app.AlertDialog dlg = (androidx.appcompat.app.AlertDialog)
                dialog(fragment.requireActivity(), "androidx.preference.PreferenceFragment.DIALOG").getDialog();
        if (p instanceof ListPreference) {
            // findIndexOfValue gives -1 for a value not in the list, and the click then fails the
            // assertion.
            assertTrue(shadowOf(dlg.getListView()).performItemClick(((ListPreference) p).findIndexOfValue(value)));
        } else {
            ((EditText) dlg.findViewById(android.R.id.edit)).setText(value);
            assertTrue(dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        }
        idle();
    }

    @Test
    public void settingsApplyAtOnceAreKeptAndBadValuesAreRefused() {
        ActivityMainMenu menu = mainMenu();
        assertTrue(menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        ActivitySettings settings = next(menu, ActivitySettings.class);
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference level = fragment.findPreference("pref_log_level");
        EditTextPreference name = fragment.findPreference("pref_log_file_name");
        EditTextPreference size = fragment.findPreference("pref_log_file_size");
        EditTextPreference timeout = fragment.findPreference("pref_response_timeout");
        EditTextPreference networkTimeout = fragment.findPreference("pref_network_error_timeout");

        // Level value "2" maps to Log.WARN with summary "Warning" and leaves the log file size
        // enabled.
        edit(fragment, level, "2");
        assertEquals(Log.WARN, CLogger.GetInstance().m_eLogLevel);
        assertEquals("Warning", level.getSummary());
        assertTrue(size.isEnabled());
        edit(fragment, name, "mr.log");
        assertTrue(new File(settings.getFilesDir(), "logs/mr.log").exists());
        assertLogStampedInIndiaTime();
        // Size is entered in KB: 512 becomes 512 * 1024 = 524288 bytes.
        edit(fragment, size, "512");
        assertEquals(512 * 1024, CLogger.GetInstance().m_nLogFileMaxSize);
        assertEquals("512 KB", size.getSummary());
        // Timeout is entered in seconds: 45 becomes 45000 ms.
        edit(fragment, timeout, "45");
        assertEquals(45000, CClientApp.GetInstance().config.nTimeOut);
        assertEquals("45 Seconds", timeout.getSummary());

        // Empty, leading or trailing spaces and non-digits all give the same message; zero gets
        // its own, and the config keeps the last accepted 45000.
        edit(fragment, size, "");
        assertEquals("Please enter valid input", dialogMessage(settings, null));
        press(settings, null, AlertDialog.BUTTON_POSITIVE);
        edit(fragment, size, " 512");
        assertEquals("Please enter valid input", dialogMessage(settings, null));
        press(settings, null, AlertDialog.BUTTON_POSITIVE);
        edit(fragment, timeout, "45 ");
        assertEquals("Please enter valid input", dialogMessage(settings, null));
        press(settings, null, AlertDialog.BUTTON_POSITIVE);
        edit(fragment, networkTimeout, "ten");
        assertEquals("Please enter valid input", dialogMessage(settings, null));
        press(settings, null, AlertDialog.BUTTON_POSITIVE);
        edit(fragment, timeout, "0");
        assertEquals("Value must be greater than zero", dialogMessage(settings, null));
        assertEquals(45000, CClientApp.GetInstance().config.nTimeOut);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // Refused edits leave each stored string at its last accepted value; the network timeout,
        // never accepted, keeps "10".
        assertEquals("2", prefs.getString("pref_log_level", null));
        assertEquals("mr.log", prefs.getString("pref_log_file_name", null));
        assertEquals("512", prefs.getString("pref_log_file_size", null));
        assertEquals("45", prefs.getString("pref_response_timeout", null));
        assertEquals("10", prefs.getString("pref_network_error_timeout", null));

        // a new process starts with the defaults; the next start reads the kept values
        CLogger.GetInstance().SetLogLevel(0);
        CClientApp.GetInstance().config.nTimeOut = 300000;
        next(launch(), ActivityMainMenu.class);
        assertEquals(Log.WARN, CLogger.GetInstance().m_eLogLevel);
        assertEquals(45000, CClientApp.GetInstance().config.nTimeOut);
    }

    /** Log lines carry the time in UTC+05:30 whatever the device's zone (here UTC). */
    static void assertLogStampedInIndiaTime() {
        TimeZone deviceZone = TimeZone.getDefault();
        // The device zone is forced to UTC, so a matching stamp shows the logger uses +05:30
        // itself; the parsed time must lie within a minute of now, and the zone is restored in
        // finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ,HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            long stamped = format.parse(CLogger.GetInstance().currentDateTime()).getTime();
            assertTrue(Math.abs(stamped - System.currentTimeMillis()) < 60000);
        } catch (ParseException e) {
            throw new AssertionError(e);
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void unregisterResetsUserAndEnrollmentsThenOpensRegister() {
        ActivityMainMenu menu = mainMenu();
        CMasterDistributor dist = new CMasterDistributor(menu.getApplicationContext());
        dist.m_szDistName = "Sharma Distributors";
        dist.m_szServer = "127.0.0.1";
        assertEquals(0, dist.AddNew().nResult);
        // GetLastDistCode gives the code of the row just added, so Update hits that row.
        dist.m_nDistcode = new CMasterSystem(menu.getApplicationContext()).GetLastDistCode();
        ContentValues values = new ContentValues();
        values.put("MRID", 7);
        values.put("ENROLLED", 1);
        values.put("ENRREQSENT", 1);
        assertEquals(0, dist.Update(values).nResult);

        // Unregistering the user keeps distributor rows but clears MRID, ENROLLED and ENRREQSENT,
        // as the Load below shows.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_unregister));
        idle();
        press(menu, "UnregisterUserDlg", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Unregistered successfully!", dialogMessage(menu, "UserUnregistered"));
        press(menu, "UserUnregistered", AlertDialog.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());

        // The register screen stays open, opens the consent screen next, and shows all its fields
        // empty.
        ActivityRegister register = next(menu, ActivityRegister.class);
        assertFalse(register.isFinishing());
        next(register, ActivityConsent.class);
        for (int id : new int[]{R.id.txtUserName, R.id.txtShortAddr, R.id.txtCompany, R.id.txtMobile, R.id.txtEmail}) {
            assertEquals("", ((EditText) register.findViewById(id)).getText().toString());
        }
        assertEquals(0, dist.Load().nResult);
        assertEquals("Sharma Distributors", dist.m_szDistName);
        assertFalse(dist.m_bIsEnrolled);
        assertFalse(dist.m_bIsEnrollReqSent);
        assertEquals(0, dist.m_nMRId, 0);
    }

    @Test
    public void quitTileAndBackEndTheAppAfterYes() {
        ActivityMainMenu menu = mainMenu();
        // Tile 2 is Quit; Yes must exit with status 0 and finish the menu, and back on a new menu
        // gives the same dialog.
        clickItem(menu, R.id.lstMainMenu, 2);
        assertEquals(Integer.valueOf(0), exitStatusOnYes(menu));
        assertTrue(menu.isFinishing());

        menu = next(launch(), ActivityMainMenu.class);
        menu.onBackPressed();
        idle();
        assertEquals(Integer.valueOf(0), exitStatusOnYes(menu));
    }

    /** Presses Yes on the quit dialog with System.exit trapped; gives the status it was called with, or null. */
    static Integer exitStatusOnYes(ActivityMainMenu menu) {
        // One-element array so the anonymous manager can write the status.
        final Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything so other checks and the later reset pass; checkExit
        // records the code and throws, which stops the exit and comes out of press.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            press(menu, "QuitDialogFragment", AlertDialog.BUTTON_POSITIVE);
        } catch (SecurityException e) {
            // System.exit trapped
        } finally {
            // Restored in finally so later tests run without the trapping manager even if press
            // fails.
            System.setSecurityManager(old);
        }
        return status[0];
    }
}
