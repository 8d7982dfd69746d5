/*
 * RecyclerView adapter over the fast-print LabelItem list that binds each slot's picture, name,
 * highlight and click. For a filled slot, the picture comes from the template's own Base64 image
 * or, failing that, from the labelViewBack field of its content JSON. The name always comes from
 * labelName in that JSON. Clicks report the holder's current adapter position to one optional
 * listener.
 */
package com.cytatra.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytatra.R;
import com.cytatra.model.LabelItem;
import com.cytatra.model.TemplateItem;
import com.cytatra.service.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The fast-print slots. A filled slot shows its label's picture and name, an empty one a "+";
 * the previewed (checked) slot is highlighted.
 */
public class FastGridAdapter extends RecyclerView.Adapter<FastGridAdapter.SlotHolder> {

    /**
     * Receives the slot's adapter position as it is at click time.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<LabelItem> labels;
    /**
     * May stay null; clicks are then ignored.
     */
    private ItemClickListener itemClickListener;

    public FastGridAdapter(Context context, List<LabelItem> labels) {
        this.context = context;
        this.labels = labels;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public SlotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fast_grid, parent, false);
        return new SlotHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SlotHolder holder, int position) {
        LabelItem item = labels.get(position);
        // The background is set on every bind, so a recycled view never keeps another slot's
        // highlight.
        holder.itemView.setBackgroundColor(item.isChecked() ? Color.LTGRAY : Color.TRANSPARENT);
        if (item.isFilled()) {
            TemplateItem template = item.getTemplate();
            // Templates from the picker carry their picture; slots restored from a saved key only
            // have the label JSON, which holds the same picture and the name.
            JSONObject label = null;
            // Content that is not valid JSON leaves label null: the stack trace is printed, and
            // the slot then gets an empty name and shows a picture only if the template carries
            // one.
            try {
                label = new JSONObject(template.getContent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String image = template.getImageBase64();
            // Only a null image looks in the label JSON; optString with a null fallback keeps
            // image null when the key is absent, and a null image is never decoded.
            if (image == null && label != null) {
                image = label.optString("labelViewBack", null);
            }
            Bitmap bitmap = image == null ? null : BitmapUtils.getInstance(context).decodeBase64(image);
            holder.imageView.setImageBitmap(bitmap);
            holder.nameView.setText(label != null ? label.optString("labelName", "") : "");
        } else {
            // Empty slots clear the picture, so a recycled holder does not show the previous
            // slot's picture.
            holder.imageView.setImageBitmap(null);
            holder.nameView.setText("+");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time because positions shift after inserts or removals;
                // NO_POSITION means the holder is being removed, and the click is then dropped.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;

        SlotHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_fast_item_image);
            nameView = itemView.findViewById(R.id.tv_fast_item_name);
        }
    }
}
