/*
 * Shows a list of GeneralChallengeModel entries as tappable cards with a logo, title, one-line
 * text and an italic "Buy Now" label. It builds its own image display options in the constructor
 * and loads images through the global ImageLoader singleton. Taps are reported through an optional
 * RecyclerClickListener. Each ViewHolder registers a click handler on its root view that looks the
 * listener up at click time, so the listener can be set or replaced after rows exist.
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
import com.lanleren.justcashpro.Models.GeneralChallengeModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class InsuranceAdapter extends RecyclerView.Adapter<InsuranceAdapter.ViewHolder> {
    private final DisplayImageOptions options;
    private final Context mContext;
    private final List<GeneralChallengeModel> list;
    private RecyclerClickListener recyclerClickListener;

    public InsuranceAdapter(Context context, List<GeneralChallengeModel> list) {
        this.mContext = context;
        this.list = list;
        // The app logo stands in when the logo URL is null or empty or the load fails. The view is
        // cleared before each load, so a recycled row does not briefly show the previous card's
        // image. Images are cached on disk, scaled to fit the view exactly, decoded as RGB_565 to
        // use half the memory of ARGB_8888, rotated according to EXIF data, and faded in over 300
        // ms.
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
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_insurance_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GeneralChallengeModel challengeModel = list.get(position);
        // ImageLoader.getInstance() must already be initialised with a configuration before this
        // runs, or the library throws when asked to display.
        ImageLoader.getInstance().displayImage(challengeModel.getLogo(), holder.itemImage, options);
        holder.txt_title.setText(challengeModel.getTitle());
        holder.txt_liner.setText(challengeModel.getLiner());
        // The label is the same for every row. Html.fromHtml turns the <i> tags into italic
        // styling rather than literal text.
        holder.txt_status.setText(Html.fromHtml("<i>Buy Now</i>"));
    }

    @Override
    public int getItemCount() {
        return null != list ? list.size() : 0;
    }


    public RecyclerClickListener getRecyclerClickListener() {
        return recyclerClickListener;
    }

    /**
     * May be called before or after rows are created; passing null turns tap reporting off.
     */
    public void setRecyclerClickListener(RecyclerClickListener recyclerClickListener) {
        this.recyclerClickListener = recyclerClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_title;
        protected TextView txt_liner;
        protected ImageView itemImage;
        protected CustomTextView txt_status;

        public ViewHolder(final View view) {
            super(view);
            txt_title = view.findViewById(R.id.txt_title);
            txt_liner = view.findViewById(R.id.txt_liner);
            itemImage = view.findViewById(R.id.itemImage);
            txt_status = view.findViewById(R.id.txt_status);
            // The listener is fetched on each click rather than captured here, and with no
            // listener set, taps are ignored. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) while the row is being removed, so a listener should
            // check it before indexing the list.
            view.setOnClickListener(new View.OnClickListener() {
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
