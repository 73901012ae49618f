package com.mirirel.mvwremotemrclient;

import static com.mirirel.mvwremotemrclient.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.core.content.FileProvider;

import com.mirirel.mvwremotemrclient.stubs.ShadowPdfDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTest {

    StubDistributorServer server;

    @Before
    public void startServer() throws Exception {
        server = StubDistributorServer.start(54321);
        // FileProvider keeps its roots in a static map, which would still point at the files folder of an earlier test.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void pickDate(ActivityReportInputs inputs, int buttonId, int day) {
        click(inputs, buttonId);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(2026, 10, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the report of the tile for Arogya Pharma Ltd, 1-11-2026 to 30-11-2026, and waits for its first page. */
    static <T extends ActivityCustomBase> T openReport(String tile, Class<T> cls) {
        ActivityReportsMenu menu = ConnectTest.connectToReportsMenu();
        clickItem(menu, R.id.lstReportsMenu, ConnectTest.tiles(menu).indexOf(tile));
        ActivityReportInputs inputs = next(menu, ActivityReportInputs.class);
        AutoCompleteTextView company = inputs.findViewById(R.id.autoCompCompany);
        company.setText("Arogya");
        waitUntil("company suggestions", () -> company.getAdapter().getCount() > 0);
        company.getOnItemClickListener().onItemClick(null, null, 0, 0);
        if (inputs.findViewById(R.id.layoutDateInput).getVisibility() == View.VISIBLE) {
            pickDate(inputs, R.id.pickFromDate, 1);
            pickDate(inputs, R.id.pickToDate, 30);
        }
        click(inputs, R.id.btnShowReport);
        returnResult(menu, inputs);
        T report = next(menu, cls);
        waitUntil("first page", () -> (int) ReflectionHelpers.getField(report, "m_nPageNo") == 1);
        return report;
    }

    /** Save PDF on the report: the viewer is offered the FileProvider URI of a written PDF named file. */
    static void savesPdf(String tile, Class<? extends ActivityCustomBase> cls, String file) throws Exception {
        ActivityCustomBase report = openReport(tile, cls);
        report.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_pdf));
        waitUntil("pdf viewer", () -> shadowOf(report).peekNextStartedActivity() != null);

        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        assertEquals("content://com.mirirel.mvwremotemrclient.fileprovider/pdf_files/" + file, uri.toString());
        byte[] pdf = Files.readAllBytes(new File(report.getFilesDir(), "PDFFiles/" + uri.getLastPathSegment()).toPath());
        assertTrue(pdf.length > 1000);
        assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
    }

    @Test
    public void stockAndSalesSavesPdf() throws Exception {
        savesPdf("Stock and Sales", ActivityRptStockAndSales.class, "StockAndSalesReport.pdf");
    }

    @Test
    public void productSaleSavesPdf() throws Exception {
        savesPdf("Product Sale", ActivityRptProductSale.class, "ProductSaleReport.pdf");
    }

    @Test
    public void partySaleSavesPdf() throws Exception {
        savesPdf("Party Sale", ActivityRptPartySale.class, "PartySaleReport.pdf");
    }

    @Test
    public void areaSaleSavesPdf() throws Exception {
        savesPdf("Area Sale", ActivityRptAreaSale.class, "AreaSaleReport.pdf");
    }

    @Test
    public void outstandingSavesPdf() throws Exception {
        savesPdf("Outstanding", ActivityRptOutstanding.class, "OutstandingReport.pdf");
    }

    @Test
    public void purchaseOrderSavesPdf() throws Exception {
        savesPdf("Purchase Orders", ActivityRptPurchaseOrder.class, "PurchaseOrderReport.pdf");
    }

    @Test
    public void serverGoneShowsTheErrorInsteadOfOpeningAFile() {
        ActivityRptOutstanding report = openReport("Outstanding", ActivityRptOutstanding.class);
        server.stop();
        report.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_pdf));
        waitUntil("error alert", () -> !report.mTaskFragment.bShowProgress && dialog(report, null) != null);
        assertTrue(dialogMessage(report, null).startsWith("Could not create pdf file."));
        press(report, null, AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(report).getNextStartedActivity());
    }
}
