/*
 * Holds a distributor's name, short address and server IP, and builds a display line of name and
 * address of about 70 characters. With no constructor, the fields stay null until SetDefaultData
 * sets them to empty strings.
 */
package com.mirirel.mvwremotemrclient;

public class CDistributorDetails {
    String strDistributorName;
    String strDistributorShortAdd;
    String strServerIP;

    public void SetDefaultData() {
        strDistributorName = "";
        strDistributorShortAdd = "";
        strServerIP = "";
    }

    public String toString() {
        String strDistributorPlusAdd="";

        strDistributorPlusAdd = CCommonFuncs.TrimRightAndTruncate(strDistributorName, 60);
        String strDistributorShortAddTmp = "";
        strDistributorShortAddTmp = CCommonFuncs.TrimRightAndTruncate(strDistributorShortAdd, 60);

        // If the distributor's short address is not empty, then display the distributor's name along with its short address
        if (!strDistributorShortAddTmp.equals("")) {
            // Each part is first cut to 60; if together they pass 70, the address is cut to 70
            // minus the name length. A 50-character name and 30-character address give 50 + ", " +
            // 20 = 72 characters, since the separator is not counted.
            if(strDistributorPlusAdd.length()+strDistributorShortAddTmp.length()>70)
                strDistributorPlusAdd = strDistributorPlusAdd + ", " + CCommonFuncs.TrimRightAndTruncate(strDistributorShortAddTmp, 70-strDistributorPlusAdd.length());
            else
                strDistributorPlusAdd = strDistributorPlusAdd + ", " + strDistributorShortAddTmp;
        }

        return strDistributorPlusAdd;
    }
}
