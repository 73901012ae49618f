/*
 * Supplies company suggestions for an autocomplete box. On the filter's worker thread it asks
 * CClientMasterCompany for matches to the typed text, and on the UI thread it swaps the matched
 * list into resultList. getCount, getItem and getView all read resultList, so the dropdown shows
 * whatever the last published result held. A progress bar is shown when a lookup starts and hidden
 * when results are published, and lookup errors go to the UI handler through the supplied
 * messenger.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class CompanyAutocompleteAdapter extends ArrayAdapter<CCompanyDetails> implements Filterable
{
    /**
     * Null until a result is published, and null again after a failed or thrown lookup or a null
     * constraint, in which case getCount reports 0.
     */
    public ArrayList<CCompanyDetails> resultList;
    Context context;
    /**
     * Passed to GetMessageObject when a lookup fails, so SetMessenger must be called before
     * filtering starts.
     */
    Messenger messenger;
    /**
     * Both filter callbacks use this bar without a null check, so SetProgressBar must be called
     * before the first filter runs.
     */
    ProgressBar progressBar;

    public CompanyAutocompleteAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);

        this.context = context;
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
    public int getCount()
    {
        if(resultList == null)
            return 0;
        else
            return resultList.size();
    }

    @Override
    public CCompanyDetails getItem(int index)
    {
        if(resultList == null)
            return null;
        else
            return resultList.get(index);
    }

    @Override
    public Filter getFilter()
    {
        // A new Filter is built on each call. performFiltering runs off the UI thread, so the bar
        // is changed by posting to its view.
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();

                if (constraint != null)
                {
                    try
                    {
                        progressBar.post(() -> progressBar.setVisibility(View.VISIBLE));

                        // Retrieve the autocomplete results
                        CResult result = CClientMasterCompany.GetMatchingCompanies(constraint.toString());

                        // A zero nResult means success, and obj is then cast to an ArrayList whose
                        // size becomes the count.
                        if(result.nResult == 0)   // success
                        {
                            filterResults.values = result.obj;
                            filterResults.count = ((ArrayList) result.obj).size();
                        }
                        else
                        {
                            // On failure the results are emptied, and the error text and code are
                            // bundled for the UI handler to show.
                            filterResults.values = null;
                            filterResults.count = 0;
                            Bundle bundle = new Bundle();

                            bundle.putString("error_message", result.strErrorMessage);
                            bundle.putInt("error_code", result.nResult);
                            Message msg = CCommonFuncs.GetMessageObject(null, AppConstants.MSG_SHOW_COMPANY_RESULT_MSG, 1, 0, null, messenger);
                            msg.setData(bundle);
                            // Send the error message to the UI handler
                            msg.replyTo.send(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception, including one from sending the message, is only logged,
                        // and the results built so far are returned.
                        CLogger.LogError("mvwremotemrclient", "company:performFiltering", "Exception: " + e.getMessage() + "\r\n");
                    }
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // This runs on every publish, including when the constraint was null and the bar
                // was never shown.
                progressBar.post(() -> progressBar.setVisibility(View.GONE));

                resultList = (ArrayList<CCompanyDetails>)results.values;
                // With matches the dropdown is refreshed; with none, notifyDataSetInvalidated
                // marks the data as no longer valid so the old rows are dropped.
                if (results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        };
    }

    public static class ViewHolder
    {
        TextView lblCompanyName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder;

        if(row == null)
        {
            // A row is inflated only when there is none to reuse, and the ViewHolder stored in its
            // tag spares later findViewById calls on recycled rows.
            row = LayoutInflater.from(context).inflate(R.layout.company_dropdown_item, null);

            holder = new ViewHolder();
            holder.lblCompanyName = row.findViewById(R.id.lblCompanyName);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        // Trailing spaces are cut before display, so a stored "ABC   " shows as "ABC".
        String strCompanyName = CCommonFuncs.trimRight(resultList.get(position).strCompName);

        holder.lblCompanyName.setText(strCompanyName);

        return row;
    }
}
