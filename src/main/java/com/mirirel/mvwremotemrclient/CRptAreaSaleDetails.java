/*
 * One row of an area sale report: an area name and an amount. It implements Parcelable so the row
 * can be flattened into an Android Parcel and rebuilt through CREATOR.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptAreaSaleDetails implements Parcelable {
    String strAreaName;
    double nAmount;

    CRptAreaSaleDetails() {
        SetDefaultData();
    }

    public void SetDefaultData() {
        strAreaName = "";
        nAmount = 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name is written before the amount, and the private constructor must read them back
        // in that same order.
        dest.writeString(strAreaName);
        dest.writeDouble(nAmount);
    }

    private CRptAreaSaleDetails(Parcel in) {
        strAreaName = in.readString();
        nAmount = in.readDouble();
    }

    public static final Parcelable.Creator<CRptAreaSaleDetails> CREATOR = new Parcelable.Creator<CRptAreaSaleDetails>() {
        public CRptAreaSaleDetails createFromParcel(Parcel in) {
            return new CRptAreaSaleDetails(in);
        }

        public CRptAreaSaleDetails[] newArray(int size) {
            return new CRptAreaSaleDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the row holds no file descriptors.
        return 0;
    }
}
