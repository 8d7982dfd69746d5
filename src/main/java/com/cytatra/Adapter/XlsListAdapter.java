/*
 * RecyclerView adapter that lists the given File array by file name and reports taps by position
 * to an optional listener. The array is held as passed, so its length fixes the item count.
 */
package com.cytatra.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytatra.R;

import java.io.File;

/**
 * The data files of the Excel folder, one row per file showing its name.
 */
public class XlsListAdapter extends RecyclerView.Adapter<XlsListAdapter.FileHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * Must be non-null, since getItemCount reads its length; an empty array gives an empty list.
     */
    private final File[] files;
    private OnItemClickListener itemClickListener;

    public XlsListAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
    }

    /**
     * Returns this adapter, so the call can be passed straight to setAdapter.
     */
    public XlsListAdapter setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_xls_list, parent, false);
        return new FileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FileHolder holder, int position) {
        // Only the name is shown, not the path, so same-named files in different folders look
        // alike.
        holder.nameView.setText(files[position].getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time and dropped while the holder has no position, so the index
                // given matches files as currently shown.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        FileHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_xls_item_name);
        }
    }
}
