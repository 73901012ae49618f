/*
 * Supplies distributor suggestions, each with a name and a short address, for an autocomplete box.
 * On the filter's worker thread, CClientMasterDistributor is asked for distributors matching the
 * typed text. The returned list becomes resultList when results are published on the UI thread,
 * and getCount, getItem and getView all read from that field. A progress bar is shown when a
 * lookup begins and hidden on publish, and any lookup error is sent to the UI handler through the
 * supplied messenger.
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

public class DistributorAutoCompleteAdapter extends ArrayAdapter<CDistributorDetails> implements Filterable
{
    /**
     * Stays null until the first publish, and becomes null again after a failed lookup, an
     * exception or a null constraint, so getCount then returns 0.
     */
    public ArrayList<CDistributorDetails> resultList;
    Context context;
    /**
     * Needed only on the error path, where it is handed to GetMessageObject; set it through
     * SetMessenger before filtering.
     */
    Messenger messenger;
    /**
     * Used by both filter callbacks with no null check, so SetProgressBar has to be called before
     * the first filter runs.
     */
    ProgressBar distributorProgressBar;

    public DistributorAutoCompleteAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);

        this.context = context;
    }

    public void SetMessenger(Messenger messenger)
    {
        this.messenger = messenger;
    }

    public void SetProgressBar(ProgressBar distributorProgressBar)
    {
        this.distributorProgressBar = distributorProgressBar;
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
    public CDistributorDetails getItem(int index)
    {
        if(resultList == null)
            return null;
        else
            return resultList.get(index);
    }

    @Override
    public Filter getFilter()
    {
        // performFiltering runs on a worker thread, which is why the bar is shown by posting to it
        // instead of setting it directly.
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
                        distributorProgressBar.post(() -> distributorProgressBar.setVisibility(View.VISIBLE));

                        // Retrieve the autocomplete results
                        CResult result = CClientMasterDistributor.GetMatchingDistributorList(constraint.toString());

                        // Zero means success, and obj must then be an ArrayList, since its size is
                        // read through a cast to become the result count.
                        if(result.nResult == 0)   // success
                        {
                            filterResults.values = result.obj;
                            filterResults.count = ((ArrayList) result.obj).size();
                        }
                        else
                        {
                            // A failed lookup empties the results and sends the error text and
                            // code, under MSG_SHOW_GET_DISTRIBUTOR_RESULT_MSG, to the UI handler.
                            filterResults.values = null;
                            filterResults.count = 0;
                            Bundle bundle = new Bundle();

                            bundle.putString("error_message", result.strErrorMessage);
                            bundle.putInt("error_code", result.nResult);
                            Message msg = CCommonFuncs.GetMessageObject(null, AppConstants.MSG_SHOW_GET_DISTRIBUTOR_RESULT_MSG, 1, 0, null, messenger);
                            msg.setData(bundle);
                            // Send the error message to the UI handler
                            msg.replyTo.send(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        // Exceptions, including a failed send, are logged and not rethrown, so the
                        // dropdown simply gets no new rows.
                        CLogger.LogError("mvwremotemrclient", "distributor:performFiltering", "Exception: " + e.getMessage() + "\r\n");
                    }
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // The bar is hidden on every publish, even when it was never shown because the
                // constraint was null.
                distributorProgressBar.post(() -> distributorProgressBar.setVisibility(View.GONE));

                resultList = (ArrayList<CDistributorDetails>)results.values;
                // notifyDataSetChanged redraws the rows when there are matches, while
                // notifyDataSetInvalidated tells the view that no valid data remains.
                if (results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        };
    }

    public static class ViewHolder
    {
        TextView lblDistributorName;
        TextView lblDistributorShortAddress;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder;

        if(row == null)
        {
            // Inflation happens only for a new row, and recycled rows get their two labels back
            // from the ViewHolder kept in the tag.
            row = LayoutInflater.from(context).inflate(R.layout.distributor_dropdown_item, null);

            holder = new ViewHolder();
            holder.lblDistributorName = row.findViewById(R.id.lblDistributorName);
            holder.lblDistributorShortAddress = row.findViewById(R.id.lblDistributorShortAddress);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        // Trailing spaces are removed from both fields, so a stored "North Road   " shows as
        // "North Road".
        String strDistributorName = CCommonFuncs.trimRight(resultList.get(position).strDistributorName);
        String strShortAddress = CCommonFuncs.trimRight(resultList.get(position).strDistributorShortAdd);

        holder.lblDistributorName.setText(strDistributorName);
        holder.lblDistributorShortAddress.setText(strShortAddress);

        return row;
    }
}
