/*
 * Binds a list of GridItem to a GridView, inflating one cell per item or reusing the recycled cell
 * the grid passes in. The list is held by reference rather than copied, so its size and order at
 * draw time decide what the grid shows.
 */
package com.zalsavel.bosstv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each news item as a cell: its image (loaded from its URL by Picasso), title, date and time.
 */
public class GridViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<GridItem> items;

    public GridViewAdapter(Context context, List<GridItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GridItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // With attachToRoot false the grid adds the cell itself, while the parent still
            // supplies the layout params.
            cell = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }
        GridItem item = getItem(position);
        ((TextView) cell.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) cell.findViewById(R.id.date)).setText(item.getAdate() + " " + item.getAtime());
        // Picasso loads the image asynchronously into the cell's ImageView, so the cell returns
        // before its picture arrives.
        Picasso.with(context).load(item.getImage()).into((ImageView) cell.findViewById(R.id.image));
        return cell;
    }
}
