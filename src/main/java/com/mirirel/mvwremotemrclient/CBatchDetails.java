/*
 * Groups batch records with a total stock figure; SetDefaultData empties both.
 */
package com.mirirel.mvwremotemrclient;

import java.util.ArrayList;

public class CBatchDetails {
    CBatchDetails() {
        // Created before SetDefaultData, which clears this list.
        batchArray = new ArrayList<CBatch>();
        SetDefaultData();
    }
    public void SetDefaultData() {
        batchArray.clear();
        nTotalStock = 0;
    }

    ArrayList<CBatch> batchArray;
    double nTotalStock;
}
