/*
 * GridView adapter that shows a caller-owned list of ToolItem entries, each cell an icon bitmap
 * above a text. Cells are recycled through a Holder kept in the view tag, and an item's position
 * is its id.
 */
package com.cytatra.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytatra.R;
import com.cytatra.model.ToolItem;

import java.util.List;

/**
 * Adapter of the editor's tool grids (LabelAndInsertFragment): each cell shows one item's icon
 * above its text. The list is the caller's own, so items changed in place show after
 * notifyDataSetChanged.
 */
public class ToolItemAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Read live in every call; the adapter itself never changes it.
     */
    private final List<ToolItem> items;

    public ToolItemAdapter(Context context, List<ToolItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ToolItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are looked up once per inflated cell; recycled cells take them from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_label_grid, parent, false);
            holder = new Holder();
            holder.icon = convertView.findViewById(R.id.iv_item_label_icon);
            holder.text = convertView.findViewById(R.id.tv_item_label_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ToolItem item = items.get(position);
        // Bitmap and text are set on every call, so a reused cell never shows its previous item; a
        // null icon leaves the cell's image empty.
        holder.icon.setImageBitmap(item.getIcon());
        holder.text.setText(item.getText());
        return convertView;
    }

    private static class Holder {
        ImageView icon;
        TextView text;
    }
}
