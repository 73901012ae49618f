/*
 * Runs reports end to end. Each test connects to the reports menu through ConnectTest, taps a
 * tile, picks the first company suggested and an optional range, then checks rows and totals of
 * the shown page. The static helpers are reused elsewhere: report by PdfTest, inputs and pickDate
 * by the last test here. leaveAndReturn checks that pausing and resuming keeps the shown page.
 * close checks that Close, Yes ends the report on the server, so a later page request gets status
 * 0. The last tests cover a range with no records and the inputs screen's refusals.
 */
package com.mirirel.mvwremotemrclient;

import static com.mirirel.mvwremotemrclient.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;
import java.util.function.Supplier;

/** The six reports, run from the reports menu's tiles against the stand-in of the distributor's server. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * A new server per test reloads the data file, so changes made by one test do not reach the
     * next.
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

    /** Taps the report's tile and returns its inputs screen. */
    static ActivityReportInputs inputs(ActivityReportsMenu menu, String tile) {
        // The tile's position is looked up by its label, so the tests follow the menu's order.
        clickItem(menu, R.id.lstReportsMenu, ConnectTest.tiles(menu).indexOf(tile));
        return next(menu, ActivityReportInputs.class);
    }

    /** Types the start of a company's name and picks the first suggestion. */
    static void pickCompany(ActivityReportInputs inputs, String typed) {
        AutoCompleteTextView company = inputs.findViewById(R.id.autoCompCompany);
        focusWindow(inputs);
        company.setText(typed);
        // Suggestions come back from the server asynchronously, so this waits for the popup before
        // picking position 0.
        waitUntil("company suggestions", company::isPopupShowing);
        pickSuggestion(company, 0);
    }

    /** Taps a date button and sets the date (month 1 to 12) in its picker. */
    static void pickDate(ActivityReportInputs inputs, int buttonId, int day, int month, int year) {
        click(inputs, buttonId);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so a month of 11 is passed as 10.
        picker.updateDate(year, month - 1, day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Runs a report from the reports menu: tile, Arogya Pharma Ltd, the range (day, month, year of each
     * end, none for outstanding), OK. Returns the report screen once its first page or an alert is shown.
     */
    static <T extends ActivityCustomBase> T report(String tile, Class<T> screen, int listId, int... range) {
        ActivityReportsMenu menu = ConnectTest.connectToReportsMenu();
        ActivityReportInputs inputs = inputs(menu, tile);
        pickCompany(inputs, "Arogya");
        // An empty range skips both pickers. Otherwise six values are read: start day, month,
        // year, then end day, month, year.
        if (range.length > 0) {
            pickDate(inputs, R.id.pickFromDate, range[0], range[1], range[2]);
            pickDate(inputs, R.id.pickToDate, range[3], range[4], range[5]);
        }
        click(inputs, R.id.btnShowReport);
        // The inputs screen's result goes back to the menu, which then starts the report screen
        // named by screen.
        returnResult(menu, inputs);
        T rpt = next(menu, screen);
        ListView list = rpt.findViewById(listId);
        // The first page arrives asynchronously. The wait also ends once a dialog is shown, so a
        // report that answers with an alert returns instead of timing out.
        waitUntil("first page", () -> list.getAdapter().getCount() > 0 || dialog(rpt, null) != null);
        return rpt;
    }

    static String text(ActivityCustomBase rpt, int id) {
        return ((TextView) rpt.findViewById(id)).getText().toString();
    }

    static int rows(ActivityCustomBase rpt, int listId) {
        return ((ListView) rpt.findViewById(listId)).getAdapter().getCount();
    }

    /** The first shown row that matches. */
    @SuppressWarnings("unchecked")
    static <R> R row(ActivityCustomBase rpt, int listId, Predicate<R> match) {
        ListAdapter adapter = ((ListView) rpt.findViewById(listId)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are checked in adapter order and the first match wins. The unchecked cast
            // means a predicate of the wrong row type fails with ClassCastException.
            if (match.test((R) adapter.getItem(i))) {
                return (R) adapter.getItem(i);
            }
        }
        throw new AssertionError("row not shown");
    }

    /**
     * Leaves the screen and comes back to it (the PDF viewer, screen off and on): the report is not
     * begun again, so the shown page stays.
     */
    static void leaveAndReturn(ActivityCustomBase rpt) {
        String page = text(rpt, R.id.lblCurrentPage);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause then resume are called directly, as when leaving for the PDF viewer or turning the
        // screen off.
        instrumentation.callActivityOnPause(rpt);
        instrumentation.callActivityOnResume(rpt);
        // Progress showing right after resume would mean onResume started a new report request.
        assertFalse("report begun again on resume", rpt.mTaskFragment.bShowProgress);
        // The network worker thread is read from CClientApp's static field so that its looper can
        // be run by hand.
        Looper worker = ((HandlerThread) ReflectionHelpers.getStaticField(CClientApp.class, "myNetworkLibThread")).getLooper();
        // Each round drains the worker's queue and then the main looper, so any reply the worker
        // posts reaches the screen before the page label is compared.
        for (int reply = 0; reply < 2; reply++) {
            shadowOf(worker).idle();
            idle();
        }
        assertEquals(page, text(rpt, R.id.lblCurrentPage));
    }

    /** Menu Close, Yes: the screen ends and the server no longer has the report (a page request is refused). */
    static void close(ActivityCustomBase rpt, Supplier<CResult> pageRequest) {
        rpt.onOptionsItemSelected(new RoboMenuItem(R.id.action_Close));
        // Close asks for confirmation in the dialog tagged CancelDialogFragment; Yes finishes the
        // screen and ends the report.
        press(rpt, "CancelDialogFragment", AlertDialog.BUTTON_POSITIVE);
        assertTrue(rpt.isFinishing());
        // Ending the report on the server is asynchronous, so this polls pageRequest until its
        // reply has status 0.
        waitUntil("report ended on the server", () -> {
            try {
                // The reply's JSON text is in CResult.obj. A parse failure or missing status fails
                // the test at once instead of retrying.
                return new JSONObject((String) pageRequest.get().obj).getInt("status") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void stockAndSales() {
        ActivityRptStockAndSales rpt = report("Stock and Sales", ActivityRptStockAndSales.class, R.id.lstStockAndSalesReport, 1, 11, 2026, 30, 11, 2026);
        assertEquals("Page 1 of 2", text(rpt, R.id.lblCurrentPage));
        // 50 rows is a full first page of the two.
        assertEquals(50, rows(rpt, R.id.lstStockAndSalesReport));
        assertEquals("86371.50", text(rpt, R.id.lblTotalSaleAmount));
        assertEquals("747927.50", text(rpt, R.id.lblTotalClAmount));
        CRptStockAndSalesDetails amoxil = row(rpt, R.id.lstStockAndSalesReport, (CRptStockAndSalesDetails r) -> r.strProdName.equals("Amoxil 250 Tab"));
        // The quantities are doubles, so a delta of 0 demands exact values.
        assertEquals(95, amoxil.nOpStQty, 0);
        assertEquals(50, amoxil.nPuQty, 0);
        assertEquals(17, amoxil.nSaQty, 0);
        assertEquals(130, amoxil.nClStock, 0);
        leaveAndReturn(rpt);
        close(rpt, () -> CClientRptStockAndSales.SubmitGetStockAndSalesReportPage(1, null, false, 50));
    }

    @Test
    public void productSaleShowsPagesOf50() {
        ActivityRptProductSale rpt = report("Product Sale", ActivityRptProductSale.class, R.id.lstProdSalesReport, 1, 11, 2026, 30, 11, 2026);
        assertEquals("Page 1 of 4", text(rpt, R.id.lblCurrentPage));
        assertEquals("86371.50", text(rpt, R.id.lblTotalAmount));
        CRptProductSaleDetails amoxil = row(rpt, R.id.lstProdSalesReport, (CRptProductSaleDetails r) -> r.strName.equals("Amoxil 250 Tab"));
        assertEquals(17, amoxil.nQty, 0);
        assertEquals(204.00, amoxil.nAmount, 0.001);
        assertFalse(rpt.findViewById(R.id.BtnPrev).isEnabled());

        // r -> true takes the first row of page 1, which is compared with page 2's first row to
        // show that the page changed.
        CRptProductSaleDetails firstOfPage1 = row(rpt, R.id.lstProdSalesReport, r -> true);
        click(rpt, R.id.BtnNext);
        waitUntil("second page", () -> text(rpt, R.id.lblCurrentPage).equals("Page 2 of 4"));
        assertEquals(50, rows(rpt, R.id.lstProdSalesReport));
        assertNotEquals(firstOfPage1.strName, ((CRptProductSaleDetails) row(rpt, R.id.lstProdSalesReport, r -> true)).strName);
        assertTrue(rpt.findViewById(R.id.BtnPrev).isEnabled());
        leaveAndReturn(rpt);
        close(rpt, () -> CClientRptProductSale.SubmitGetProductPartySaleReportPage(1, null, false, 50));
    }

    @Test
    public void partySale() {
        ActivityRptPartySale rpt = report("Party Sale", ActivityRptPartySale.class, R.id.lstPartySalesReport, 1, 11, 2026, 30, 11, 2026);
        assertEquals("Page 1 of 3", text(rpt, R.id.lblCurrentPage));
        assertEquals("86371.50", text(rpt, R.id.lblTotalAmount));
        CRptPartySaleDetails apollo = row(rpt, R.id.lstPartySalesReport, (CRptPartySaleDetails r) -> r.strName.equals("Apollo Medicals"));
        assertEquals(115, apollo.nQty, 0);
        assertEquals(12558.50, apollo.nAmount, 0.001);
        leaveAndReturn(rpt);
        close(rpt, () -> CClientRptPartySale.SubmitGetPartySaleReportPage(1, null, false, 50));
    }

    @Test
    public void areaSale() {
        ActivityRptAreaSale rpt = report("Area Sale", ActivityRptAreaSale.class, R.id.lstAreaSalesReport, 1, 11, 2026, 30, 11, 2026);
        // Area sale has no page label check here; all 4 areas fit on one page.
        assertEquals(4, rows(rpt, R.id.lstAreaSalesReport));
        assertEquals("86371.50", text(rpt, R.id.lblTotalAmount));
        CRptAreaSaleDetails andheri = row(rpt, R.id.lstAreaSalesReport, (CRptAreaSaleDetails r) -> r.strAreaName.equals("Andheri"));
        assertEquals(24241.50, andheri.nAmount, 0.001);
        leaveAndReturn(rpt);
        close(rpt, () -> CClientRptAreaSale.SubmitGetAreaSaleReportPage(1, null, false, 50));
    }

    @Test
    public void outstandingShowsBillDates() {
        ActivityRptOutstanding rpt = report("Outstanding", ActivityRptOutstanding.class, R.id.lstOutstandingReport);
        assertEquals(18, rows(rpt, R.id.lstOutstandingReport));
        assertEquals("99660.50", text(rpt, R.id.lblTotalAmount));
        CRptOutstandingDetails first = row(rpt, R.id.lstOutstandingReport, r -> true);
        assertEquals("Apollo Medicals", first.strPartyName);
        assertEquals("S/9", first.strBillNo);
        assertEquals(1984.00, first.nBalanceAmt, 0.001);
        // Bill dates are expected as two-digit day, two-digit month and four-digit year separated
        // by slashes.
        assertEquals("03/10/2026", first.strBillDate);
        leaveAndReturn(rpt);
        close(rpt, () -> CClientRptOutstanding.SubmitGetOutstandingReportPage(1, null, false, 50));
    }

    @Test
    public void purchaseOrders() {
        ActivityRptPurchaseOrder rpt = report("Purchase Orders", ActivityRptPurchaseOrder.class, R.id.lstPurchaseOrderReport, 1, 11, 2026, 30, 11, 2026);
        assertEquals(18, rows(rpt, R.id.lstPurchaseOrderReport));
        assertEquals("122760.00", text(rpt, R.id.lblTotalAmount));
        CRptPurchaseOrderDetails cetiriz = row(rpt, R.id.lstPurchaseOrderReport, (CRptPurchaseOrderDetails r) -> r.strProdName.equals("Cetiriz 250 Cap"));
        assertEquals(150, cetiriz.nOrdQty, 0);
        assertEquals(6600.00, cetiriz.nOrdAmount, 0.001);
        leaveAndReturn(rpt);
        close(rpt, () -> CClientRptPurchaseOrder.SubmitGetPurchaseOrderReportPage(1, null, false, 50));
    }

    @Test
    public void rangeWithoutVouchersSaysNoRecordsAndCloses() {
        // The server has no vouchers in this range, so the report answers with an alert tagged
        // close_dlg instead of rows, and confirming it finishes the screen.
        ActivityRptProductSale rpt = report("Product Sale", ActivityRptProductSale.class, R.id.lstProdSalesReport, 1, 6, 2026, 30, 6, 2026);
        assertEquals("No records found", dialogMessage(rpt, "close_dlg"));
        press(rpt, "close_dlg", AlertDialog.BUTTON_POSITIVE);
        assertTrue(rpt.isFinishing());
    }

    @Test
    public void inputsRefuseNoCompanyAndARangeAcrossTheFinancialYear() {
        ActivityReportsMenu menu = ConnectTest.connectToReportsMenu();
        ActivityReportInputs inputs = inputs(menu, "Product Sale");
        // Show Report with no company picked gives both an alert and an error on the company
        // field, and the screen stays open.
        click(inputs, R.id.btnShowReport);
        assertEquals("Please Select Company", dialogMessage(inputs, null));
        assertEquals("Invalid Company", ((TextView) inputs.findViewById(R.id.autoCompCompany)).getError().toString());
        press(inputs, null, AlertDialog.BUTTON_POSITIVE);

        pickCompany(inputs, "Arogya");
        // The start and end picked here fall in different financial years, which the inputs screen
        // refuses before any request is sent.
        pickDate(inputs, R.id.pickFromDate, 20, 3, 2026);
        pickDate(inputs, R.id.pickToDate, 10, 4, 2026);
        click(inputs, R.id.btnShowReport);
        assertEquals("Date Range must be from same Financial Year", dialogMessage(inputs, null));
        assertFalse(inputs.isFinishing());
    }
}
