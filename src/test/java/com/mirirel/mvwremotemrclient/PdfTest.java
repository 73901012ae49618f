/*
 * Runs each report screen's Save PDF menu action under Robolectric, with PdfDocument shadowed by
 * ShadowPdfDocument and native graphics, against a StubDistributorServer restarted for every test.
 * savesPdf shows a report through ReportsTest.report, then checks the view intent that is started,
 * its FileProvider URI and the written file. The last test stops the server after the report is
 * shown and expects an error alert and no viewer.
 */
package com.mirirel.mvwremotemrclient;

import static com.mirirel.mvwremotemrclient.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTest {

    /**
     * Day, month and year of the start of the range, then of its end, in the order
     * ReportsTest.report reads range[0] to range[5].
     */
    static final int[] NOVEMBER = {1, 11, 2026, 30, 11, 2026};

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

    /** Save PDF on the report: the viewer is offered the FileProvider URI of a written PDF named file. */
    static void savesPdf(String tile, Class<? extends ActivityCustomBase> cls, int listId, String file, int... range) throws Exception {
        ActivityCustomBase report = ReportsTest.report(tile, cls, listId, range);
        report.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_pdf));
        // Saving runs in the background, so this polls until an activity start is recorded; peek
        // leaves it queued for getNextStartedActivity below.
        waitUntil("pdf viewer", () -> shadowOf(report).peekNextStartedActivity() != null);

        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        assertEquals("content://com.mirirel.mvwremotemrclient.fileprovider/pdf_files/" + file, uri.toString());
        // The last URI segment is the file name, which the test expects under the PDFFiles folder
        // of the app's files directory.
        byte[] pdf = Files.readAllBytes(new File(report.getFilesDir(), "PDFFiles/" + uri.getLastPathSegment()).toPath());
        // A size over 1000 bytes and the %PDF header together show a real document was written,
        // not an empty or header-only file.
        assertTrue(pdf.length > 1000);
        assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
    }

    @Test
    public void stockAndSalesSavesPdf() throws Exception {
        savesPdf("Stock and Sales", ActivityRptStockAndSales.class, R.id.lstStockAndSalesReport, "StockAndSalesReport.pdf", NOVEMBER);
    }

    @Test
    public void productSaleSavesPdf() throws Exception {
        savesPdf("Product Sale", ActivityRptProductSale.class, R.id.lstProdSalesReport, "ProductSaleReport.pdf", NOVEMBER);
    }

    @Test
    public void partySaleSavesPdf() throws Exception {
        savesPdf("Party Sale", ActivityRptPartySale.class, R.id.lstPartySalesReport, "PartySaleReport.pdf", NOVEMBER);
    }

    @Test
    public void areaSaleSavesPdf() throws Exception {
        savesPdf("Area Sale", ActivityRptAreaSale.class, R.id.lstAreaSalesReport, "AreaSaleReport.pdf", NOVEMBER);
    }

    @Test
    public void outstandingSavesPdf() throws Exception {
        // Outstanding takes no date range, so no range values are passed and report skips both
        // date pickers.
        savesPdf("Outstanding", ActivityRptOutstanding.class, R.id.lstOutstandingReport, "OutstandingReport.pdf");
    }

    @Test
    public void purchaseOrderSavesPdf() throws Exception {
        savesPdf("Purchase Orders", ActivityRptPurchaseOrder.class, R.id.lstPurchaseOrderReport, "PurchaseOrderReport.pdf", NOVEMBER);
    }

    @Test
    public void serverGoneShowsTheErrorInsteadOfOpeningAFile() {
        ActivityRptOutstanding report = ReportsTest.report("Outstanding", ActivityRptOutstanding.class, R.id.lstOutstandingReport);
        // The server is stopped only after the report is shown, so only the PDF request can fail.
        server.stop();
        report.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_pdf));
        // The background task must have finished (bShowProgress false) and the alert must be up;
        // checking only one could pass too early.
        waitUntil("error alert", () -> !report.mTaskFragment.bShowProgress && dialog(report, null) != null);
        assertTrue(dialogMessage(report, null).startsWith("Could not create pdf file."));
        press(report, null, AlertDialog.BUTTON_POSITIVE);
        // Dismissing the alert must not start any viewer.
        assertNull(shadowOf(report).getNextStartedActivity());
    }
}
