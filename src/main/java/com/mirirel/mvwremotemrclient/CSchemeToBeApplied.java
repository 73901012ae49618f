/*
 * bApplyScm is a boxed Boolean that no constructor sets, so it starts null; the doubles start at
 * zero.
 */
package com.mirirel.mvwremotemrclient;

public class CSchemeToBeApplied
{
    Boolean bApplyScm;
    double nDefinedScmQty;
    double nDefinedScmFree;
    double nDefinedScmPerc;
}
