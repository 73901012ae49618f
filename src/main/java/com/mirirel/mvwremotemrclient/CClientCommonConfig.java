/*
 * Holds firm-wide limits and flags for sales, plus financial-year dates, loaded from the server.
 * SubmitRetrieveConfigData sends a ClassMethod request naming ServerCommonConfig and
 * RetrieveConfigData through the shared CClientApp, with a Messenger to receive the reply. The
 * JSON text of that reply is then passed to RetrieveConfigDataFromResponse, which fills the fields
 * and derives the financial-year end and the earliest report date. Until that succeeds, the fields
 * hold their defaults.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Messenger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONObject;

// configuration/settings of client
public class CClientCommonConfig {
    double nMaxQty ; // maximum quantity in sale
    double nMaxQtyPerc ; // max percentage limit allowed for qty increase
   String strFirmName ;
   String strFirmShortAddress ;
   boolean bTakeAutoScmStatus ;
   double  nScmMethod ;
   boolean bNetRateScm ;
   boolean bCalcForScmBelowHalf ;
   double  nMinNRScmQty ;
   double  nMinNRScmQtyPerc ;
   double  nMaxLocalItems ;
   double  nMaxOsItems ;
   double  nMaxItems ;
   double nMaxSaleOrderItems ;
   boolean bCheckLessPurchaseCost ;
    /**
     * Start, end and earliest report date of the financial year; they default to the current
     * moment, so they carry no meaning until a response is parsed.
     */
    Calendar FinYearStart ;
    Calendar FinYearEnd;
    Calendar MinAllowedDateForRpt;

     CClientCommonConfig() {
         SetMembersToDefaults();
     }

     /**
      * Zeroes the limits, clears the flags and names, and resets the three dates to new Calendars
      * holding the current date and time.
      */
     void SetMembersToDefaults() {
         nMaxQty = 0.0 ; // maximum quantity in sale
         nMaxQtyPerc = 0.0 ; // max percentage limit allowed for qty increase
         strFirmName = "";
         strFirmShortAddress = "";
         bTakeAutoScmStatus = false;
         nScmMethod = 0.0 ;
         bNetRateScm = false ;
         bCalcForScmBelowHalf = false  ;
         nMinNRScmQty = 0.0;
         nMinNRScmQtyPerc = 0.0 ;
         nMaxLocalItems = 0.0;
         nMaxOsItems = 0.0 ;
         nMaxItems = 0.0;
         nMaxSaleOrderItems = 0.0 ;
         bCheckLessPurchaseCost = false ;
         FinYearStart = Calendar.getInstance();
         FinYearEnd = Calendar.getInstance();
         MinAllowedDateForRpt = Calendar.getInstance();

    }

    /**
     * Only builds and hands off the request; the result says whether submission worked, and the
     * fields are filled from the reply text passed to RetrieveConfigDataFromResponse.
     */
    public  CResult SubmitRetrieveConfigData(Messenger aResponseMessenger) {
             CCommContext objCommContext = new CCommContext();
             objCommContext.InsertRequest("ClassMethod");
             objCommContext.InsertRequestStringValue("ClassName","ServerCommonConfig");
             objCommContext.InsertRequestStringValue("MethodName","RetrieveConfigData");
             return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_RETRIEVE_CONFIG_DATA, objCommContext, aResponseMessenger);


    }
    /**
     * Keys are read one after another, and a missing key or a value of the wrong type throws, so
     * fields read before the failure keep their new values while later ones keep the old. The
     * exception comes back as E_EXCEPTION_OCCURRED with its message.
     */
    public  CResult RetrieveConfigDataFromResponse(String aResponseString) {
        CResult objResult = new CResult();
        try {

            JSONObject objJsonObj = new JSONObject(aResponseString);
            nMaxQty = objJsonObj.getDouble("MAXQTY");
            nMaxQtyPerc = objJsonObj.getDouble("MAXQTYPERC");

            strFirmName = objJsonObj.getString("FIRMNAME");
            strFirmShortAddress = objJsonObj.getString("SHORTADD");
            bTakeAutoScmStatus = CMLCommon.GetBoolean(objJsonObj,"AUTOSCM");
            nScmMethod = objJsonObj.getDouble("SCMMETHOD");
            bNetRateScm = CMLCommon.GetBoolean(objJsonObj,"NETRATESCM");
            bCalcForScmBelowHalf = CMLCommon.GetBoolean(objJsonObj,"SCMBELOWHF");
            nMinNRScmQty = objJsonObj.getDouble("MINNRSCMQT");
            nMinNRScmQtyPerc = objJsonObj.getDouble("MINNRQTYPC");
            nMaxLocalItems = objJsonObj.getDouble("MAXLOCDCIT");
            nMaxOsItems = objJsonObj.getDouble("MAXOSDCIT");
            nMaxItems = objJsonObj.getDouble("MAXITEMS");
            nMaxSaleOrderItems = objJsonObj.getDouble("MAXSALEORDERITEMS");
            bCheckLessPurchaseCost = CMLCommon.GetBoolean(objJsonObj,"LESSCOST");


            String strFinYearStart = objJsonObj.getString("FINYEARSTART");
            // Dates arrive as day/month/year text; text that does not parse throws ParseException
            // and ends in the catch block.
            SimpleDateFormat objDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date  objFinYearStart =  objDateFormat.parse(strFinYearStart);
            this.FinYearStart.setTime(Objects.requireNonNull(objFinYearStart));
            // set fin year end
            this.FinYearEnd.set(this.FinYearStart.get(Calendar.YEAR) + 1,Calendar.MARCH,31);

            // set min allowed date for reports
            if (objJsonObj.has("FIRSTYEAR"))
            {
                    String strDate = objJsonObj.getString("FIRSTYEAR");
                    Date objFirstYear = objDateFormat.parse(strDate);
                    Calendar objFirstFinYear =Calendar.getInstance();
                    objFirstFinYear.setTime(Objects.requireNonNull(objFirstYear));
                    // With FIRSTYEAR earlier than the current start, reports may reach back to
                    // February 1 of the start year; otherwise, and also when the key is absent,
                    // they begin at the financial-year start.
                    if (objFirstFinYear.before(FinYearStart)) {
                        // data exists for a prior year; So use Feb 1 of the current year as min allowed date for report
                        this.MinAllowedDateForRpt.set(this.FinYearStart.get(Calendar.YEAR),Calendar.FEBRUARY,1);
                    }
                    else {
                        // data not available prior to current year; So use fin year start as date for report
                        this.MinAllowedDateForRpt.set(this.FinYearStart.get(Calendar.YEAR),this.FinYearStart.get(Calendar.MONTH),this.FinYearStart.get(Calendar.DATE));
                    }
            }
            else {
                this.MinAllowedDateForRpt.set(this.FinYearStart.get(Calendar.YEAR),this.FinYearStart.get(Calendar.MONTH),this.FinYearStart.get(Calendar.DATE));
            }

            objResult.nResult = 0;
            objResult.strErrorMessage = "";


        }
        catch(Exception ex) {
            objResult.nResult = AppError.E_EXCEPTION_OCCURRED;
            objResult.strErrorMessage = ex.getMessage();
            CLogger.LogError("mvwremotemrclient","RetrieveConfigDataFromResponse","Exception occurred %s\r\n",objResult.strErrorMessage);
        }

        return objResult;
    }
}
