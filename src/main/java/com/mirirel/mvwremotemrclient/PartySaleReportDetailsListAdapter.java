/*
 * Shows party sale report rows in two styles chosen by nAcCode. A non-zero code gives a bold row
 * whose details sit on the separate address label. A zero code gives an indented, normal-weight
 * row whose details are folded into the name in parentheses. The caller's list is kept in a field
 * and read by getCount, getItem and getView. Rows are recycled through a ViewHolder stored in the
 * view tag.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PartySaleReportDetailsListAdapter extends ArrayAdapter<CRptPartySaleDetails> {
    Context context;
    ArrayList<CRptPartySaleDetails> list;
    public static class ViewHolder {
        TextView lblName, lblQty, lblAmount, lblAddress;
    }
    public PartySaleReportDetailsListAdapter(Context context, ArrayList<CRptPartySaleDetails> listReportDetails) {
        super(context, R.layout.layout_party_sale_report_list_item);
        this.context = context;
        list = listReportDetails;
    }
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
    @Override
    public CRptPartySaleDetails getItem(int position) {
        return list == null ? null : list.get(position);
    }
    @Override
    public View getView(int position, View vw, ViewGroup parent) {
        ViewHolder holder;
        if (vw == null) {
            vw = LayoutInflater.from(context).inflate(R.layout.layout_party_sale_report_list_item, null);
            holder = new ViewHolder();
            holder.lblName = vw.findViewById(R.id.lblName);
            holder.lblQty = vw.findViewById(R.id.lblQty);
            holder.lblAmount = vw.findViewById(R.id.lblAmount);
            holder.lblAddress = vw.findViewById(R.id.lblAddress);
            vw.setTag(holder);
        } else holder = (ViewHolder) vw.getTag();
        String strName = CCommonFuncs.trimRight(list.get(position).strName);
        String strDet = CCommonFuncs.trimRight(list.get(position).strDetails);
        // Padding, typefaces and address visibility are reset to defaults first, because a
        // recycled view may still carry the bold or indented style of the other row type.
        holder.lblName.setPadding(0, 0, 0, 0);
        holder.lblName.setTypeface(null, Typeface.NORMAL);
        holder.lblAddress.setTypeface(null, Typeface.NORMAL);
        holder.lblAmount.setTypeface(null, Typeface.NORMAL);
        holder.lblQty.setTypeface(null, Typeface.NORMAL);
        holder.lblAddress.setVisibility(View.VISIBLE);
        if(list.get(position).nAcCode != 0) {
            holder.lblName.setText(strName);
            if(!strDet.trim().isEmpty())
                holder.lblAddress.setText(strDet);
            else
                holder.lblAddress.setVisibility(View.GONE);
            holder.lblName.setTypeface(null, Typeface.BOLD);
            holder.lblAddress.setTypeface(null, Typeface.BOLD);
            holder.lblAmount.setTypeface(null, Typeface.BOLD);
            holder.lblQty.setTypeface(null, Typeface.BOLD);
        }
        else {
            Resources r = context.getResources();
            // 25 dp is converted to pixels for the current screen. On a display with density 2.0
            // this gives a 50-pixel left indent.
            int nPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());
            // Example: name "XYZ" with details "Box" shows "XYZ (Box)"; blank details show only
            // "XYZ".
            if(!strDet.trim().isEmpty())
                holder.lblName.setText(strName + " (" + strDet + ")");
            else
                holder.lblName.setText(strName);
            holder.lblName.setPadding(nPixels, 0, 0, 0);
            holder.lblAddress.setVisibility(View.GONE);
        }
        holder.lblAmount.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nAmount, 2));
        // The quantity goes through an int cast, so a value of 12 shows as "12" with no decimal
        // part.
        holder.lblQty.setText(Integer.toString((int)list.get(position).nQty));
        return vw;
    }
}
