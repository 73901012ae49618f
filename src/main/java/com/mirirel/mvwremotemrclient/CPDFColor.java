/*
 * Holds an RGB color as three integers clamped to 0 to 255 and renders it as a lowercase #rrggbb
 * string.
 */
package com.mirirel.mvwremotemrclient;

public class CPDFColor {

    int m_nR, m_nG, m_nB;
    boolean m_bDesktopPDFValues;

    CPDFColor(float fR, float fG, float fB, boolean bDesktopPDFValues ){
        // The flag must be set before SetColor because ValidateColorValue reads it.
        m_bDesktopPDFValues = bDesktopPDFValues;
        SetColor(fR, fG, fB);
    }

    void SetColor(float fR, float fG, float fB ){
        m_nR = ValidateColorValue(fR);
        m_nG = ValidateColorValue(fG);
        m_nB = ValidateColorValue(fB);
    }
    /**
     * With m_bDesktopPDFValues the input is a 0 to 1 fraction, so 0.5 gives (int)127.5 = 127;
     * otherwise 300 clamps to 255. NaN fails both tests and casts to 0.
     */
    int ValidateColorValue(float fValue ){
        if( m_bDesktopPDFValues  ) {
            if (fValue < 0.0)
                return 0;
            else if (fValue > 1.0)
                return 255;
            else
                return (int) (fValue * 255);
        }
        if( fValue < 0.0 )
            return 0;
        else if( fValue > 255.0 )
            return 255;
        else
            return (int) fValue;
    }

    String GetString(){
        String strColor, strChannel;
        strColor = "#";
        strChannel = String.format("%02x",m_nR);
        strColor = strColor + strChannel;
        strChannel = String.format("%02x",m_nG);
        strColor = strColor + strChannel;
        strChannel = String.format("%02x",m_nB);
        strColor = strColor + strChannel;
        return strColor;
    }

}
