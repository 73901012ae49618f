/*
 * One row of an outstanding report: party name, bill number, address, bill date and balance. The
 * constructor starts it with empty strings and zero. Parcelable support lets the row be written to
 * an Android Parcel and rebuilt on the other side through CREATOR.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptOutstandingDetails implements Parcelable {
    //========================================================================================================
    String strPartyName;
    String strBillNo;
    String strAddress;
    /**
     * The bill date is kept as plain text, so this class does no date parsing or checking.
     */
    String strBillDate;
    double nBalanceAmt;
    //========================================================================================================

    //========================================================================================================
    CRptOutstandingDetails() {
        SetDefaultData();
    }
    //========================================================================================================

    //========================================================================================================
    public void SetDefaultData() {
        strPartyName = "";
        strBillNo = "";
        strAddress = "";
        strBillDate = "";
        nBalanceAmt = 0;
    }
    //========================================================================================================

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four strings and then one double. A Parcel stores no field names, so this order must
        // match the reads in the private constructor exactly, or every later value shifts.
        dest.writeString(strPartyName);
        dest.writeString(strBillNo);
        dest.writeString(strAddress);
        dest.writeString(strBillDate);
        dest.writeDouble(nBalanceAmt);
    }

    /**
     * Reached only through CREATOR. A string that was written as null reads back as null, but none
     * start out null from the default constructor.
     */
    private CRptOutstandingDetails(Parcel in) {
        strPartyName = in.readString();
        strBillNo = in.readString();
        strAddress = in.readString();
        strBillDate = in.readString();
        nBalanceAmt = in.readDouble();
    }

    /**
     * Android looks up this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<CRptOutstandingDetails> CREATOR = new Parcelable.Creator<CRptOutstandingDetails>() {
        public CRptOutstandingDetails createFromParcel(Parcel in) {
            return new CRptOutstandingDetails(in);
        }

        public CRptOutstandingDetails[] newArray(int size) {
            return new CRptOutstandingDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }
}
