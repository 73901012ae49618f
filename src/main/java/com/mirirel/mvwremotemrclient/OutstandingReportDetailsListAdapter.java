/*
 * Binds a list of outstanding bill records to list rows, one row per record, showing party name,
 * an optional address, bill number, balance amount and bill date. The constructor keeps the
 * caller's list in a field and passes no items to the base adapter. For that reason getCount,
 * getItem and getView all read the field, and a null list gives zero rows. Rows are recycled: a
 * ViewHolder stored in each view's tag keeps the row's label references.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class OutstandingReportDetailsListAdapter extends ArrayAdapter<CRptOutstandingDetails> {
    Context context;
    ArrayList<CRptOutstandingDetails> list;
    public static class ViewHolder {
        TextView lblPartyName, lblAddress, lblBillNo, lblBalAmount, lblBillDate;
    }
    public OutstandingReportDetailsListAdapter(Context context, ArrayList<CRptOutstandingDetails> listReportDetails) {
        super(context, R.layout.layout_outstanding_report_list_item);
        this.context = context;
        list = listReportDetails;
    }
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
    @Override
    public CRptOutstandingDetails getItem(int position) {
        return list == null ? null : list.get(position);
    }
    @Override
    public View getView(int position, View vw, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its labels are looked up once. A recycled row reuses the
        // holder from its tag, so every label's text and visibility must be set again below.
        if (vw == null) {
            vw = LayoutInflater.from(context).inflate(R.layout.layout_outstanding_report_list_item, null);
            holder = new ViewHolder();
            holder.lblPartyName = vw.findViewById(R.id.lblPartyName);
            holder.lblAddress = vw.findViewById(R.id.lblAddress);
            holder.lblBillNo = vw.findViewById(R.id.lblBillNo);
            holder.lblBalAmount = vw.findViewById(R.id.lblBalAmount);
            holder.lblBillDate = vw.findViewById(R.id.lblBillDateValue);
            vw.setTag(holder);
        } else holder = (ViewHolder) vw.getTag();
        String strPartyName = CCommonFuncs.trimRight(list.get(position).strPartyName);
        String strPartyAdd = CCommonFuncs.trimRight(list.get(position).strAddress);
        holder.lblPartyName.setText(strPartyName);
        // Visibility is set in both branches because a recycled row may still have the address
        // hidden from an earlier record. An address made only of spaces counts as empty and hides
        // the label.
        if (!strPartyAdd.trim().isEmpty()) {
            holder.lblAddress.setText(strPartyAdd);
            holder.lblAddress.setVisibility(View.VISIBLE);
        }
        else
            holder.lblAddress.setVisibility(View.GONE);
        holder.lblBillNo.setText(CCommonFuncs.trimRight(list.get(position).strBillNo));
        holder.lblBalAmount.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nBalanceAmt, 2));
        holder.lblBillDate.setText(CCommonFuncs.trimRight(list.get(position).strBillDate));
        return vw;
    }
}
