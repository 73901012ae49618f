/*
 * Shows product sale report rows in two styles chosen by nProdCode. A non-zero code gives a bold
 * product row with its details in parentheses after the name and the address label hidden. A zero
 * code gives an indented, normal-weight row whose details appear on an equally indented address
 * label, which is hidden when blank. The caller's list is kept in a field and read by getCount,
 * getItem and getView. Rows are recycled through a ViewHolder in the view tag.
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

public class ProductSaleReportDetailsListAdapter extends ArrayAdapter<CRptProductSaleDetails> {
    Context context;
    ArrayList<CRptProductSaleDetails> list;
    public static class ViewHolder {
        TextView lblName, lblQty, lblAmount, lblAddress;
    }
    public ProductSaleReportDetailsListAdapter(Context context, ArrayList<CRptProductSaleDetails> listReportDetails) {
        super(context, R.layout.layout_product_sale_report_list_item);
        this.context = context;
        list = listReportDetails;
    }
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
    @Override
    public CRptProductSaleDetails getItem(int position) {
        return list == null ? null : list.get(position);
    }
    @Override
    public View getView(int position, View vw, ViewGroup parent) {
        ViewHolder holder;
        if (vw == null) {
            vw = LayoutInflater.from(context).inflate(R.layout.layout_product_sale_report_list_item, null);
            holder = new ViewHolder();
            holder.lblName = vw.findViewById(R.id.lblName);
            holder.lblQty = vw.findViewById(R.id.lblQty);
            holder.lblAmount = vw.findViewById(R.id.lblAmount);
            holder.lblAddress = vw.findViewById(R.id.lblAddress);
            vw.setTag(holder);
        } else holder = (ViewHolder) vw.getTag();
        String strName = CCommonFuncs.trimRight(list.get(position).strName);
        String strDet = CCommonFuncs.trimRight(list.get(position).strDetails);
        // Padding, typefaces and visibility are reset first, because a recycled view may carry the
        // style of the other row type.
        holder.lblName.setPadding(0, 0, 0, 0);
        holder.lblAddress.setPadding(0, 0, 0, 0);
        holder.lblName.setTypeface(null, Typeface.NORMAL);
        holder.lblAmount.setTypeface(null, Typeface.NORMAL);
        holder.lblQty.setTypeface(null, Typeface.NORMAL);
        holder.lblAddress.setVisibility(View.VISIBLE);
        if(list.get(position).nProdCode != 0) {
            // Example: name "ABC" with details "10 X" shows "ABC (10 X)".
            holder.lblName.setText(strName + " (" + strDet + ")");
            holder.lblAddress.setVisibility(View.GONE);
            holder.lblName.setTypeface(null, Typeface.BOLD);
            holder.lblAmount.setTypeface(null, Typeface.BOLD);
            holder.lblQty.setTypeface(null, Typeface.BOLD);
        }
        else {
            Resources r = context.getResources();
            // 25 dp is converted to pixels; at density 2.0 this is 50 pixels.
            int nPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());
            holder.lblName.setText(strName);
            holder.lblName.setPadding(nPixels, 0, 0, 0);
            // The address label gets the same indent as the name, so the detail line lines up
            // under it.
            if(!strDet.trim().isEmpty()) {
                holder.lblAddress.setText(strDet);
                holder.lblAddress.setPadding(nPixels, 0, 0, 0);
            }
            else
                holder.lblAddress.setVisibility(View.GONE);
        }
        holder.lblAmount.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nAmount, 2));
        holder.lblQty.setText(Integer.toString((int)list.get(position).nQty));
        return vw;
    }
}
