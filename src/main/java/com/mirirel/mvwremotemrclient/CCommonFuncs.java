package com.mirirel.mvwremotemrclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Static helpers shared by the screens and the client classes.
 */
public class CCommonFuncs {

    /**
     * Removes trailing white space, so "ABC  " gives "ABC". Leading spaces stay. A null string
     * gives "".
     */
    public static String trimRight(String strValue) {
        if (strValue == null) {
            return "";
        }

        int nEnd = strValue.length();
        while (nEnd > 0 && Character.isWhitespace(strValue.charAt(nEnd - 1))) {
            nEnd--;
        }

        return strValue.substring(0, nEnd);
    }

    /**
     * Right-trims and then cuts to at most nMaxLength characters, so ("ABCDEF  ", 4) gives
     * "ABCD".
     */
    public static String TrimRightAndTruncate(String strValue, int nMaxLength) {
        String strResult = trimRight(strValue);

        if (strResult.length() > nMaxLength) {
            strResult = strResult.substring(0, nMaxLength);
        }

        return strResult;
    }

    /**
     * DecimalFormat pattern for nPrecision decimals, e.g. 2 gives "0.00" and 0 gives "0".
     */
    public static String GetFormatString(int nPrecision) {
        StringBuilder strFormat = new StringBuilder("0");

        if (nPrecision > 0) {
            strFormat.append('.');
            for (int i = 0; i < nPrecision; i++) {
                strFormat.append('0');
            }
        }

        return strFormat.toString();
    }

    /**
     * Formats with GetFormatString's pattern, so (1234.5, 2) gives "1234.50".
     */
    public static String GetFormattedNumberString(double nValue, int nPrecision) {
        DecimalFormat f = new DecimalFormat(GetFormatString(nPrecision));
        return f.format(nValue);
    }

    /**
     * Shows an OK alert under strTag. The host activity's onDialogOkClick gets the dialog, and
     * dialog.getTag() returns strTag (null is allowed).
     */
    public static void ShowAlert(String strTitle, String strMessage, String strTag, FragmentManager fm) {
        COkDialogFragment dialog = new COkDialogFragment();
        dialog.title = strTitle;
        dialog.message = strMessage;
        dialog.show(fm, strTag);
    }

    /**
     * Shows a two-button dialog under strTag. The host activity's onDialogPositiveClick or
     * onDialogNegativeClick gets the dialog.
     */
    public static void ShowConfirmationDialog(String strTitle, String strMessage, String strTag, FragmentManager fm,
                                              String strPositiveCaption, String strNegativeCaption) {
        CYesNoDialogFragment dialog = new CYesNoDialogFragment();
        dialog.title = strTitle;
        dialog.message = strMessage;
        dialog.positiveButtonText = strPositiveCaption;
        dialog.negativeButtonText = strNegativeCaption;
        dialog.show(fm, strTag);
    }

    public static void ShowToast(Context context, String strMessage, int nDuration, int nGravity) {
        Toast toast = Toast.makeText(context, strMessage, nDuration);
        toast.setGravity(nGravity, 0, 0);
        toast.show();
    }

    /**
     * Cancels the previous toast (it may be null) and shows a new one, which is returned so the
     * caller can pass it in next time.
     */
    public static Toast ShowToast(Toast prevToast, Context context, String strMessage, int nDuration, int nGravity) {
        if (prevToast != null) {
            prevToast.cancel();
        }

        Toast toast = Toast.makeText(context, strMessage, nDuration);
        toast.setGravity(nGravity, 0, 0);
        toast.show();

        return toast;
    }

    /**
     * view may be null (e.g. getCurrentFocus() with nothing focused), and then nothing happens.
     */
    public static void showSoftKeyboard(View view, Context context) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(View view, Context context) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Height of one row as the adapter builds it now, measured at the list's width, plus one
     * divider. Measured before and after a change, the difference goes to ChangeListViewHeight.
     */
    public static int GetListViewItemHeight(ListView listView, int nPosition) {
        ListAdapter adapter = listView.getAdapter();

        View item = adapter.getView(nPosition, null, listView);
        item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return item.getMeasuredHeight() + listView.getDividerHeight();
    }

