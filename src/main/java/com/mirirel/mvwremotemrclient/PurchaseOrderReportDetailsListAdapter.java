/*
 * Binds purchase order report records to list rows, each showing product name, an optional unit,
 * ordered quantity and ordered amount. The caller's list is kept in a field and read by getCount,
 * getItem and getView, and a null list gives zero rows. Rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PurchaseOrderReportDetailsListAdapter extends ArrayAdapter<CRptPurchaseOrderDetails> {
    Context context;
    ArrayList<CRptPurchaseOrderDetails> list;
    public static class ViewHolder {
        TextView lblProductName, lblUnit, lblOrdQty, lblOrdAmount;
    }
    public PurchaseOrderReportDetailsListAdapter(Context context, ArrayList<CRptPurchaseOrderDetails> listReportDetails) {
        super(context, R.layout.layout_purchase_order_report_list_item);
        this.context = context;
        list = listReportDetails;
    }
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
    @Override
    public CRptPurchaseOrderDetails getItem(int position) {
        return list == null ? null : list.get(position);
    }
    @Override
    public View getView(int position, View vw, ViewGroup parent) {
        ViewHolder holder;
        if (vw == null) {
            vw = LayoutInflater.from(context).inflate(R.layout.layout_purchase_order_report_list_item, null);
            holder = new ViewHolder();
            holder.lblProductName = vw.findViewById(R.id.lblProductName);
            holder.lblUnit = vw.findViewById(R.id.lblUnit);
            holder.lblOrdQty = vw.findViewById(R.id.lblOrdQty);
            holder.lblOrdAmount = vw.findViewById(R.id.lblOrdAmount);
            vw.setTag(holder);
        } else holder = (ViewHolder) vw.getTag();
        String strProdName = CCommonFuncs.trimRight(list.get(position).strProdName);
        String strUnit = CCommonFuncs.trimRight(list.get(position).strUnit);
        holder.lblProductName.setText(strProdName);
        // Visibility is set in both branches because a recycled row may still have the unit hidden
        // from an earlier record. A unit made only of spaces hides the label.
        if (!strUnit.trim().isEmpty()) {
            holder.lblUnit.setText(strUnit);
            holder.lblUnit.setVisibility(View.VISIBLE);
        }
        else
            holder.lblUnit.setVisibility(View.GONE);
        // The ordered quantity goes through an int cast, so 5 shows as "5".
        holder.lblOrdQty.setText(Integer.toString((int)list.get(position).nOrdQty));
        holder.lblOrdAmount.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nOrdAmount, 2));
        return vw;
    }
}
