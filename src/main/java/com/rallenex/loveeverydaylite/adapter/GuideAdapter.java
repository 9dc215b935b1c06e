/*
 * Binds each Guide to a row showing its name, progress text, days remaining and an icon, all in
 * white. Progress text comes from the guide's status, current day and total days, and the icon is
 * chosen by comparing the guide's name with localized guide names. Rows reuse a ViewHolder stored
 * in the view tag, and every bind rewrites all four views, so a recycled row shows only the new
 * guide's data. Tapping a row opens its context menu.
 */
package com.rallenex.loveeverydaylite.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenex.loveeverydaylite.R;
import com.rallenex.loveeverydaylite.entity.Guide;
import com.rallenex.loveeverydaylite.util.GuideStatus;

import java.util.List;
import java.util.Locale;

public class GuideAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Guide> lstGuide;
    /**
     * Reassigned at the start of every getView call, so it only holds the views of the row
     * currently being bound.
     */
    private ViewHolder holder;

    public GuideAdapter(Context context, List<Guide> guides) {
        mInflater = LayoutInflater.from(context);

        lstGuide = guides;
    }

    @Override
    public int getCount() {
        return lstGuide.size();
    }

    @Override
    public Object getItem(int position) {
        return lstGuide.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.guide_adapter_item, null);

            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.etGuideName);
            holder.tvCurrentDay = convertView.findViewById(R.id.etCurrentDay);
            holder.tvDaysLeft = convertView.findViewById(R.id.etDaysLeft);
            holder.pic = convertView.findViewById(R.id.ivGuide);

            convertView.setTag(holder);//set the holder, to reduce the number of findViews :-)
        }
        else {
            holder = (ViewHolder) convertView.getTag();//the holder is already done
        }

        Guide guide = lstGuide.get(position);
        holder.tvName.setText(guide.getName());
        holder.tvName.setTextColor(Color.WHITE);

        // Status is stored as an int and compared with the GuideStatus ordinal, so reordering that
        // enum changes what stored values mean.
        if (guide.getStatus() == GuideStatus.FINISHED.ordinal()) {
            holder.tvCurrentDay.setText(convertView.getContext().getResources().getString(R.string.guidefinished));
            holder.tvCurrentDay.setTextColor(Color.WHITE);

            // Cleared rather than left alone, since a recycled row may still hold the previous
            // guide's countdown.
            holder.tvDaysLeft.setText("");
            holder.tvDaysLeft.setTextColor(Color.WHITE);
        }
        else {
            //The first day
            if (guide.getCurrentDay() == 0) {
                // A current day of 0 means the guide was started today and has not been advanced
                // yet.
                holder.tvCurrentDay.setText(convertView.getContext().getResources().getString(R.string.startedtoday));
            }
            else {
                //English puts the day label before the number
                if (Locale.getDefault().getLanguage().equals("en")) {
                    holder.tvCurrentDay.setText(convertView.getContext().getResources().getString(R.string.currentDay) +
                            " " + convertView.getContext().getResources().getString(R.string.day) +
                            " " + String.valueOf(guide.getCurrentDay()));
                }
                else {
                    // Here the int is joined to the day label before String.valueOf, so the number
                    // and label have no space between them, e.g. day 8 reads as the currentDay
                    // text, a space, then "8" followed directly by the day string.
                    holder.tvCurrentDay.setText(convertView.getContext().getResources().getString(R.string.currentDay) +
                            " " + String.valueOf(guide.getCurrentDay() + convertView.getContext().getResources().getString(R.string.day)));
                }
            }
            holder.tvCurrentDay.setTextColor(Color.WHITE);

            // Days still to go, e.g. total 30 and current 27 gives 3, and current 29 gives 1.
            int diffDays = guide.getTotalDays() - guide.getCurrentDay();

            // Only values above 1 show a count; exactly 0 shows the finished text even though
            // status is not FINISHED, and 1 or any negative value falls to the last-day text.
            if (diffDays > 1) {
                holder.tvDaysLeft.setText(convertView.getContext().getResources().getString(R.string.remain) +
                        " " + diffDays + " " + convertView.getContext().getResources().getString(R.string.days));
            }
            else if (diffDays == 0) {
                holder.tvDaysLeft.setText(convertView.getContext().getResources().getString(R.string.guidefinished));
            }
            else {
                holder.tvDaysLeft.setText(convertView.getContext().getResources().getString(R.string.lastday));
            }
            holder.tvDaysLeft.setTextColor(Color.WHITE);
        }

        // The icon is picked by matching the stored name against localized strings. If no name
        // matches, the image is cleared, as on a new row, so a recycled row drops its old icon.
        if (guide.getName().equals(convertView.getContext().getResources().getString(R.string.guide_reconquer))) {
            holder.pic.setImageResource(R.drawable.ic_reconquer);
        }
        else if (guide.getName().equals(convertView.getContext().getResources().getString(R.string.guide_conquer_man)) ||
                guide.getName().equals(convertView.getContext().getResources().getString(R.string.guide_conquer_woman))) {
            holder.pic.setImageResource(R.drawable.ic_conquer);
        }
        else if (guide.getName().equals(convertView.getContext().getResources().getString(R.string.guide_boygirlfriend_man)) ||
                guide.getName().equals(convertView.getContext().getResources().getString(R.string.guide_boygirlfriend_woman))) {
            holder.pic.setImageResource(R.drawable.ic_boygirlfriend);
        }
        else if (guide.getName().equals(convertView.getContext().getResources().getString(R.string.guide_married))) {
            holder.pic.setImageResource(R.drawable.ic_wedding);
        }
        else {
            holder.pic.setImageDrawable(null);
        }

        // A new listener is set on each bind, replacing the one left by the row's previous guide,
        // and a tap calls showContextMenu on the row view itself.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        private TextView tvName;
        private TextView tvCurrentDay;
        private TextView tvDaysLeft;
        private ImageView pic;
    }
}
