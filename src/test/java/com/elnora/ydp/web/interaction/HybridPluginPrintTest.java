package com.elnora.ydp.web.interaction;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.DebugActivity;
import com.elnora.ydp.R;
import com.elnora.ydp.print.BluePrintConnectActivity;
import com.elnora.ydp.print.BluetoothDeviceVo;
import com.elnora.ydp.print.PrintEquipmentSetActivity;
import com.soldevel.common.dialog.PrintTipsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HybridPluginPrintTest {
    private static final Charset GBK = Charset.forName("GBK");

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private DebugActivity activity;
    private Thread reader;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.logIn();
        // The debug screen hosts the bridge as it does for its print buttons; its domain field
        // shows, and on pause keeps, the stand-in's address.
        activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PrintEquipmentSetActivity.mBluetoothDeviceVo = null;
        AppTestSupport.stopBackend();
    }

    /**
     * Chooses a printer as the printer setup does, and collects what is written to its socket
     * until the app closes it.
     */
    private void choosePrinter() throws IOException {
        final InputStream sink = shadowOf(printerSocket()).getOutputStreamSink();
        reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            int count;
            try {
                while ((count = sink.read(buffer)) > 0) {
                    printed.write(buffer, 0, count);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        reader.start();
    }

    private static BluetoothSocket printerSocket() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        PrintEquipmentSetActivity.mBluetoothDeviceVo = new BluetoothDeviceVo(printer, true);
        return printer.createRfcommSocketToServiceRecord(UUID.fromString(PrintEquipmentSetActivity.CONTENT_UUID));
    }

    private String waitForPrint() throws Exception {
        AppTestSupport.waitUntil(() -> !reader.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        return new String(printed.toByteArray(), GBK);
    }

    @Test
    public void saleOrderPrintsOnTheChosenPrinterWithTheServerFooter() throws Exception {
        choosePrinter();

        assertTrue(new HybridPlugin(null, activity).printSaleOrder(DebugActivity.orderJson));

        String receipt = waitForPrint();
        assertTrue(receipt.startsWith("\u001b@"));
        assertTrue(receipt.contains("交易店铺："));
        assertTrue(receipt.contains("收银员：示例门店"));
        assertTrue(receipt.contains("多单位多规格级sss修改名称&恢复ss  S / 10 / 红"));
        assertTrue(receipt.contains("谢谢惠顾!"));
        // CODE128 of the order number, then the footer lines of the stand-in's print settings.
        int barcode = receipt.indexOf("\u001dk\u0049\u0024{BCA236234-200627-000023456789012345");
        int footer = receipt.indexOf("谢谢惠顾，欢迎再次光临");
        assertTrue(barcode > 0 && footer > barcode);
        assertTrue(receipt.contains("客服电话：400-800-0000"));
        assertTrue(receipt.endsWith("\u001dV\u0001"));
    }

    @Test
    public void debugTicketPrintsItsColumnTitlesAndRows() throws Exception {
        choosePrinter();

        // This button prints the two-column sample ticket json_2.
        activity.findViewById(R.id.bt_permission_dialog).performClick();

        String ticket = waitForPrint();
        assertTrue(ticket.contains("商品"));
        assertTrue(ticket.contains("数量"));
        assertTrue(ticket.contains("苹果2是附近的风景大幅度"));
        assertTrue(ticket.contains("300,000,443个"));
        assertTrue(ticket.contains("{BXS00015-200910-00008"));
    }

    @Test
    public void aPrinterThatCannotBeReachedFailsThePrintWithoutALaterTimeout() throws Exception {
        // The stand-in socket fails to connect once closed.
        printerSocket().close();
        HybridPlugin plugin = new HybridPlugin(null, activity);

        assertTrue(plugin.printTicket(DebugActivity.printJson));
        AppTestSupport.waitUntil(() -> "打印失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(plugin.isOverTime);
    }

    @Test
    public void printingWithoutAChosenPrinterOffersThePrinterSetup() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        PrintEquipmentSetActivity.mBluetoothDeviceVo = new BluetoothDeviceVo(adapter.getRemoteDevice("00:11:22:33:44:55"), true);
        HybridPlugin plugin = new HybridPlugin(null, activity);
        assertTrue(plugin.bluetoothPrint("{\"type\":0}"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrintTipsDialog);
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(adapter).setEnabled(true);
        PrintEquipmentSetActivity.mBluetoothDeviceVo = null;
        assertTrue(plugin.printTicket(DebugActivity.printJson));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrintTipsDialog && dialog.isShowing());
        dialog.findViewById(R.id.confirmView).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BluePrintConnectActivity.class.getName(), next.getComponent().getClassName());
    }
}
