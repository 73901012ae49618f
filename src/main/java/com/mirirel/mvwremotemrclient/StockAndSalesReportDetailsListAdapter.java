/*
 * Binds stock-and-sales report records to list rows. Each row shows product, unit, sale quantity
 * and amount, closing stock and value, and near-expiry stock, plus a detail line of opening,
 * purchase, sales return and purchase return quantities. The detail line is shown or hidden from
 * each record's bExpanded flag. A tap on the plus/minus icon passes the row position to the host's
 * onExpandOrCollapseRecord; the adapter never changes bExpanded itself. Rows come from the list
 * given to the constructor, which getCount and getItem read directly.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class StockAndSalesReportDetailsListAdapter extends ArrayAdapter<CRptStockAndSalesDetails> {
    Context context;
    ArrayList<CRptStockAndSalesDetails> list;
    private final StockAndSalesAdapterCallback mAdapterCallback;

    public StockAndSalesReportDetailsListAdapter(@NonNull Context context, ArrayList<CRptStockAndSalesDetails> objData) {
        // No data goes to the base class; the overrides below serve rows from the list field
        // instead.
        super(context, R.layout.layout_stock_and_sales_report_list_item);
        // The context must implement StockAndSalesAdapterCallback, or this cast throws
        // ClassCastException.
        this.mAdapterCallback = ((StockAndSalesAdapterCallback) context);
        this.context = context;
        this.list = objData;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        if (list == null)
            return 0;

        return list.size();
    }

    @Override
    public CRptStockAndSalesDetails getItem(int position) {
        if (list != null)
            return list.get(position);

        return null;
    }

    public static class ViewHolder {
        TextView lblProdName;
        TextView lblUnit;
        TextView lblSaQty;
        TextView lblSaAmount;
        TextView lblClStock;
        TextView lblClValue;
        TextView lblNearExpStk;

        ImageView imgCollapse;

        LinearLayout layoutCollapsedRow;

        TextView lblHeadingOp;
        TextView lblHeadingPurchase;
        TextView lblHeadingSaRe;
        TextView lblHeadingPuRe;

        TextView lblBlank;
        TextView lblOpStQty;
        TextView lblPuQty;
        TextView lblCnQty;
        TextView lblDnQty;
    }

    public interface StockAndSalesAdapterCallback {
        void onExpandOrCollapseRecord(int expandIndex);
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        // Views are looked up once when a row is inflated and cached in the tag for recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_stock_and_sales_report_list_item, null);
            holder = new ViewHolder();
            holder.lblProdName = convertView.findViewById(R.id.lblProductName);
            holder.lblUnit = convertView.findViewById(R.id.lblUnit);
            holder.lblSaQty = convertView.findViewById(R.id.lblSaleQty);
            holder.lblSaAmount = convertView.findViewById(R.id.lblSaleAmount);
            holder.lblClStock = convertView.findViewById(R.id.lblClQty);
            holder.lblClValue = convertView.findViewById(R.id.lblClAmount);
            holder.lblNearExpStk = convertView.findViewById(R.id.lblNearExpQty);
            holder.imgCollapse = convertView.findViewById(R.id.imgCollapse);

            holder.lblHeadingOp = convertView.findViewById(R.id.lblHeadingOp);
            holder.lblHeadingPurchase = convertView.findViewById(R.id.lblHeadingPurchase);
            holder.lblHeadingSaRe = convertView.findViewById(R.id.lblHeadingSaRe);
            holder.lblHeadingPuRe = convertView.findViewById(R.id.lblHeadingPuRe);

            holder.lblBlank = convertView.findViewById(R.id.lblBlank);
            holder.lblOpStQty = convertView.findViewById(R.id.lblOpQty);
            holder.lblPuQty = convertView.findViewById(R.id.lblPurchaseQty);
            holder.lblCnQty = convertView.findViewById(R.id.lblSaReQty);
            holder.lblDnQty = convertView.findViewById(R.id.lblPuReQty);

            holder.layoutCollapsedRow = convertView.findViewById(R.id.layoutCollapsedRow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String strProdName = CCommonFuncs.trimRight(list.get(position).strProdName);
        String strUnit = CCommonFuncs.trimRight(list.get(position).strUnit);

        holder.lblProdName.setText(strProdName);
        holder.lblUnit.setText(strUnit);
        // The quantities are cast to int, dropping any fraction, e.g. 4.5 shows "4". Amounts keep
        // two decimals through GetFormattedNumberString.
        holder.lblSaQty.setText(Integer.toString((int) list.get(position).nSaQty));
        holder.lblSaAmount.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nSaAmount, 2));
        holder.lblClStock.setText(Integer.toString((int) list.get(position).nClStock));
        holder.lblClValue.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nClValue, 2));
        holder.lblNearExpStk.setText(Integer.toString((int) list.get(position).nNearExpStk));
        holder.lblOpStQty.setText(Integer.toString((int) list.get(position).nOpStQty));
        holder.lblPuQty.setText(Integer.toString((int) list.get(position).nPuQty));
        holder.lblCnQty.setText(Integer.toString((int) list.get(position).nCnQty));
        holder.lblDnQty.setText(Integer.toString((int) list.get(position).nDnQty));

        // The tag holds the current position, so a recycled row reports the record it now shows.
        holder.imgCollapse.setTag(position);

        // Visibility is set on every bind, because a recycled view may still carry the previous
        // record's expanded state.
        if (!list.get(position).bExpanded) {
            ShowHideControls(holder, View.GONE);
        } else {
            ShowHideControls(holder, View.VISIBLE);
        }

        // Only the position is reported. The host is expected to flip the record's flag and
        // redraw, since nothing here alters the row.
        holder.imgCollapse.setOnClickListener(view ->
        {
            int expandIndex = (int) view.getTag();

            mAdapterCallback.onExpandOrCollapseRecord(expandIndex);
        });

        return convertView;
    }

    /**
     * Applies one visibility to the detail line and matches the icon and headings to it: hidden
     * shows a plus icon with blank headings, and visible shows a minus icon with the heading
     * strings.
     */
    private void ShowHideControls(ViewHolder holder, int nVisibility) {
        holder.layoutCollapsedRow.setVisibility(nVisibility);

        // Only View.GONE counts as collapsed; any other value, including INVISIBLE, takes the
        // expanded branch.
        if (nVisibility == View.GONE) {
            holder.imgCollapse.setImageResource(R.drawable.ic_plus);
            holder.lblHeadingOp.setText("");
            holder.lblHeadingPurchase.setText("");
            holder.lblHeadingSaRe.setText("");
            holder.lblHeadingPuRe.setText("");
        } else {
            holder.imgCollapse.setImageResource(R.drawable.ic_minus);
            holder.lblHeadingOp.setText(R.string.stk_n_sale_report_heading_op_qty);
            holder.lblHeadingPurchase.setText(R.string.stk_n_sale_report_heading_purchase_qty);
            holder.lblHeadingSaRe.setText(R.string.stk_n_sale_report_heading_sales_return_qty);
            holder.lblHeadingPuRe.setText(R.string.stk_n_sale_report_heading_purchase_return_qty);
        }
    }
}
