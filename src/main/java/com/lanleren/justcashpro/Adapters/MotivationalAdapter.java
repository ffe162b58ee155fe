/*
 * Displays MotivationalSubItemModel items as tappable thumbnails with a title, using the display
 * options from MyApplication and the global ImageLoader. A constructor flag decides, for the whole
 * list, whether rows show a play icon: the icon is hidden when isPoster is true and shown
 * otherwise. Clicks go to an optional RecyclerClickListener along with the row's adapter position.
 */
package com.lanleren.justcashpro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleren.justcashpro.Listeners.RecyclerClickListener;
import com.lanleren.justcashpro.Models.MotivationalSubItemModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MotivationalAdapter extends RecyclerView.Adapter<MotivationalAdapter.ViewHolder> {
    private final Context mContext;
    private final List<MotivationalSubItemModel> list;
    private RecyclerClickListener recyclerClickListener;
    private final DisplayImageOptions options;
    /**
     * Fixed for the adapter's lifetime, so switching between poster and non-poster rows needs a
     * new adapter.
     */
    private final boolean isPoster;

    public MotivationalAdapter(Context context, List<MotivationalSubItemModel> list, boolean isPoster) {
        mContext = context;
        this.list = list;
        this.isPoster = isPoster;
        options = MyApplication.getInstance().getOptions();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_motivational_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MotivationalSubItemModel motivationalSubItemModel = list.get(position);
        holder.txtTitle.setText(motivationalSubItemModel.getTitle());
        // The thumbnail loads asynchronously into the row's image view using the shared options.
        ImageLoader.getInstance().displayImage(motivationalSubItemModel.getThumbnail(), holder.ivThumbnail, options);
        // Both branches set visibility explicitly, so the icon's state never depends on the
        // layout's default.
        if (isPoster) {
            holder.ivPlay.setVisibility(View.GONE);
        } else {
            holder.ivPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows when the list passed in was null.
        return null != list ? list.size() : 0;
    }

    public RecyclerClickListener getRecyclerClickListener() {
        return recyclerClickListener;
    }

    public void setRecyclerClickListener(RecyclerClickListener recyclerClickListener) {
        this.recyclerClickListener = recyclerClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView ivThumbnail;
        protected ImageView ivPlay;
        protected CustomTextView txtTitle;

        public ViewHolder(final View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            ivPlay = itemView.findViewById(R.id.iv_play);
            txtTitle = itemView.findViewById(R.id.txt_title);
            // The listener is read at click time, so it may be set after the adapter is attached;
            // without one, taps do nothing. The position passed can be RecyclerView.NO_POSITION
            // while the row is being removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getRecyclerClickListener() != null) {
                        getRecyclerClickListener().onClick(getAdapterPosition(), v);
                    }
                }
            });
        }
    }
}
