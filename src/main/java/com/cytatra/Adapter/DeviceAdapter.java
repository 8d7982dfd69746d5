/*
 * ListView adapter that turns each BluetoothDevice in a caller-owned list into a row showing its
 * name and hardware address. Rows are recycled through a holder kept in the view's tag. The
 * position doubles as the item id, so ids shift when the list changes.
 */
package com.cytatra.Adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytatra.R;

import java.util.List;

/**
 * Bluetooth devices of the printer list, one row per device showing its name and address. The
 * list is the caller's: it adds found devices and calls notifyDataSetChanged.
 */
public class DeviceAdapter extends BaseAdapter {

    private final Context context;
    /**
     * getCount and getView read this list live, so it must match what the ListView was last
     * notified of.
     */
    private final List<BluetoothDevice> devices;

    public DeviceAdapter(Context context, List<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceHolder holder;
        // A new row is inflated and its two text views are looked up once; a recycled row reuses
        // the holder stored in its tag, so that tag is always a DeviceHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_blue_device, parent, false);
            holder = new DeviceHolder();
            holder.nameView = convertView.findViewById(R.id.tv_device_name);
            holder.addressView = convertView.findViewById(R.id.tv_device_address);
            convertView.setTag(holder);
        } else {
            holder = (DeviceHolder) convertView.getTag();
        }
        BluetoothDevice device = devices.get(position);
        // A device found by a search may not have told its name yet.
        String name = device.getName();
        // Both a null and an empty name fall back to the unknown-device string.
        holder.nameView.setText(name == null || name.isEmpty() ? context.getString(R.string.printer_unknown_device) : name);
        holder.addressView.setText(device.getAddress());
        return convertView;
    }

    private static class DeviceHolder {
        TextView nameView;
        TextView addressView;
    }
}
