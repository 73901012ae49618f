/*
 * Holds what the client learns from the server after connecting: a broadcast and a login message,
 * seven report and order permission flags, and three feature flags. RetrieveFromResponse fills the
 * messages and permissions from a JSON reply, then calls SetSupportedFeatureFlags. That method
 * compares the server version stored in CClientApp against the minimum major.minor version kept
 * here for each feature. The constructor runs setMembersToDefaults, which resets every field and
 * is the only code here that clears all three feature flags.
 */
package com.mirirel.mvwremotemrclient;

import org.json.JSONObject;

public class CConnectedMRData {
    String strBroadcastMsg;
    String strLoginMsg;
    boolean bAllowStockAndSalesReport;
    boolean bAllowProdSaleReport;
    boolean bAllowPartySaleReport;
    boolean bAllowAreaSaleReport;
    boolean bAllowOutstandingReport;
    boolean bAllowPurcOrderReport;
    boolean bAllowSaleorder;

    // Have following field for checking whether the MVW or MVWP server supports latest for a particular feature.
    public String  strAppNameMVWP;
    /**
     * Each feature's minimum server version is kept as separate major and minor parts; after
     * setMembersToDefaults the three pairs are 2.31, 2.33 and 2.35.
     */
    int nMinMVWPMajorVerDeleteEnrollmentFromServerFeature;
    int nMinMVWPMinorVerDeleteEnrollmentFromServerFeature;
    boolean bIsSupportedDeleteEnrollmentFromServerFeature;

    int nMinMVWPMajorVerSupportMultiFirmSelectionFeature;
    int nMinMVWPMinorVerSupportMultiFirmSelectionFeature;
    boolean bIsSupportedMultiFirmSelection;

    int nMinMVWPMajorVerSupportBillDateInOSReport;
    int nMinMVWPMinorVerSupportBillDateInOSReport;
    boolean bIsSupportedBillDateInOSReport;




    CConnectedMRData() {
        setMembersToDefaults();
    }

    public void setMembersToDefaults() {
        strBroadcastMsg = "";
        strLoginMsg = "";
        bAllowStockAndSalesReport = false;
        bAllowProdSaleReport = false;
        bAllowPartySaleReport = false;
        bAllowAreaSaleReport = false;
        bAllowOutstandingReport = false;
        bAllowPurcOrderReport = false;
        bAllowSaleorder = false;

        // Have following field for checking whether the MVW or MVWP server supports latest for a particular feature.
        strAppNameMVWP = "MVWP";
        nMinMVWPMajorVerDeleteEnrollmentFromServerFeature = 2;
        nMinMVWPMinorVerDeleteEnrollmentFromServerFeature = 31;
        bIsSupportedDeleteEnrollmentFromServerFeature = false;

        nMinMVWPMajorVerSupportMultiFirmSelectionFeature = 2;
        nMinMVWPMinorVerSupportMultiFirmSelectionFeature = 33;
        bIsSupportedMultiFirmSelection = false;

        nMinMVWPMajorVerSupportBillDateInOSReport = 2;
        nMinMVWPMinorVerSupportBillDateInOSReport = 35;
        bIsSupportedBillDateInOSReport = false;
    }

    /**
     * Parses strResponse as a JSON object and returns a CResult with nResult 0 and an empty
     * message on success. Fields are assigned in order, so on a missing key or non-JSON text the
     * exception leaves earlier fields with their new values and the feature flags not recomputed,
     * and its message is returned and logged.
     */
    public CResult RetrieveFromResponse(String strResponse)
    {
        CResult result = new CResult();
        try
        {
            JSONObject jsonResponse = new JSONObject(strResponse);

            strBroadcastMsg = jsonResponse.getString("BroadcastMsg");
            strLoginMsg = jsonResponse.getString("LoginMsg");
            bAllowStockAndSalesReport = CMLCommon.GetBoolean(jsonResponse,"AllowSnSReport");
            bAllowProdSaleReport = CMLCommon.GetBoolean(jsonResponse,"AllowProductSaleReport");
            bAllowPartySaleReport = CMLCommon.GetBoolean(jsonResponse,"AllowPartySaleReport");
            bAllowAreaSaleReport = CMLCommon.GetBoolean(jsonResponse,"AllowAreaSaleReport");
            bAllowOutstandingReport = CMLCommon.GetBoolean(jsonResponse,"AllowOSReport");
            bAllowPurcOrderReport = CMLCommon.GetBoolean(jsonResponse,"AllowPurOrderReport");
            bAllowSaleorder = CMLCommon.GetBoolean(jsonResponse,"AllowSaleOrder");

            SetSupportedFeatureFlags();

            result.nResult = 0;
            result.strErrorMessage = "";
        }
        catch (Exception ex)
        {
            result.nResult = AppError.E_EXCEPTION_OCCURRED; // Invalid JSON Response
            result.strErrorMessage = ex.getMessage();
            CLogger.LogError("mvwremotemrclient", "RetrieveFromResponse", "Exception occurred %s\r\n",result.strErrorMessage);
        }
        return result;
    }

    /**
     * A feature is on when the server major exceeds its minimum major, or equals it with a minor
     * at least the minimum minor. Flags are only set true here, apart from the clearing below, so
     * a true flag stays true unless setMembersToDefaults ran first.
     */
    public void SetSupportedFeatureFlags()
    {
        if (true == CClientApp.strApplicationName.equals(strAppNameMVWP))
        {
            if (CClientApp.nServerVersionMajor > nMinMVWPMajorVerDeleteEnrollmentFromServerFeature)
                bIsSupportedDeleteEnrollmentFromServerFeature = true;
            else if ((CClientApp.nServerVersionMajor == nMinMVWPMajorVerDeleteEnrollmentFromServerFeature) &&
                    (CClientApp.nServerVersionMinor >= nMinMVWPMinorVerDeleteEnrollmentFromServerFeature))
                bIsSupportedDeleteEnrollmentFromServerFeature = true;

            // Example: server 2.34 passes the 2.31 and 2.33 checks but not 2.35, so multi-firm
            // selection turns on, bill date stays off, and delete-enrollment, set just above, is
            // turned back off.
            if (CClientApp.nServerVersionMajor > nMinMVWPMajorVerSupportMultiFirmSelectionFeature) {
                bIsSupportedMultiFirmSelection = true;
                // Whenever multi-firm selection is supported, delete-enrollment ends this method
                // false even though the server meets its minimum.
                bIsSupportedDeleteEnrollmentFromServerFeature = false;
            }
            else if ((CClientApp.nServerVersionMajor == nMinMVWPMajorVerSupportMultiFirmSelectionFeature) &&
                    (CClientApp.nServerVersionMinor >= nMinMVWPMinorVerSupportMultiFirmSelectionFeature)) {
                bIsSupportedMultiFirmSelection = true;
                bIsSupportedDeleteEnrollmentFromServerFeature = false;
            }

            if (CClientApp.nServerVersionMajor > nMinMVWPMajorVerSupportBillDateInOSReport)
                bIsSupportedBillDateInOSReport = true;
            else if ((CClientApp.nServerVersionMajor == nMinMVWPMajorVerSupportBillDateInOSReport) &&
                    (CClientApp.nServerVersionMinor >= nMinMVWPMinorVerSupportBillDateInOSReport))
                bIsSupportedBillDateInOSReport = true;
        }
    }
}
