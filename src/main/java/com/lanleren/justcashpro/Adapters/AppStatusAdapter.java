/*
 * Binds a list of AppStatusModel.Message records into a RecyclerView, one row per record, showing
 * the app's logo, name, install date and three status icons. The constructor takes the image
 * loader and display options from MyApplication. onCreateViewHolder inflates a row and caches its
 * child views in a ViewHolder. onBindViewHolder then fills that holder from the record at the
 * given position. The list is held by reference, not copied, so the caller must notify the adapter
 * after changing it.
 */
package com.lanleren.justcashpro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleren.justcashpro.Models.AppStatusModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppStatusAdapter extends RecyclerView.Adapter<AppStatusAdapter.ViewHolder> {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private final Context context;
    private final List<AppStatusModel.Message> list;

    public AppStatusAdapter(Context context, List<AppStatusModel.Message> list) {
        this.context = context;
        this.list = list;
        // The loader and options come from the application object rather than being built here, so
        // this adapter shares them with other code that uses the same getters.
        imageLoader = MyApplication.getInstance().getLoader();
        options = MyApplication.getInstance().getOptions();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.layout_item_app_status, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppStatusModel.Message data = list.get(position);
        // The logo is fetched asynchronously and set into the row's icon view when it arrives.
        imageLoader.displayImage(data.getLogo_url(), holder.iv_app_icon, options);
        holder.tv_app_name.setText(data.getApp_Name());
        // Keeps only the first ten characters of the install date, so a 19-character date-and-time
        // value is cut to its date part. The string must be at least ten characters long, or
        // substring throws StringIndexOutOfBoundsException.
        String date = "INSTALLED DATE - " + data.getInstall_Date().substring(0, 10);
        holder.tv_install_date.setText(date);
        // Each status flag is compared as text, ignoring case. Only the string "1" picks the first
        // icon and any other value picks the second. A null flag would throw NullPointerException
        // here.
        if (data.getIs_Verified().equalsIgnoreCase("1")) {
            holder.iv_is_verified.setImageResource(R.drawable.ic_thumb_up);
        } else {
            holder.iv_is_verified.setImageResource(R.drawable.ic_thumb_down);
        }
        if (data.getIsUninstall().equalsIgnoreCase("1")) {
            holder.iv_is_uninstall.setImageResource(R.drawable.ic_delete_green);
        } else {
            holder.iv_is_uninstall.setImageResource(R.drawable.ic_delete_red);
        }
        // Unlike the two flags above, this one tests for "-1": only that value shows
        // ic_close_green, and anything else shows ic_close_red.
        if (data.getInstall_Time().equalsIgnoreCase("-1")) {
            holder.iv_install_time.setImageResource(R.drawable.ic_close_green);
        } else {
            holder.iv_install_time.setImageResource(R.drawable.ic_close_red);
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when the adapter was built with a null list, so RecyclerView shows
        // nothing instead of failing.
        return (null != list ? list.size() : 0);
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so binding a recycled row
     * does not repeat the findViewById searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView iv_app_icon;
        protected CustomTextView tv_app_name;
        protected CustomTextView tv_install_date;
        protected ImageView iv_is_verified;
        protected ImageView iv_is_uninstall;
        protected ImageView iv_install_time;

        public ViewHolder(View itemView) {
            super(itemView);
            this.iv_app_icon = itemView.findViewById(R.id.iv_app_icon);
            this.tv_app_name = itemView.findViewById(R.id.tv_app_name);
            this.tv_install_date = itemView.findViewById(R.id.txt_app_install_date);
            this.iv_is_verified = itemView.findViewById(R.id.iv_is_verified);
            this.iv_is_uninstall = itemView.findViewById(R.id.iv_is_uninstall);
            this.iv_install_time = itemView.findViewById(R.id.iv_install_time);
        }

    }
}
