/*
 * Binds a list of Challenge objects to ListView rows and recycles row views through a ViewHolder
 * kept in each view's tag. The image loader and display options come from the application
 * singleton, so every row's logo shares its cache and settings. Each row's label is derived from
 * the challenge's integer status by getStatusText.
 */
package com.lanleren.justcashpro.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.Challenge;
import com.lanleren.justcashpro.app.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One row per challenge app: logo, title, liner, points and a label for its status.
 */
public class ChallengeAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show after
     * notifyDataSetChanged.
     */
    private final List<Challenge> list;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    public ChallengeAdapter(Context context, List<Challenge> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        imageLoader = MyApplication.getInstance().getLoader();
        options = MyApplication.getInstance().getOptions();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView is null only when no recycled row is offered; then the layout is inflated
        // and its views looked up once, and later reuse reads them back from the tag instead of
        // calling findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_challenge_item, parent, false);
            holder = new ViewHolder();
            holder.iv_logo = convertView.findViewById(R.id.iv_logo);
            holder.txt_title = convertView.findViewById(R.id.txt_title);
            holder.txt_liner = convertView.findViewById(R.id.txt_liner);
            holder.txt_points = convertView.findViewById(R.id.txt_points);
            holder.txt_status = convertView.findViewById(R.id.txt_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Challenge challenge = list.get(position);
        // Every field is set on each call, so a recycled row never shows the previous challenge's
        // values; displayImage also rebinds the ImageView to the new logo URL.
        imageLoader.displayImage(challenge.getLogo(), holder.iv_logo, options);
        holder.txt_title.setText(challenge.getTitle());
        holder.txt_liner.setText(challenge.getLiner());
        // Example: points 50 shows "Points : 50".
        holder.txt_points.setText("Points : " + challenge.getPoints());
        holder.txt_status.setText(getStatusText(challenge.getStatus()));
        return convertView;
    }

    private String getStatusText(int status) {
        // Any status other than -1 and 1 to 4, including 0 (no row in SQLiteDb), falls to the
        // default "Install" label.
        switch (status) {
            case -1:
                return "Already installed";
            case 1:
                return "Install started";
            case 2:
                return "Installed - open it";
            case 3:
                return "Opened - keep it open 1 minute";
            case 4:
                return "Completed";
            default:
                return "Install";
        }
    }

    static class ViewHolder {
        ImageView iv_logo;
        CustomTextView txt_title;
        CustomTextView txt_liner;
        CustomTextView txt_points;
        CustomTextView txt_status;
    }
}
