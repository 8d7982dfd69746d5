/*
 * Bluetooth printer picker. It lists bonded devices and devices found by a discovery scan in two
 * collapsible sections, and hands the tapped device to the shared PrintManager to connect. A
 * device enters either list only when shouldSkipDevice returns false. A BroadcastReceiver collects
 * ACTION_FOUND results into newDevices until ACTION_DISCOVERY_FINISHED. The receiverRegistered
 * flag, kept by the registerReceiver and unregisterReceiver overrides, lets stopDiscovery
 * unregister only when needed. PrintManager status callbacks refresh the name and address lines, a
 * disconnect closes the screen, and the text of the operation label records whether a scan is
 * running.
 */
package com.cytatra.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytatra.Adapter.DeviceAdapter;
import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.PermissionUtils;
import com.cytatra.service.AppSettings;
import com.cytatra.service.InputDialog;
import com.cytatra.service.PrintManager;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrintfBlueListActivity extends BaseActivity {

    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
     */
    private final static int REQUEST_ENABLE_BLUETOOTH = 2;
    private LinearLayout pairedLayout, unpairedLayout; // 已配对和未配对布局
    private ListView newDeviceList, pairedDeviceList; // 未配对和已配对列表控件
    private TextView backText, operationText, modifyText, nameText, addressText; // 返回，操作， 修改，打印机名称，打印机地址
    private ImageView pairedArrow, unpairedArrow; // 已配对和未配对的箭头按钮
    private DeviceAdapter newDeviceAdapter; // 蓝牙列表适配器
    private Button disconnectButton; // 打印页面按钮
    private PrintManager printerManager; // 标签打印管理器
    private Context context;
    private View rootView;

    /**
     * Backs newDeviceAdapter, so each change must be followed by notifyDataSetChanged for the list
     * to show it.
     */
    private AbstractList<BluetoothDevice> newDevices; // 未配对蓝牙设备
    private List<BluetoothDevice> pairedDevices; // 已配对蓝牙设备
    /**
     * Set by the registerReceiver override and cleared by the unregisterReceiver override.
     * discoveryReceiver is the only receiver registered here.
     */
    private boolean receiverRegistered; // 是否已注册广播接收器
    private PrintManager.StatusListener connectionListener; // 连接状态监听器

    private BluetoothAdapter bluetoothAdapter = null; // 蓝牙设配器
    private String tag = "PrintfBlueListActivity";
    /**
     * Both start false. initData then expands the unpaired section, so the paired section starts
     * collapsed.
     */
    private boolean unpairedExpanded, pairedExpanded; // 判断未配对和已配对布局是否展开

    @Override
    @SuppressLint("ServiceCast")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printf_blue_list);
        context = this;
        findViews();
        initData();
        bindListeners();
        // When the check passes, scanning starts at once. Otherwise it waits for a grant in
        // onRequestPermissionsResult.
        if (PermissionUtils.checkBluetoothPermission(context)) {
            // 搜索蓝牙
            startDiscovery();
        }
    }

    //取消搜索
    private void stopDiscovery() {
        operationText.setText(getString(R.string.printf_blue_list_search));
        if (discoveryReceiver != null && receiverRegistered) {
            try {
                unregisterReceiver(discoveryReceiver);
                AppUtils.showToast(context, getString(R.string.stop_search));
            } catch (Exception ignored) {
                //do nothing
            }
        }
        //cancel 掉正在搜索动作
        if (bluetoothAdapter != null) bluetoothAdapter.cancelDiscovery();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE: {
                // A grant starts a scan unless a printer is already connected. A denial shows a
                // dialog that offers the app settings page.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!printerManager.isConnected()) startDiscovery();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(getString(R.string.permissions_are_rejected_bluetooth))
                            .setPositiveButton(getString(R.string.to_set_up), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = AppUtils.getAppSettingsIntent(context);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(getString(R.string.prompt))
                            .show();
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any scan and receiver before the screen goes away, and drops the status listener
        // added in bindListeners.
        stopDiscovery();
        printerManager.removeStatusListener(connectionListener);
        super.onDestroy();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receiverRegistered = true;
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        super.unregisterReceiver(receiver);
        receiverRegistered = false;
    }

    /**
     * Clears old results, then registers the receiver before any scan starts so that no
     * ACTION_FOUND broadcast is missed. If the adapter is off or absent, the user is asked to
     * enable Bluetooth, and onActivityResult starts the scan on RESULT_OK. The label switches to
     * the stop text, which the operation button reads as scan running.
     */
    private void startDiscovery() {
        operationText.setText(getString(R.string.printf_blue_list_stop));
        AppUtils.showToast(context, getString(R.string.start_search));
        newDevices.clear(); // 清空之前的搜索结果
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.startDiscovery();
        } else {
            //如果没有开启蓝牙
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BLUETOOTH);
        }
    }

    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(tag, "action：" + action);
            // Each found device is filtered and deduplicated before being added. The finished
            // broadcast ends the scan through stopDiscovery, which unregisters this receiver.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.e(tag, "名字：" + device.getName() + ",地址：" + device.getAddress());
                // A device is added when this check returns false. See shouldSkipDevice for that
                // rule.
                if (!shouldSkipDevice(device, newDevices)) {
                    newDevices.add(device);
                    newDeviceAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                operationText.setText(getString(R.string.printf_blue_list_search));
                stopDiscovery();
            }
        }
    };

    private void bindListeners() {

        /**
         * 设置打印机断开连接监听
         */
        this.printerManager.setOnDisconnectListener(new PrintManager.DisconnectListener() {
            @Override
            public void onDisconnect() {
                PrintfBlueListActivity.this.finish();
            }
        });

        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printerManager.disconnect();
            }
        });

        // Renaming is only offered while a printer is connected. The entered text goes to
        // PrintManager.setBluetoothName.
        modifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!printerManager.isConnected()) {
                    AppUtils.showToast(context, getString(R.string.please_connect_bluetooth));
                    return;
                }
                InputDialog dialog = InputDialog.getInstance(context);
                dialog.setup(getString(R.string.bluetooth_name), getString(R.string.please_input_bluetooth_name),
                        getString(R.string.bluetooth_name), rootView);
                dialog.show();
                dialog.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String input) {
                        printerManager.setBluetoothName(input);
                    }
                });
            }
        });

        // Each tap toggles the section: collapsing turns the arrow from 90 to 0 degrees and hides
        // the list, and expanding does the reverse.
        pairedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pairedExpanded) {
                    pairedExpanded = false;
                    collapseArrow(pairedArrow);
                    pairedDeviceList.setVisibility(View.GONE);
                } else {
                    expandPaired();
                }

            }
        });

        unpairedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (unpairedExpanded) {
                    unpairedExpanded = false;
                    collapseArrow(unpairedArrow);
                    newDeviceList.setVisibility(View.GONE);
                } else {
                    expandUnpaired();
                }

            }
        });


        pairedDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match pairedDevices because the paired adapter was built from that
                // same list.
                printerManager.connect(pairedDevices.get(position));
            }
        });

        newDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scan is stopped first, as Android advises cancelling discovery before
                // connecting. The device is then looked up again by address through the adapter.
                // Any exception on the way is only printed.
                AppUtils.showToast(context, getString(R.string.connect_now));
                stopDiscovery();
                try {
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(newDevices.get(position).getAddress());
                    printerManager.connect(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        operationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text holds the scan state: the search text starts a scan and the stop
                // text stops it.
                String text = operationText.getText().toString();
                String stopText = getString(R.string.printf_blue_list_stop);
                if (text.equals(getString(R.string.printf_blue_list_search))) {
                    startDiscovery(); // 开始搜索
                } else if (text.equals(stopText)) {
                    stopDiscovery();
                }
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintfBlueListActivity.this.finish();
            }
        });

        // This is the same singleton as printerManager, and connectionListener must already exist,
        // which initData ensures.
        PrintManager.getInstance(context).addStatusListener(connectionListener);
    }

    private void expandUnpaired() {
        unpairedExpanded = true;
        expandArrow(unpairedArrow);
        newDeviceList.setVisibility(View.VISIBLE);
    }

    private void expandPaired() {
        pairedExpanded = true;
        expandArrow(pairedArrow);
        pairedDeviceList.setVisibility(View.VISIBLE);
    }

    private void collapseArrow(View arrow) {
        // The arrow rotates from 90 to 0 degrees on collapse. expandArrow does the reverse.
        AppUtils.rotateArrow(arrow, 90.0f, 0.0f);
    }

    private void expandArrow(View arrow) {
        AppUtils.rotateArrow(arrow, 0.0f, 90.0f);
    }

    /**
     * Must run after findViews and before bindListeners, since it fills the lists and creates
     * connectionListener. Bonded devices pass through shouldSkipDevice, so a phone or headset
     * stays out unless the vendor rule admits it. With no Bluetooth adapter, the paired list stays
     * empty. Name and address show the "no" string unless a printer is connected, in which case
     * the stored values are used.
     */
    private void initData() {
        printerManager = PrintManager.getInstance(context);
        newDevices = new ArrayList<>();
        pairedDevices = new ArrayList<>();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 获取本机已配对的蓝牙设备
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter != null ? bluetoothAdapter.getBondedDevices() : null;
        if (bondedDevices != null) {
            for (BluetoothDevice device : bondedDevices) {
                // 添加打印机
                if (!shouldSkipDevice(device, pairedDevices)) pairedDevices.add(device);
            }
        }
        newDeviceAdapter = new DeviceAdapter(context, newDevices);
        newDeviceList.setAdapter(newDeviceAdapter);
        pairedDeviceList.setAdapter(new DeviceAdapter(context, pairedDevices));

        String name = getString(R.string.no);
        String address = getString(R.string.no);
        // 如果已连接打印机
        if (printerManager.isConnected()) {
            name = AppSettings.getBluetoothName(context);
            address = AppSettings.getBluetoothAddress(context);
        }
        nameText.setText(getString(R.string.name_colon) + name);
        addressText.setText(getString(R.string.address_colon) + address);

        // Updates both lines with the values each status callback provides.
        connectionListener = new PrintManager.StatusListener() {
            @Override
            public void onStatusChanged(String btName, String btAddress) {
                nameText.setText(getString(R.string.name_colon) + btName);
                addressText.setText(getString(R.string.address_colon) + btAddress);
            }
        };
        expandUnpaired();
    }

    private void findViews() {
        rootView = findViewById(R.id.root);
        pairedLayout = findViewById(R.id.ll_blue_list_already_paired);
        unpairedLayout = findViewById(R.id.ll_blue_list_unpaired);
        newDeviceList = findViewById(R.id.lv_blue_list);
        pairedDeviceList = findViewById(R.id.lv_already_blue_list);
        backText = findViewById(R.id.tv_blue_list_back);
        operationText = findViewById(R.id.tv_blue_list_operation);
        modifyText = findViewById(R.id.tv_blue_list_modify);
        nameText = findViewById(R.id.tv_blue_list_name);
        addressText = findViewById(R.id.tv_blue_list_address);
        pairedArrow = findViewById(R.id.iv_blue_list_already_paired);
        unpairedArrow = findViewById(R.id.iv_blue_list_unpaired);
        disconnectButton = findViewById(R.id.btn_blue_list_printf_page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The receiver is already registered by startDiscovery, so starting the scan here is
            // enough once the user enables Bluetooth.
            case REQUEST_ENABLE_BLUETOOTH:
                if (resultCode == Activity.RESULT_OK) {
                    bluetoothAdapter.startDiscovery();
                }
                break;
        }
    }

    /**
     * Returns false, meaning keep the device, only when it is non-null, not already in the list,
     * and either AppConfig.vendorName equals the literal vendor string or its major class is
     * IMAGING. For example, a phone is skipped unless that vendor name is set, and an imaging
     * device already listed is skipped as a duplicate. list.contains relies on
     * BluetoothDevice.equals, which compares addresses.
     */
    private boolean shouldSkipDevice(BluetoothDevice device, List<BluetoothDevice> list) {
        boolean result = true;
        if (null != device && !list.contains(device)) {
            int major = device.getBluetoothClass().getMajorDeviceClass();
            // 类型是打印机
            if ("示例科技".equals(AppConfig.vendorName) || major == BluetoothClass.Device.Major.IMAGING) {
                result = false;
            }
        }
        return result;
    }

    /**
     * While PrintManager reports a connection in progress, this screen is not opened, and a toast
     * explains why.
     */
    public static void start(Activity activity) {
        if (PrintManager.getInstance(activity).isConnecting()) {
            AppUtils.showToast(activity, activity.getString(R.string.bluetooth_is_being_connected));
        } else {
            Intent intent = new Intent(activity, PrintfBlueListActivity.class);
            activity.startActivity(intent);
        }
    }
}
