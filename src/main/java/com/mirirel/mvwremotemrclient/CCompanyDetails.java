package com.mirirel.mvwremotemrclient;

public class CCompanyDetails {
    double nCompCode;
    String strCompName;

    /**
     * Starts with company code -1, meaning none is chosen, and an empty name.
     */
    CCompanyDetails() {
        nCompCode = -1;
        strCompName = "";
    }

    /**
     * Copies every field from the given company. It must not be null.
     */
    public void CopyFrom(CCompanyDetails company) {
        nCompCode = company.nCompCode;
        strCompName = company.strCompName;
    }

    /**
     * The name with trailing spaces trimmed. The company field shows this text when a suggestion
     * is picked.
     */
    public String toString() {
        return CCommonFuncs.trimRight(this.strCompName);
    }
}
