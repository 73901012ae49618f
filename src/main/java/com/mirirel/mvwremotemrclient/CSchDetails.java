/*
 * Holds five numbered sets of nQty, nFree and nFreePer values, all zeroed by the constructor.
 */
package com.mirirel.mvwremotemrclient;

public class CSchDetails
{
    double nQty1;
    double nQty2;
    double nQty3;
    double nQty4;
    double nQty5;
    double nFree1;
    double nFree2;
    double nFree3;
    double nFree4;
    double nFree5;
    double nFreePer1;
    double nFreePer2;
    double nFreePer3;
    double nFreePer4;
    double nFreePer5;
    //---------------------------------------------------------
    CSchDetails()
    {
        SetDefaultData();
    }
    //---------------------------------------------------------
    public void SetDefaultData()
    {
        nQty1 = 0;
        nQty2 = 0;
        nQty3 = 0;
        nQty4 = 0;
        nQty5 = 0;
        nFree1 = 0;
        nFree2 = 0;
        nFree3 = 0;
        nFree4 = 0;
        nFree5 = 0;
        nFreePer1 = 0;
        nFreePer2 = 0;
        nFreePer3 = 0;
        nFreePer4 = 0;
        nFreePer5 = 0;
    }
    //---------------------------------------------------------
}
