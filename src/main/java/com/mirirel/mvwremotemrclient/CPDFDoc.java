/*
 * Builds an A4 PDF file with Android's PrintedPdfDocument from a JSON layout description.
 * Initialize checks the document object and file name, reads the layout numbers and orientation,
 * and creates the document with its page size in points. Each CreateAndPrintPage call then adds
 * one numbered page, handing this object to CPDFPage to draw the page's JSON. SavePDFFile writes
 * the file and closes the document. The calls must run in that order, with SavePDFFile last.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class CPDFDoc {

    String m_strPDFFileName;
    PrintedPdfDocument myPdfDocument;
    /**
     * Layout numbers read by Initialize and kept on this object, which is handed to
     * CPDFPage.PrintPage.
     */
    float m_nLeftMargin, m_nRowHeight, m_nDetailsSectionLeft, m_nDetailsSectionTop;
    int pageHeight, pageWidth, m_nOrientation, m_nRecordsPerPage;
    boolean bPrintByViewMethod = true;
    /**
     * Counts pages started since Initialize, so the first page is number 1.
     */
    int m_nCurrentPageNo = 0;

    public CPDFDoc(){
    }

    public CResult Initialize(JSONObject jsonObjDoc, String strFileName, Context context) {
        CResult cRetResult = new CResult();
        try {

            if (jsonObjDoc == null) {
                cRetResult.nResult = AppError.E_INVALID_PARAM;
                cRetResult.strErrorMessage = "Invalid document object";
                CLogger.LogError("mvwremotemrclient", "Initialize", "%s : null\r\n", cRetResult.strErrorMessage);
                return cRetResult;
            }

            // has is checked first because getString throws for a missing key; any type other than
            // document is refused.
            if(!jsonObjDoc.has("type") || !jsonObjDoc.getString("type").equals("document")){
                cRetResult.nResult = AppError.E_INVALID_PARAM;
                cRetResult.strErrorMessage = "Invalid document object";
                CLogger.LogError("mvwremotemrclient", "Initialize", "%s\r\n", cRetResult.strErrorMessage);
                return cRetResult;
            }

            if (strFileName == null || strFileName.trim().equals("")) {
                cRetResult.nResult = AppError.E_INVALID_PARAM;
                cRetResult.strErrorMessage = "Invalid pdf file name";
                CLogger.LogError("mvwremotemrclient", "Initialize", "%s\r\n", cRetResult.strErrorMessage);
                return cRetResult;
            }

            m_strPDFFileName = strFileName;
            // getDouble throws when a key is missing or not numeric; the catch turns that into
            // E_EXCEPTION_OCCURRED and leaves the fields already set in place.
            m_nDetailsSectionLeft = (float)jsonObjDoc.getDouble("left");
            m_nDetailsSectionTop = (float)jsonObjDoc.getDouble("top");
            m_nLeftMargin = (float)jsonObjDoc.getDouble("left_margin");
            m_nRowHeight  = (float)jsonObjDoc.getDouble("record_height");
            // Values are read as doubles and truncated, so records_per_page of 12.9 becomes 12.
            m_nOrientation = (int)jsonObjDoc.getDouble("orientation");
            m_nRecordsPerPage = (int)jsonObjDoc.getDouble("records_per_page");

            PrintAttributes.Builder builder =  new PrintAttributes.Builder();
            builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
            // Only 0 selects portrait; any other orientation value gives landscape.
            if( m_nOrientation == 0 ){
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait());
            }else{
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape());
            }
            builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);

            PrintAttributes attr = builder.build();
            myPdfDocument = new PrintedPdfDocument(context, attr);
            // mils to points (1/72 inch)
            pageHeight = attr.getMediaSize().getHeightMils() * 72/1000;
            // Multiplying before the integer division keeps precision; for example, a height of
            // 11690 mils gives 11690 * 72 / 1000 = 841 points after truncation.
            pageWidth = attr.getMediaSize().getWidthMils() * 72 / 1000;
            m_nCurrentPageNo = 0;
            cRetResult.nResult = 0;
            cRetResult.strErrorMessage = "";

        } catch (Exception ex) {
            CLogger.LogError("mvwremotemrclient", "Initialize", "Exception occurred. %s\r\n", ex.getMessage());
            cRetResult.nResult = AppError.E_EXCEPTION_OCCURRED;
            cRetResult.strErrorMessage = ex.getMessage();
        }
        return cRetResult;
    }

    public CResult CreateAndPrintPage(JSONObject jsonObjPage, Context context, boolean bDesktopPDFValues) {
        CResult cRetResult = new CResult();
        try{
            // The number advances before the page is created, so a failed page still uses up a
            // number.
            m_nCurrentPageNo++;
            CPDFPage currentPage = new CPDFPage(context);
            currentPage.m_bDesktopPDFValues = bDesktopPDFValues;
            cRetResult = currentPage.CreatePage(myPdfDocument, pageHeight, pageWidth, m_nCurrentPageNo);
            // A CreatePage error is returned as it is, before FinishPage.
            if( cRetResult.nResult != 0 ){
                return cRetResult;
            }
            CLogger.LogInfo("mvwremotemrclient", "CPDFDoc::CreateAndPrintPage", "Page created successfully\r\n");
            cRetResult = currentPage.PrintPage(this, jsonObjPage);
            // A drawing error becomes E_PDF_PRINT_ERROR, yet the page is still finished below and
            // stays in the document.
            if( cRetResult.nResult != 0) {
                cRetResult.nResult = AppError.E_PDF_PRINT_ERROR;
                cRetResult.strErrorMessage = "Could not print page";
                CLogger.LogError("mvwremotemrclient", "CPDFDoc::CreateAndPrintPage", "%s\r\n", cRetResult.strErrorMessage);
            }else{
                cRetResult.strErrorMessage = "";
            }
            currentPage.FinishPage();
        }catch(Exception ex){
            cRetResult.nResult = AppError.E_PDF_PAGE_CREATION_ERROR;
            cRetResult.strErrorMessage = "Could not create or print page";
            CLogger.LogError("mvwremotemrclient","CPDFDoc::CreateAndPrintPage", "Could not create or print page %d. Exception occurred %s\r\n", m_nCurrentPageNo, ex.getMessage() );
        }
        return cRetResult;
    }
    /**
     * Writes all finished pages to m_strPDFFileName and then closes the document whether or not
     * the write worked. An IOException becomes E_EXCEPTION_OCCURRED with its message appended.
     */
    CResult SavePDFFile(){
        CResult cRet = new CResult();
        cRet.nResult = 0;
        cRet.strErrorMessage = "";
        try {
            File file = new File(m_strPDFFileName);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // write the document content
                myPdfDocument.writeTo(fos);
            } finally {
                fos.close();
            }
        }catch (IOException ex){
            cRet.nResult = AppError.E_EXCEPTION_OCCURRED;
            cRet.strErrorMessage = "Could not save pdf file. ";
            cRet.strErrorMessage = cRet.strErrorMessage + ex.getMessage();
            CLogger.LogError("mvwremotemrclient", "SavePDFFile", "Could not save pdf file. Exception occurred %s\r\n", ex.getMessage());
        }
        finally {
            // close the document
            myPdfDocument.close();
            // After this the object has no document, so it cannot take more pages or save again.
            myPdfDocument = null;
        }
        return cRet;
    }
}
