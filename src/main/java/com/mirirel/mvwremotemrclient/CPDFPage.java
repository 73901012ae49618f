/*
 * Renders one page of a PDF from a JSON description. CreatePage starts a page on a
 * PrintedPdfDocument, and PrintPage walks the page's header, details and footer arrays, passing
 * each to PrintSection. FinishPage then closes the page, so for each page the calls must come in
 * that order. PrintSection dispatches every object by its key ("line", "rect" or "text") to a
 * drawing method. That method reads positional values from a JSON array, shifts them by the
 * section offset in millimetres, scales them by nMMToPixel and draws on m_page's canvas. One Paint
 * is shared across a section's objects, so each drawing method puts back the Paint settings it
 * changes, and failures are logged and counted instead of thrown.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.print.pdf.PrintedPdfDocument;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPDFPage {
    /**
     * Used only to build the TextView in PrintTextByViewMethod.
     */
    Context m_context;
    /**
     * Applied after the section offset is added, so 10 mm becomes 10 * 2.8346457 = 28.35 page
     * units.
     */
    float   nMMToPixel;
    /**
     * Set by CreatePage; every drawing method takes its canvas from it, so with no started page
     * they throw, catch the exception and return false.
     */
    PdfDocument.Page m_page;

    /**
     * Chooses how text objects are drawn: through a laid-out TextView (true) or directly with
     * Paint.drawText (false). It defaults to true and is replaced from the document at the start
     * of each PrintPage.
     */
    boolean m_bPrintByViewMethod;
    /**
     * Passed to every CPDFColor built here, and when true it enlarges text sizes by 100/85 before
     * the common 0.7 scaling.
     */
    boolean m_bDesktopPDFValues;

    /**
     * Kept so FinishPage closes m_page on the same document that started it.
     */
    PrintedPdfDocument m_myPdfDocument;

    CPDFPage(Context context) {
        nMMToPixel = 2.8346457f;
        m_page = null;
        m_myPdfDocument = null;
        m_context = context;
        m_bPrintByViewMethod = true;
        m_bDesktopPDFValues = false;
    }

    /**
     * Takes height before width, while PageInfo.Builder takes width first, so the arguments are
     * swapped on purpose in the builder call. Returns nResult 0 on success and
     * E_PDF_PAGE_CREATION_ERROR for a null document, a null page or any exception. The document is
     * stored before the null check, so a call with null also clears the stored document.
     */
    CResult CreatePage(PrintedPdfDocument myPdfDocument, int nPageHeight, int nPageWidth, int nPageIndex) {
        CResult result = new CResult();

        try {
            m_myPdfDocument = myPdfDocument;

            if (myPdfDocument == null) {
                CLogger.LogError("mvwremotemrclient", "CreatePage", "Invalid param: pdfDocument\r\n");
                result.nResult = AppError.E_PDF_PAGE_CREATION_ERROR;
                result.strErrorMessage = "could not create page";
                return result;
            }

            // PdfDocument allows only one started page at a time, so the previous page must
            // already have been closed through FinishPage.
            m_page = myPdfDocument.startPage(new PdfDocument.PageInfo.Builder(nPageWidth, nPageHeight, nPageIndex).create());

            if ( m_page == null) {
                CLogger.LogError("mvwremotemrclient", "CreatePage", "could not create page. page object null\r\n");
                result.nResult = AppError.E_PDF_PAGE_CREATION_ERROR;
                result.strErrorMessage = "could not create page";
                return result;
            }
            result.nResult = 0;
            result.strErrorMessage = "";
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "CreatePage", "Could not print page. Exception occurred %s\r\n", e.getMessage());
            result.nResult = AppError.E_PDF_PAGE_CREATION_ERROR;
            result.strErrorMessage = "could not create page";
        }
        return result;
    }

    /**
     * Call after all drawing for the page; with no page started it does nothing, and errors from
     * finishPage are logged and not passed on.
     */
    void FinishPage() {
        try {
            if (m_page != null)
                m_myPdfDocument.finishPage(m_page);
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "FinishPage", "Could not finish page. Exception occurred %s\r\n", e.getMessage());
        }
    }

    /**
     * Every failed section, plus one for an exception that aborts the walk, adds to a failure
     * count. Any nonzero count turns into E_PDF_PRINT_ERROR, even when other sections drew
     * correctly.
     */
    public CResult PrintPage(CPDFDoc pdfDoc, JSONObject jsonPage) {
        CResult result = new CResult();
        int nFailuresCount = 0;

        try {
            m_bPrintByViewMethod = pdfDoc.bPrintByViewMethod;

            // The left margin shifts every section's x values, while header and footer use a top
            // offset of 0, so their y values are measured from the top of the page.
            float nMarginLeft = pdfDoc.m_nLeftMargin;

            // header
            if (jsonPage.has("header")) {
                JSONArray jsonSection = jsonPage.getJSONArray("header");
                CLogger.LogInfo("mvwremotemrclient", "CPDFPage::PrintPage", "Printing header section\r\n");
                if (PrintSection(nMarginLeft, 0, jsonSection) == false) {
                    CLogger.LogError("mvwremotemrclient", "CPDFPage::PrintPage", "There are some errors in printing header section\r\n");
                    ++nFailuresCount;
                }
            }

            // details
            int nRecordsPerPage = pdfDoc.m_nRecordsPerPage;
            if (jsonPage.has("details_section")) {
                JSONArray jsonDetails = jsonPage.getJSONArray("details_section");
                int n = jsonDetails.length();
                // Extra rows beyond the per-page cap are ignored: with 12 rows and a cap of 10,
                // only rows 0 to 9 are drawn; a cap of zero or less draws none.
                int nCount = (n <= nRecordsPerPage) ? n : nRecordsPerPage;
                float nTop = pdfDoc.m_nDetailsSectionTop;
                float nLeft = pdfDoc.m_nDetailsSectionLeft + nMarginLeft;
                CLogger.LogInfo("mvwremotemrclient", "CPDFPage::PrintPage", "Printing details section\r\n");
                for (int i = 0; i < nCount; ++i) {
                    JSONArray jsonDetailsRow = jsonDetails.getJSONArray(i);
                    CLogger.LogInfo("mvwremotemrclient", "CPDFPage::PrintPage", "Printing details section, row %d\r\n", i);
                    if (PrintSection(nLeft, nTop, jsonDetailsRow) == false) {
                        CLogger.LogError("mvwremotemrclient", "CPDFPage::PrintPage", "There are some errors in printing details section\r\n");
                        ++nFailuresCount;
                    }
                    // Each row is drawn one row height lower: with a details top of 50 and a row
                    // height of 6, rows land at 50, 56 and 62 mm before the margin and pixel
                    // scaling.
                    nTop += pdfDoc.m_nRowHeight;
                }
            }

            // footer
            if (jsonPage.has("footer")) {
                CLogger.LogInfo("mvwremotemrclient", "CPDFPage::PrintPage", "Printing footer section\r\n");
                JSONArray jsonFooter = jsonPage.getJSONArray("footer");
                if (PrintSection(nMarginLeft, 0, jsonFooter) == false) {
                    CLogger.LogError("mvwremotemrclient", "CPDFPage::PrintPage", "There are some errors in printing footer section\r\n");
                    ++nFailuresCount;
                }
            }
        } catch (Exception e) {
            // An exception here (for example a section that is not a JSON array) skips every
            // section after it, but the page is still reported through the result and not thrown.
            ++nFailuresCount;
            CLogger.LogError("mvwremotemrclient", "CPDFPage::PrintPage", "Could not print page. Exception occurred %s\r\n", e.getMessage());
        }

        if (nFailuresCount == 0) {
            result.nResult = 0;
            result.strErrorMessage = "";
        } else {
            result.nResult = AppError.E_PDF_PRINT_ERROR;
            result.strErrorMessage = "There are some errors in printing page.";
        }
        return result;
    }

    /**
     * Draws each object of a section at the given millimetre offset and returns false if any
     * object failed. A failing object does not stop the objects after it, because each one is
     * handled in its own try block.
     */
    public boolean PrintSection(float nLeft, float nTop, JSONArray jsonSection) {
        boolean bRetVal = true;
        int nFailureCount = 0;
        try {
            // One Paint for the whole section; the line, rect and draw-method text routines
            // restore the settings they change so one object's style does not leak into the next.
            Paint paint = new Paint();
            for (int i = 0; i < jsonSection.length(); ++i) {
                try {
                    CLogger.LogInfo("mvwremotemrclient", "PrintSection", "Processing object %d\r\n", i);
                    JSONObject jsonObject = jsonSection.getJSONObject(i);
                    boolean bRet = false;
                    if (jsonObject.has("line")) {
                        JSONArray jsonLine = jsonObject.getJSONArray("line");
                        bRet = PrintLine(jsonLine, nLeft, nTop, paint);
                    } else if (jsonObject.has("rect")) {
                        JSONArray jsonRect = jsonObject.getJSONArray("rect");
                        bRet = PrintRect(jsonRect, nLeft, nTop, paint);
                    } else if (jsonObject.has("text")) {
                        JSONArray jsonText = jsonObject.getJSONArray("text");
                        if (m_bPrintByViewMethod)
                            bRet = PrintTextByViewMethod(jsonText, nLeft, nTop);
                        else
                            bRet = PrintTextByDrawMethod(jsonText, nLeft, nTop, paint);
                    } else {
                        // An object with none of the known keys leaves bRet false, so it counts as
                        // a failure as well as being logged.
                        CLogger.LogError("mvwremotemrclient", "PrintSection", "Invalid object %d\r\n", i);
                    }
                    if (bRet == false)
                        ++nFailureCount;
                } catch (Exception e) {
                    ++nFailureCount;
                    CLogger.LogError("mvwremotemrclient", "PrintSection", "Exception occurred %s\r\n", e.getMessage());
                }
            }
        } catch (Exception e) {
            ++nFailureCount;
            CLogger.LogError("mvwremotemrclient", "PrintSection", "Exception occurred %s\r\n", e.getMessage());
        }
        if (nFailureCount != 0)
            bRetVal = false;
        return bRetVal;
    }

    /**
     * Expects the values in the same slots as a rect: 0 to 3 the start and end points in
     * millimetres, 4 to 6 the colour channels, 10 the stroke width; slots 7 to 9 are not read. A
     * short array or non-numeric entry throws and makes the method return false.
     */
    boolean PrintLine(JSONArray jsonArray, float nLeft, float nTop, Paint paint) {
        boolean bRetVal = true;
        try {
            Canvas canvas = m_page.getCanvas();

            float nLineStartX = (float) jsonArray.getDouble(0);
            float nLineStartY = (float) jsonArray.getDouble(1);
            float nLineEndX = (float) jsonArray.getDouble(2);
            float nLineEndY = (float) jsonArray.getDouble(3);
            float nForeColorR = (float) jsonArray.getDouble(4);
            float nForeColorG = (float) jsonArray.getDouble(5);
            float nForeColorB = (float) jsonArray.getDouble(6);
            float nLineWidth = (float) jsonArray.getDouble(10);

            // Negative widths become 0, which Android's Paint draws as a hairline stroke.
            if (nLineWidth < 0.0f)
                nLineWidth = 0.0f;

            // translate line start & end by the section offset
            nLineStartX += nLeft;
            nLineStartY += nTop;
            nLineEndX += nLeft;
            nLineEndY += nTop;

            // Convert coordinates to pixel values
            nLineStartX *= nMMToPixel;
            // Example: a start x of 20 mm in a section offset by 5 mm becomes (20 + 5) * 2.8346457
            // = 70.87.
            nLineStartY *= nMMToPixel;
            nLineEndX *= nMMToPixel;
            nLineEndY *= nMMToPixel;

            // retrieve old values
            Paint.Style oldStyle = paint.getStyle();
            int nOldFillColor = paint.getColor();
            float nOldLineWidth = paint.getStrokeWidth();

            // assign values
            CPDFColor foreColor = new CPDFColor(nForeColorR, nForeColorG, nForeColorB, m_bDesktopPDFValues);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(nLineWidth);
            // Color.parseColor throws on a string it cannot parse; that is caught below and the
            // line counts as failed.
            paint.setColor(Color.parseColor(foreColor.GetString()));

            canvas.drawLine(nLineStartX, nLineStartY, nLineEndX, nLineEndY, paint);

            // restore values
            paint.setStyle(oldStyle);
            paint.setColor(nOldFillColor);
            paint.setStrokeWidth(nOldLineWidth);

        } catch (Exception e) {
            bRetVal = false;
            CLogger.LogError("mvwremotemrclient", "PrintLine", "Error in printing line. Exception occurred %s\r\n", e.getMessage());
        }
        return bRetVal;
    }

    /**
     * Reads the eleven values in the order CPDFRect.GetJSONFormat writes them: box edges 0 to 3,
     * fore colour 4 to 6, back colour 7 to 9, line width 10.
     */
    boolean PrintRect(JSONArray jsonArray, float nLeft, float nTop, Paint paint) {
        boolean bRetVal = true;
        try {
            Canvas canvas = m_page.getCanvas();

            float nRectLeft = (float) jsonArray.getDouble(0);
            float nRectTop = (float) jsonArray.getDouble(1);
            float nRectRight = (float) jsonArray.getDouble(2);
            float nRectBottom = (float) jsonArray.getDouble(3);
            float nForeColorR = (float) jsonArray.getDouble(4);
            float nForeColorG = (float) jsonArray.getDouble(5);
            float nForeColorB = (float) jsonArray.getDouble(6);
            float nBackColorR = (float) jsonArray.getDouble(7);
            float nBackColorG = (float) jsonArray.getDouble(8);
            float nBackColorB = (float) jsonArray.getDouble(9);
            float nLineWidth = (float) jsonArray.getDouble(10);

            if (nLineWidth < 0.0f)
                nLineWidth = 0.0f;

            // kindly note that coordinates are in MM
            nRectLeft += nLeft;
            nRectTop += nTop;
            nRectRight += nLeft;
            nRectBottom += nTop;

            // Convert coordinates to pixel values
            nRectLeft *= nMMToPixel;
            nRectTop *= nMMToPixel;
            nRectRight *= nMMToPixel;
            nRectBottom *= nMMToPixel;

            // retrieve old values
            Paint.Style oldStyle = paint.getStyle();
            int nOldFillColor = paint.getColor();
            float nOldLineWidth = paint.getStrokeWidth();

            // assign values
            CPDFColor foreColor = new CPDFColor(nForeColorR, nForeColorG, nForeColorB, m_bDesktopPDFValues);
            CPDFColor backColor = new CPDFColor(nBackColorR, nBackColorG, nBackColorB, m_bDesktopPDFValues);

            // fill the rectangle with the back color
            paint.setColor(Color.parseColor(backColor.GetString()));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(nRectLeft, nRectTop, nRectRight, nRectBottom, paint);

            // draw border rectangle with the fore color
            paint.setColor(Color.parseColor(foreColor.GetString()));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(nLineWidth);
            canvas.drawRect(nRectLeft, nRectTop, nRectRight, nRectBottom, paint);

            // restore values
            paint.setStyle(oldStyle);
            paint.setColor(nOldFillColor);
            paint.setStrokeWidth(nOldLineWidth);

        } catch (Exception e) {
            bRetVal = false;
            CLogger.LogError("mvwremotemrclient", "PrintRect", "Error in printing rect. Exception occurred %s\r\n", e.getMessage());
        }
        return bRetVal;
    }

    /**
     * Renders a text object by configuring a fresh TextView sized to the text box and drawing it
     * into the page canvas. Array slots: 0 to 3 box, 4 text, 5 to 7 text colour, 8 to 10
     * background colour, 12 size, 13 to 15 bold, italic and underline flags, 16 alignment; slot 11
     * is not read.
     */
    boolean PrintTextByViewMethod(JSONArray jsonArray, float nLeft, float nTop) {
        boolean bRetVal = true;
        try {
            Canvas canvas = m_page.getCanvas();
            TextView textView = new TextView(m_context);

            int nGravity;

            float nTextLeft = (float) jsonArray.getDouble(0);
            float nTextTop = (float) jsonArray.getDouble(1);
            float nTextRight = (float) jsonArray.getDouble(2);
            float nTextBottom = (float) jsonArray.getDouble(3);
            String strText = jsonArray.getString(4);
            if (strText == null)
                strText = "";
            float nForeColorR = (float) jsonArray.getDouble(5);
            float nForeColorG = (float) jsonArray.getDouble(6);
            float nForeColorB = (float) jsonArray.getDouble(7);
            float nBackColorR = (float) jsonArray.getDouble(8);
            float nBackColorG = (float) jsonArray.getDouble(9);
            float nBackColorB = (float) jsonArray.getDouble(10);
            float nTextSize = (float) jsonArray.getDouble(12);
            boolean bBold = jsonArray.getInt(13) != 0;
            boolean bItalic = jsonArray.getInt(14) != 0;
            boolean bUnderline = jsonArray.getInt(15) != 0;
            int nAlignment = jsonArray.getInt(16);

            // Example: size 10 becomes 10 * 100 / 85 = 11.76 here, then 8.24 after the 0.7 scaling
            // below.
            if (m_bDesktopPDFValues == true)
                nTextSize = nTextSize * 100 / 85;

            nTextLeft += nLeft;
            nTextTop += nTop;
            nTextRight += nLeft;
            nTextBottom += nTop;
            // one extra mm of height for the view
            nTextBottom += 1.0f;

            // Convert each param to pixel value
            nTextLeft *= nMMToPixel;
            nTextTop *= nMMToPixel;
            nTextRight *= nMMToPixel;
            nTextBottom *= nMMToPixel;

            float nWidth = nTextRight - nTextLeft;
            float nHeight = nTextBottom - nTextTop;

            // The fractional part of the pixel size is dropped when it becomes the view's width
            // and height.
            int widthSpec = (int) nWidth;
            int heightSpec = (int) nHeight;

            // measure
            textView.measure(
                    widthSpec,
                    heightSpec);

            // layout
            textView.layout(
                    0,
                    0,
                    widthSpec,
                    heightSpec);

            // alignment: 1 = right, 2 = center, otherwise left
            if (nAlignment == 1)
                nGravity = Gravity.END;
            else if (nAlignment == 2)
                nGravity = Gravity.CENTER_HORIZONTAL;
            else
                nGravity = Gravity.START;
            textView.setGravity(nGravity);

            // scale text size, given in pixels
            nTextSize = nTextSize * 0.7f;
            // Without desktop values, a size of 10 becomes 7 pixels; the 0.7 factor matches the
            // one in PrintTextByDrawMethod, so both paths give the same size.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nTextSize);

            CPDFColor backColor = new CPDFColor(nBackColorR, nBackColorG, nBackColorB, m_bDesktopPDFValues);
            CPDFColor textColor = new CPDFColor(nForeColorR, nForeColorG, nForeColorB, m_bDesktopPDFValues);

            // assign values
            textView.setTextColor(Color.parseColor(textColor.GetString()));

            Typeface tf = Typeface.SANS_SERIF;
            if (bBold == true && bItalic == true)
                textView.setTypeface(tf, Typeface.BOLD_ITALIC);
            else if (bBold == true)
                textView.setTypeface(tf, Typeface.BOLD);
            else if (bItalic == true)
                textView.setTypeface(tf, Typeface.ITALIC);
            else
                textView.setTypeface(tf);

            textView.setText(strText);
            if (bUnderline == true)
                textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            textView.setBackgroundColor(Color.parseColor(backColor.GetString()));
            textView.setIncludeFontPadding(false);

            // The view draws from its own origin, so the canvas is moved to the box's top-left
            // corner first and moved back afterwards so later objects are not shifted.
            canvas.translate(nTextLeft, nTextTop);
            textView.draw(canvas);
            canvas.translate(-nTextLeft, -nTextTop);

        } catch (Exception e) {
            bRetVal = false;
            CLogger.LogError("mvwremotemrclient", "PrintTextByViewMethod", "Error in printing text. Exception occurred %s\r\n", e.getMessage());
        }
        return bRetVal;
    }

    /**
     * Draws a text object straight onto the canvas with the shared Paint, reading the same array
     * slots as PrintTextByViewMethod. The background fills the whole box, and the text is drawn on
     * one line with no wrapping.
     */
    boolean PrintTextByDrawMethod(JSONArray jsonArray, float nLeft, float nTop, Paint paint) {
        boolean bRetVal = true;
        try {
            Canvas canvas = m_page.getCanvas();

            float nTextLeft = (float) jsonArray.getDouble(0);
            float nTextTop = (float) jsonArray.getDouble(1);
            float nTextRight = (float) jsonArray.getDouble(2);
            float nTextBottom = (float) jsonArray.getDouble(3);
            String strText = jsonArray.getString(4);

            if (strText == null)
                strText = "";

            float nForeColorR = (float) jsonArray.getDouble(5);
            float nForeColorG = (float) jsonArray.getDouble(6);
            float nForeColorB = (float) jsonArray.getDouble(7);
            float nBackColorR = (float) jsonArray.getDouble(8);
            float nBackColorG = (float) jsonArray.getDouble(9);
            float nBackColorB = (float) jsonArray.getDouble(10);
            float nTextSize = (float) jsonArray.getDouble(12);
            boolean bBold = jsonArray.getInt(13) != 0;
            boolean bItalic = jsonArray.getInt(14) != 0;
            boolean bUnderline = jsonArray.getInt(15) != 0;
            int nAlignment = jsonArray.getInt(16);

            // calculate translated values
            nTextLeft += nLeft;
            nTextTop += nTop;
            nTextRight += nLeft;
            nTextBottom += nTop;

            // Convert each param to pixel value (mm to pixel)
            nTextLeft *= nMMToPixel;
            nTextTop *= nMMToPixel;
            nTextRight *= nMMToPixel;
            nTextBottom *= nMMToPixel;

            // define alignment: 1 = right, 2 = center, otherwise left
            float textX = nTextLeft;
            if (nAlignment == 1) {
                paint.setTextAlign(Paint.Align.RIGHT);
                textX = nTextRight;
            } else if (nAlignment == 2) {
                paint.setTextAlign(Paint.Align.CENTER);
                textX = nTextLeft + ((nTextRight - nTextLeft) / 2);
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                textX = nTextLeft;
            }

            // scale text size
            if (m_bDesktopPDFValues == true)
                nTextSize = nTextSize * 100 / 85;

            // Same scaling as the view method, so a size of 10 is drawn at 7 units, or 8.24 with
            // desktop values.
            nTextSize = nTextSize * 0.7f;
            float oldTextSize = paint.getTextSize();
            paint.setTextSize(nTextSize);

            // define styles
            Typeface oldTypeface = paint.getTypeface();
            Typeface tf = Typeface.SANS_SERIF;
            if (bBold == true && bItalic == true)
                tf = Typeface.create(tf, Typeface.BOLD_ITALIC);
            else if (bBold == true)
                tf = Typeface.create(tf, Typeface.BOLD);
            else if (bItalic == true)
                tf = Typeface.create(tf, Typeface.ITALIC);

            paint.setTypeface(tf);

            // define underline
            int nOldFlags = paint.getFlags();
            paint.setUnderlineText(bUnderline);

            // define facecolor, border etc
            CPDFColor backColor = new CPDFColor(nBackColorR, nBackColorG, nBackColorB, m_bDesktopPDFValues);
            CPDFColor textColor = new CPDFColor(nForeColorR, nForeColorG, nForeColorB, m_bDesktopPDFValues);

            // save old values
            int nOldFillColor = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();

            // FILL with the background color
            paint.setColor(Color.parseColor(backColor.GetString()));
            paint.setStyle(Paint.Style.FILL);
            // Unlike the view method, the box gets no extra millimetre, so the background covers
            // exactly the given edges.
            canvas.drawRect(nTextLeft, nTextTop, nTextRight, nTextBottom, paint);
            // and restore values
            paint.setStyle(oldStyle);
            paint.setColor(nOldFillColor);

            // set color of text
            int nOldParamColor = paint.getColor();
            paint.setColor(Color.parseColor(textColor.GetString()));

            // place the baseline below the top edge
            float textY = (nTextTop + -paint.getFontMetrics().ascent);
            canvas.drawText(strText, textX, textY, paint);

            // reset values
            paint.setTextSize(oldTextSize);
            paint.setTypeface(oldTypeface);
            paint.setUnderlineText((nOldFlags & Paint.UNDERLINE_TEXT_FLAG) != 0);
            paint.setColor(nOldParamColor);

        } catch (Exception e) {
            bRetVal = false;
            CLogger.LogError("mvwremotemrclient", "PrintTextByDrawMethod", "Error in printing text. Exception occurred %s\r\n", e.getMessage());
        }
        return bRetVal;
    }

}
