/*
 * Reads a UTF-8 JSON description from a file and drives a CPDFDoc through it to write a PDF at the
 * given path. The JSON's "pdfdoc" array holds a document object at index 0, which initializes the
 * CPDFDoc. Page objects follow it and are rendered in order by CreateAndPrintPage, and SavePDFFile
 * then writes the output. Failures and partial success are reported through the returned CResult's
 * code and message.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPDFHelper
{
    /**
     * Returns nResult 0 on full or partial success; bPrintByViewMethod is only handed to the
     * CPDFDoc before initialization.
     */
    public static CResult CreatePDFFromFile(String strInputFilePath, String pdfFilePath, boolean bPrintByViewMethod)
    {
        CResult result = new CResult();
        String fileContent = "";
        // Fetched once and passed both to document initialization and to each page render.
        Context appContext = CClientApp.GetInstance().getApplicationContext();
        try
        {
            File file = new File(strInputFilePath);

            // Checked up front so a missing file gets its own message instead of the generic
            // exception text below.
            if (!file.exists())
            {
                // the file doesn't exist
                result.nResult = AppError.E_PDF_CREATION_ERROR;
                result.strErrorMessage = "Could not create PDF File. Input file does not exist.";
                CLogger.LogError("mvwremotemrclient", "CreatePDFFromFile", "%s\r\n", result.strErrorMessage);
                return result;
            }
            FileInputStream inputStream = new FileInputStream(file);

            // The buffer is sized from the file's length so the content is taken in a single read
            // call.
            byte[] binaryData = new byte[(int)file.length()];

            //read content
            inputStream.read(binaryData);

            inputStream.close();

            // A decoding or later parsing problem is handled by the second try block, not this
            // one.
            fileContent = new String(binaryData, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            CLogger.LogError ("mvwremotemrclient", "CreatePDFFromFile", "Could not create pdf file. Exception occurred %s\r\n" , e.getMessage());
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            result.strErrorMessage = "Could not create pdf file. " + e.getMessage();
            return result;

        }

        try
        {
            // Malformed JSON throws here and is reported by the catch below with the parser's
            // message.
            JSONObject jsonPdfDoc = new JSONObject(fileContent);

            CPDFDoc pdfDoc = new CPDFDoc();
            pdfDoc.bPrintByViewMethod = bPrintByViewMethod;

            if (!jsonPdfDoc.has("pdfdoc"))
            {
                CLogger.LogError("mvwremotemrclient", "CreatePDFFromFile", "Failed to create PDF File. Invalid pdf doc object\r\n");
                result.nResult = AppError.E_PDF_CREATION_ERROR;
                result.strErrorMessage = "Could not create PDF File. Invalid pdf doc object";
                return result;
            }

            JSONArray pdfDocJSONArray = jsonPdfDoc.getJSONArray("pdfdoc");

            // Index 0 must be the document object; an empty array throws here and is caught below.
            JSONObject objPDFDoc = pdfDocJSONArray.getJSONObject(0);

            if (!objPDFDoc.has("type") || !objPDFDoc.getString("type").equals("document"))
            {
                CLogger.LogError("mvwremotemrclient", "CreatePDFFromFile", "Failed to create PDF File. Invalid document object\r\n");
                result.nResult = AppError.E_PDF_CREATION_ERROR;
                result.strErrorMessage = "Could not create PDF File. Invalid document object";
                return result;
            }

            // initialize pdf document
            result = pdfDoc.Initialize(objPDFDoc, pdfFilePath, appContext);

            if (result.nResult != 0)
            {
                CLogger.LogError ("mvwremotemrclient", "CreatePDFFromFile", "Could not create PDF File. Initialization failed\r\n");
                result.nResult = AppError.E_PDF_CREATION_ERROR;
                result.strErrorMessage = "PDF Initialization failed. " + result.strErrorMessage;
                return result;
            }

            int nPagesCreated = 0;
            int nChildObjectCreationErrors = 0;
            // Every entry after index 0 is expected to be a page, and nPages counts them so that a
            // document with no pages is not treated as a page failure later.
            int nPages = pdfDocJSONArray.length() - 1;
            nPages = Math.max(nPages,0);
            for (int i=1; i < pdfDocJSONArray.length(); i++)
            {
                JSONObject objPage = pdfDocJSONArray.getJSONObject(i);

                // Non-page entries are skipped and counted as errors, but the remaining pages are
                // still processed.
                if (!objPage.has("type") || !objPage.getString("type").equals("page"))
                {
                    CLogger.LogError ("mvwremotemrclient", "CreatePDFFromFile", "Invalid page object %d\r\n", i);
                    nChildObjectCreationErrors++;
                    continue;
                }
                result = pdfDoc.CreateAndPrintPage(objPage, appContext, true);
                if (result.nResult == 0)
                {
                    nPagesCreated++;
                    continue;
                }

                // Any other nonzero code counts the page as created and also as an error. Example:
                // three pages, one returning E_PDF_PAGE_CREATION_ERROR and one another code, give
                // nPagesCreated 2 and nChildObjectCreationErrors 2.
                if (result.nResult != AppError.E_PDF_PAGE_CREATION_ERROR)
                    nPagesCreated++;
                else
                    CLogger.LogError("mvwremotemrclient", "CreatePDFFromFile", "Could not create page %d\r\n", i);

                nChildObjectCreationErrors++;
            }

            // The file is saved even when some pages failed; on save failure only the code is
            // replaced and SavePDFFile's message is returned.
            result = pdfDoc.SavePDFFile();

            if (result.nResult != 0)
            {
                result.nResult = AppError.E_PDF_CREATION_ERROR;
                return result;
            }

            // With at least one page expected and none created, the call fails although the file
            // was saved; with zero pages, a successful save counts as success.
            if (nPages > 0 && nPagesCreated == 0)
            {
                result.nResult = AppError.E_PDF_CREATION_ERROR;
                result.strErrorMessage = "Could not create pdf file properly. Page creation error.";
                return result;
            }
            else if (nChildObjectCreationErrors == 0)
            {
                result.strErrorMessage = "";
                return result;
            }

            CLogger.LogError("mvwremotemrclient", "CreatePDFFromFile", "There are some errors in initializing some objects or printing them\r\n" );

            // Partial success, such as the three-page example above: the code is forced to 0 and
            // the message signals that some objects failed.
            result.nResult = 0;

            result.strErrorMessage = "PDF File saved with some exceptions in printing";

            return result;
        }
        catch (Exception e)
        {
            CLogger.LogError ("mvwremotemrclient", "CreatePDFFromFile", "Could not create pdf file. Exception occurred %s\r\n" , e.getMessage());
            result.nResult = AppError.E_PDF_CREATION_ERROR;
            result.strErrorMessage = "Could not create pdf file. " + e.getMessage();
            return result;

        }
    }
}
