/*
 * One row of a stock and sales report: product name, unit, eleven numeric values and a bExpanded
 * flag. The default constructor zeroes everything and clears the flag. The whole row, flag
 * included, is parcelled, so the flag survives a round trip through an Android Parcel.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptStockAndSalesDetails  implements Parcelable {
   String strProdName;
   String strUnit;
   double nSaQty;
   double nSaAmount;
   double nClStock;
   double nClValue;
   double nNearExpStk;
   double nOpStQty;
   double nPuQty;
   double nCnQty;
   double nDnQty;
   double nLMS1;
   double nLMS2;
   /**
    * Starts false and, unlike the other fields, travels through the Parcel as a single byte.
    */
   boolean bExpanded;
    //========================================================================================================
    CRptStockAndSalesDetails() {
        SetDefaultData();
    }
    //========================================================================================================

    //========================================================================================================
    public void SetDefaultData() {
        strProdName = "";
        strUnit = "";
        nSaQty = 0;
        nSaAmount = 0;
        nClStock = 0;
        nClValue = 0;
        nNearExpStk = 0;
        nOpStQty = 0;
        nPuQty = 0;
        nCnQty = 0;
        nDnQty = 0;
        nLMS1 = 0;
        nLMS2 = 0;
        bExpanded = false;
    }
    //========================================================================================================

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two strings, eleven doubles and then one byte. The private constructor reads in the same
        // sequence, and any mismatch would shift every later value.
        dest.writeString(strProdName);
        dest.writeString(strUnit);
        dest.writeDouble(nSaQty);
        dest.writeDouble(nSaAmount);
        dest.writeDouble(nClStock);
        dest.writeDouble(nClValue);
        dest.writeDouble(nNearExpStk);
        dest.writeDouble(nOpStQty);
        dest.writeDouble(nPuQty);
        dest.writeDouble(nCnQty);
        dest.writeDouble(nDnQty);
        dest.writeDouble(nLMS1);
        dest.writeDouble(nLMS2);
        // The flag is written as a byte: 1 for true, 0 for false.
        dest.writeByte((byte)(bExpanded ? 1 : 0));
    }

    private CRptStockAndSalesDetails(Parcel in) {
        strProdName = in.readString();
        strUnit = in.readString();
        nSaQty = in.readDouble();
        nSaAmount = in.readDouble();
        nClStock = in.readDouble();
        nClValue = in.readDouble();
        nNearExpStk = in.readDouble();
        nOpStQty = in.readDouble();
        nPuQty = in.readDouble();
        nCnQty = in.readDouble();
        nDnQty = in.readDouble();
        nLMS1 = in.readDouble();
        nLMS2 = in.readDouble();
        // Any non-zero byte reads back as true.
        bExpanded = (in.readByte() != 0);
    }

    /**
     * Android looks up CREATOR by name to rebuild rows and arrays of rows, so it must stay public
     * and static.
     */
    public static final Parcelable.Creator<CRptStockAndSalesDetails> CREATOR = new Parcelable.Creator<CRptStockAndSalesDetails>() {
        public CRptStockAndSalesDetails createFromParcel(Parcel in) {
            return new CRptStockAndSalesDetails(in);
        }

        public CRptStockAndSalesDetails[] newArray(int size) {
            return new CRptStockAndSalesDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }
}
