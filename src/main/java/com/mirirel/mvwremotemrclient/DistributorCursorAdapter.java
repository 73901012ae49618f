/*
 * Backs a distributor autocomplete with database cursors. Each typed constraint becomes a cursor,
 * either from an installed FilterQueryProvider or from CMasterDistributor.GetDistributors, and
 * each row shows the DISTNAME column. When the resulting cursor has no rows, a "No records found"
 * message goes to the UI handler through the supplied messenger. Every cursor swap is passed to
 * the listener so the host can manage the cursor it now holds.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DistributorCursorAdapter extends CursorAdapter
{
    DistributorCursorAdapter.DistributorCursorAdapterListener mListener;
    CMasterDistributor masterDistributor;
    Messenger messenger;
    ProgressBar progressBar;

    public DistributorCursorAdapter(Context context, Cursor cursor, int flags, DistributorCursorAdapter.DistributorCursorAdapterListener listener)
    {
        super(context, cursor, flags);
        // The application context is used here, not the context passed in.
        this.masterDistributor = new CMasterDistributor(CClientApp.GetInstance().getApplicationContext());
        this.mListener = listener;
    }

    public void SetMessenger(Messenger messenger)
    {
        this.messenger = messenger;
    }

    public void SetProgressBar(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return LayoutInflater.from(context).inflate(R.layout.distributor_list, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        TextView lblDistributorName = view.findViewById(R.id.lblDistributorName);

        // getColumnIndexOrThrow throws if the cursor has no DISTNAME column, so any query used
        // must select it.
        lblDistributorName.setText(cursor.getString(cursor.getColumnIndexOrThrow("DISTNAME")));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        Cursor cursor = null;

        if (constraint != null)
        {
            // This runs on a worker thread, so the bar is toggled by posting to its view, and it
            // is hidden again right after the query.
            progressBar.post(() -> progressBar.setVisibility(View.VISIBLE));

            if(getFilterQueryProvider() != null)
                cursor = getFilterQueryProvider().runQuery(constraint);
            else
                cursor = masterDistributor.GetDistributors(constraint.toString());

            progressBar.post(() -> progressBar.setVisibility(View.GONE));

            try
            {
                // moveToFirst returns false for an empty cursor, and that case is reported with
                // E_ZERO_RECORDS while the empty cursor is still returned; exceptions here are
                // only logged.
                if (cursor.moveToFirst() == false)
                {
                    Bundle bundle = new Bundle();

                    bundle.putString("error_message", "No records found");
                    bundle.putInt("error_code", AppError.E_ZERO_RECORDS);
                    Message msg = CCommonFuncs.GetMessageObject(null, AppConstants.MSG_SHOW_DISTRIBUTOR_RESULT_MSG, 1, 0, null, messenger);
                    msg.setData(bundle);
                    // Send the message to the UI handler
                    msg.replyTo.send(msg);
                }
            }
            catch (Exception e)
            {
                CLogger.LogError("mvwremotemrclient", "distributor:runQueryOnBackgroundThread", "Exception: " + e.getMessage() + "\r\n");
            }
        }

        return cursor;
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
        // The base class installs the new cursor and closes the old one before the listener hears
        // of the change.
        super.changeCursor(cursor);
        mListener.ManageCursor(cursor);
    }

    @Override
    public String convertToString(Cursor cursor)
    {
        // Supplies the text that goes into the input box when a suggestion is picked.
        return cursor.getString(cursor.getColumnIndexOrThrow("DISTNAME"));
    }

    public interface DistributorCursorAdapterListener
    {
        public void ManageCursor(Cursor cursor);
    }
}
