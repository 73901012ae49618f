/*
 * Lists firms, one row each, with the firm's text beside a fixed arrow icon, and reads every row
 * straight from resultList.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class FirmAdapter extends ArrayAdapter<CFirmDetails>
{
    public ArrayList<CFirmDetails> resultList;
    Context context;

    public FirmAdapter(Context context, ArrayList<CFirmDetails> resultList)
    {
        super(context, R.layout.firm_list, resultList);

        this.context = context;

        // A null list is replaced by an empty one so that getCount and getItem do not dereference
        // null.
        if(resultList != null)
            this.resultList = resultList;
        else
            this.resultList = new ArrayList<CFirmDetails>();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and convertView is not reused. The label text
        // comes from the firm's toString.
        View rowView = inflater.inflate(R.layout.firm_list, parent, false);

        TextView lblFirmName = rowView.findViewById(R.id.lblFirmName);
        ImageView imgNext = rowView.findViewById(R.id.imgNext);

        lblFirmName.setText(resultList.get(position).toString());
        imgNext.setImageResource(R.drawable.ic_arrow);

        return rowView;
    }

    @Override
    public int getCount()
    {
        return resultList.size();
    }

    @Override
    public CFirmDetails getItem(int index)
    {
        return resultList.get(index);
    }
}
