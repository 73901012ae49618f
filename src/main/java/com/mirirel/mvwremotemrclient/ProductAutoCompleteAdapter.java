/*
 * Feeds the product drop-down of an auto-complete field by looking up products that match the
 * typed text. Android's Filter runs performFiltering on a worker thread, which shows the progress
 * bar through post and runs the lookup. publishResults runs on the UI thread, hides the bar,
 * replaces resultList and refreshes or invalidates the view. Both callbacks use progressBar, and
 * the error path uses messenger, so both setters are expected to be called before filtering.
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

public class ProductAutoCompleteAdapter extends ArrayAdapter<CProdDetails> implements Filterable {
    Context context;
    /**
     * These are the current suggestions. The field stays null until the first publish, and each
     * publish replaces it whole.
     */
    public ArrayList<CProdDetails> resultList;
    Messenger messenger;
    ProgressBar progressBar;

    public static class ViewHolder {
        TextView lblProduct, lblUnit, lblShortName, lblBalQtyYN;
    }

    public ProductAutoCompleteAdapter(Context context, int dropdownresourceid) {
        super(context, dropdownresourceid);
        this.context = context;
    }

    public void SetMessenger(Messenger msgr) {
        this.messenger = msgr;
    }

    public void SetProgressBar(ProgressBar pb) {
        this.progressBar = pb;
    }

    @Override
    public int getCount() {
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public CProdDetails getItem(int index) {
        return resultList == null ? null : resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint skips the lookup entirely. The empty results later leave
                // resultList null, and getCount returns 0.
                if (constraint != null) {
                    try {
                        progressBar.post(() -> progressBar.setVisibility(View.VISIBLE));
                        CResult res = CClientMasterProduct.GetMatchingProducts(constraint.toString());
                        // An nResult of 0 means success, and obj holds the matching products. Any
                        // other code sends its message and code, under error_message and
                        // error_code, in a Message built with the adapter's messenger, so the
                        // receiver can show the error.
                        if (res.nResult == 0) {
                            filterResults.values = res.obj;
                            filterResults.count = ((ArrayList) res.obj).size();
                        } else {
                            filterResults.values = null;
                            filterResults.count = 0;
                            Bundle b = new Bundle();
                            b.putString("error_message", res.strErrorMessage);
                            b.putInt("error_code", res.nResult);
                            Message m = CCommonFuncs.GetMessageObject(null, AppConstants.MSG_SHOW_PRODUCT_RESULT_MSG, 1, 0, null, messenger);
                            m.setData(b);
                            m.replyTo.send(m);
                        }
                    } catch (Exception e) {
                        // An exception from the lookup or from the send is logged, and whatever
                        // results were built so far are still returned.
                        CLogger.LogError("mvwremotemrclient", "product:performFiltering", "Exception: " + e.getMessage() + "\r\n");
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                progressBar.post(() -> progressBar.setVisibility(View.GONE));
                resultList = (ArrayList) results.values;
                // A zero count invalidates the drop-down so that stale suggestions from the
                // previous text disappear.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public View getView(int position, View vw, ViewGroup parent) {
        ViewHolder holder;
        String strDet;
        if (vw == null) {
            vw = LayoutInflater.from(context).inflate(R.layout.sale_order_product_dropdown, null);
            holder = new ViewHolder();
            holder.lblProduct = vw.findViewById(R.id.lblProductDropdown);
            holder.lblUnit = vw.findViewById(R.id.lblUnitDropdown);
            holder.lblShortName = vw.findViewById(R.id.lblShortNameDropdown);
            holder.lblBalQtyYN = vw.findViewById(R.id.lblBalQtyYN);
            vw.setTag(holder);
        } else holder = (ViewHolder) vw.getTag();
        // The alias is appended after " / " only when it is non-empty after trimRight. For
        // example, "ABC" with alias "A1" shows "ABC / A1".
        strDet = CCommonFuncs.trimRight(resultList.get(position).strProdName);
        String strAlias = CCommonFuncs.trimRight(resultList.get(position).strAlias);
        if (!strAlias.equals("")) strDet = strDet + " / " + strAlias;
        holder.lblProduct.setText(strDet);
        holder.lblUnit.setText(resultList.get(position).strUnit.trim());
        holder.lblShortName.setText(resultList.get(position).strShortName.trim());
        // "N" appears only when the balance quantity is exactly zero; any other value, negative
        // included, shows "Y".
        holder.lblBalQtyYN.setText(resultList.get(position).nBalQty == 0 ? "N" : "Y");
        return vw;
    }
}
