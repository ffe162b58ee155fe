/*
 * Lists MessageHistoryModel.Message records, each row showing a date label, the message text and
 * an optional picture. It takes its image loader and display options from MyApplication and
 * inflates one row layout per ViewHolder. onBindViewHolder fills that holder from the record at
 * the given position. The list is kept by reference, not copied.
 */
package com.lanleren.justcashpro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleren.justcashpro.Models.MessageHistoryModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageHistoryAdapter extends RecyclerView.Adapter<MessageHistoryAdapter.ViewHolder> {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private final Context context;
    private final List<MessageHistoryModel.Message> list;

    public MessageHistoryAdapter(Context context, List<MessageHistoryModel.Message> list) {
        this.context = context;
        this.list = list;
        imageLoader = MyApplication.getInstance().getLoader();
        options = MyApplication.getInstance().getOptions();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.layout_item_message_history, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageHistoryModel.Message data = list.get(position);
        // Shows only the first ten characters of the message date, so a 19-character date-and-time
        // value is cut to its date part. A value shorter than ten characters makes substring
        // throw.
        String date = "DATE - " + data.getMsg_Date().substring(0, 10);
        holder.tv_date.setText(date);
        holder.tv_message.setText(data.getMsg());
        // Both null and empty picture URLs hide the image view with GONE, which also removes its
        // space from the row. Visibility is set in both branches because a recycled row may still
        // carry the previous message's setting.
        if (data.getPic() != null && data.getPic().length() != 0) {
            holder.iv_image.setVisibility(View.VISIBLE);
            imageLoader.displayImage(data.getPic(), holder.iv_image, options);
        } else {
            holder.iv_image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return (null != list ? list.size() : 0);
    }

    /**
     * Caches the date, message and picture views once per inflated row.
     */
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
