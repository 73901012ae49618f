// Stand-in for the native part of android.graphics.pdf.PdfDocument (used by the app through
// android.print.pdf.PrintedPdfDocument), which Robolectric does not have. Each page is a Canvas over an
// ARGB_8888 Bitmap of the page size in points; writeTo writes a PDF (Apache PDFBox) with each page's bitmap
// drawn over the whole page. Register in tests with @Config(shadows = ShadowPdfDocument.class); real drawing
// into the bitmaps needs @GraphicsMode(GraphicsMode.Mode.NATIVE).
package com.mirirel.mvwremotemrclient.stubs;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    private PdfDocument m_realDocument;

    private final List<PdfDocument.PageInfo> m_arrPageInfos = new ArrayList<PdfDocument.PageInfo>();
    private final List<Bitmap> m_arrBitmaps = new ArrayList<Bitmap>();
    private Bitmap m_currentBitmap = null;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo)
    {
        if (m_currentBitmap != null)
            throw new IllegalStateException("Previous page not finished!");
        m_currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(m_currentBitmap);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page)
    {
        m_arrPageInfos.add(page.getInfo());
        m_arrBitmaps.add(m_currentBitmap);
        m_currentBitmap = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException
    {
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < m_arrBitmaps.size(); i++) {
                Bitmap bitmap = m_arrBitmaps.get(i);
                PdfDocument.PageInfo pageInfo = m_arrPageInfos.get(i);
                int nWidth = bitmap.getWidth();
                int nHeight = bitmap.getHeight();
                int[] pixels = new int[nWidth * nHeight];
                bitmap.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);
                BufferedImage image = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_ARGB);
                image.setRGB(0, 0, nWidth, nHeight, pixels, 0, nWidth);

                PDPage pdPage = new PDPage(new PDRectangle(pageInfo.getPageWidth(), pageInfo.getPageHeight()));
                doc.addPage(pdPage);
                PDImageXObject pdImage = LosslessFactory.createFromImage(doc, image);
                try (PDPageContentStream cs = new PDPageContentStream(doc, pdPage)) {
                    cs.drawImage(pdImage, 0, 0, pageInfo.getPageWidth(), pageInfo.getPageHeight());
                }
            }
            doc.save(out);
        }
    }

    @Implementation
    protected void close()
    {
        m_arrPageInfos.clear();
        m_arrBitmaps.clear();
        m_currentBitmap = null;
        // What the real close() would do to its CloseGuard, so no "close not called" warning is logged.
        Object closeGuard = ReflectionHelpers.getField(m_realDocument, "mCloseGuard");
        ReflectionHelpers.callInstanceMethod(closeGuard, "close");
    }
}
