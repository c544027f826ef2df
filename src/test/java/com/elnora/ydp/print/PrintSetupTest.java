/*
 * Tests the Bluetooth printer setup screens under Robolectric. setUp grants coarse location,
 * enables the default adapter and bonds one device named GP-58. tearDown clears the static
 * mBluetoothDeviceVo so a device connected in one test is not seen in the next. Broadcasts stand
 * for system Bluetooth events and are delivered by idling the main looper; socket() gives the test
 * the socket for the printer and the activity's UUID to check connection state. The tests cover
 * connecting a bonded printer, pairing a found one, cancelling a pending connection, listing
 * printers after Bluetooth is switched on, saving the template size, and BaseObjAdapter's list
 * data.
 */
package com.elnora.ydp.print;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.R;
import com.soldevel.common.util.MMKVHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrintSetupTest {
    /**
     * Used to grant permissions, send broadcasts and read the activities the screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = device("00:11:22:33:44:55", "GP-58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    @After
    public void tearDown() {
        // The field is static, so without this reset it would carry over between tests.
        PrintEquipmentSetActivity.mBluetoothDeviceVo = null;
    }

    private BluetoothDevice device(String address, String name) {
        // The name is set on the shadow, since the screens list devices by their name.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private BluetoothSocket socket() throws Exception {
        // Uses the same UUID constant the activity connects with, so the test sees the socket the
        // activity's attempt uses.
        return printer.createRfcommSocketToServiceRecord(UUID.fromString(PrintEquipmentSetActivity.CONTENT_UUID));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it makes each broadcast handled before the
        // next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(ListView list, int position) {
        // Builds the row through the adapter with no view to reuse and reads the name shown in
        // tvEquipment.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvEquipment)).getText().toString();
    }

    @Test
    public void printerConnectedFromTheBondedListAndTemplateSizeSaved() throws Exception {
        ActivityController<BluePrintConnectActivity> settings = Robolectric.buildActivity(BluePrintConnectActivity.class).setup();
        TextView equipmentName = settings.get().findViewById(R.id.tvEquipmentName);
        // Before any printer is chosen, the name is empty and the default 58 template label shows.
        assertEquals("", equipmentName.getText().toString());
        assertEquals("默认模板(系统)", ((TextView) settings.get().findViewById(R.id.tvModelName)).getText().toString());

        settings.get().findViewById(R.id.rlPrintEquipment).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Paused while the equipment screen is in front; resuming it later must show the chosen
        // printer.
        settings.pause();
        ActivityController<PrintEquipmentSetActivity> equipment = Robolectric.buildActivity(PrintEquipmentSetActivity.class, next).setup();
        ListView bonded = equipment.get().findViewById(R.id.lfsConnected);
        assertEquals(1, bonded.getAdapter().getCount());
        assertEquals("GP-58", rowText(bonded, 0));
        // Opening the equipment screen starts discovery.
        assertTrue(adapter.isDiscovering());

        bonded.performItemClick(null, 0, 0);
        // Connecting runs off the main thread, so the test polls the socket until it is up.
        AppTestSupport.waitUntil(() -> socket().isConnected());
        // The system reports the link once the socket is up.
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        // The connected device is published through the activity's static holder.
        assertSame(printer, PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice());
        equipment.pause().stop().destroy();
        // Destroying the equipment screen closes the printer socket.
        assertFalse(socket().isConnected());

        settings.resume();
        assertEquals("GP-58", equipmentName.getText().toString());

        settings.get().findViewById(R.id.rlPrintModel).performClick();
        PrintModelSetActivity model = Robolectric.buildActivity(PrintModelSetActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertEquals(View.VISIBLE, model.findViewById(R.id.ivSelected58).getVisibility());
        // Choosing 80 hides the 58 check mark before anything is saved.
        model.findViewById(R.id.rlPrint80).performClick();
        assertEquals(View.GONE, model.findViewById(R.id.ivSelected58).getVisibility());
        shadowOf(model).clickMenuItem(R.id.action_save);
        // Save writes the choice to MMKV under "printModelSize" and closes the screen; a reopened
        // screen reads it back.
        assertEquals(80, MMKVHelper.getInt("printModelSize"));
        assertTrue(model.isFinishing());
        PrintModelSetActivity reopened = Robolectric.buildActivity(PrintModelSetActivity.class).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.ivSelected80).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.ivSelected58).getVisibility());
    }

    @Test
    public void foundPrinterIsListedPairedAndMovedToTheBondedList() {
        PrintEquipmentSetActivity activity = Robolectric.buildActivity(PrintEquipmentSetActivity.class).setup().get();
        ListView bonded = activity.findViewById(R.id.lfsConnected);
        ListView found = activity.findViewById(R.id.lfsUnConnected);
        BluetoothDevice other = device("66:77:88:99:AA:BB", "XP-80");
        // Four found events: the new XP-80, a device whose name is only a blank, the already
        // bonded printer, and XP-80 again.
        for (BluetoothDevice device : new BluetoothDevice[]{other, device("01:02:03:04:05:06", " "), printer, other}) {
            broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // A nameless device, a bonded one and a repeat are left out.
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("XP-80", rowText(found, 0));

        // Tapping a found printer starts pairing, shows a toast and stops discovery.
        found.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("配对中...", ShadowToast.getTextOfLatestToast());
        assertTrue(!adapter.isDiscovering());

        // Once bonded, the printer moves from the found list to the top of the bonded list: found
        // 0, bonded 2.
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, other)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        assertEquals("配对成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, found.getAdapter().getCount());
        assertEquals(2, bonded.getAdapter().getCount());
        assertEquals("XP-80", rowText(bonded, 0));
    }

    @Test
    public void aSecondTapClosesThePendingSocketAndCancelsItsTimer() throws Exception {
        // Configured before the screen opens, on the socket the activity's connection attempt
        // uses.
        shadowOf(socket()).blockConnect();
        ActivityController<PrintEquipmentSetActivity> equipment = Robolectric.buildActivity(PrintEquipmentSetActivity.class).setup();
        ListView bonded = equipment.get().findViewById(R.id.lfsConnected);
        bonded.performItemClick(null, 0, 0);
        AppTestSupport.waitUntil(() -> socket().isConnected());
        // timer is private, so reflection reads the first attempt's Timer before the second tap
        // replaces it.
        Field timer = PrintEquipmentSetActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Timer first = (Timer) timer.get(equipment.get());

        // A second tap on the same row closes the pending socket.
        bonded.performItemClick(null, 0, 0);
        assertFalse(socket().isConnected());
        try {
            // java.util.Timer throws IllegalStateException when scheduling on a cancelled timer,
            // so reaching the next line means it was not cancelled.
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 1);
            throw new AssertionError("the first attempt's timer is still running");
        } catch (IllegalStateException cancelled) {
            // A cancelled Timer takes no more tasks.
        }
        equipment.destroy();
    }

    @Test
    public void bondedPrintersAreListedOnceBluetoothIsSwitchedOn() {
        shadowOf(adapter).setEnabled(false);
        // With Bluetooth off and nothing bonded, the screen opens with an empty bonded list.
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        PrintEquipmentSetActivity activity = Robolectric.buildActivity(PrintEquipmentSetActivity.class).setup().get();
        ListView bonded = activity.findViewById(R.id.lfsConnected);
        assertEquals(0, bonded.getAdapter().getCount());
        // Stops discovery so the later check shows it was restarted by the state change.
        adapter.cancelDiscovery();

        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // On STATE_ON the screen reloads the bonded devices and starts discovery again.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(1, bonded.getAdapter().getCount());
        assertEquals("GP-58", rowText(bonded, 0));
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void listDataAddsToAFreshAdapter() {
        // getView is stubbed out because only the list data is checked.
        BaseObjAdapter<String> adapter = new BaseObjAdapter<String>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        adapter.addListData(Collections.singletonList("GP-58"));
        // Adding at index 0 puts XP-80 in front of GP-58, giving [XP-80, GP-58].
        adapter.addListData(0, Collections.singletonList("XP-80"));
        assertEquals("[XP-80, GP-58]", adapter.getListData().toString());
    }
}
