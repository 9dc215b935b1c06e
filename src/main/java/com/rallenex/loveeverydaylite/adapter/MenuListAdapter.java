/*
 * Feeds a drawer list from two parallel arrays, one row per title with the icon at the same index.
 * getCount follows the title array, so the icon array needs at least as many entries or getView
 * fails with an index error.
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

public class MenuListAdapter extends BaseAdapter {
    private Context context;
    private String[] mtitle;
    private int[] icon;
    private LayoutInflater inflater;

    public MenuListAdapter(Context context, String[] title, int[] icons) {
        this.context = context;
        mtitle = title;
        icon = icons;
    }

    @Override
    public int getCount() {
        return mtitle.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the title.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused; the inflater is
        // also fetched again each time.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView=inflater.inflate(R.layout.drawer_list_item, parent, false);

        TextView txtTitle = rowView.findViewById(R.id.text1);
        txtTitle.setText(mtitle[position]);

        ImageView imageView = rowView.findViewById(R.id.ivPPicture);
        imageView.setImageResource(icon[position]);

        return rowView;
    }

}
