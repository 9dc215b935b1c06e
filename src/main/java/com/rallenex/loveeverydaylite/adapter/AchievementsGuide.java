/*
 * Supplies a list view with one row per Achievement, each showing its description and image.
 * getCount, getItem and getView all read the same list handed to the constructor, so that list
 * decides what the rows show. Rows are recycled through a ViewHolder kept in the view's tag, so
 * the two child views are looked up only once per inflated row.
 */
package com.rallenex.loveeverydaylite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenex.loveeverydaylite.R;
import com.rallenex.loveeverydaylite.entity.Achievement;

import java.util.List;

public class AchievementsGuide extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Achievement> lstAchievements;
    /**
     * Reassigned at the start of every getView call, so it only ever refers to the row being bound
     * at that moment.
     */
    private ViewHolder holder;

    public AchievementsGuide(Context context, List<Achievement> achievements) {
        mInflater = LayoutInflater.from(context);

        lstAchievements = achievements;
    }

    @Override
    public int getCount() {
        return lstAchievements.size();
    }

    @Override
    public Object getItem(int position) {
        return lstAchievements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, e.g. the third row has id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.achievement_adapter_item, null);

            holder = new ViewHolder();
            holder.tvDescription = convertView.findViewById(R.id.tvAchievementDescription);
            holder.pic = convertView.findViewById(R.id.ivAchievementImage);

            convertView.setTag(holder);//set the holder, to reduce the number of findViews :-)
        }
        else {
            holder = (ViewHolder) convertView.getTag();//the holder is already done
        }

        Achievement achievement = lstAchievements.get(position);
        holder.tvDescription.setText(achievement.getDescription());
        holder.pic.setImageDrawable(achievement.getImage());

        return convertView;
    }

    static class ViewHolder {
        private TextView tvDescription;
        private ImageView pic;
    }
}
