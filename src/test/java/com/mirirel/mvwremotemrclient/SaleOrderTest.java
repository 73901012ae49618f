/*
 * Drives the sale order screen opened from the Sale Order tile against a fresh
 * StubDistributorServer. Parties and products are picked through autocomplete fields whose
 * suggestions come from the network worker, and quantities are entered on a separate screen. Order
 * lines are read from the task fragment's saleOrderTranArray. The tests check a saved order in the
 * server's in-memory data, loading products from history, and refusals for a blocked party, a
 * missing party or products, and too many items.
 */
package com.mirirel.mvwremotemrclient;

import static com.mirirel.mvwremotemrclient.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.database.DataSetObserver;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaleOrderTest {

    StubDistributorServer server;

    @Before
    public void startServer() throws Exception {
        server = StubDistributorServer.start(54321);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static ActivitySaleOrder openSaleOrder() {
        ActivityReportsMenu menu = ConnectTest.connectToReportsMenu();
        clickItem(menu, R.id.lstReportsMenu, ConnectTest.tiles(menu).indexOf("Sale Order"));
        return next(menu, ActivitySaleOrder.class);
    }

    /** Types into an autocomplete field, waits for the worker's suggestions and picks the first. */
    static void pick(ActivitySaleOrder so, int id, String text) {
        AutoCompleteTextView field = so.findViewById(id);
        field.requestFocus();
        field.setText(text);
        // Suggestions arrive asynchronously, so this waits until the field's adapter holds at
        // least one.
        waitUntil("suggestions for " + text, () -> field.getAdapter().getCount() > 0);
        // The item click listener is called directly. A throwaway ListView wrapping the field's
        // adapter serves as the parent it receives, and position 0 is the first suggestion.
        ListView list = new ListView(so);
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
        idle();
    }

    static void pickParty(ActivitySaleOrder so, String name) {
        pick(so, R.id.autoCompParty, name);
        // Picking a party fetches its details in the background. Progress turning off means that
        // request has ended, whether it succeeded or, as for a blocked party, failed.
        waitUntil("party details", () -> !so.mSaleOrderTaskFragment.bShowProgress);
        idle();
    }

    /** Picks a product and enters its quantity on the quantity screen. */
    static void addProduct(ActivitySaleOrder so, String name, String qty) {
        pick(so, R.id.autoCompProduct, name);
        // The quantity screen opens only after the product's details come back, so this waits for
        // the recorded start.
        waitUntil("quantity screen", () -> shadowOf(so).peekNextStartedActivity() != null);
        ActivitySaleOrderQty qtyScreen = next(so, ActivitySaleOrderQty.class);
        type(qtyScreen, R.id.txtQty, qty);
        click(qtyScreen, R.id.btnOk);
        returnResult(so, qtyScreen);
    }

    static void menu(ActivitySaleOrder so, int id) {
        so.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    static List<Integer> lines(ActivitySaleOrder so) {
        List<Integer> codes = new ArrayList<>();
        // Product codes are returned in line order, narrowed to int for comparison with Integer
        // lists.
        for (CSaleOrderProdDetails d : so.mSaleOrderTaskFragment.saleOrderTranArray) {
            codes.add((int) d.nProdCode);
        }
        return codes;
    }

    @Test
    public void orderOfTwoProductsWithSchemeIsSavedAndItsVoucherNumberShown() throws Exception {
        ActivitySaleOrder so = openSaleOrder();
        pickParty(so, "Apollo");
        assertEquals("12 Station Road, Andheri East", ((TextView) so.findViewById(R.id.lblAddress)).getText().toString());
        addProduct(so, "Azithro 250", "25");
        addProduct(so, "Amoxil 500", "6");
        addProduct(so, "Dolo 500", "3");
        // Deletes the third line through its row's delete icon. After confirmation in
        // DeleteProdDialogFragment, the first two lines remain in their order, codes 1004 and
        // 1002.
        so.prodListAdapter.getView(2, null, so.findViewById(R.id.lstProducts)).findViewById(R.id.imgDelete).performClick();
        press(so, "DeleteProdDialogFragment", AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(1004, 1002), lines(so));
        assertEquals("3409.50", ((TextView) so.findViewById(R.id.lblGross)).getText().toString());
        type(so, R.id.txtNarration, "Deliver by noon");

        // A one-element array lets the anonymous observer set a flag the test reads later. It
        // records whether the adapter was empty at its most recent change notice.
        boolean[] cleared = {false};
        so.prodListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                cleared[0] = so.prodListAdapter.getCount() == 0;
            }
        });

        menu(so, R.id.action_Save);
        press(so, "SaveDialogFragment", AlertDialog.BUTTON_POSITIVE);
        waitUntil("order saved", () -> dialog(so, null) != null);
        assertEquals("Your Order Number is: SO/4", dialogMessage(so, null));

        // Index 3 and SO/4 follow from the data file holding three orders whose highest internal
        // number is 3, which the server raises by one.
        JSONObject order = server.data().getJSONArray("orders").getJSONObject(3);
        assertEquals("SO/4", order.getString("vchno"));
        assertEquals(501, order.getInt("accode"));
        assertEquals("Deliver by noon", order.getString("narration"));
        JSONArray products = order.getJSONArray("products");
        StringBuilder saved = new StringBuilder();
        for (int i = 0; i < products.length(); i++) {
            JSONObject line = products.getJSONObject(i);
            saved.append(line.getInt("prodcode")).append(" qty ").append(line.getInt("qty")).append(" free ").append(line.getInt("scmqty")).append("; ");
        }
        // The scheme quantity is what the client computed and sent: 3 free on the 25 of code 1004,
        // none on code 1002.
        assertEquals("1004 qty 25 free 3; 1002 qty 6 free 0; ", saved.toString());
        // Net is the server's sum of line amounts rounded to cents, here equal to the gross shown
        // before saving.
        assertEquals(3409.5, order.getDouble("net"), 0);
        assertTrue(lines(so).isEmpty());
        assertTrue("the product list was not told its rows were cleared", cleared[0]);
        assertEquals("", ((AutoCompleteTextView) so.findViewById(R.id.autoCompParty)).getText().toString());
    }

    @Test
    public void productsFromHistoryBringBackThePartysOrderedProducts() {
        ActivitySaleOrder so = openSaleOrder();
        pickParty(so, "Apollo");
        menu(so, R.id.action_Load_prod);
        ActivityAddProductsFromHistory history = next(so, ActivityAddProductsFromHistory.class);
        click(history, R.id.pickDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 10 is month 11.
        picker.updateDate(2026, 10, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(history, R.id.btnLoad);
        waitUntil("products from history", history::isFinishing);
        returnResult(so, history);
        // Returning from history asks for confirmation in ContinueLoadingProducts, and loading
        // then continues until bLoadingProductFromHistory turns false.
        press(so, "ContinueLoadingProducts", AlertDialog.BUTTON_POSITIVE);
        waitUntil("products loaded", () -> !so.mSaleOrderTaskFragment.bLoadingProductFromHistory);

        List<Integer> codes = lines(so);
        // The codes shown depend on the data file, so presence and absence are checked rather than
        // exact order.
        assertTrue(codes.toString(), codes.containsAll(Arrays.asList(1001, 1004, 1010)));
        assertTrue(codes.toString(), !codes.contains(1002) && !codes.contains(1007));
    }

    @Test
    public void blockedPartyOrderWithoutProductsAndItemsOverTheLimitAreRefused() throws Exception {
        // The limit is changed in the server's config before connecting, so the config the client
        // fetches carries a maximum of 1 item.
        server.data().getJSONObject("config").put("MAXSALEORDERITEMS", 1);
        ActivitySaleOrder so = openSaleOrder();
        pickParty(so, "Blocked");
        // The server's block reason is appended to the client's own message.
        assertEquals("Party details could not be retrieved. Party is blocked: credit limit exceeded", dialogMessage(so, null));
        press(so, null, AlertDialog.BUTTON_POSITIVE);
        menu(so, R.id.action_Save);
        assertEquals("Please enter valid party", dialogMessage(so, null));
        press(so, null, AlertDialog.BUTTON_POSITIVE);

        pickParty(so, "Apollo");
        menu(so, R.id.action_Save);
        assertEquals("Please enter products", dialogMessage(so, null));
        press(so, null, AlertDialog.BUTTON_POSITIVE);

        addProduct(so, "Amoxil 250", "10");
        // A second product is refused as soon as it is picked, before any quantity screen, so the
        // lines stay at the one code 1001.
        pick(so, R.id.autoCompProduct, "Dolo 500");
        assertEquals("Maximum 1 items allowed per order", dialogMessage(so, null));
        assertEquals(Arrays.asList(1001), lines(so));
    }
}
