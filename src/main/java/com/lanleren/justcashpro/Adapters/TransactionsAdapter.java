/*
 * Lists TransactionsModel.Data records with no images or click handling. Each row shows a trimmed
 * date, the amount prefixed with "Amt Rs. " and a remark. The list is held by reference, so
 * changes to it need a notify call on the adapter before they appear.
 */
package com.lanleren.justcashpro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleren.justcashpro.Models.TransactionsModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.helper.CustomTextView;

import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ViewHolder> {
    private final Context context;
    private final List<TransactionsModel.Data> list;

    public TransactionsAdapter(Context context, List<TransactionsModel.Data> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.layout_transaction_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TransactionsModel.Data data = list.get(position);
        // Keeps the first ten characters of the date, so a 19-character date-and-time string shows
        // only its date part. A date shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        String date = "Date : " +data.getDate().substring(0,10);
        holder.tv_date.setText(date);
        // The amount is shown as getAmt returns it, with no formatting, so a value of 150 reads
        // "Amt Rs. 150".
        String amount = "Amt Rs. " +data.getAmt();
        holder.tv_amount.setText(amount);
        holder.tv_remarks.setText(data.getRemark());
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null list.
        return (null != list ? list.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected CustomTextView tv_date;
        protected CustomTextView tv_amount;
        protected CustomTextView tv_remarks;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_date = itemView.findViewById(R.id.tv_date);
            this.tv_amount = itemView.findViewById(R.id.tv_amount);
            this.tv_remarks = itemView.findViewById(R.id.tv_remarks);
        }

    }
}
