/*
 * Lists Bluetooth devices so the user can pick a print device, grouping them under a bonded header
 * and an unbonded header, and opens an RFCOMM socket to a chosen bonded device. Once the coarse
 * location permission is granted, initBluetooth fills the list with bonded devices, registers
 * bluetoothReceiver and starts discovery. The receiver then adds found devices, moves newly bonded
 * devices under the first header, and marks rows connected or disconnected from ACL broadcasts.
 * Tapping an unbonded row starts bonding; tapping a bonded row runs connectBluetoothDevice, which
 * connects on an io thread and hands the socket back on the main thread. BluetoothHelper holds the
 * connected device that both the receiver and row binding read.
 */
package com.elnora.ydp;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.soldevel.common.adapter.BaseAdapter;
import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.elnora.ydp.util.BluetoothHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Publisher;

/**
 * 描述:蓝牙打印设备设置
 */
public class BluetoothConnectActivity extends AppActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    /**
     * Background colors used by convert: colorBluetooth for the two header rows, colorWhite for
     * device rows.
     */
    @BindColor(R.color.app_color_bluetooth)
    int           colorBluetooth;
    @BindColor(R.color.white)
    int           colorWhite;
    private static final String    TAG   = "BluetoothConnect";
    /**
     * Fixed service UUID passed to createRfcommSocketToServiceRecord for every connect attempt.
     */
    private static final UUID      UUID_OTHER_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private              boolean   isOverTime;
    private              Disposable connectDisposable = null;
    /**
     * Socket from the last successful connect, stored only by the onNext callback;
     * closeBluetoothSocket closes it and sets it back to null.
     */
    BluetoothSocket bluetoothSocket = null;
    /**
     * Moves to CONNECTING when the connect stream is subscribed, to CONNECTED or CONNECT_ERROR
     * when it ends, and back to IDLE on stop; connect only logs it.
     */
    private State state = State.IDLE;
    private DeviceAdapter   deviceAdapter;
    private BluetoothAdapter bluetoothAdapter;

    @Override
    protected boolean isShowActionBar() {
        return true;
    }

    @Nullable
    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bluetooth_connect;
    }

    /**
     * Starts the screen from any Context; no extras are passed.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, BluetoothConnectActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected String setTitleText() {
        return "打印设备设置";
    }

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        setLeftImage(R.drawable.common_ic_back);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceAdapter = new DeviceAdapter(this);
        recyclerView.setAdapter(deviceAdapter);
        // Bluetooth setup does not run here; it waits for onPermissionGranted with the same
        // request code.
        notifyPermission();
    }

    private void notifyPermission() {
        // Request code 103 must match the check in onPermissionGranted, or initBluetooth never
        // runs.
        PermissionManager.requestPermission(this, 103, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Only request 103 starts setup, so a grant for any other request code leaves Bluetooth
        // untouched.
        if (requestCode == 103) {
            initBluetooth();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // unregisterReceiver throws when the receiver was never registered, which happens if the
        // screen closes before permission is granted or on a device without an adapter; the
        // exception is caught, and nulling the field keeps a second call from unregistering again.
        try {
            if (bluetoothReceiver != null) {
                unregisterReceiver(bluetoothReceiver);
                bluetoothReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Disposes a running connect attempt, so its callbacks never reach this destroyed screen,
        // and closes the socket connected here.
        stop();
    }

    private void initBluetooth() {
        // With a null adapter, setup stops here with a toast, so no list is filled and no receiver
        // is registered.
        bluetoothAdapter = BluetoothHelper.getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            ToastUtil.toast("设备不支持蓝牙");
            return;
        }
        // The enable request is only started. The steps below run without waiting for the user's
        // answer; while the adapter is off they find nothing, and the receiver repeats them once it
        // reports the adapter on.
        if (!bluetoothAdapter.isEnabled()) {
            Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            bluetoothIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 30);
            startActivity(bluetoothIntent);//请求打开蓝牙
        }
        addBondedBluetooth();
        registerBluetooth();
        BluetoothHelper.startDiscover(this.bluetoothAdapter);//打开搜索
    }


    /**
     * 描述:已经配对的蓝牙集合
     */
    private void addBondedBluetooth() {
        // Builds a new list and replaces the adapter's data with it, so unbonded devices found
        // earlier are dropped. Example: bonded devices A and B give [bonded header, A, B, unbonded
        // header]; devices found later are appended after the unbonded header. Unlike the
        // receiver, this keeps bonded devices whose name is empty.
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

        List<PrintDevice> data = new ArrayList<>(8);
        if (bondedDevices != null) {
            try {
                PrintDevice startItem = new PrintDevice();
                for (BluetoothDevice bondedDevice : bondedDevices) {
                    // Each row is a shallow clone of an empty template, so it starts with every
                    // flag false and every field null before the setters fill it in.
                    PrintDevice printDevice = (PrintDevice) startItem.clone();
                    printDevice.setAddress(bondedDevice.getAddress());
                    printDevice.setName(bondedDevice.getName());
                    printDevice.setBonded(true);
                    printDevice.setDevice(bondedDevice);
                    data.add(printDevice);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        PrintDevice bonded = new PrintDevice();
        bonded.setHeader(true);
        bonded.setBonded(true);
        // The bonded header must sit at index 0, because the receiver inserts bonded rows at index
        // 1.
        data.add(0, bonded);
        PrintDevice unbond = new PrintDevice();
        unbond.setHeader(true);
        unbond.setBonded(false);
        data.add(unbond);
        // The receiver later edits the list that getData returns and then calls only
        // notifyDataSetChanged.
        deviceAdapter.updateAll(data);
    }

    private void registerBluetooth() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);//找到一个设备
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//设备配对状态改变
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙状态改变
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//搜索结束
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);//开始搜索
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Registered without a handler, so onReceive runs on the main thread, the same thread that
        // touches the adapter list.
        registerReceiver(bluetoothReceiver, filter);
    }


    /**
     * Keeps the list in step with system broadcasts: found devices, bond changes, adapter on,
     * discovery start and finish, and ACL connect and disconnect. Each branch edits the adapter's
     * list in place.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On every found device the bonded section is rebuilt from the adapter's current
            // bonded set, then the found device is appended if its address is not already listed.
            // Example: [H1, A, H2, X] with bonded {A, B} and found Y becomes [H1, H2, X], then
            // [H1, A, B, H2, X], then [H1, A, B, H2, X, Y].
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {//FOUND 找到了新设备
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bluetoothDevice != null) {
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    List<PrintDevice> data = deviceAdapter.getData();
                    // When no devices are bonded, or the list is empty, the old bonded rows are
                    // left as they are.
                    if (bondedDevices != null && bondedDevices.size() > 0
                            && data != null && data.size() > 0) {//添加已配对的设备
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while walking the same list.
                        Iterator<PrintDevice> iterator = data.iterator();
                        while (iterator.hasNext()) {
                            PrintDevice next = iterator.next();
                            if (next.isBonded() && !next.isHeader()) {
                                iterator.remove();
                            }
                        }
                        PrintDevice startItem = new PrintDevice();
                        try {
                            List<PrintDevice> bonds = new ArrayList<>(bondedDevices.size());
                            for (BluetoothDevice bondedDevice : bondedDevices) {
                                String bondName = bondedDevice.getName();
                                CommonLogger.d(TAG, "onReceive: bond=" + bondName);
                                // Bonded devices without a name are left out of the rebuilt
                                // section.
                                if (TextUtils.isEmpty(bondName)) {
                                    continue;
                                }
                                PrintDevice print = (PrintDevice) startItem.clone();
                                print.setAddress(bondedDevice.getAddress());
                                print.setName(bondName);
                                print.setBonded(true);
                                print.setDevice(bondedDevice);
                                bonds.add(print);
                            }
                            // Index 1 is right after the bonded header; the size check above keeps
                            // this index in range.
                            data.addAll(1, bonds);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }

                    //查看是否包含
                    PrintDevice printDevice = findDevice(bluetoothDevice, data);
                    // The match is by address across the whole list, bonded rows included, so a
                    // bonded device seen during discovery is not added a second time. Found
                    // devices with an empty name are never added.
                    if (printDevice == null) {
                        String name = bluetoothDevice.getName();
                        if (!TextUtils.isEmpty(name)) {
                            PrintDevice print = new PrintDevice();
                            print.setAddress(bluetoothDevice.getAddress());
                            print.setName(name);
                            CommonLogger.e(TAG, "onReceive: found  add=" + name
                                    + ",address=" + bluetoothDevice.getAddress());
                            print.setBonded(false);//没有配对
                            print.setDevice(bluetoothDevice);
                            if (data != null) {
                                data.add(print);
                            }
                        }
                    }
                    deviceAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {//蓝牙状态改变
                // Only the transition to STATE_ON acts; a missing extra yields -1, which matches
                // no state. The list is rebuilt, which drops found devices, and discovery
                // restarts.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    addBondedBluetooth();
                    bluetoothAdapter.startDiscovery();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {//搜索结束
                // The search button is disabled while discovery runs and enabled again when it
                // finishes; tvSearch may be null once views are unbound.
                if (tvSearch != null) {
                    tvSearch.setClickable(true);
                    tvSearch.setText("搜索");
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {//开始搜索
                if (tvSearch != null) {
                    tvSearch.setClickable(false);
                    tvSearch.setText("搜索中...");
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                CommonLogger.d(TAG, "onReceive: 配对状态=" + bondState);
                // Only BOND_BONDED changes the list; bonding in progress and bond removal are just
                // logged.
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        CommonLogger.d(TAG, "onReceive: BOND_BONDED  name="
                                        + remoteDevice.getName()
                                        + ",address="
                                        + remoteDevice.getAddress());
                        List<PrintDevice> data = deviceAdapter.getData();
                        // The device's old row, normally in the unbonded section, is removed and a
                        // bonded row is inserted at index 1. Example: [H1, A, H2, X] with X bonded
                        // becomes [H1, A, H2], then [H1, X, A, H2]. A device with an empty name is
                        // removed and not put back.
                        PrintDevice printDevice = findDevice(remoteDevice, data);
                        if (printDevice != null) {
                            boolean remove = data.remove(printDevice);
                            CommonLogger.e(TAG, "onReceive: BOND_BONDED  remove="
                                            + remoteDevice.getName()
                                            + ",address="
                                            + remoteDevice.getAddress()
                                            + ",remove="
                                            + remove
                            );
                        }
                        String name = remoteDevice.getName();
                        if (!TextUtils.isEmpty(name)) {
                            PrintDevice print = new PrintDevice();
                            print.setAddress(remoteDevice.getAddress());
                            print.setName(name);
                            print.setBonded(true);
                            print.setDevice(remoteDevice);
                            data.add(1, print);
                            deviceAdapter.notifyDataSetChanged();
                            ToastUtil.toast("配对成功");
                        }
                        break;
                    case BluetoothDevice.BOND_NONE:
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                // isOverTime is only cleared here.
                isOverTime = false;
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CommonLogger.e(TAG, "onReceive: CONNECTED  name="
                                + remoteDevice.getName()
                                + ",address="
                                + remoteDevice.getAddress()
                );
                List<PrintDevice> data = deviceAdapter.getData();
                // ACL connect fires for any link to any device. If that device is not a bonded
                // row, nothing is recorded or redrawn, though connectDevice has already cleared
                // every bonded row's flag.
                PrintDevice printDevice = connectDevice(remoteDevice, data);
                if (printDevice != null) {
                    BluetoothHelper.setConnectedDevice(remoteDevice);
                    deviceAdapter.notifyDataSetChanged();
                    ToastUtil.toast("连接成功");
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CommonLogger.e(TAG, "onReceive: DISCONNECTED  name="
                                + remoteDevice.getName()
                                + ",address="
                                + remoteDevice.getAddress()
                );
                List<PrintDevice> data = deviceAdapter.getData();
                // Clears the connected device in BluetoothHelper only when the disconnected device
                // matches a bonded row.
                PrintDevice printDevice = disconnectDevice(remoteDevice, data);
                if (printDevice != null) {
                    BluetoothHelper.setConnectedDevice(null);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Returns the first row whose address equals the device's; header rows have a null address and
     * never match. bluetoothDevice must not be null, since its address is read directly.
     */
    private PrintDevice findDevice(BluetoothDevice bluetoothDevice, List<PrintDevice> data) {
        PrintDevice result = null;
        if (data != null && data.size() > 0) {
            for (PrintDevice bond : data) {
                if (bond != null && bluetoothDevice.getAddress().equals(bond.getAddress())) {
                    result = bond;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Looks only at bonded rows and clears the flag on the first one with the device's address;
     * returns null when none matches.
     */
    private PrintDevice disconnectDevice(BluetoothDevice bluetoothDevice, List<PrintDevice> data) {
        PrintDevice result = null;
        if (data != null && data.size() > 0) {
            for (PrintDevice bond : data) {
                if (bond == null || !bond.isBonded()) {//只处理已配对的设备
                    continue;
                }
                if (bluetoothDevice.getAddress().equals(bond.getAddress())) {
                    result = bond;
                    break;
                }
            }
        }
        if (result != null) {
            result.setConnected(false);
        }
        return result;
    }

    /**
     * Walks every bonded row without breaking, clearing each row's connected flag, so at most one
     * row ends up marked. If an address appears twice, the last matching row wins.
     */
    private PrintDevice connectDevice(BluetoothDevice bluetoothDevice, List<PrintDevice> data) {
        PrintDevice result = null;
        if (data != null && data.size() > 0) {
            for (PrintDevice bond : data) {
                if (bond == null || !bond.isBonded()) {//只处理已配对的设备
                    continue;
                }
                bond.setConnected(false);
                if (bluetoothDevice.getAddress().equals(bond.getAddress())) {
                    result = bond;
                }
            }
        }
        if (result != null) {
            result.setConnected(true);
        }
        return result;
    }

    /**
     * Shows two view types: 1 for header rows and 0 for device rows, decided by
     * PrintDevice.isHeader.
     */
    public class DeviceAdapter extends BaseAdapter<PrintDevice, DeviceAdapter.DeviceHolder> {

        public DeviceAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        protected int getLayoutId(int viewType) {
            if (viewType == 1) {
                return R.layout.item_bluetooth_header;
            }
            return R.layout.item_bluetooth_device;
        }

        @Override
        public int getItemViewType(int position) {
            // A null item is treated as a device row; convert then only clears its click listener.
            PrintDevice printDevice = data.get(position);
            if (printDevice != null && printDevice.isHeader()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        protected DeviceHolder getViewHolder(View itemView, int viewType) {
            return new DeviceHolder(itemView, viewType);
        }

        @Override
        protected void convert(DeviceHolder holder, int position, PrintDevice item) {
            if (item != null) {
                boolean header = item.isHeader();
                boolean bonded = item.isBonded();
                String name = item.getName();
                String address = item.getAddress();
                // Header text depends only on the bonded flag: bonded true is the top header,
                // false is the header of the found devices.
                if (header) {
                    holder.itemView.setBackgroundColor(colorBluetooth);
                    if (bonded) {
                        holder.tvName.setText("已配对的打印设备");
                    } else {
                        holder.tvName.setText("未连接的打印设备");
                    }
                } else {
                    holder.itemView.setBackgroundColor(colorWhite);
                    // The row shows the address when the name is empty.
                    if (TextUtils.isEmpty(name)) {
                        name = address;
                    }
                    holder.tvName.setText(getText(name));
                    // A row whose address matches BluetoothHelper's connected device is forced to
                    // connected during binding. It is never cleared here; only connectDevice and
                    // disconnectDevice reset the flag.
                    BluetoothDevice bluetoothDevice = BluetoothHelper.getConnectedDevice();
                    if (bluetoothDevice != null
                            && bluetoothDevice.getAddress().equals(item.getAddress())) {
                        item.setConnected(true);
                    }
                    if (item.isConnected()) {
                        holder.ivConnect.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivConnect.setVisibility(View.GONE);
                    }
                }
                // The listener keeps the position from bind time and looks the row up again when
                // tapped; notifyDataSetChanged rebinds rows and so renews it.
                DeviceClick click = new DeviceClick(position);
                holder.itemView.setOnClickListener(click);
            } else {
                holder.itemView.setOnClickListener(null);
            }

        }

        /**
         * Turns null or empty into "", so setText never receives null.
         */
        public String getText(String string) {
            if (TextUtils.isEmpty(string)) {
                return "";
            } else {
                return string;
            }
        }

        class DeviceClick implements View.OnClickListener {
            private final int pos;

            public DeviceClick(int pos) {
                this.pos = pos;
            }

            @Override
            public void onClick(View v) {
                // Header taps are ignored. A bonded row connects. An unbonded row starts bonding,
                // but only while its bond state is BOND_NONE, so a device that is already bonding
                // gets no action. The bonding result arrives through ACTION_BOND_STATE_CHANGED.
                PrintDevice item = data.get(pos);
                if (!item.isHeader()) {
                    if (item.isBonded()) {//已经配对状态
                        connect(item);
                    } else {//未配对状态,点击需要配对
                        // Discovery is stopped before bonding; the search button re-enables when
                        // the discovery finished broadcast arrives.
                        bluetoothAdapter.cancelDiscovery();//配对时取消搜索
                        if (item.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                            CommonLogger.d(TAG, "onClick: 配对中...");
                            try {
                                // createBond is looked up by name and invoked by reflection; any
                                // failure to find or invoke it shows the failure toast. A toast
                                // shown here only means the request was sent.
                                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                                createBondMethod.invoke(item.getDevice());
                                ToastUtil.toast("配对中...");
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.toast("配对失败");
                            }
                        }
                    }
                }
            }
        }

        class DeviceHolder extends RecyclerView.ViewHolder {

            private TextView  tvName;
            private ImageView ivConnect;

            /**
             * The header layout has no iv_connect, so ivConnect stays null for headers; convert
             * only touches it on device rows.
             */
            public DeviceHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                if (viewType == 1) {
                    tvName = itemView.findViewById(R.id.tv_name);
                } else {
                    tvName = itemView.findViewById(R.id.tv_name);
                    ivConnect = itemView.findViewById(R.id.iv_connect);
                }
            }
        }
    }

    /**
     * Synchronized with stop; both normally run on the main thread, from row clicks and onDestroy.
     */
    public synchronized void connect(PrintDevice item) {
        Log.d(TAG, "connect: state=" + state);
        connectBluetoothDevice(item);
    }

    /**
     * Order matters: disposing first cancels the attempt, so its callbacks never store a socket
     * that is closed right after.
     */
    public synchronized void stop() {
        disposeConnect();
        closeBluetoothSocket();
        state = State.IDLE;
    }

    /**
     * Disposing cancels the subscription; the emitter body then sees isCancelled and closes its
     * own socket. The field is cleared even if dispose throws.
     */
    private void disposeConnect() {
        try {
            if (connectDisposable != null) {
                connectDisposable.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connectDisposable = null;
        }
    }

    /**
     * The field is cleared and the state reset in finally, so a close that throws still leaves no
     * stale socket.
     */
    private void closeBluetoothSocket() {
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bluetoothSocket = null;
            state = State.IDLE;
        }
    }

    /**
     * 描述: 连接已配对的蓝牙设备
     */
    private void connectBluetoothDevice(PrintDevice item) {
        Log.d(TAG, "connectBluetoothDevice: cancelDiscovery"
                + " name=" + item.getName()
                + ",address=" + item.getAddress()
        );
        // Rows without a device, such as headers, cannot connect.
        BluetoothDevice remoteDevice = item.getDevice();
        if(remoteDevice==null){
            return ;
        }

        BluetoothDevice connectedDevice = BluetoothHelper.getConnectedDevice();
        if (connectedDevice != null) {
            String deviceAddress = connectedDevice.getAddress();
            // A new attempt is skipped only when BluetoothHelper's connected device, set by the
            // ACL broadcast, has the same address and the socket stored here is still connected;
            // otherwise the old socket is replaced.
            if (deviceAddress.equals(remoteDevice.getAddress()) && bluetoothSocket != null) {
                boolean connected = bluetoothSocket.isConnected();
                if(connected){
                    return;
                }
            }
        }
        // Disposes any earlier attempt so that only one connect stream is subscribed at a time, and
        // closes the earlier socket. stop() also resets state to IDLE, here on the main thread,
        // before the subscription below sets CONNECTING; the field and the state are only touched
        // on the main thread.
        stop();
        // The stream emits at most one socket and then completes. tryOnError reports the failure
        // without raising an undeliverable error when the subscription was already disposed.
        connectDisposable = Flowable.create((FlowableOnSubscribe<BluetoothSocket>) emitter -> {
                    BluetoothSocket bluetoothSocket = null;
                    try {
                        // Discovery still running would slow the connect, so it is cancelled
                        // first.
                        bluetoothAdapter.cancelDiscovery();
                        bluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(UUID_OTHER_DEVICE);
                        Log.d(TAG, "connectBluetoothDevice: connecting");
                        // connect blocks the io thread until the link is up or it throws.
                        bluetoothSocket.connect();
                        Log.d(TAG, "connectBluetoothDevice: connected");
                        emitter.onNext(bluetoothSocket);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "connectBluetoothDevice: tryOnError()");
                        emitter.tryOnError(e);
                    } finally {
                        // A socket that failed to connect, or whose attempt was disposed
                        // meanwhile, reaches no one and is closed here.
                        if (bluetoothSocket != null && (!bluetoothSocket.isConnected() || emitter.isCancelled())) {
                            try {
                                bluetoothSocket.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // After an error, or after disposal, this onComplete is ignored because
                        // the stream has already ended.
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bluetoothSocket -> {//连接成功
                            this.bluetoothSocket = bluetoothSocket;//蓝牙连接
                            state = State.CONNECTED;
                            Log.d(TAG, "connectBluetoothDevice: onWeighConnected");
                        },
                        throwable -> {//连接失败
                            throwable.printStackTrace();
                            state = State.CONNECT_ERROR;
                            hideLoading();
                            ToastUtil.toast("连接失败");
                            Log.d(TAG, "connectBluetoothDevice: error");
                        },
                        () -> {
                            Log.d(TAG, "connectBluetoothDevice: ()");
                            hideLoading();
                        },
                        subscription -> {//开始连接
                            // Without this request the buffered socket would never be delivered to
                            // onNext. This callback runs on the calling main thread before the
                            // connect work starts on the io thread.
                            subscription.request(Long.MAX_VALUE);
                            state = State.CONNECTING;
                            showLoading("连接中...");
                            Log.d(TAG, "connectBluetoothDevice: subscription");
                        });
    }

    /**
     * Connection states for the connect stream; see the state field for the transitions.
     */
    enum State {
        IDLE,
        CONNECT_ERROR,
        CONNECTING,
        CONNECTED
    }

    @OnClick({R.id.tv_search})

    public void onViewClicked(View view) {
        // With the permission held, it only restarts discovery; without it, it asks again, and a
        // grant runs the full initBluetooth setup once more.
        if (view.getId() == R.id.tv_search) {
            if (PermissionManager.hasPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                BluetoothHelper.startDiscover(bluetoothAdapter);
            } else {
                notifyPermission();
            }
        }
    }

    //RxJava2连接蓝牙重试的配置
    public static class RetryFunction implements io.reactivex.functions.Function<Flowable<Throwable>, Publisher<?>> {
        private static final String TAG        = "RetryFunction";
        /**
         * With a limit of 2, the first error waits delaySeconds and retries once; the second error
         * is passed on, and later errors are dropped by takeWhile.
         */
        private static final int    retryCount = 2;
        private static final Long delaySeconds = 5L;

        @Override
        public Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Exception {
            // Trace: on the first error getAndIncrement returns 0, which passes; counter is now 1,
            // which is below 2, so flatMap returns a 5 second timer. On the second error it
            // returns 1, which passes; counter is now 2, so flatMap returns the error itself.
            final AtomicInteger counter = new AtomicInteger();
            return throwableFlowable//上一错误
                    .takeWhile(new Predicate<Throwable>() {//接收错误
                        @Override
                        public boolean test(Throwable throwable) throws Exception {
                            return counter.getAndIncrement() < retryCount;
                        }
                    }).flatMap(new io.reactivex.functions.Function<Throwable, Flowable<Long>>() {
                        @Override
                        public Flowable<Long> apply(Throwable throwable) throws Exception {
                            if (counter.get() < retryCount) {
                                return Flowable.timer(delaySeconds, TimeUnit.SECONDS);//开始下一次重试
                            }
                            return Flowable.error(throwable);//不继续重试
                        }
                    });
        }

    }

    /**
     * One list row: either a header, with only the header and bonded flags set, or a device, with
     * address, name, bonded flag and BluetoothDevice. As an inner class, each instance refers to
     * the activity.
     */
    public class PrintDevice implements Cloneable {
        private boolean         header   = false;
        private boolean         bonded   = false;//是否已经配对
        private boolean         connected   = false;//是否已经连接
        private String          name;
        private String          aliasName;
        private String          address;
        private BluetoothDevice device;
        private int             type;

        /**
         * Shallow copy by Object.clone; the device reference and strings are shared, not copied.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public void setDevice(BluetoothDevice device) {
            this.device = device;
        }

        public boolean isHeader() {
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }

        public boolean isBonded() {
            return bonded;
        }

        public void setBonded(boolean bonded) {
            this.bonded = bonded;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAliasName() {
            return aliasName;
        }

        public void setAliasName(String aliasName) {
            this.aliasName = aliasName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isConnected() {
            return connected;
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }
    }
}
