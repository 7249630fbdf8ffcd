/*
 * Binds a list of feed items to list rows, one row per item in the list given to the constructor.
 * Each row shows the item's name rendered from HTML, a localized country label and a star rating.
 * getView inflates a row layout only when the list offers no view to recycle, and keeps that row's
 * child views in a ViewHolder stored as the view's tag. Later calls take the holder back from the
 * tag and only rebind the data.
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
import com.fennebex.odl.model.FeedItem;

import java.util.ArrayList;

public class AllListAdapter extends BaseAdapter {
    /**
     * Inflater taken from the constructor's context and reused for every new row.
     */
    private LayoutInflater layoutInflater;
    /**
     * The list is stored as passed, not copied, so getCount and getItem read the caller's list as
     * it is at call time.
     */
    private ArrayList<FeedItem> listData;

    /**
     * Holds the three child views of one row, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        TextView headlineView;
        TextView countryView;
        RatingBar rbView;
    }

    public AllListAdapter(Context context, ArrayList<FeedItem> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int position) {
        return listData.get(position);
    }

    /**
     * The id is the row index, so it names a slot in the list rather than a particular item.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.all_list_item, null);
            holder = new ViewHolder();
            holder.headlineView = (TextView) convertView.findViewById(R.id.name);
            holder.countryView = (TextView) convertView.findViewById(R.id.country);
            holder.rbView = (RatingBar) convertView.findViewById(R.id.ratingBar1);


            // Views inflated here always carry their holder, which lets the cast in the else
            // branch rely on the tag.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FeedItem odlItem = listData.get(position);
        // The name is parsed as HTML, so entities and simple tags in the feed show as formatted
        // text.
        holder.headlineView.setText(Html.fromHtml(odlItem.getName()));

        // A recycled row keeps no earlier country when this one matches none of the names below.
        holder.countryView.setText("");
        // Tests run top to bottom and the first substring match wins. For example, "Germany,
        // Berlin" matches "Germany" and shows country_germany, while "Hong Kong" with a space
        // matches none and leaves the label blank. A null country throws NullPointerException on
        // the first contains call, the catch swallows it, and the label stays blank.
        try {
            if (odlItem.getLoc_country().contains("Australia")) {
                holder.countryView.setText(R.string.country_australia);
            } else if (odlItem.getLoc_country().contains("Austria")) {
                holder.countryView.setText(R.string.country_austria);
            } else if (odlItem.getLoc_country().contains("Belgium")) {
                holder.countryView.setText(R.string.country_belgium);
            } else if (odlItem.getLoc_country().contains("Brazil")) {
                holder.countryView.setText(R.string.country_brazil);
            } else if (odlItem.getLoc_country().contains("Canada")) {
                holder.countryView.setText(R.string.country_canada);
            } else if (odlItem.getLoc_country().contains("Chile")) {
                holder.countryView.setText(R.string.country_chile);
            } else if (odlItem.getLoc_country().contains("Denmark")) {
                holder.countryView.setText(R.string.country_denmark);
            } else if (odlItem.getLoc_country().contains("Finland")) {
                holder.countryView.setText(R.string.country_finland);
            } else if (odlItem.getLoc_country().contains("France")) {
                holder.countryView.setText(R.string.country_france);
            } else if (odlItem.getLoc_country().contains("Germany")) {
                holder.countryView.setText(R.string.country_germany);
            } else if (odlItem.getLoc_country().contains("HongKong")) {
                holder.countryView.setText(R.string.country_hong_kong);
            } else if (odlItem.getLoc_country().contains("India")) {
                holder.countryView.setText(R.string.country_india);
            } else if (odlItem.getLoc_country().contains("Israel")) {
                holder.countryView.setText(R.string.country_israel);
            } else if (odlItem.getLoc_country().contains("Italy")) {
                holder.countryView.setText(R.string.country_italy);
            } else if (odlItem.getLoc_country().contains("Netherlands")) {
                holder.countryView.setText(R.string.country_netherlands);
            } else if (odlItem.getLoc_country().contains("Norway")) {
                holder.countryView.setText(R.string.country_norway);
            } else if (odlItem.getLoc_country().contains("South Africa")) {
                holder.countryView.setText(R.string.country_south_africa);
            } else if (odlItem.getLoc_country().contains("Spain")) {
                holder.countryView.setText(R.string.country_spain);
            } else if (odlItem.getLoc_country().contains("Sweden")) {
                holder.countryView.setText(R.string.country_sweden);
            } else if (odlItem.getLoc_country().contains("Switzerland")) {
                holder.countryView.setText(R.string.country_switzerland);
            } else if (odlItem.getLoc_country().contains("Thailand")) {
                holder.countryView.setText(R.string.country_thailand);
            } else if (odlItem.getLoc_country().contains("Turkey")) {
                holder.countryView.setText(R.string.country_turkey);
            } else if (odlItem.getLoc_country().contains("United States")) {
                holder.countryView.setText(R.string.country_united_states);
            } else if (odlItem.getLoc_country().contains("United Kingdom")) {
                holder.countryView.setText(R.string.country_united_kingdom);
            }
        } catch (NullPointerException npe) {
        }

        // A missing or non-numeric rating shows zero stars. For example, "3.5" gives 3.5, "abc"
        // throws NumberFormatException, and null makes Float.parseFloat throw
        // NullPointerException; both exceptions leave number at 0.
        String rating = odlItem.getRating();
        float number = 0;
        try {
            number = Float.parseFloat(rating);
        } catch (NumberFormatException | NullPointerException nfe) {
        }
        holder.rbView.setRating(number);
        return convertView;
    }


}
