/*
 * Drives the connect flow end to end under Robolectric against a StubDistributorServer on port
 * 54321, whose JSON data the tests edit before connecting and read back afterwards. The static
 * helpers chain into the usual path: mainMenuWithDistributor registers a user and stores one
 * distributor row, connect taps through the distributor list, acknowledge clears each server alert
 * in turn, and reportsMenuOf waits for the calling screen to finish before taking the reports menu
 * it opened. The tests then check the tiles and the connectedMRData flags on CClientApp, the
 * enrollment written to the server and to the local table, disconnect, unregister, and the error
 * shown when no server answers.
 */
package com.mirirel.mvwremotemrclient;

import static com.mirirel.mvwremotemrclient.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /** The address of this machine, where the stand-in of the distributor's server listens. */
    static final String STAND_IN_SERVER = "127.0.0.1";

    /**
     * A new server is started before each test and stopped after it, so a test's edits to its data
     * do not reach the next test.
     */
    StubDistributorServer server;

    @Before
    public void startServer() throws Exception {
        server = StubDistributorServer.start(54321);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers a user and stores a distributor, enrolled as the given MR when mrId is not 0. */
    static ActivityMainMenu mainMenuWithDistributor(double mrId) {
        // The register screen's next started activity is the main menu, which is where the
        // distributor row is created.
        ActivityRegister register = RegisterTest.registerNewUser();
        ActivityMainMenu main = next(register, ActivityMainMenu.class);
        CMasterDistributor dist = new CMasterDistributor(main.getApplicationContext());
        dist.SetMembersToDefaults();
        dist.m_szDistName = "Sai Distributors";
        dist.m_szServer = STAND_IN_SERVER;
        // AddNew and Update report success as nResult 0, checked here so a failed insert stops the
        // test at once.
        assertEquals(0, dist.AddNew().nResult);
        if (mrId != 0) {
            // Distcode 1 is the row just added to the empty table; writing MRID and ENROLLED
            // directly makes connect log in at once instead of opening the enrollment screen.
            dist.m_nDistcode = 1;
            ContentValues cv = new ContentValues();
            cv.put("MRID", mrId);
            cv.put("ENROLLED", 1);
            assertEquals(0, dist.Update(cv).nResult);
        }
        return main;
    }

    /** Taps Connect and picks the first distributor. */
    static void connect(ActivityMainMenu main) {
        // Position 0 of the main menu is Connect; the selection screen's result is handed back to
        // main, which then talks to the server.
        clickItem(main, R.id.lstMainMenu, 0);
        ActivityDistributorSelect select = next(main, ActivityDistributorSelect.class);
        clickItem(select, R.id.lstDistributor, 0);
        returnResult(main, select);
    }

    /** Waits for an alert under the tag, checks its message and presses OK. */
    static void acknowledge(ActivityCustomBase activity, String tag, String message) {
        // Alerts appear only after the server replies, so the wait comes before reading the
        // message of the dialog under that tag.
        waitUntil("alert " + tag, () -> dialog(activity, tag) != null);
        assertEquals(message, dialogMessage(activity, tag));
        press(activity, tag, AlertDialog.BUTTON_POSITIVE);
    }

    static ActivityReportsMenu reportsMenuOf(ActivityCustomBase activity) {
        // The caller finishes when it opens the reports menu, so isFinishing marks the hand-off.
        waitUntil("reports menu", activity::isFinishing);
        return next(activity, ActivityReportsMenu.class);
    }

    /** Connects MR 101 (enrolled, with a login message) and passes the broadcast and login alerts. */
    static ActivityReportsMenu connectToReportsMenu() {
        ActivityMainMenu main = mainMenuWithDistributor(101);
        connect(main);
        // The broadcast alert comes before the login alert; acknowledging them in the other order
        // would wait in vain.
        acknowledge(main, "broadcast_msg", "Stock audit on 31st: orders placed that day are dispatched the next day.");
        acknowledge(main, "login_msg", "Ravi, please collect the new price list on Monday.");
        return reportsMenuOf(main);
    }

    static List<String> tiles(ActivityReportsMenu menu) {
        ListAdapter adapter = ((android.widget.AdapterView<ListAdapter>) menu.findViewById(R.id.lstReportsMenu)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((MenuDetails) adapter.getItem(i)).menu_string);
        }
        return names;
    }

    /**
     * Linear search of the server's mrs array by MRId; null means the server no longer holds that
     * MR, which the unregister test checks.
     */
    static JSONObject mr(StubDistributorServer server, int mrId) throws Exception {
        JSONArray mrs = server.data().getJSONArray("mrs");
        for (int i = 0; i < mrs.length(); i++) {
            if (mrs.getJSONObject(i).getInt("MRId") == mrId) {
                return mrs.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void enrolledMRReachesReportsMenuWithTheAllowedTilesAfterTheMessages() throws Exception {
        // Switching off two permissions of the first firm must drop their tiles: six remain,
        // Disconnect last, and the two flags read false.
        JSONObject permissions = server.data().getJSONArray("firms").getJSONObject(0).getJSONObject("permissions");
        permissions.put("AllowAreaSaleReport", 0);
        permissions.put("AllowSaleOrder", 0);

        ActivityReportsMenu menu = connectToReportsMenu();

        List<String> tiles = tiles(menu);
        assertEquals(6, tiles.size());
        assertEquals("Disconnect", tiles.get(5));
        assertFalse(CClientApp.GetInstance().connectedMRData.bAllowAreaSaleReport);
        assertFalse(CClientApp.GetInstance().connectedMRData.bAllowSaleorder);
        assertTrue(CClientApp.GetInstance().connectedMRData.bAllowOutstandingReport);
        assertTrue(CClientApp.GetInstance().IsConnected());
    }

    @Test
    public void firstConnectEnrollsPendingThenLogsInOnceActive() throws Exception {
        // MR id 0 leaves the row unenrolled, so the server's reply opens the enrollment screen
        // instead of alerts.
        ActivityMainMenu main = mainMenuWithDistributor(0);
        connect(main);
        // peek, not get, so next can still take the started activity afterwards.
        waitUntil("enrollment screen", () -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        ActivityEnrollmentRequest enroll = next(main, ActivityEnrollmentRequest.class);
        click(enroll, R.id.btnEnroll);
        acknowledge(enroll, "finish", "Enrollment request is sent, pls wait for distributor activation and connect again");
        returnResult(main, enroll);
        // After the request is sent the client drops the connection, and the next connect starts
        // from scratch.
        waitUntil("disconnect", () -> !CClientApp.GetInstance().IsConnected());

        // The request must reach the server as MR 104 with the registered user's name and status
        // pending.
        JSONObject enrolled = mr(server, 104);
        assertNotNull(enrolled);
        assertEquals("Ravi Kumar", enrolled.getString("name"));
        assertEquals("pending", enrolled.getString("status"));

        // Marking the MR active on the server lets the second connect log in; the login alert is
        // absent this time, so only the broadcast is acknowledged. The enrollment is then written
        // back to the local row, compared with delta 0 since m_nMRId is a double.
        enrolled.put("status", "active");
        connect(main);
        acknowledge(main, "broadcast_msg", "Stock audit on 31st: orders placed that day are dispatched the next day.");
        reportsMenuOf(main);
        CMasterDistributor dist = new CMasterDistributor(main.getApplicationContext());
        dist.m_nDistcode = 1;
        dist.Load();
        assertTrue(dist.m_bIsEnrolled);
        assertEquals(104, dist.m_nMRId, 0);
    }

    @Test
    public void severalFirmsAreOfferedAndThePickedFirmsFeaturesApply() throws Exception {
        // The added firm allows only two features, so picking it yields three tiles in all.
        JSONObject second = new JSONObject("{\"firm_id\":2,\"firm_name\":\"Sai Pharma Traders\",\"shortadd\":\"Thane\","
                + "\"permissions\":{\"AllowSnSReport\":1,\"AllowSaleOrder\":1}}");
        server.data().getJSONArray("firms").put(second);

        ActivityMainMenu main = mainMenuWithDistributor(101);
        connect(main);
        // With two firms main finishes to open the firm list rather than showing alerts itself.
        waitUntil("firm list", main::isFinishing);
        ActivityFirmSelect firms = next(main, ActivityFirmSelect.class);
        ListView list = firms.findViewById(R.id.lstFirm);
        assertEquals(2, list.getAdapter().getCount());
        clickItem(firms, R.id.lstFirm, 1);
        acknowledge(firms, "broadcast_msg", "Stock audit on 31st: orders placed that day are dispatched the next day.");
        acknowledge(firms, "login_msg", "Ravi, please collect the new price list on Monday.");
        ActivityReportsMenu menu = reportsMenuOf(firms);
        assertEquals(3, tiles(menu).size());
        assertTrue(CClientApp.GetInstance().connectedMRData.bAllowSaleorder);
        assertFalse(CClientApp.GetInstance().connectedMRData.bAllowProdSaleReport);
    }

    @Test
    public void disconnectReturnsToMainMenuAndUnregisterRemovesTheEnrollment() throws Exception {
        ActivityReportsMenu menu = connectToReportsMenu();
        // Back on the reports menu asks to disconnect; Yes returns to the main menu disconnected.
        menu.onBackPressed();
        press(menu, "DisconnectDialogFragment", AlertDialog.BUTTON_POSITIVE);
        waitUntil("main menu", menu::isFinishing);
        ActivityMainMenu main = next(menu, ActivityMainMenu.class);
        assertFalse(CClientApp.GetInstance().IsConnected());

        // A second connect after disconnecting must reach the reports menu again.
        connect(main);
        acknowledge(main, "broadcast_msg", "Stock audit on 31st: orders placed that day are dispatched the next day.");
        acknowledge(main, "login_msg", "Ravi, please collect the new price list on Monday.");
        menu = reportsMenuOf(main);
        // Unregistering from the distributor removes the MR from the server's list and clears MRID
        // and enrollment in the local row.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_unregister));
        press(menu, "UnregisterDistributorDlg", AlertDialog.BUTTON_POSITIVE);
        acknowledge(menu, "DistributorUnregistered", "Unregistered successfully from the current distributor");
        next(menu, ActivityMainMenu.class);

        assertEquals(null, mr(server, 101));
        CMasterDistributor dist = new CMasterDistributor(main.getApplicationContext());
        dist.m_nDistcode = 1;
        dist.Load();
        assertFalse(dist.m_bIsEnrolled);
        assertEquals(0, dist.m_nMRId, 0);
    }

    @Test
    public void noServerListeningGivesTheConnectError() {
        // With nothing listening the connect fails; the error dialog has no tag and main stays
        // open.
        server.stop();
        ActivityMainMenu main = mainMenuWithDistributor(101);
        connect(main);
        waitUntil("error alert", () -> dialog(main, null) != null);
        assertTrue(dialogMessage(main, null).startsWith("Could not connect to server."));
        assertFalse(main.isFinishing());

        // a server name that does not resolve is refused the same way
        press(main, null, AlertDialog.BUTTON_POSITIVE);
        // The stored row's SERVER is rewritten to a name that does not resolve; the message then
        // ends with the exception's class name.
        CMasterDistributor dist = new CMasterDistributor(main.getApplicationContext());
        dist.m_nDistcode = 1;
        ContentValues cv = new ContentValues();
        cv.put("SERVER", "nowhere.example");
        assertEquals(0, dist.Update(cv).nResult);
        connect(main);
        waitUntil("error alert", () -> dialog(main, null) != null);
        assertEquals("Could not connect to server. java.net.UnknownHostException", dialogMessage(main, null));
        assertFalse(main.isFinishing());
    }
}
