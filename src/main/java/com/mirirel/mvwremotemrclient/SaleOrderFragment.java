/*
 * Holds the working state of one sale order: its product lines, products loaded from history, the
 * chosen product, scheme details, two debtor records, flags, a gross value and several indexes.
 * The constructor allocates each object once and then calls SetDefaultData. That method resets
 * everything in place, so calling it again starts a fresh order while every reference stays the
 * same.
 */
package com.mirirel.mvwremotemrclient;

import java.util.ArrayList;

public class SaleOrderFragment extends MainActivityFragment {

    public ArrayList<CSaleOrderProdDetails> saleOrderTranArray;
    ArrayList<CProductsFromHistory> productsFromHistoryArray;
    CSaleOrderProdDetails objSelectedProduct;
    CSchDetails schDetails;

    CDebtorDetails objSelectedDebtor;

    CDebtorDetails objCurrentDebtor;

    boolean bNewProductSelected;
    boolean bLoadingProductFromHistory;

    int nProductIndex;

    int gRecNo;
    double nGross;

    int nProdDeleteItemIndex;

    int nProductHistoryIndex;

    public SaleOrderFragment() {
        saleOrderTranArray = new ArrayList<>();
        productsFromHistoryArray = new ArrayList<>();
        objSelectedProduct = new CSaleOrderProdDetails();
        schDetails = new CSchDetails();
        objSelectedDebtor = new CDebtorDetails();
        objCurrentDebtor = new CDebtorDetails();
        SetDefaultData();
    }

    public void SetDefaultData() {
        saleOrderTranArray.clear();
        productsFromHistoryArray.clear();
        objSelectedProduct.SetDefaultData();
        schDetails.SetDefaultData();
        objCurrentDebtor.SetDefaultData();
        objSelectedDebtor.SetDefaultData();
        bNewProductSelected = false;
        bLoadingProductFromHistory = false;
        nProductIndex = 0;
        gRecNo = 0;
        nGross = 0;
        // Both of these indexes start at -1, which is outside any list position, while
        // nProductIndex starts at 0.
        nProdDeleteItemIndex = -1;
        nProductHistoryIndex = -1;
    }
}
