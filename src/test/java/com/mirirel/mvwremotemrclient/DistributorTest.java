/*
 * Tests creating, altering, deleting and validating distributors through their screens under
 * Robolectric, with the StubSuppliersServer supplying the name suggestions on the create screen.
 * openDistributorMenu registers a user and opens the Distributor tile, openCreate goes on to the
 * create screen, seed inserts rows directly, and stored reads the table back as one string so each
 * test can compare the whole table in a single assertion. row reads a visible list row's name
 * label.
 */
package com.mirirel.mvwremotemrclient;

import static com.mirirel.mvwremotemrclient.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirirel.mvwremotemrclient.stubs.StubSuppliersServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DistributorTest {

    @Before
    public void startSuppliers() throws Exception {
        // Started before and stopped after each test, so every test's suggestion queries hit a
        // running server.
        StubSuppliersServer.start(80);
    }

    @After
    public void stopSuppliers() {
        StubSuppliersServer.stop();
    }

    /** From the app's start: registers, then taps the main menu's Distributor tile. */
    private static ActivityDistributorMenu openDistributorMenu() {
        ActivityMainMenu mainMenu = next(RegisterTest.registerNewUser(), ActivityMainMenu.class);
        clickItem(mainMenu, R.id.lstMainMenu, 1);
        return next(mainMenu, ActivityDistributorMenu.class);
    }

    private static ActivityDistributor openCreate() {
        ActivityDistributorMenu menu = openDistributorMenu();
        clickItem(menu, R.id.lstDistributorMenu, 0);
        return next(menu, ActivityDistributor.class);
    }

    /** The stored distributors as "name|server", in name order. */
    private static String stored(ActivityDistributor screen) {
        StringBuilder sb = new StringBuilder();
        // An empty filter returns every row; the result is "name|server;" per row, and an empty
        // table gives "".
        Cursor cursor = new CMasterDistributor(screen.getApplicationContext()).GetDistributors("");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            sb.append(cursor.getString(cursor.getColumnIndexOrThrow("DISTNAME"))).append('|')
                    .append(cursor.getString(cursor.getColumnIndexOrThrow("SERVER"))).append(';');
        }
        cursor.close();
        return sb.toString();
    }

    private static String row(ListView list, int position) {
        // populateItems lays out the list's children so getChildAt finds a row view to read.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(position).findViewById(R.id.lblDistributorName)).getText().toString();
    }

    private static void seed(ActivityDistributorMenu menu, String name, String server) {
        CMasterDistributor dist = new CMasterDistributor(menu.getApplicationContext());
        dist.SetMembersToDefaults();
        dist.m_szDistName = name;
        dist.m_szServer = server;
        assertEquals(0, dist.AddNew().nResult);
    }

    @Test
    public void createPicksSupplierSavesAndListsIt() {
        ActivityDistributor screen = openCreate();
        AutoCompleteTextView name = screen.findViewById(R.id.autoCompleteTxtDistributorName);
        // The window takes focus first; the waits below also require the suggestion popup to be
        // showing.
        focusWindow(screen);
        name.setText("sāī");
        // Suggestions arrive asynchronously, so each query waits for both the adapter count and
        // the popup.
        waitUntil("supplier with accented name", () -> name.getAdapter().getCount() == 1 && name.isPopupShowing());
        assertEquals("Shrī Sāī Medical Stores, 9 Station Road, Shirdi", name.getAdapter().getItem(0).toString());
        name.setText("ganesh");
        waitUntil("suppliers", () -> name.getAdapter().getCount() == 2 && name.isPopupShowing());
        assertEquals("Shree Ganesh Pharma Distributors, 12 MG Road, Pune", name.getAdapter().getItem(0).toString());
        assertEquals("Ganesh Medical Agencies, 4 Station Road, Nashik", name.getAdapter().getItem(1).toString());

        // Picking the second suggestion fills the name with its full text and the server field
        // with the supplier's server.
        pickSuggestion(name, 1);
        assertEquals("Ganesh Medical Agencies, 4 Station Road, Nashik", name.getText().toString());
        assertEquals("127.0.0.1", ((EditText) screen.findViewById(R.id.txtServer)).getText().toString());

        // Submit asks for confirmation; only Yes saves, after which the name field is cleared for
        // the next entry.
        click(screen, R.id.btnSubmit);
        assertEquals("Do you want to save?", dialogMessage(screen, "SaveDialogFragment"));
        press(screen, "SaveDialogFragment", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ganesh Medical Agencies, 4 Station Road, Nashik|127.0.0.1;", stored(screen));
        assertEquals("", name.getText().toString());

        // Back (Yes) to the main menu; Connect's list offers it and hands it back when picked.
        screen.onBackPressed();
        // Lets the quit dialog be shown before its button is pressed.
        idle();
        press(screen, "QuitDialogFragment", AlertDialog.BUTTON_POSITIVE);
        ActivityMainMenu mainMenu = next(screen, ActivityMainMenu.class);
        clickItem(mainMenu, R.id.lstMainMenu, 0);
        ActivityDistributorSelect select = next(mainMenu, ActivityDistributorSelect.class);
        ListView list = select.findViewById(R.id.lstDistributor);
        assertEquals(1, list.getCount());
        assertEquals("Ganesh Medical Agencies, 4 Station Road, Nashik", row(list, 0));
        // Picking a row finishes the selection screen with RESULT_OK and the row's DISTNAME and
        // SERVER as extras.
        clickItem(select, R.id.lstDistributor, 0);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("Ganesh Medical Agencies, 4 Station Road, Nashik", shadowOf(select).getResultIntent().getStringExtra("DISTNAME"));
        assertEquals("127.0.0.1", shadowOf(select).getResultIntent().getStringExtra("SERVER"));
    }

    @Test
    public void alterThroughSearchThenDelete() {
        ActivityDistributorMenu menu = openDistributorMenu();
        seed(menu, "City Health Suppliers", "cityhealth.example");
        seed(menu, "National Medicos", "nationalmedicos.example");
        // Tile 1 opens the list for alteration; both seeded rows are listed before searching.
        clickItem(menu, R.id.lstDistributorMenu, 1);
        ActivityDistributorSelect select = next(menu, ActivityDistributorSelect.class);
        ListView list = select.findViewById(R.id.lstDistributor);
        assertEquals(2, list.getCount());

        type(select, R.id.txtSearch, "nat");
        // Filtering on the typed text happens asynchronously, hence the wait until one row
        // remains.
        waitUntil("search", () -> list.getCount() == 1);
        assertEquals("National Medicos", row(list, 0));
        clickItem(select, R.id.lstDistributor, 0);
        ActivityDistributor screen = next(select, ActivityDistributor.class);
        assertEquals("Distributor (Alteration)", ((TextView) screen.findViewById(R.id.lblTitle)).getText().toString());
        assertEquals("National Medicos", ((EditText) screen.findViewById(R.id.txtDistributorName)).getText().toString());

        // Same name, new server: the name check must accept the distributor's own row.
        type(screen, R.id.txtServer, "10.0.0.7");
        click(screen, R.id.btnSubmit);
        press(screen, "SaveDialogFragment", AlertDialog.BUTTON_POSITIVE);
        // Saving an alteration finishes the screen and reopens the selection list; rows come in
        // name order, so index 1 is the altered one.
        assertTrue(screen.isFinishing());
        assertEquals("City Health Suppliers|cityhealth.example;National Medicos|10.0.0.7;", stored(screen));

        select = next(screen, ActivityDistributorSelect.class);
        clickItem(select, R.id.lstDistributor, 1);
        screen = next(select, ActivityDistributor.class);
        assertEquals("10.0.0.7", ((EditText) screen.findViewById(R.id.txtServer)).getText().toString());
        // Delete from the options menu also confirms through a dialog, then finishes and leaves
        // one row listed.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        press(screen, "DeleteDistributorFragment", AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals("City Health Suppliers|cityhealth.example;", stored(screen));
        select = next(screen, ActivityDistributorSelect.class);
        assertEquals(1, ((ListView) select.findViewById(R.id.lstDistributor)).getCount());
    }

    @Test
    public void emptyNameOrServerOrDuplicateIsRefused() {
        ActivityDistributor screen = openCreate();
        type(screen, R.id.txtServer, "127.0.0.1");
        // The name is checked before the server, so a filled server with an empty name gives the
        // name message.
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter distributor name", dialogMessage(screen, null));
        press(screen, null, AlertDialog.BUTTON_POSITIVE);

        type(screen, R.id.autoCompleteTxtDistributorName, "Own Pharma");
        // A server of spaces counts as empty; no save dialog opens and nothing is stored.
        type(screen, R.id.txtServer, "  ");
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter server details", dialogMessage(screen, null));
        press(screen, null, AlertDialog.BUTTON_POSITIVE);
        assertNull(dialog(screen, "SaveDialogFragment"));
        assertEquals("", stored(screen));

        type(screen, R.id.txtServer, "127.0.0.1");
        click(screen, R.id.btnSubmit);
        press(screen, "SaveDialogFragment", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Own Pharma|127.0.0.1;", stored(screen));

        // The duplicate check ignores case and the server: the upper-case name is refused, the
        // table keeps the first row and the screen stays open.
        type(screen, R.id.autoCompleteTxtDistributorName, "OWN PHARMA");
        type(screen, R.id.txtServer, "127.0.0.2");
        click(screen, R.id.btnSubmit);
        assertEquals("Duplicate entry not allowed", dialogMessage(screen, null));
        assertEquals("Own Pharma|127.0.0.1;", stored(screen));
        assertFalse(screen.isFinishing());
    }
}
