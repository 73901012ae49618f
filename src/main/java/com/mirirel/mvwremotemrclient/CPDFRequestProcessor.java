/*
 * Turns a PDF request message into a reply message. ProcessPDFRequest reads the command ID from
 * arg1 and the request from the message's data Bundle. It passes both that Bundle and a fresh
 * response Bundle to the handler for that command, then sends the filled response back through the
 * request's replyTo Messenger. Handlers report back only by writing the keys error_code,
 * error_message and response_data into the response Bundle. The file-to-PDF command is handled in
 * this class; each report command builds a new report object and calls its request method.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONObject;

public class CPDFRequestProcessor {
    //========================================================================================================
    //========================================================================================================
    public static void ProcessPDFRequest(Message msg) {
        if (null == msg) return;
        try {
            int nCommandID = msg.arg1; //COMMAND ID
            Bundle bundledata = msg.getData(); //REQUEST DATA
            Bundle respbundle = new Bundle();
            // A missing request Bundle is not dispatched but is still answered, with the generic
            // error code and an empty response_data.
            if (bundledata == null) {
                respbundle.putInt("error_code", AppError.E_GENERIC_ERROR);
                respbundle.putString("error_message", "Invalid request");
                respbundle.putString("response_data", "");
            } else {
                switch (nCommandID) {
                    case CAppRequests.REQ_CREATE_PDF_FROM_INPUT_FILE: {
                        ProcessCreatePDFFromFileRequest(bundledata, respbundle);
                    }
                    break;

                    case CAppRequests.REQ_CREATE_SAndS_REPORT_PDF: {
                        // Each request builds its own report object, so no report state carries
                        // over from one message to the next.
                        CPDFReportSAndS objSAndS = new CPDFReportSAndS();
                        objSAndS.ProcessSAndSPDFReportRequest(bundledata, respbundle);
                    }
                    break;
                    case CAppRequests.REQ_CREATE_PurchaseOrder_REPORT_PDF: {
                        CPDFReportPurchaseOrder objPurOrd = new CPDFReportPurchaseOrder();
                        objPurOrd.ProcessPurcOrdPDFReportRequest(bundledata, respbundle);
                    }
                    break;
                    case CAppRequests.REQ_CREATE_ProductSale_REPORT_PDF: {
                        CPDFReportProductSale obj = new CPDFReportProductSale();
                        obj.ProcessPrdctSalePDFReportRequest(bundledata, respbundle);
                    }
                    break;
                    case CAppRequests.REQ_CREATE_PartySale_REPORT_PDF: {
                        CPDFReportPartySale obj = new CPDFReportPartySale();
                        obj.ProcessPartySalePDFReportRequest(bundledata, respbundle);
                    }
                    break;
                    case CAppRequests.REQ_CREATE_Outstanding_REPORT_PDF: {
                        CPDFReportOutstanding obj = new CPDFReportOutstanding();
                        obj.ProcessOutstandingPDFReportRequest(bundledata, respbundle);
                    }
                    break;
                    case CAppRequests.REQ_CREATE_AreaSale_REPORT_PDF: {
                        CPDFReportAreaSale obj = new CPDFReportAreaSale();
                        obj.ProcessAreaSalePDFReportRequest(bundledata, respbundle);
                    }
                    break;


                    // An unknown command ID gets the same generic error reply as a missing Bundle.
                    default: {
                        respbundle.putInt("error_code", AppError.E_GENERIC_ERROR);
                        respbundle.putString("error_message", "Invalid request");
                        respbundle.putString("response_data", "");
                    }
                    break;
                } //switch (nCommandID) {
            }

            // The reply uses the PDF-creation message ID and echoes the command ID in arg1, so the
            // receiver can match it to its request; arg2 is 0 and obj is null.
            Message msgResponse = Message.obtain(null, CWorkerThread.MSG_PDF_CREATION_REQUEST, nCommandID, 0, null); //WINDOW MESSAGE ID
            msgResponse.setData(respbundle);
            // This runs only after the switch has filled respbundle, and it needs replyTo to have
            // been set by the sender.
            msg.replyTo.send(msgResponse);

        } catch (Exception ex) {
            CLogger.LogError("mvwremotemrclient", "CPDFRequestProcessor::ProcessPDFRequest", "Exception occurred %s\r\n", ex.getMessage());
        }
    }

    //========================================================================================================
    //========================================================================================================         
    static void ProcessCreatePDFFromFileRequest(Bundle bundledata, Bundle respbundle) {
        try {
            String pdfFileName = "";
            String strRequest = bundledata.getString("req_string");

            JSONObject jsrequest = new JSONObject(strRequest);
            String strInputFileName = jsrequest.getString("input_file_name");
            pdfFileName = jsrequest.getString("pdf_file_name");

            CResult Result = CPDFHelper.CreatePDFFromFile(strInputFileName, pdfFileName, true);

            respbundle.putInt("error_code", Result.nResult);
            respbundle.putString("error_message", Result.strErrorMessage);

            JSONObject jsresp = new JSONObject();
            jsresp.put("pdf_file_name", pdfFileName);

            respbundle.putString("response_data", jsresp.toString());
        } catch (Exception ex) {
            // Malformed JSON, a missing key or an exception from the helper ends here: error code
            // E_EXCEPTION_OCCURRED, the exception text appended to the message, and an empty
            // response_data.
            respbundle.putInt("error_code", AppError.E_EXCEPTION_OCCURRED);
            respbundle.putString("error_message", "Could not create pdf file. " + ex.getMessage());
            respbundle.putString("response_data", "");
        }
    }
}
