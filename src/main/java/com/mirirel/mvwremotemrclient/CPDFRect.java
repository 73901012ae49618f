/*
 * Holds one rectangle's position in millimetres, its fore and back colour channels and its line
 * width. It serialises them as a {"rect": [...]} object whose eleven values sit in the slots
 * CPDFPage.PrintRect reads.
 */
package com.mirirel.mvwremotemrclient;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPDFRect {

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

    CPDFRect() {
        SetDefaultValues();
    }

    /**
     * A fresh rect is a zero-size box at the origin with fore channels 255, back channels 0 and a
     * 0.5 line width.
     */
    void SetDefaultValues() {
        nLeft = 0;
        nTop = 0;
        nRight = 0;
        nBottom = 0;
        nForeColorR = 255;
        nForeColorG = 255;
        nForeColorB = 255;
        nBackColorR = 0;
        nBackColorG = 0;
        nBackColorB = 0;
        nLineWidth = 0.5;
    }

    void SetDimensions(double nLeft, double nTop, double nRight, double nBottom) {
        this.nLeft = nLeft;
        this.nTop = nTop;
        this.nRight = nRight;
        this.nBottom = nBottom;
    }

    /**
     * Takes integer channels but stores them as doubles, so the JSON carries them as numbers
     * PrintRect reads with getDouble.
     */
    void SetForeColor(int nForeColorR, int nForeColorG, int nForeColorB) {
        this.nForeColorR = nForeColorR;
        this.nForeColorG = nForeColorG;
        this.nForeColorB = nForeColorB;
    }

    void SetBackColor(int nBackColorR, int nBackColorG, int nBackColorB) {
        this.nBackColorR = nBackColorR;
        this.nBackColorG = nBackColorG;
        this.nBackColorB = nBackColorB;
    }

    void SetLineWidth(double nLineWidth) {
        this.nLineWidth = nLineWidth;
    }

    /**
     * Writes box edges to slots 0 to 3, fore colour to 4 to 6, back colour to 7 to 9 and line
     * width to 10. If a put throws (for example on a NaN value), the object is returned without a
     * "rect" key, and PrintSection would count it as an invalid object.
     */
    JSONObject GetJSONFormat() {
        JSONObject jsonRect = new JSONObject();
        try {
            JSONArray jsonParams = new JSONArray();
            jsonParams.put(nLeft);
            jsonParams.put(nTop);
            jsonParams.put(nRight);
            jsonParams.put(nBottom);
            jsonParams.put(nForeColorR);
            jsonParams.put(nForeColorG);
            jsonParams.put(nForeColorB);
            jsonParams.put(nBackColorR);
            jsonParams.put(nBackColorG);
            jsonParams.put(nBackColorB);
            jsonParams.put(nLineWidth);
            jsonRect.put("rect", jsonParams);
        } catch (Exception e) {
            CLogger.LogError("mvwremotemrclient", "CPDFRect::GetJSONFormat", "Exception occurred %s\r\n", e.getMessage());
        }
        return jsonRect;
    }
}
