/*
 * One row of a product sale report: a name, a details string, and quantity, amount and nProdCode,
 * all stored as doubles. Through Parcelable, the row can be flattened into an Android Parcel and
 * rebuilt by CREATOR.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptProductSaleDetails implements Parcelable {
    //========================================================================================================
    String strName;
    String strDetails;
    double nQty;
    double nAmount;
    double nProdCode;
    //========================================================================================================

    //========================================================================================================
    CRptProductSaleDetails() {
        SetDefaultData();
    }
    //========================================================================================================

    //========================================================================================================
    public void SetDefaultData() {
        strName = "";
        strDetails = "";
        nQty = 0;
        nAmount = 0;
        nProdCode = 0;
    }
    //========================================================================================================

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two strings and then three doubles, in exactly the order the private constructor reads
        // them back; if the two sides differ, later fields get the wrong values.
        dest.writeString(strName);
        dest.writeString(strDetails);
        dest.writeDouble(nQty);
        dest.writeDouble(nAmount);
        dest.writeDouble(nProdCode);
    }

    /**
     * Used only by CREATOR, so rows rebuilt from a Parcel skip SetDefaultData and take every value
     * from the stream.
     */
    private CRptProductSaleDetails(Parcel in) {
        strName = in.readString();
        strDetails = in.readString();
        nQty = in.readDouble();
        nAmount = in.readDouble();
        nProdCode = in.readDouble();
    }

    /**
     * Android finds this field by its name when unparcelling, so the name and the public static
     * modifiers must not change.
     */
    public static final Parcelable.Creator<CRptProductSaleDetails> CREATOR = new Parcelable.Creator<CRptProductSaleDetails>() {
        public CRptProductSaleDetails createFromParcel(Parcel in) {
            return new CRptProductSaleDetails(in);
        }

        public CRptProductSaleDetails[] newArray(int size) {
            return new CRptProductSaleDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }
}
