/*
 * Lists NotificationModel entries, each row showing a date label, the notification text and an
 * optional image. Its image loader and display options come from MyApplication. Rows are inflated
 * once per ViewHolder and filled in onBindViewHolder from the entry at that position. The list is
 * held by reference.
 */
package com.lanleren.justcashpro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleren.justcashpro.Models.NotificationModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NotificationHistoryAdapter extends RecyclerView.Adapter<NotificationHistoryAdapter.ViewHolder> {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private final Context context;
    private final List<NotificationModel> list;

    public NotificationHistoryAdapter(Context context, List<NotificationModel> list) {
        this.context = context;
        this.list = list;
        imageLoader = MyApplication.getInstance().getLoader();
        options = MyApplication.getInstance().getOptions();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.layout_item_notification_history, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationModel data = list.get(position);
        // The date is shown as received, with no trimming. A null date appears as the text "null"
        // through string concatenation rather than throwing.
        String date = "DATE - " + data.getNot_date();
        holder.tv_date.setText(date);
        holder.tv_message.setText(data.getNot_text());
        // A null or empty image URL hides the image view entirely. Otherwise the view is made
        // visible again, which matters for recycled rows, and the image loads asynchronously.
        if (data.getNot_url() != null && data.getNot_url().length() != 0) {
            holder.iv_image.setVisibility(View.VISIBLE);
            imageLoader.displayImage(data.getNot_url(), holder.iv_image, options);
        } else {
            holder.iv_image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows when the adapter was built with a null list.
        return (null != list ? list.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected CustomTextView tv_date;
        protected CustomTextView tv_message;
        protected ImageView iv_image;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_date = itemView.findViewById(R.id.tv_date);
            this.iv_image = itemView.findViewById(R.id.iv_image);
            this.tv_message = itemView.findViewById(R.id.tv_message);
        }

    }
}
