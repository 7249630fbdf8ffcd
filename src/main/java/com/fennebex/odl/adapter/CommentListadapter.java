/*
 * Binds a list of comments to list rows. Each row shows the author and content rendered from HTML,
 * a formatted date and a star rating. Row views are inflated once, and their child views are kept
 * in a ViewHolder stored as the view's tag for reuse on recycled rows. A null entry in the list
 * shows the no-comment view instead of comment data.
 */
package com.fennebex.odl.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennebex.odl.R;
import com.fennebex.odl.model.ComItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentListadapter extends BaseAdapter {

    /**
     * Caches the five child views of one comment row, so lookups happen only when a row is first
     * inflated.
     */
    static class ViewHolder {
        TextView authorView;
        TextView dateView;
        RatingBar ratingView;
        TextView contentView;
        TextView noView;
    }

    private LayoutInflater layoutInflater;
    private ArrayList<ComItem> comListData;

    public CommentListadapter(Context context, ArrayList<ComItem> comListData) {
        this.comListData = comListData;
        layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return comListData.size();
    }

    public Object getItem(int position) {
        return comListData.get(position);
    }

    /**
     * The id is simply the row index.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.commentview_item, null);
            holder = new ViewHolder();
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_comment_author);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_comment_date);
            holder.ratingView = (RatingBar) convertView.findViewById(R.id.comment_rating);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.noView = (TextView) convertView.findViewById(R.id.tv_no_comment);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry stands for the empty state: only noView is made visible, and the other
        // views are not set.
        ComItem comItem = comListData.get(position);
        if (comItem != null) {
            // getDate is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
            // so 1400000000 becomes 1400000000000. The pattern prints the full weekday, month
            // name, day, year and 24-hour time in the default locale and time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d, yyyy HH:mm");
            String dateString = formatter.format(new Date(comItem.getDate() * 1000L));
            holder.authorView.setText(Html.fromHtml(comItem.getAuthor()));
            holder.dateView.setText(dateString);
            holder.contentView.setText(Html.fromHtml(comItem.getContent()));
            // Non-numeric rating text throws NumberFormatException, which is swallowed, and the
            // row shows zero stars.
            String rating = comItem.getRating();
            float number = 0;
            try {
                number = Float.parseFloat(rating);
            } catch (NumberFormatException nfe) {
            }
            holder.ratingView.setRating(number);
        } else {
            holder.noView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
