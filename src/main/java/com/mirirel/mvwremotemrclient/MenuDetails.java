/*
 * Holds one menu entry: its code, its text and two image resource ids.
 */
package com.mirirel.mvwremotemrclient;

public class MenuDetails
{
    int     nMenuCode;
    String  menu_string;
    int     nLeftImage;
    int     nRightImage;

    @Override
    public String toString()
    {
        return menu_string.trim();
    }
}