    /**
     * Adds nHeightChange pixels (negative to shrink) to the list's set height.
     */
    public static void ChangeListViewHeight(ListView listView, int nHeightChange) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height += nHeightChange;
        listView.setLayoutParams(params);
    }

    /**
     * Sets the list's height to the sum of its rows, each measured with the given width and width
     * mode (e.g. View.MeasureSpec.EXACTLY) plus one divider, so a list inside a scroll view shows
     * every row. An empty list gets height 0.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int nWidth, int nWidthMode) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int nWidthSpec = View.MeasureSpec.makeMeasureSpec(nWidth, nWidthMode);
        int nTotalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(nWidthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            nTotalHeight += item.getMeasuredHeight() + listView.getDividerHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = nTotalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @SuppressWarnings("deprecation")
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle bundle, String strKey, Class<T> clazz) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bundle.getParcelableArrayList(strKey, clazz);
        }
        return bundle.getParcelableArrayList(strKey);
    }

    @SuppressWarnings("deprecation")
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(Intent intent, String strKey, Class<T> clazz) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getParcelableArrayListExtra(strKey, clazz);
        }
        return intent.getParcelableArrayListExtra(strKey);
    }

    /**
     * A message with the given target (may be null), codes, data (may be null) and replyTo.
     */
    public static Message GetMessageObject(Handler handler, int nWhat, int nArg1, int nArg2, Bundle data,
                                           Messenger replyTo) {
        Message msg = Message.obtain(handler, nWhat, nArg1, nArg2);
        if (data != null) {
            msg.setData(data);
        }
        msg.replyTo = replyTo;

        return msg;
    }

    /**
     * Queues a message for CWorkerThread. nResult is 0 with an empty message when it was queued.
     * The outcome of the work itself is sent later to replyTo.
     */
    public static CResult SubmitMessage(int nWhat, int nArg1, int nArg2, Bundle data, Messenger replyTo) {
        CResult result = new CResult();

        try {
            Message msg = GetMessageObject(null, nWhat, nArg1, nArg2, data, replyTo);
            CWorkerThread.sendMessage(msg);

            result.nResult = 0;
            result.strErrorMessage = "";
        } catch (Exception e) {
            result.nResult = AppError.E_EXCEPTION_OCCURRED;
            result.strErrorMessage = "Failed to submit message. " + e.getMessage();
            CLogger.LogError("mvwremotemrclient", "SubmitMessage", "Exception occurred %s\r\n", result.strErrorMessage);
        }

        return result;
    }

    /**
     * Uses the application context kept by CClientApp, so it must have been set.
     */
    @SuppressWarnings("deprecation")
    public static boolean IsNetworkConnected() {
        Context context = CClientApp.GetInstance().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return (networkInfo != null) && networkInfo.isConnected();
    }

    /**
     * The folder strFolder in the app's internal files directory, created if missing.
     */
    public static File getExternalStorageDir(Context context, String strFolder) {
        File dir = new File(context.getFilesDir(), strFolder);

        if (!dir.exists() && !dir.mkdirs()) {
            CLogger.LogError("mvwremotemrclient", "getExternalStorageDir", "Could not create directory %s\r\n", dir.getAbsolutePath());
        }

        return dir;
    }

    public static String getExternalStorageDirPath(Context context, String strFolder) {
        return getExternalStorageDir(context, strFolder).getAbsolutePath();
    }

    /**
     * Offers the PDF at pdfUri (a FileProvider content URI) to a viewer app with read access. With
     * no viewer installed a toast says so.
     */
    public static void OpenPDFDocument(Uri pdfUri, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CLogger.LogError("mvwremotemrclient", "OpenPDFDocument", "No application to view PDF %s\r\n", String.valueOf(pdfUri));
            ShowToast(activity, "No application found to open PDF files", Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }
}
