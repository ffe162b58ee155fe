/*
 * Shows tour and travel packages as tappable cards with a thumbnail, title, duration and an italic
 * "Book Now" label. It owns its list: the list starts empty, and setData replaces the contents and
 * a type number together, then redraws. That number is attached to the clicked row's view as its
 * tag just before the optional RecyclerClickListener is called. The listener can therefore read
 * both the position and which set of data was showing.
 */
package com.lanleren.justcashpro.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleren.justcashpro.Listeners.RecyclerClickListener;
import com.lanleren.justcashpro.Models.TourTravelDetailsModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class TourTravelAdapter extends RecyclerView.Adapter<TourTravelAdapter.ViewHolder> {
    /**
     * Final and never null. setData clears and refills it in place, so the caller's list is
     * copied, and later changes to the caller's list do not show until setData is called again.
     */
    private final List<TourTravelDetailsModel> list = new ArrayList<>();
    private final Context context;
    private final DisplayImageOptions options;
    private RecyclerClickListener recyclerClickListener;
    /**
     * Set only by setData and read only in the click handler, where it becomes the clicked view's
     * tag. It stays 0 until setData is first called.
     */
    private int type;

    public TourTravelAdapter(Context context) {
        this.context = context;

        // The logo stands in for empty or failing URLs, and views are reset before each load.
        // Images use the disk cache, exact scaling, RGB_565 decoding and EXIF rotation, and fade
        // in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_tour_travel_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TourTravelDetailsModel tourTravelDetailsModel = list.get(position);
        // Requires ImageLoader to have been initialised with a configuration before the first
        // bind.
        ImageLoader.getInstance().displayImage(tourTravelDetailsModel.getThumbnail(), holder.itemImage, options);
        holder.txt_title.setText(tourTravelDetailsModel.getTitle());
        holder.txt_duration.setText(tourTravelDetailsModel.getDuration());
        holder.txt_status.setText(Html.fromHtml("<i>Book Now</i>"));
    }

    @Override
    public int getItemCount() {
        return null != list ? list.size() : 0;
    }

    public RecyclerClickListener getRecyclerClickListener() {
        return recyclerClickListener;
    }

    public void setRecyclerClickListener(RecyclerClickListener recyclerClickListener) {
        this.recyclerClickListener = recyclerClickListener;
    }

    /**
     * The list argument must not be null, since addAll would throw NullPointerException.
     * notifyDataSetChanged redraws every row because the whole list may have changed. Example:
     * setData(2, packages) with three packages gives three rows, and tapping the second calls the
     * listener with position 1 and a view whose tag is 2.
     */
    public void setData(int type, List<TourTravelDetailsModel> list) {
        this.type = type;
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_title;
        protected TextView txt_duration;
        protected ImageView itemImage;
        protected CustomTextView txt_status;

        public ViewHolder(final View view) {
            super(view);
            txt_title = view.findViewById(R.id.txt_title);
            txt_duration = view.findViewById(R.id.txt_duration);
            itemImage = view.findViewById(R.id.itemImage);
            txt_status = view.findViewById(R.id.txt_status);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getRecyclerClickListener() != null) {
                        // The tag is written right before the callback, so it reflects the type
                        // from the most recent setData, not the type when the row was created.
                        // With no listener set, nothing is tagged.
                        v.setTag(type);
                        getRecyclerClickListener().onClick(getAdapterPosition(), v);
                    }
                }
            });
        }
    }
}
