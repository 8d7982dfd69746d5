/*
 * RecyclerView adapter for the row of template group tabs, with one TextView per
 * TemplateSelectItem. Each bind styles the tab from the item's selected flag, and taps report the
 * tab view and its current position to an optional listener. Which tab is selected is left to the
 * list's owner, who must update the flags and notify.
 */
package com.cytatra.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytatra.R;
import com.cytatra.model.TemplateSelectItem;

import java.util.List;

/**
 * The group tabs of a template page; the tab shown is highlighted.
 */
public class TemplateSelectAdapter extends RecyclerView.Adapter<TemplateSelectAdapter.ViewHolder> {

    public interface OnSelectListener {
        void onSelect(View view, int position);
    }

    private final Context context;
    private final List<TemplateSelectItem> items;
    /**
     * Null until set; taps are then ignored.
     */
    private OnSelectListener selectListener;

    public TemplateSelectAdapter(Context context, List<TemplateSelectItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_template_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        TemplateSelectItem item = items.get(position);
        holder.name.setText(item.getName());
        // Selected state, text colour and background all come from the same flag on every bind, so
        // a recycled tab never keeps another tab's look: a selected tab is white text on the rgb
        // blue, an unselected one dark grey on transparent.
        holder.name.setSelected(item.isSelected());
        holder.name.setTextColor(item.isSelected() ? Color.WHITE : Color.DKGRAY);
        holder.name.setBackgroundColor(item.isSelected() ? Color.rgb(0x33, 0x99, 0xff) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    // The position is read at tap time, so it follows changes made to the list
                    // since binding.
                    selectListener.onSelect(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_template_group_name);
        }
    }
}
