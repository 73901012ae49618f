/*
 * Holds one line's coordinates, foreground and background colours and width, and serializes them
 * into the JSON document format. A new instance starts from SetDefaultValues, the setters then
 * adjust it, and GetJSONFormat reads the current field values.
 */
package com.mirirel.mvwremotemrclient;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPDFLine {
    double nLeft;
    double nTop;
    double nRight;
    double nBottom;
    double nForeColorR;
    double nForeColorG;
    double nForeColorB;
    double nBackColorR;
    double nBackColorG;
    double nBackColorB;
    double nLineWidth;

    CPDFLine()
    {
        SetDefaultValues();
    }

    /**
     * Defaults give a zero-length line at the origin, foreground 255 in each channel, background 0
     * in each channel and width 0.5.
     */
    void SetDefaultValues()
    {
        nLeft = 0.0;
        nTop = 0.0;
        nRight = 0.0;
        nBottom = 0.0;

        nForeColorR = 255.0;
        nForeColorG = 255.0;
        nForeColorB = 255.0;

        nBackColorR = 0.0;
        nBackColorG = 0.0;
        nBackColorB = 0.0;

        nLineWidth = 0.5;
    }

    void SetDimensions(double nLeft, double nTop, double nRight, double nBottom)
    {
        this.nLeft = nLeft;
        this.nTop = nTop;
        this.nRight = nRight;
        this.nBottom = nBottom;
    }

    /**
     * Integer channel values are stored as doubles without any range check; the same applies to
     * SetBackColor.
     */
    void SetForeColor(int r, int g, int b)
    {
        this.nForeColorR = r;
        this.nForeColorG = g;
        this.nForeColorB = b;
    }

    void SetBackColor(int r, int g, int b)
    {
        this.nBackColorR = r;
        this.nBackColorG = g;
        this.nBackColorB = b;
    }

    void SetLineWidth(double nLineW)
    {
        this.nLineWidth = nLineW;
    }


    /**
     * Produces {"line": [...]} holding eleven numbers in fixed order: left, top, right, bottom,
     * fore R, G, B, back R, G, B, width, so a reader must rely on position. On exception the error
     * is logged and the returned object may lack the "line" key.
     */
    JSONObject GetJSONFormat()
    {
        JSONObject object = new JSONObject();
        try
        {
            JSONArray lineData = new JSONArray();
            lineData.put(nLeft);
            lineData.put(nTop);
            lineData.put(nRight);
            lineData.put(nBottom);
            lineData.put(nForeColorR);
            lineData.put(nForeColorG);
            lineData.put(nForeColorB);
            lineData.put(nBackColorR);
            lineData.put(nBackColorG);
            lineData.put(nBackColorB);
            lineData.put(nLineWidth);

            object.put("line",lineData);
        }
        catch(Exception e)
        {
            CLogger.LogError ("mvwremotemrclient", "CPDFLine::GetJSONFormat", "Exception occurred %s\r\n" , e.getMessage());
        }
        return object;
    }
}
