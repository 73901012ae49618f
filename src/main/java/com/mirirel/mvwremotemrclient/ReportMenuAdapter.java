/*
 * Shows report menu entries, each row holding the entry's toString text and a left icon taken from
 * nLeftImage. A null list is replaced by an empty one, so getCount returns 0 and getItem is never
 * reached.
 */
package com.mirirel.mvwremotemrclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ReportMenuAdapter extends ArrayAdapter<MenuDetails> {
    Context context;
    public ArrayList<MenuDetails> resultList;
    public ReportMenuAdapter(Context context, ArrayList<MenuDetails> list) {
        super(context, R.layout.report_menu_list, list);
        this.context = context;
        if (list != null) resultList = list;
        else resultList = new ArrayList<>();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so nothing carries
        // over between entries. The report label is hidden only for the sale order, disconnect and
        // quit codes and otherwise keeps its state from the layout.
        @SuppressLint("ViewHolder") View rowView =  inflater.inflate(R.layout.report_menu_list, parent, false);
        TextView txtMenuString = rowView.findViewById(R.id.lblMenuString);
        TextView txtReportString = rowView.findViewById(R.id.lblReportString);
        ImageView imgLeft = rowView.findViewById(R.id.imgLeft);
        txtMenuString.setText(resultList.get(position).toString());
        imgLeft.setImageResource(resultList.get(position).nLeftImage);
        if (resultList.get(position).nMenuCode == AppConstants.MENU_SALE_ORDER
         || resultList.get(position).nMenuCode == AppConstants.MENU_DISCONNECT
         || resultList.get(position).nMenuCode == AppConstants.MENU_QUIT)
            txtReportString.setVisibility(View.GONE);
        return rowView;
    }
    @Override
    public int getCount() {
        return resultList.size();
    }
    @Override
    public MenuDetails getItem(int index) {
        return resultList.get(index);
    }
}
