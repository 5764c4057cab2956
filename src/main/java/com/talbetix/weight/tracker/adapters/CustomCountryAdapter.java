/*
 * Shows a list of Country objects in a spinner, using the same flag-and-name row for the closed
 * view and for the drop-down. getView and getDropDownView both hand off to GetRow. GetRow reuses
 * the recycled convertView when one is given, inflates country_row only when it is not, and then
 * binds the flag and name for the position.
 */
package com.talbetix.weight.tracker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetix.weight.tracker.R;
import com.talbetix.weight.tracker.objects.Country;

import java.util.List;

/**
 * Spinner adapter over the caller's country list: flag and name in a country_row. The list is
 * kept by reference, so notifyDataSetChanged shows what the caller added later.
 */
public class CustomCountryAdapter extends BaseAdapter {
    private Context context;
    private List<Country> countries;

    public CustomCountryAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if entries are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return GetRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return GetRow(position, convertView, parent);
    }

    private View GetRow(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already has the country_row layout, so only a missing row is inflated.
        // Passing false for attachToRoot leaves adding the row to the spinner itself, while parent
        // still supplies its layout params.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.country_row, parent, false);
        }
        Country country = countries.get(position);

        ImageView imgFlag = (ImageView) row.findViewById(R.id.imgFlag);
        TextView textCountry = (TextView) row.findViewById(R.id.textCountry);
        // Both views are set on every call, so a reused row never keeps the flag or name of the
        // position it showed before.
        imgFlag.setImageResource(country.getFlag());
        textCountry.setText(country.getName());

        return row;
    }
}
