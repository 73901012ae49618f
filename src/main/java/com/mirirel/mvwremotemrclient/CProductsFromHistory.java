/*
 * Plain product record holding code, name, unit, alias, short name, balance and quantity. The
 * constructor sets every string to empty and every number to zero, so no field starts out null.
 */
package com.mirirel.mvwremotemrclient;

public class CProductsFromHistory
{
    //=======================================================================================
    double nProdCode;
    double nBalQty;
    double nQty;
    String strProdName;
    String strUnit;
    String strAlias;
    String strShortName;
    //=======================================================================================

    //=======================================================================================
    CProductsFromHistory()
    {
        SetDefaultData();
    }
    //=======================================================================================

    //=======================================================================================
    public void SetDefaultData()
    {
        nProdCode = 0;
        nBalQty = 0;
        nQty = 0;
        strProdName = "";
        strUnit = "";
        strAlias = "";
        strShortName = "";
    }
    //=======================================================================================
}
