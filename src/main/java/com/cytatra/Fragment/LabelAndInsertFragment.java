/*
 * Shows a four-column grid of tool items for the PrintfEditActivity host: either its file items or
 * its insert items, depending on the "type" argument. The item list is shared by reference with a
 * ToolItemAdapter, and onStart fills it once from the host and notifies the adapter. Taps are
 * passed to an OnLabelSelectListener together with the position and the adapter. The grid itself
 * is built once and reused on later view creations.
 */
package com.cytatra.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cytatra.Activity.PrintfEditActivity;
import com.cytatra.Adapter.ToolItemAdapter;
import com.cytatra.Utils.AppUtils;
import com.cytatra.model.ToolItem;

import java.util.ArrayList;
import java.util.List;

public class LabelAndInsertFragment extends Fragment {
    private GridView gridView = null;
    private ToolItemAdapter adapter = null;
    private OnLabelSelectListener selectListener = null;
    /**
     * Assigned in onCreate by casting the host, so this fragment works only inside
     * PrintfEditActivity.
     */
    PrintfEditActivity activity;
    /**
     * Backs the adapter directly; adding items here and calling notifyDataSetChanged is how the
     * grid is refreshed.
     */
    private List<ToolItem> items = new ArrayList<>();

    /**
     * Values for the "type" argument; any value other than TYPE_LABEL is treated as insert.
     */
    public static int TYPE_LABEL = 1;
    public static int TYPE_INSERT = 2;

    private int type;

    public void setOnLabelSelectListener(OnLabelSelectListener listener) {
        this.selectListener = listener;
    }

    public List<ToolItem> getItems() {
        return items;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Filled only while the list is empty, so a later onStart does not duplicate items;
        // onStart follows onCreateView, so the adapter already exists. The arguments are read
        // without a null check, so they must be set.
        if (items.size() <= 0 && isAdded()) {
            type = getArguments().getInt("type");
            if (type == TYPE_LABEL) {
                items.addAll(activity.getFileItems());
                adapter.notifyDataSetChanged();
            } else {
                items.addAll(activity.getInsertItems());
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (PrintfEditActivity) getActivity();
    }

    public ToolItemAdapter getAdapter() {
        if (adapter == null) {
            // Falls back to the grid's adapter when the field is unset; gridView must already
            // exist by then.
            return (ToolItemAdapter) gridView.getAdapter();
        }
        return adapter;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuse path: the retained grid is detached from its old parent, since a view can have
        // only one.
        if (gridView != null) {
            ViewGroup parent = (ViewGroup) gridView.getParent();
            if (parent != null) {
                parent.removeView(gridView);
            }
            if (adapter == null) {
                adapter = new ToolItemAdapter(activity, items);
                gridView.setAdapter(adapter);
            }
        } else {
            gridView = new GridView(activity);
            // Four columns with 5dp gaps, converted to pixels for the current screen density.
            gridView.setNumColumns(4);
            gridView.setHorizontalSpacing((int) AppUtils.dpToPx(activity, 5f));
            gridView.setVerticalSpacing((int) AppUtils.dpToPx(activity, 5f));
            adapter = new ToolItemAdapter(activity, items);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps are ignored until a listener is registered.
                    if (selectListener != null) {
                        selectListener.onLabelSelected(position, adapter);
                    }
                }
            });
        }
        return gridView;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnLabelSelectListener {
        public void onLabelSelected(int position, ToolItemAdapter labelAdapter);

    }
}
