/*
 * Lists the phone's bonded and nearby Bluetooth devices, pairs a tapped nearby device, and opens
 * an RFCOMM socket to a tapped bonded one. Setup runs in a set order: init builds the views, lists
 * and adapters, then asks for coarse location; only when that is granted does initBluetooth fill
 * the bonded list, register the broadcast receiver and start a search. From then on the receiver
 * keeps both lists and the search button in step with discovery, bonding and link events. A
 * connect attempt runs socket.connect on a worker thread, while a 15-second timer reads the
 * isOverTime flag, which the ACL-connected broadcast clears, to decide whether to report a
 * timeout. The static mBluetoothDeviceVo holds the device last seen connected, so it outlives this
 * screen.
 */
package com.elnora.ydp.print;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ToastUtil;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.R;
import com.elnora.ydp.util.BluetoothHelper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class PrintEquipmentSetActivity extends AppActivity {

    /**
     * Opens this screen from the given context with no extras; nothing is passed in, so all state
     * comes from Bluetooth itself and the static mBluetoothDeviceVo.
     */
    public static void start(Context context){
        Intent starter = new Intent(context,PrintEquipmentSetActivity.class);
        context.startActivity(starter);
    }

    //UUID 00001101-0000-1000-8000-00805f9b34fb
    public static final String CONTENT_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private static final int INIT_PERMISSION_CODE = 910;


    private static final String TAG = "PrintEquipmentSet";

    /**
     * Set only in initBluetooth, which runs after the location permission is granted; the search
     * button, the row taps, the receiver and onDestroy all use it.
     */
    private BluetoothAdapter bluetoothAdapter;


    private ListViewForScrollView lfsConnected;

    private ListViewForScrollView lfsUnConnected;

    /**
     * The bonded devices; the receiver rebuilds it from getBondedDevices on found and adapter-on
     * events. unConnectedList holds discovered devices with a non-blank name whose address is in
     * neither list.
     */
    private ArrayList<BluetoothDeviceVo> connectedList;//配对过的列表
    private ArrayList<BluetoothDeviceVo> unConnectedList;

    private TextView btnSearchBlue;
    /**
     * The one RFCOMM socket for this screen; each new attempt closes the previous one, and the
     * timeout task and onDestroy close it too.
     */
    private BluetoothSocket socket = null;
    private Thread thread = null;
    private ConnectedDeviceAdapter connectedDeviceAdapter;
    private UnConnectedDeviceAdapter unConnectedDeviceAdapter;

    /**
     * Static, so the chosen device is still readable after this activity finishes. It is set on
     * ACL connect and cleared on ACL disconnect of any device in the bonded list. onDestroy fills
     * it from a flagged row if it is still null, and the bonded adapter marks any row with its
     * address as connected.
     */
    public static BluetoothDeviceVo mBluetoothDeviceVo = null;

    @Nullable
    @Override
    protected MvpPresenter initPresenter() {
        // No presenter; all logic lives in this activity.
        return null;
    }

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // initPrintEquipment must run before the permission request, because initBluetooth,
        // reached through onPermissionGranted, adds to the lists and adapters it creates.
        initActionBarBackground();
        initPrintEquipment();
        notifyPermission();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_print_equipment_set;
    }

    /**
     * Shows the up arrow, hides the home icon and tints the bar with the status-bar color. Any
     * exception, such as the null pointer thrown when the theme has no action bar, is printed and
     * the screen carries on without styling.
     */
    protected void initActionBarBackground(){
        try {
            ActionBar bar = getSupportActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(false);

            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this,R.color.common_color_status_bar));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void notifyPermission(){
        // Request code 103 is the one onPermissionGranted matches to start Bluetooth setup.
        PermissionManager.requestPermission(this,103,Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Only code 103 starts Bluetooth setup; any other granted request is ignored here.
        if(requestCode == 103){
            initBluetooth();
        }
    }

    /**
     * Does nothing beyond a toast if the device has no adapter. Otherwise it asks to turn
     * Bluetooth on if needed, loads the bonded devices into the top list, registers the receiver
     * for seven actions, and starts a search whose results arrive as ACTION_FOUND broadcasts.
     */
    private void initBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null){
            ToastUtil.toast("设备不支持蓝牙");
            return;
        }
        // The enable prompt is not waited for; the bonded-device query and discovery below run
        // straight away, while the adapter may still be off. Then they find nothing, and the
        // receiver repeats them once the adapter reports it is on.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enable.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(enable);
        }
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

        // getBondedDevices can return null, for example when the adapter is off, which is why the
        // loop is guarded.
        if(devices != null ){
            for (BluetoothDevice device: devices){
                BluetoothDeviceVo bluetoothDeviceVo = new BluetoothDeviceVo(device,false);
                connectedList.add(bluetoothDeviceVo);
            }
        }

        // The list is handed to the adapter before the adapter is attached, so the first layout
        // already shows the bonded rows.
        connectedDeviceAdapter.setListData(connectedList);
        lfsConnected.setAdapter(connectedDeviceAdapter);

        //注册蓝牙广播接收器
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND);
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        //连接成功
        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        //断开连接
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The receiver is registered here rather than in init, so without the permission it is
        // never registered; onDestroy allows for that.
        registerReceiver(receiver,intent);

        //扫描附近蓝牙设备
        bluetoothAdapter.startDiscovery();

    }

    /**
     * Finds the views, wires the search button and both list click listeners, then creates the
     * lists and adapters. The listeners run only on later taps, so creating the lists after wiring
     * them leaves no gap.
     */
    private void initPrintEquipment(){

        lfsConnected = findViewById(R.id.lfsConnected);
        lfsUnConnected = findViewById(R.id.lfsUnConnected);
        btnSearchBlue = findViewById(R.id.btnSearchBlue);

        btnSearchBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search only starts when the permission is held; otherwise the request is
                // made again, which on grant runs the whole of initBluetooth.
                if(PermissionManager.hasPermissionGranted(PrintEquipmentSetActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION)){
                    BluetoothHelper.startDiscover(bluetoothAdapter);
                }else {
                    notifyPermission();
                }
            }
        });
        lfsConnected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //暂停蓝牙扫描
                bluetoothAdapter.cancelDiscovery();
                BluetoothDeviceVo item  = connectedDeviceAdapter.getItem(i);
                connectBlueEquipment(item);
            }
        });


        lfsUnConnected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //暂停蓝牙扫描
                bluetoothAdapter.cancelDiscovery();
                BluetoothDeviceVo item  = unConnectedDeviceAdapter.getItem(i);
                BluetoothDevice bluetoothDevice = item.getDevice();
                int bondState = bluetoothDevice.getBondState();
                // Only devices with no bond start pairing; tapping one that is bonding or bonded
                // does nothing. The toast only means the request went out; the result comes back
                // as ACTION_BOND_STATE_CHANGED.
                if(bondState== BluetoothDevice.BOND_NONE){
                    //配对
                    try {
                        // createBond is looked up by name and invoked through reflection; a
                        // missing method or an exception from the call lands in the catch and
                        // shows the failure toast.
                        Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                        createBondMethod.invoke(item.getDevice());
                        ToastUtil.toast("配对中...");
                    } catch (Exception e) {
                        ToastUtil.toast("配对失败");
                        e.printStackTrace();
                    }
                }
            }
        });
        connectedList = new ArrayList<>();
        unConnectedList = new ArrayList<>();
        connectedDeviceAdapter = new ConnectedDeviceAdapter();
        unConnectedDeviceAdapter = new UnConnectedDeviceAdapter();
    }

    private Timer timer;

    /**
     * Set to true at the start of each attempt and cleared by the ACL-connected broadcast or the
     * already-connected early return. The timer reads it on its own thread after 15 seconds.
     */
    private boolean isOverTime;

    /**
     * Either returns at once when the tapped device is already linked, or replaces the socket and
     * starts a new attempt. Success is never seen here: the receiver's ACL_CONNECTED branch clears
     * isOverTime, hides the loading view and marks the row. Example: tapping the stored device
     * while its socket is connected returns with no new socket, while tapping another device
     * closes the old socket and connects to the new one.
     */
    private void connectBlueEquipment(final BluetoothDeviceVo bluetoothDeviceVo) {
        try {
            isOverTime = true;
            BluetoothDevice device = bluetoothDeviceVo.getDevice();
            if(mBluetoothDeviceVo !=null){
                String address = mBluetoothDeviceVo.getDevice().getAddress();
                String address1 = device.getAddress();
                // The early return needs three things: a stored device, the same address as the
                // tapped one, and an existing socket; isConnected then decides.
                if(address.equals(address1) && socket !=null){
                    boolean connected = socket.isConnected();
                    if(connected){
                        //  已连接，直接返回
                        isOverTime = false;
                        return;
                    }
                }
            }
            if(socket!=null){
                // The old socket is closed before the field is overwritten, so at most one socket
                // stays open from this screen.
                socket.close();
            }

            // Creating the socket does not connect it; connect blocks until it succeeds or fails,
            // so it runs on the worker thread below.
            socket = device.createRfcommSocketToServiceRecord(UUID.fromString(CONTENT_UUID));
            showLoading("连接中...");
            thread =new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On failure only the loading view is hidden and no toast is shown; on
                        // success nothing happens in this thread, and the broadcast reports it.
                        socket.connect();
                    } catch (IOException e) {
                        e.printStackTrace();
                        hideLoading();
                    }
                }
            });
            thread.start();

            // One-shot check after 15 * 1000 = 15000 ms. A new Timer is created on each connect
            // attempt, after the previous attempt's one is cancelled.
            if(timer!=null){
                timer.cancel();
            }
            timer = new Timer();
            if(timer!=null){
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Example: no ACL_CONNECTED within 15000 ms leaves isOverTime true, so the
                        // loading view hides, the timeout toast shows and the socket is closed,
                        // which makes a pending connect throw in the worker thread.
                        if(isOverTime){
                            hideLoading();
                            ToastUtil.toast("连接超时");
                            try {
                                if(socket!=null){
                                    socket.close();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                },15*1000);

            }

        } catch (Exception e) {
            // Reached when closing the old socket or creating the new one throws; the attempt ends
            // with the failure toast and no timer is scheduled.
            e.printStackTrace();
            ToastUtil.toast("连接失败");
            hideLoading();
        }

    }

    //蓝牙广播接收器
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //找到蓝牙设备
                Log.d(TAG, "onReceive: ACTION_FOUND");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    Set<BluetoothDevice> bondDevices = bluetoothAdapter.getBondedDevices();
                    // The bonded list is rebuilt on every found device, but only when at least one
                    // bonded device exists; with none, the list is left as it was.
                    if(bondDevices!= null && bondDevices.size()>0){
                        connectedList.clear();
                        for (BluetoothDevice bondDevice : bondDevices) {
                            BluetoothDeviceVo bluetoothDeviceVo = new BluetoothDeviceVo(bondDevice,false);
                            connectedList.add(bluetoothDeviceVo);
                        }
                        connectedDeviceAdapter.setListData(connectedList);
                        lfsConnected.setAdapter(connectedDeviceAdapter);
                        connectedDeviceAdapter.notifyDataSetChanged();
                    }

                    boolean connected = isContains(connectedList, device);

                    boolean unConnected = isContains(unConnectedList, device);

                    // Example: a device named "  " or with no name is skipped, as is one whose
                    // address is already bonded or already listed, so each address appears once.
                    if(!connected && !unConnected && !TextUtils.isEmpty(device.getName()) && !TextUtils.isEmpty(device.getName().trim())){
                        BluetoothDeviceVo deviceVo = new BluetoothDeviceVo(device, false);
                        unConnectedList.add(deviceVo);
                    }

                }
                // The adapter is reattached on every found event, even when the extra had no
                // device.
                unConnectedDeviceAdapter.setListData(unConnectedList);
                lfsUnConnected.setAdapter(unConnectedDeviceAdapter);
                unConnectedDeviceAdapter.notifyDataSetChanged();
            }else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Bluetooth switched on after the screen opened: the bonded list is filled and the
                // search started.
                if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON){
                    Set<BluetoothDevice> bondDevices = bluetoothAdapter.getBondedDevices();
                    connectedList.clear();
                    if(bondDevices != null){
                        for (BluetoothDevice bondDevice : bondDevices) {
                            connectedList.add(new BluetoothDeviceVo(bondDevice,false));
                        }
                    }
                    connectedDeviceAdapter.notifyDataSetChanged();
                    bluetoothAdapter.startDiscovery();
                }
            }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d(TAG, "onReceive: 搜索");
                //扫描结束
                btnSearchBlue.setClickable(true);
                btnSearchBlue.setText("搜索");

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                //开始扫描
                Log.d(TAG, "onReceive: 搜索中");
                // While searching, the button cannot be clicked, so a second tap cannot restart
                // discovery.
                btnSearchBlue.setClickable(false);
                btnSearchBlue.setText("搜索中...");
            }else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                Log.d(TAG, "onReceive: 配对成功");
                BluetoothDevice devices = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only BOND_BONDED is handled; BONDING and NONE fall through with no change. The
                // new bond is added at the top of the bonded rows and removed, matched by address,
                // from the nearby rows.
                switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                    //已经配对的
                    case BluetoothDevice.BOND_BONDED:
                        connectedDeviceAdapter.addItem(0,new BluetoothDeviceVo(devices,false));
                        BluetoothDeviceVo deviceVo = getBluetoothDeviceVo(unConnectedList, devices);
                        if(deviceVo!=null){
                            unConnectedDeviceAdapter.deleteItem(deviceVo);
                        }
                        unConnectedDeviceAdapter.notifyDataSetChanged();

                        connectedDeviceAdapter.notifyDataSetChanged();
                        ToastUtil.toast("配对成功");
                        break;
                }

            }else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
                Log.d(TAG, "onReceive: ACTION_ACL_CONNECTED");
                // Clearing this stops the pending timeout task from reporting, whichever device
                // connected.
                isOverTime = false;
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The device is looked up by address in the bonded list; if it is not there, no
                // row is marked and mBluetoothDeviceVo stays as it was, but the loading view still
                // hides.
                BluetoothDeviceVo deviceVo = getBluetoothDeviceVo(connectedList, bluetoothDevice);
                if(deviceVo != null){
                    List<BluetoothDeviceVo> listData = connectedDeviceAdapter.getListData();
                    // Every flag in the adapter's data is cleared first, so the previous device
                    // loses its mark before the new one gets it.
                    for(BluetoothDeviceVo vo : listData){
                        vo.setConneted(false);
                    }
                    deviceVo.setConneted(true);
                    connectedDeviceAdapter.replaceItem(deviceVo);
                    connectedDeviceAdapter.notifyDataSetChanged();
                    mBluetoothDeviceVo = deviceVo;
                    ToastUtil.toast("连接成功");
                }
                hideLoading();
            }else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {//蓝牙和设备断开
                Log.d(TAG, "onReceive: ACTION_ACL_DISCONNECTED");
                // Any device from the bonded list that drops its link clears the stored device,
                // even if a different device was the stored one.
                BluetoothDevice device1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothDeviceVo bluetoothDeviceVo = getBluetoothDeviceVo(connectedList, device1);
                if(bluetoothDeviceVo!=null){
                    bluetoothDeviceVo.setConneted(false);
                    connectedDeviceAdapter.replaceItem(bluetoothDeviceVo);
                    connectedDeviceAdapter.notifyDataSetChanged();
                    mBluetoothDeviceVo = null;
                }

            }
        }
    };

    /**
     * Rows for bonded devices, showing the name and a check icon when the device is marked
     * connected. Row views are reused through the tag-held ViewHolder.
     */
    class ConnectedDeviceAdapter extends BaseObjAdapter<BluetoothDeviceVo>{

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_print_equipment,null);
                viewHolder.tvEquipment  = convertView.findViewById(R.id.tvEquipment);
                viewHolder.ivConnected = convertView.findViewById(R.id.ivConnected);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            BluetoothDeviceVo item = getItem(i);
            String name = item.getDevice().getName();
            String address = item.getDevice().getAddress();
            if(!TextUtils.isEmpty(name)){
                viewHolder.tvEquipment.setText(name);
            }
            //以前保存的有的话，直接为true
            if(mBluetoothDeviceVo !=null){
                if(mBluetoothDeviceVo.getDevice().getAddress().equals(address)){
                    item.setConneted(true);
                }
            }


            if(item.isConneted()){
                viewHolder.ivConnected.setVisibility(View.VISIBLE);
            }else {
                viewHolder.ivConnected.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
    /**
     * Rows for nearby devices; the address is shown when the name is empty, so every row has a
     * label.
     */
    class UnConnectedDeviceAdapter extends BaseObjAdapter<BluetoothDeviceVo>{

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_print_equipment,null);
                viewHolder.tvEquipment  = convertView.findViewById(R.id.tvEquipment);
                viewHolder.ivConnected = convertView.findViewById(R.id.ivConnected);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            BluetoothDeviceVo item = getItem(i);
            String name = item.getDevice().getName();
            if (!TextUtils.isEmpty(name)) {
                viewHolder.tvEquipment.setText(name);
            } else {
                viewHolder.tvEquipment.setText(item.getDevice().getAddress());
            }

            return convertView;
        }
    }
    /**
     * Kept in each row's tag so a reused row skips the view lookups.
     */
    class ViewHolder{
        TextView tvEquipment;
        ImageView ivConnected;
    }
    /**
     * Returns the first entry whose device address equals the given device's, or null for a null
     * or empty list or no match.
     */
    public BluetoothDeviceVo getBluetoothDeviceVo(ArrayList<BluetoothDeviceVo> list, BluetoothDevice device){
        if(list!=null &&list.size()>0){
            for (BluetoothDeviceVo vo:list){
                BluetoothDevice voDevice = vo.getDevice();
                if(voDevice.getAddress().equals(device.getAddress())){
                    return vo;
                }
            }
        }
        return null;
    }
    /**
     * Uses the same address match as getBluetoothDeviceVo but returns only whether a match exists.
     */
    public boolean isContains(ArrayList<BluetoothDeviceVo> connectedList, BluetoothDevice device) {

        if (connectedList == null || connectedList.size() == 0) {
            return false;
        }
        boolean result = false;
        for (BluetoothDeviceVo bluetoothDevice : connectedList) {
            BluetoothDevice voDevice = bluetoothDevice.getDevice();
            if (voDevice.getAddress().equals(device.getAddress())) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Tears down in order: stop discovery, unregister the receiver, cancel the timer and close the
     * socket, then make sure the static device is set if some row is still marked.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bluetoothAdapter!=null){
            bluetoothAdapter.cancelDiscovery();
        }

        if(receiver !=null){
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver was never
                // registered, which happens when initBluetooth never ran; setting receiver to null
                // after this makes the block run once.
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // 未注册（无权限或设备不支持蓝牙）
                e.printStackTrace();
            }
            receiver = null;
        }

        if(timer!=null){
            timer.cancel();

        }
        // The connection made here ends with the screen; printing opens its own.
        try {
            if(socket!=null){
                socket.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }

        // Only fills a missing value; when several rows are flagged, the loop keeps the last one,
        // so in the list A(flagged), B(flagged) B is stored.
        if(mBluetoothDeviceVo ==null){
            if(connectedList !=null && connectedList.size()>0){
                for (BluetoothDeviceVo v:connectedList){
                    if(v.isConneted()){
                        mBluetoothDeviceVo  =v;
                    }
                }
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared menu and lets isSaveEnable decide whether the save item shows.
        onMenuInflater(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen; returning false does not stop the finish, which has
                // already been requested.
                finish();
                return false;
            case R.id.action_save:
                onSelectedSave();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    protected void onMenuInflater(Menu menu) {
        getMenuInflater().inflate(R.menu.menus, menu);
        initMenuItem(menu, R.id.action_save, isSaveEnable());
    }

    /**
     * Visibility and enabled state both follow the same flag, so a hidden item is never clickable.
     */
    private void initMenuItem(Menu menu, int itemId, boolean save) {
        MenuItem saveItem = menu.findItem(itemId);
        saveItem.setVisible(save);
        saveItem.setEnabled(save);
    }

    /**
     * Returns false, so the save item stays hidden and disabled unless a subclass overrides this
     * and onSelectedSave.
     */
    protected boolean isSaveEnable() {
        return false;
    }


    /**
     * Empty hook run when save is chosen; it does nothing here.
     */
    protected void onSelectedSave(){

    }

}
