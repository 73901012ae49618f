/*
 * Shows menu entries, with each row placing an entry's text between a left and a right image taken
 * from its MenuDetails.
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

public class MenuAdapter extends ArrayAdapter<MenuDetails>
{
    public ArrayList<MenuDetails> resultList;
    Context context;

    public MenuAdapter(Context context, ArrayList<MenuDetails> resultList)
    {
        super(context, R.layout.menu_list, resultList);

        this.context = context;

        // A null list becomes an empty one, so the menu shows no rows instead of failing in
        // getCount.
        if(resultList != null)
            this.resultList = resultList;
        else
            this.resultList = new ArrayList<MenuDetails>();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on each call. nLeftImage and nRightImage are used as drawable
        // resource ids, so each entry must carry valid ones.
        View rowView = inflater.inflate(R.layout.menu_list, parent, false);

        TextView lblMenuString = rowView.findViewById(R.id.lblMenuString);
        ImageView imgLeft = rowView.findViewById(R.id.imgLeft);
        ImageView imgRight = rowView.findViewById(R.id.imgRight);

        lblMenuString.setText(resultList.get(position).toString());
        imgLeft.setImageResource(resultList.get(position).nLeftImage);
        imgRight.setImageResource(resultList.get(position).nRightImage);

        return rowView;
    }

    @Override
    public int getCount()
    {
        return resultList.size();
    }

    @Override
    public MenuDetails getItem(int index)
    {
        return resultList.get(index);
    }
}
