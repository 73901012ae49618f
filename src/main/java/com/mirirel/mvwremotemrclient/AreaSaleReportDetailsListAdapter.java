/*
 * Feeds a list view with rows of CRptAreaSaleDetails, each showing the area name and its amount.
 * The adapter keeps the caller's list in its own field instead of passing it to ArrayAdapter, so
 * getCount, getItem and getView all read from that field. A null list behaves as empty.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AreaSaleReportDetailsListAdapter extends ArrayAdapter<CRptAreaSaleDetails> {
    Context context;
    ArrayList<CRptAreaSaleDetails> list = null;

    public static class ViewHolder {
        TextView lblAreaName;
        TextView lblAmount;
    }

    public AreaSaleReportDetailsListAdapter(Context inContext, ArrayList<CRptAreaSaleDetails> inData) {
        // The data is not passed to super, so ArrayAdapter's own storage stays empty. That is why
        // getCount and getItem are overridden.
        super(inContext, R.layout.layout_area_sale_report_list_item);
        context = inContext;
        list = inData;
    }

    @Override
    public int getCount() {
        if (list == null) return 0;
        return list.size();
    }

    @Override
    public CRptAreaSaleDetails getItem(int position) {
        if (list == null) return null;
        return list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A new row is inflated only when no recycled view is supplied. Its ViewHolder is stored
        // as the tag, so a reused row skips the findViewById lookups.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.layout_area_sale_report_list_item, null);

            final ViewHolder holder = new ViewHolder();
            holder.lblAreaName = row.findViewById(R.id.lblAreaName);
            holder.lblAmount = row.findViewById(R.id.lblAmount);

            row.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) row.getTag();
        // Trailing spaces are trimmed from the area name, and the amount is formatted with 2
        // decimals.
        String strAreaName = CCommonFuncs.trimRight(list.get(position).strAreaName);
        holder.lblAreaName.setText(strAreaName);
        String sAmount = CCommonFuncs.GetFormattedNumberString(list.get(position).nAmount, 2);
        holder.lblAmount.setText(sAmount);

        return row;
    }
}
