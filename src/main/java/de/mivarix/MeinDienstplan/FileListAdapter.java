/*
 * Supplies the rows of the folder picker's list, giving each name from the backing list a label
 * and an icon chosen from its text. Row views are recycled, with their child views cached in a
 * ViewHolder kept in the view's tag, so findViewById runs only when a row is first inflated.
 */
package de.mivarix.MeinDienstplan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class FileListAdapter extends ArrayAdapter<String> {
    Context context;
    ArrayList<String> items;
    int layoutId;

    public FileListAdapter(Context context, int layoutResourceId, ArrayList<String> data) {
        super(context, layoutResourceId, data);
        this.layoutId = layoutResourceId;
        this.context = context;
        this.items = data;
    }

    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // The context must be an Activity, or this cast throws when the first row is inflated.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(this.layoutId, parent, false);
            holder = new ViewHolder();

            holder.icon = convertView.findViewById(R.id.itemLogo);
            holder.label = convertView.findViewById(R.id.itemText);

            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder set when it was inflated, and its label and icon
            // are overwritten below.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(this.items.get(position));
        // Any name containing ".dplan" anywhere, such as "a.dplan.bak", gets the app icon; all
        // others, including "..", get the folder icon whether or not they really are folders.
        if (items.get(position).toString().contains(".dplan")) {
            holder.icon.setImageResource(R.drawable.ic_launcher);
        } else {
            holder.icon.setImageResource(R.drawable.icon_folder);
        }

        return convertView;
    }

    public static class ViewHolder {
        public ImageView icon;
        TextView label;
    }

}
