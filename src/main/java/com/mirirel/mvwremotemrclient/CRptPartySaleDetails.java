/*
 * One row of a party sale report: a name, a details string, and quantity, amount and nAcCode, all
 * stored as doubles. It implements Parcelable, so the row can be written to an Android Parcel and
 * rebuilt through CREATOR.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptPartySaleDetails implements Parcelable {
    //========================================================================================================
    String strName;
    String strDetails;
    double nQty;
    double nAmount;
    double nAcCode;
    //========================================================================================================

    //========================================================================================================
    CRptPartySaleDetails() {
        SetDefaultData();
    }
    //========================================================================================================

    //========================================================================================================
    public void SetDefaultData() {
        strName = "";
        strDetails = "";
        nQty = 0;
        nAmount = 0;
        nAcCode = 0;
    }
    //========================================================================================================

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is name, details, nQty, nAmount, nAcCode. The Parcel constructor reads
        // in the same order, so a field added here must go in at the same position there.
        dest.writeString(strName);
        dest.writeString(strDetails);
        dest.writeDouble(nQty);
        dest.writeDouble(nAmount);
        dest.writeDouble(nAcCode);
    }

    /**
     * Rebuilds a row from a Parcel; the only caller is CREATOR.createFromParcel.
     */
    private CRptPartySaleDetails(Parcel in) {
        strName = in.readString();
        strDetails = in.readString();
        nQty = in.readDouble();
        nAmount = in.readDouble();
        nAcCode = in.readDouble();
    }

    public static final Parcelable.Creator<CRptPartySaleDetails> CREATOR = new Parcelable.Creator<CRptPartySaleDetails>() {
        public CRptPartySaleDetails createFromParcel(Parcel in) {
            return new CRptPartySaleDetails(in);
        }

        public CRptPartySaleDetails[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, which is what the
            // Parcelable contract expects.
            return new CRptPartySaleDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }
}
