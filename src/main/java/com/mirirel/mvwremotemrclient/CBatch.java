/*
 * Plain holder for one batch's numbers; every field, codes and IDs included, is a double
 * defaulting to zero.
 */
package com.mirirel.mvwremotemrclient;

public class CBatch {
    double nRecNo = 0;
    double nProdCode = 0;
    double nStockId = 0;
    double nMRP = 0;
    double nSaleRate = 0;
    double nBalance = 0;
    double nQty = 0;
    double nScmQty = 0;
    double nScmDisc = 0;
    double nVatPerc = 0;

    CBatch() {}
}
