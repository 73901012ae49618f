/*
 * Binds a list of sale order product lines to list rows, showing the name with its alias, MRP,
 * quantity, amount, unit and scheme quantity. A tap on a row's delete icon is reported to the
 * hosting context through ProdListAdapterCallback. The adapter reads the list given to its
 * constructor directly instead of ArrayAdapter's own storage, so changes to that list show through
 * getCount, getItem and getView.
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

public class SaleOrderProdListAdapter extends ArrayAdapter<CSaleOrderProdDetails> {
    Context context;
    ArrayList<CSaleOrderProdDetails> list;

    private final ProdListAdapterCallback mAdapterCallback;

    public SaleOrderProdListAdapter(@NonNull Context context, ArrayList<CSaleOrderProdDetails> objData) {
        // No data goes to the base class, so ArrayAdapter's internal list stays empty and the
        // overrides below supply the rows.
        super(context, R.layout.layout_sale_order_product_list_item);
        // The context must implement ProdListAdapterCallback; otherwise this cast throws
        // ClassCastException when the adapter is built.
        this.mAdapterCallback = ((ProdListAdapterCallback) context);
        this.context = context;
        this.list = objData;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        if (list == null)
            return 0;

        return list.size();
    }

    @Override
    public CSaleOrderProdDetails getItem(int position) {
        if (list != null)
            return list.get(position);

        return null;
    }

    public static class ViewHolder {
        TextView lblProduct;
        TextView lblMRP;
        TextView lblQty;
        TextView lblAmount;
        TextView lblUnit;
        ImageView imgDelete;
        TextView lblScheme;
        TextView lblSchemeTitle;
    }

    public interface ProdListAdapterCallback {
        void onDeleteItem(int deleteIndex);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up only when a row is first inflated and are kept in the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_sale_order_product_list_item, null);
            holder = new ViewHolder();
            holder.lblProduct = convertView.findViewById(R.id.lblProduct);
            holder.lblMRP = convertView.findViewById(R.id.lblMRP);
            holder.lblQty = convertView.findViewById(R.id.lblQty);
            holder.lblAmount = convertView.findViewById(R.id.lblAmount);
            holder.lblUnit = convertView.findViewById(R.id.lblUnit);
            holder.imgDelete = convertView.findViewById(R.id.imgDelete);
            holder.lblScheme = convertView.findViewById(R.id.lblScheme);
            holder.lblSchemeTitle = convertView.findViewById(R.id.lblSchemeTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String strProdName = CCommonFuncs.trimRight(list.get(position).strProdName);
        String strAlias = CCommonFuncs.trimRight(list.get(position).strAlias);

        String strProduct = strProdName;
        // The alias is appended only when it is non-blank after right trimming, e.g. "Syrup" with
        // alias "SY" shows "Syrup / SY".
        if (!strAlias.equals(""))
            strProduct = strProduct + " / " + strAlias;

        holder.lblProduct.setText(strProduct);
        holder.lblMRP.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nMRP, 2));
        // Casting to int drops any fraction, so a quantity of 2.7 shows as "2".
        holder.lblQty.setText(Integer.toString((int) list.get(position).nQty));
        holder.lblAmount.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nAmount, 2));
        holder.lblUnit.setText(list.get(position).strUnit);
        // The current position is stored on the icon, so a recycled row reports the position it
        // now shows, not the one it was inflated for.
        holder.imgDelete.setTag(position);
        // The title is reset on every bind because a recycled row may have had it cleared for a
        // row without a scheme.
        holder.lblSchemeTitle.setText("Sch:");

        String strScheme = "";

        // Scheme text and its title appear only for a positive scheme quantity; zero or negative
        // leaves both blank.
        if (list.get(position).nScmQty > 0) {
            strScheme = Integer.toString((int) list.get(position).nScmQty);
        } else {
            holder.lblSchemeTitle.setText("");
        }

        holder.lblScheme.setText(strScheme);

        holder.imgDelete.setOnClickListener(v -> {
            int deleteIndex = (int) v.getTag();
            mAdapterCallback.onDeleteItem(deleteIndex);
        });

        return convertView;
    }
}
