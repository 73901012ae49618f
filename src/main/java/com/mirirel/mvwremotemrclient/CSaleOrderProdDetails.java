/*
 * One product line of a sale order, holding product identity, quantities, rates, amount and
 * balance. It is filled either by copying another line in full or from a CProdDetails. The
 * CProdDetails copy brings only product identity and balance and leaves the order values at zero.
 * toString shows just the trimmed product name.
 */
package com.mirirel.mvwremotemrclient;

public class CSaleOrderProdDetails
{
    //=======================================================================================
    double nRecNo;
    double nProdCode;
    String strProdName;
    String strUnit;
    double nQty;
    double nScmQty;
    double nMRP;
    double nSaleRate;
    double nAmount;
    boolean bProdLoadedFromHistory;
    String strAlias;
    String strShortName;
    double nBalQty;
    //=======================================================================================

    //=======================================================================================
    public void SetDefaultData()
    {
        nRecNo = 0;
        nProdCode = 0;
        strProdName = "";
        strUnit = "";
        nQty = 0;
        nScmQty = 0;
        nMRP = 0;
        nSaleRate = 0;
        nAmount = 0;
        bProdLoadedFromHistory = false; //default
        strAlias = "";
        strShortName = "";
        nBalQty = 0;
    }
    //=======================================================================================

    //=======================================================================================
    public void CopyFrom(CSaleOrderProdDetails objSrc)
    {
        nRecNo = objSrc.nRecNo;
        nProdCode = objSrc.nProdCode;
        strProdName = objSrc.strProdName;
        strUnit = objSrc.strUnit;
        nQty = objSrc.nQty;
        nScmQty = objSrc.nScmQty;
        nMRP = objSrc.nMRP;
        nSaleRate = objSrc.nSaleRate;
        nAmount = objSrc.nAmount;
        bProdLoadedFromHistory = objSrc.bProdLoadedFromHistory;
        strAlias = objSrc.strAlias;
        nBalQty = objSrc.nBalQty;
        strShortName = objSrc.strShortName;
    }
    //=======================================================================================

    //=======================================================================================
    public void CopyFrom(CProdDetails objSrc)
    {
        // Resets first, so nRecNo, quantities, rates and amount become zero even if this line held
        // an earlier product; only the product fields and nBalQty come from the source.
        SetDefaultData();
        nProdCode = objSrc.nProdCode;
        strProdName = objSrc.strProdName;
        strAlias = objSrc.strAlias;
        strUnit = objSrc.strUnit;
        strShortName = objSrc.strShortName;
        nBalQty = objSrc.nBalQty;
        bProdLoadedFromHistory = false; //default
    }
    //=======================================================================================

    //-----------------------------------------------------------
    @Override
    public String toString()
    {
        // Unlike CProdDetails.toString, this does not append the alias.
        return CCommonFuncs.trimRight(strProdName);
    }
    //-----------------------------------------------------------
}
