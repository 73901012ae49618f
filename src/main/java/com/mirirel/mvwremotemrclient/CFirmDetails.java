/*
 * Wraps a firm's code and name as an Android Parcelable, so it can be written to a Parcel and
 * rebuilt from one, and toString shows it as its name.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CFirmDetails implements Parcelable  {

    int nFirmCode;
    String strFirmName;

    CFirmDetails() {
        setDefaultData();
    }

    /**
     * Reads the code and then the name, the same order writeToParcel writes them; changing one
     * order without the other mixes up the fields.
     */
    protected CFirmDetails(Parcel in) {
        nFirmCode = in.readInt();
        strFirmName = in.readString();
    }

    void setDefaultData() {
        nFirmCode = 0;
        strFirmName = "";
    }


    @Override
    public String toString() {
        return strFirmName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(nFirmCode);
        parcel.writeString(strFirmName);
    }

    public static final Creator<CFirmDetails> CREATOR = new Creator<CFirmDetails>() {
        @Override
        public CFirmDetails createFromParcel(Parcel in) {
            return new CFirmDetails(in);
        }

        @Override
        public CFirmDetails[] newArray(int size) {
            return new CFirmDetails[size];
        }
    };
}
