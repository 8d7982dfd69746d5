/*
 * RecyclerView adapter over a caller-owned TemplateItem list that binds each row's name, size in
 * millimetres, Base64 preview and selection icon, and the visibility of its delete and share
 * buttons. Row taps, long presses and deletes go to one OnTemplateListener together with a view
 * the caller may change. Share taps go to OnShareListener. Both toggles, showDelete and the share
 * listener, rebind every row at once through notifyDataSetChanged, so the buttons of all rows
 * always agree.
 */
package com.cytatra.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytatra.R;
import com.cytatra.model.TemplateItem;
import com.cytatra.service.BitmapUtils;

import java.util.List;

/**
 * The templates of one group: preview, name, size, a select mark, and share and delete buttons.
 * It shows the list it was given, so changes to that list show after a notify.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> {

    public interface OnTemplateListener {
        /**
         * selectIcon is the row's own select ImageView, so a listener can change the mark at once
         * without a rebind.
         */
        void onItemClick(int position, ImageView selectIcon);

        /**
         * delView is the delete button that was tapped.
         */
        void onItemDelete(int position, ImageView delView);

        void onItemLongClick(int position, ImageView selectIcon);
    }

    public interface OnShareListener {
        void onShare(View view, int position);
    }

    private final Context context;
    private final List<TemplateItem> items;
    /**
     * Optional; while it is null, taps and deletes do nothing, but long presses are still
     * consumed.
     */
    private OnTemplateListener templateListener;
    private OnShareListener shareListener;
    /**
     * Delete buttons show by default until setShowDelete(false) is called.
     */
    private boolean showDelete = true;

    public TemplateAdapter(Context context, List<TemplateItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnTemplateListener(OnTemplateListener listener) {
        this.templateListener = listener;
    }

    /**
     * Rows show a share button only once a listener is set.
     */
    public void setOnShareListener(OnShareListener listener) {
        this.shareListener = listener;
        // Rebinding is needed because visibility is decided only in onBindViewHolder; without it,
        // rows already on screen would keep their old share-button state.
        notifyDataSetChanged();
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_template, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        TemplateItem item = items.get(position);
        holder.name.setText(item.getName());
        // Width and height are printed as stored; e.g. 40 and 30 give "40 x 30 mm".
        holder.size.setText(item.getWidth() + " x " + item.getHeight() + " mm");
        String image = item.getImageBase64();
        // A null or empty image gives an empty preview; any other value is decoded again on every
        // bind.
        holder.image.setImageBitmap(image == null || image.isEmpty() ? null
                : BitmapUtils.getInstance(context).decodeBase64(image));
        holder.select.setImageResource(item.isSelected() ? R.mipmap.button_select : R.mipmap.button_no_select);
        holder.delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        holder.share.setVisibility(shareListener != null ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (templateListener != null) {
                    // The position is read when the row is tapped, so it follows inserts and
                    // removals made since the row was bound.
                    templateListener.onItemClick(holder.getAdapterPosition(), holder.select);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (templateListener != null) {
                    templateListener.onItemLongClick(holder.getAdapterPosition(), holder.select);
                }
                // Returning true consumes the long press even with no listener, so the row's
                // normal click does not fire as well.
                return true;
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (templateListener != null) {
                    templateListener.onItemDelete(holder.getAdapterPosition(), holder.delete);
                }
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    // The tapped share button is passed first, then the row's current position.
                    shareListener.onShare(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView size;
        final ImageView select;
        final ImageView share;
        final ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_template_image);
            name = itemView.findViewById(R.id.tv_template_name);
            size = itemView.findViewById(R.id.tv_template_size);
            select = itemView.findViewById(R.id.iv_template_select);
            share = itemView.findViewById(R.id.iv_template_share);
            delete = itemView.findViewById(R.id.iv_template_delete);
        }
    }
}
