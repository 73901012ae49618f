/*
 * Product record whose toString gives a display label. The label is the right-trimmed name,
 * followed by " / " and the right-trimmed alias when that alias is non-empty; for example, name
 * "Tab" and alias "T1" give "Tab / T1".
 */
package com.mirirel.mvwremotemrclient;

public class CProdDetails {
    //=======================================================================================
    double nProdCode;
    String strProdName;
    String strAlias;
    String strUnit;
    String strShortName;
    double nBalQty;
    //=======================================================================================

    //=======================================================================================
    public void SetDefaultData() {
        nProdCode = 0;
        strProdName = "";
        strAlias = "";
        strUnit = "";
        strShortName = "";
        nBalQty = 0;
    }
    //=======================================================================================

    //=======================================================================================
    @Override
    public String toString() {
        String strname = CCommonFuncs.trimRight(strProdName);
        String stralias = CCommonFuncs.trimRight(strAlias);

        // If the alias is empty after trimming, the label is just the name.
        if (!stralias.equals("")) {
            strname += " / " + stralias;
        }
        return strname;
    }
    //=======================================================================================
}
