/*
 * Robolectric tests of BluetoothConnectActivity and BluetoothHelper against shadowed Bluetooth.
 * setUp turns the adapter on, grants coarse location and bonds one named printer. The tests then
 * send discovery, link and state broadcasts, read the names of the list's rows, click a row to
 * connect, and check the socket, toast, row icons and connected device. tearDown clears the
 * helper's connected device, so no test starts with the previous one's printer. row measures and
 * lays out the RecyclerView by hand each time, because its view holders exist only after a layout
 * pass.
 */
package com.elnora.ydp;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnora.ydp.util.BluetoothHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectActivityTest {
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;

    @After
    public void tearDown() {
        BluetoothHelper.setConnectedDevice(null);
    }

    /**
     * sendBroadcast only queues the delivery; idling the main looper runs the activity's receivers
     * before the test asserts.
     */
    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measuring and laying out at a fixed 480 by 1600 on every call makes the holders reflect data
     * changed since the last call; without a layout findViewHolderForAdapterPosition would find
     * nothing.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects the header rows as well as the device rows, so with one bonded and one found device
     * the result has four names.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Same address every time, so socket() and the activity work with the same shadowed
        // device.
        printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("GP-58");
        // Only this printer is bonded; any other device has to arrive by a discovery broadcast.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /**
     * Built from the printer and a fixed UUID; the tests read the activity's connection state
     * through this socket.
     */
    private BluetoothSocket socket() throws Exception {
        return printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void askingToBeDiscoverableStartsTheSystemsRequest() {
        // Only the action of the started intent is checked, as the shadow records the request
        // instead of showing anything.
        BluetoothHelper.visible(BluetoothAdapter.getDefaultAdapter());
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
    }

    @Test
    public void printersAreListedUnderTheirHeadersAndABondedOneConnects() throws Exception {
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(other).setName("XP-80");

        // setup takes the activity through create, start and resume, so its receivers are
        // registered before the broadcast below.
        ActivityController<BluetoothConnectActivity> controller = Robolectric.buildActivity(BluetoothConnectActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        // Bonded header, bonded printer, found header, found device, which puts GP-58 at position
        // 1 and XP-80 at position 3.
        assertEquals("[已配对的打印设备, GP-58, 未连接的打印设备, XP-80]", rows(list).toString());

        row(list, 1).performClick();
        // The connect runs off the main thread; waitUntil idles the main looper until the socket
        // reports connected or ten seconds pass.
        AppTestSupport.waitUntil(() -> socket().isConnected());
        // The system reports the link once the socket is up.
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        assertSame(printer, BluetoothHelper.getConnectedDevice());
        // The connect icon shows only on the connected printer's row, not on the found device's
        // row.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_connect).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.iv_connect).getVisibility());
        // Tearing the activity down closes the printer's socket, which the next assertion checks
        // at once.
        controller.pause().stop().destroy();
        assertFalse(socket().isConnected());
    }

    @Test
    public void leavingWhileAConnectRunsClosesItsSocket() throws Exception {
        // Set before the activity is built, so the connect that the click starts goes through a
        // socket already marked by blockConnect.
        shadowOf(socket()).blockConnect();
        ActivityController<BluetoothConnectActivity> controller = Robolectric.buildActivity(BluetoothConnectActivity.class).setup();
        row(controller.get().findViewById(R.id.recyclerView), 1).performClick();
        AppTestSupport.waitUntil(() -> socket().isConnected());
        controller.pause().stop().destroy();
        // Polled rather than asserted at once, so the close started by the teardown can land
        // within the ten seconds waitUntil allows.
        AppTestSupport.waitUntil(() -> !socket().isConnected());
    }

    @Test
    public void bondedPrintersAreListedOnceBluetoothIsSwitchedOn() throws Exception {
        // Bluetooth off and no bonded devices when the activity opens.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        RecyclerView list = Robolectric.buildActivity(BluetoothConnectActivity.class).setup().get().findViewById(R.id.recyclerView);
        assertEquals("[已配对的打印设备, 未连接的打印设备]", rows(list).toString());
        // Resets the discovering flag, so the check at the end proves that the state broadcast
        // started a new discovery.
        adapter.cancelDiscovery();

        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // Switching on reloads the bonded devices, which now include the printer.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals("[已配对的打印设备, GP-58, 未连接的打印设备]", rows(list).toString());
        assertTrue(adapter.isDiscovering());
    }
}
