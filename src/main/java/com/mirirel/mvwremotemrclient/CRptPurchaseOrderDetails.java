/*
 * One row of a purchase order report: product name, unit, nOrdQty and nOrdAmount. The default
 * constructor gives empty strings and zeros. Parcelable support writes the row to an Android
 * Parcel and rebuilds it through CREATOR.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptPurchaseOrderDetails implements Parcelable {
    //========================================================================================================
    String strProdName;
    String strUnit;
    double nOrdQty;
    double nOrdAmount;
    //========================================================================================================

    //========================================================================================================
    CRptPurchaseOrderDetails() {
        SetDefaultData();
    }
    //========================================================================================================

    //========================================================================================================
    public void SetDefaultData() {
        strProdName = "";
        strUnit = "";
        nOrdQty = 0;
        nOrdAmount = 0;
    }
    //========================================================================================================

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings first, then the two doubles. The private constructor must read them in the same
        // sequence, because a Parcel is read purely by position.
        dest.writeString(strProdName);
        dest.writeString(strUnit);
        dest.writeDouble(nOrdQty);
        dest.writeDouble(nOrdAmount);
    }

    /**
     * Reads the four values back in the order they were written; it is called only from CREATOR.
     */
    private CRptPurchaseOrderDetails(Parcel in) {
        strProdName = in.readString();
        strUnit = in.readString();
        nOrdQty = in.readDouble();
        nOrdAmount = in.readDouble();
    }

    /**
     * Android locates this static field by name, so the name and the public static modifiers must
     * stay as they are.
     */
    public static final Parcelable.Creator<CRptPurchaseOrderDetails> CREATOR = new Parcelable.Creator<CRptPurchaseOrderDetails>() {
        public CRptPurchaseOrderDetails createFromParcel(Parcel in) {
            return new CRptPurchaseOrderDetails(in);
        }

        public CRptPurchaseOrderDetails[] newArray(int size) {
            return new CRptPurchaseOrderDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because nothing in the row is a file descriptor.
        return 0;
    }
}
