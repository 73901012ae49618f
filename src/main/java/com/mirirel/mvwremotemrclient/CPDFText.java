/*
 * Holds one positioned, styled piece of text for a PDF and serialises it. Callers set the
 * rectangle, text, colours and font through the setters, then GetJSONFormat packs all eighteen
 * values into a positional array under the key "text". A new object starts with a zero rectangle
 * and empty text, black foreground on a white background, and font size 8.
 */
package com.mirirel.mvwremotemrclient;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPDFText
{
    /**
     * Rectangle edges, which become the first four array entries in left, top, right, bottom
     * order.
     */
    private double nLeft;
    private double nTop;
    private double nRight;
    private double nBottom;
    private String strText;
    /**
     * Colour channels are set from ints but stored as doubles; the defaults are 0 for the
     * foreground and 255 for the background.
     */
    private double nForeColorR;
    private double nForeColorG;
    private double nForeColorB;
    private double nBackColorR;
    private double nBackColorG;
    private double nBackColorB;
    /**
     * SetDefaultValues never touches the font name, so on a new object it stays null until
     * SetFontAttributes is called.
     */
    private String strFontName;
    private double nFontSize;
    private boolean bBold;
    private boolean bItalic;
    private boolean bUnderLine;
    private double nAlignment;
    private boolean bIsRTF;


    CPDFText()
    {
        SetDefaultValues();
    }
    /**
     * The constructor also calls this; it resets every field except strFontName.
     */
    void SetDefaultValues()
    {
        nLeft = 0;
        nTop = 0;
        nRight = 0;
        nBottom = 0;
        strText = "";
        nForeColorR = 0;
        nForeColorG = 0;
        nForeColorB = 0;
        nBackColorR = 255;
        nBackColorG = 255;
        nBackColorB = 255;
        nFontSize = 8;
        bBold = false;
        bItalic = false;
        bUnderLine = false;
        nAlignment = 0;
        bIsRTF = false;
    }
    //-----------------------------------------------------------------------------------
    void SetDimensions(double nLeft, double nTop, double nRight, double nBottom)
    {
        this.nLeft = nLeft;
        this.nTop = nTop;
        this.nRight = nRight;
        this.nBottom = nBottom;
    }
    //-----------------------------------------------------------------------------------
    void SetText(String strText)
    {
        this.strText = strText;
    }
    //-----------------------------------------------------------------------------------
    void SetForeColor(int nR, int nG, int nB)
    {
        nForeColorR = nR;
        nForeColorG = nG;
        nForeColorB = nB;
    }
    //-----------------------------------------------------------------------------------
    void SetBackColor(int nR, int nG, int nB)
    {
        nBackColorR = nR;
        nBackColorG = nG;
        nBackColorB = nB;
    }
    //-----------------------------------------------------------------------------------
    void SetFontAttributes(String strFontName, double nFontSize, boolean bBold
            , boolean bItalic, boolean bUnderLine, double nAlignment, boolean bIsRTF)
    {
        this.strFontName = strFontName;
        // A zero or negative size falls back to 8: a size of 0 or -2 becomes 8, while 10.5 is
        // kept.
        this.nFontSize = (nFontSize <= 0) ? 8 : nFontSize;
        this.bBold = bBold;
        this.bItalic = bItalic;
        this.bUnderLine = bUnderLine;
        this.nAlignment = nAlignment;
        this.bIsRTF = bIsRTF;
    }
    //-----------------------------------------------------------------------------------
    JSONObject GetJSONFormat()
    {
        JSONObject jsonText = new JSONObject();
        try
        {
            JSONArray jsarr = new JSONArray();
            jsarr.put(nLeft);
            jsarr.put(nTop);
            jsarr.put(nRight);
            jsarr.put(nBottom);
            jsarr.put(strText);
            jsarr.put(nForeColorR);
            jsarr.put(nForeColorG);
            jsarr.put(nForeColorB);
            jsarr.put(nBackColorR);
            jsarr.put(nBackColorG);
            jsarr.put(nBackColorB);
            jsarr.put(strFontName);
            jsarr.put(nFontSize);
            // Flags are written as 1.0 or 0.0, not as JSON booleans, so every non-string entry is
            // numeric.
            jsarr.put((bBold) ? (double)1 : (double)0);
            jsarr.put((bItalic) ? (double)1 : (double)0);
            jsarr.put((bUnderLine) ? (double)1 : (double)0);
            jsarr.put(nAlignment);
            jsarr.put((bIsRTF) ? (double)1 : (double)0);

            jsonText.put("text", jsarr);
        }
        catch (Exception ex)
        {
            //----- LOG ERROR ----------
            CLogger.LogError("mvwremotemrclient", "CPDFText::GetJSONFormat", "Exception occurred %s\r\n", ex.getMessage());
        }
        return jsonText;
    }
}
