/*
 * Holds one debtor account's code, name, alias, print address, telephone and scheme flag, with
 * defaults set by the constructor, a field-by-field copy, and a display string that joins name and
 * alias.
 */
package com.mirirel.mvwremotemrclient;

public class CDebtorDetails {
    double nAcCode;
    String strAcName;
    String strAlias;
    String strPrnAdd;
    String strTel;
    boolean bAllowScheme;

    CDebtorDetails() {
        SetDefaultData();
    }

    public void SetDefaultData() {
        nAcCode = -1;
        strAcName = "";
        strPrnAdd = "";
        strAlias = "";
        strTel = "";
        bAllowScheme = false;
    }

    public void CopyFrom(CDebtorDetails debtor) {
        nAcCode = debtor.nAcCode;
        strAcName = debtor.strAcName;
        strAlias = debtor.strAlias;
        strPrnAdd = debtor.strPrnAdd;
        strTel = debtor.strTel;
        bAllowScheme = debtor.bAllowScheme;
    }

    /**
     * Both parts are right-trimmed first; name "ABC TRADERS  " with alias "EAST" gives "ABC
     * TRADERS / EAST", while an empty or blank alias gives just the trimmed name.
     */
    public String toString() {
        String strDebtorNamePlusAlias = CCommonFuncs.trimRight(this.strAcName);
        String strDebtorLocation = CCommonFuncs.trimRight(this.strAlias);

        // If Debtor's alias is not empty, then display Debtor's name along with alias. Otherwise, it will display the Debtor's name only.
        if (!strDebtorLocation.equals("")) {
            strDebtorNamePlusAlias = strDebtorNamePlusAlias + " / " + strDebtorLocation;
        }

        return strDebtorNamePlusAlias;
    }
}
