/*
 * Static helpers with no state that turn values from Android Bundles and org.json objects into
 * results for callers. IsStatusSuccess and ParseResult write their outcome into a caller's
 * CResult, where nResult 0 means success and an AppError code means failure. GetJSONResponseString
 * returns an empty string when it fails, and GetBoolean lets JSONException reach the caller.
 */
package com.mirirel.mvwremotemrclient;

import android.os.Bundle;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class CMLCommon {
    /**
     * Returns true only when the integer status is non-zero, so 0 is the server's failure signal.
     * For example {"status":0,"message":"busy"} returns false with nResult E_SERVER_ERROR and
     * strErrorMessage "busy", while {"status":2} returns true with ret1 set to 2.
     */
    public static boolean IsStatusSuccess(JSONObject jobj, CResult cresult)
    {
        boolean bReturn = true;
        try
        {
            // Check if cresult is null
            if (cresult == null)
            {
                CLogger.LogError("mvwremotemrclient", "IsStatusSuccess", "Invalid param result\r\n");
                return false;
            }

            // Check whether request has been processed successfully
            int nStatus;
            // A null jobj, a missing status key or a value that cannot be read as a number throws
            // here, and the catch below reports it as E_EXCEPTION_OCCURRED.
            nStatus = jobj.getInt("status");
            // ret1 gets the raw status before it is judged, so callers can see it after both
            // success and failure.
            cresult.ret1 = nStatus;
            if (nStatus == 0)
            {
                CLogger.LogError("mvwremotemrclient", "IsStatusSuccess", "Server Response Status key is false\r\n");
                cresult.nResult = AppError.E_SERVER_ERROR;

                if (jobj.has("message"))
                {
                    cresult.strErrorMessage = jobj.getString("message");
                    CLogger.LogError("mvwremotemrclient", "IsStatusSuccess", "Error Message from server: %s\r\n", cresult.strErrorMessage);
                }
                else
                {
                    cresult.strErrorMessage = "Error";
                    CLogger.LogError("mvwremotemrclient", "IsStatusSuccess", "Server has not set the message corresponding to status\r\n");
                }

                bReturn = false;
            }
            else
            {
                cresult.nResult = 0;
            }
        }
        catch (Exception e)
        {
            // cresult is non-null here, because the null case returned before anything that could
            // throw.
            cresult.nResult = AppError.E_EXCEPTION_OCCURRED;
            cresult.strErrorMessage = e.getMessage();
            CLogger.LogError("mvwremotemrclient", "IsStatusSuccess", "Exception occurred %s\r\n", cresult.strErrorMessage);
            bReturn = false;
        }
        return bReturn;
    }

    public static String GetJSONResponseString(Bundle b)
    {
        String szResponse = "";

        try
        {
            /* response_data key will be set in case response is JSON string */
            szResponse = b.getString("response_data");
            if (szResponse != null)
                return szResponse;

            /* Otherwise response_data holds the response as a UTF-16LE byte array */
            ByteBuffer bbResponse = ByteBuffer.wrap(b.getByteArray("response_data"));

            /* Remove the 2 trailing bytes of the null terminating character */
            if (bbResponse.limit() >= 2)
                ((Buffer) bbResponse).limit(bbResponse.limit() - 2);

            // The default decoder throws on bad input, so an odd byte count or malformed UTF-16
            // ends in the catch with an empty string, as does a null bundle or a missing
            // response_data. Example: six bytes holding "hi" plus a terminator are cut to four and
            // decode to "hi".
            CharsetDecoder dec = StandardCharsets.UTF_16LE.newDecoder();
            szResponse = dec.decode(bbResponse).toString();
        }
        catch (Exception ex)
        {
            szResponse = "";
        }

        return szResponse;
    }

    /**
     * A missing error_code reads as 0 and counts as success. On failure error_message is copied as
     * it is and is null if the key is absent.
     */
    public static void ParseResult(Bundle b, CResult res)
    {
        if (res == null)
        {
            CLogger.LogError("mvwremotemrclient", "ParseResult", "invalid parameter: result\r\n");
            return;
        }

        if (b == null)
        {
            res.nResult = AppError.E_INVALID_PARAM;
            res.strErrorMessage = "result is null";
            CLogger.LogError("mvwremotemrclient", "ParseResult", "invalid parameter: result bundle\r\n");
            return;
        }

        res.nResult = b.getInt("error_code");
        if (res.nResult == 0)
        {
            res.strErrorMessage = "";
        }
        else
        {
            res.strErrorMessage = b.getString("error_message");
        }
    }

    /* Fetches a boolean value corresponding to a key in json object. The key value should be 1 or 0 */
    public static boolean GetBoolean(JSONObject jobj, String szKey) throws JSONException
    {
        int nValue;

        // Any non-zero integer counts as true, so 2 gives true; a missing key throws JSONException
        // to the caller.
        nValue = jobj.getInt(szKey);
        return (nValue != 0);
    }
}
