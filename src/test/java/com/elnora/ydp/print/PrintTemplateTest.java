package com.elnora.ydp.print;

import com.elnora.ydp.web.interaction.HybridPlugin;
import com.soldevel.network.entity.OrderPrintVo;
import com.soldevel.network.entity.PrintSettingResult;
import com.soldevel.network.util.JacksonEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrintTemplateTest {
    private static final Charset GBK = Charset.forName("GBK");

    /**
     * The lines of the receipt as text: each unit's text, or its table cells joined by "|".
     */
    private static String text(List<PrintUnit> units) {
        StringBuilder builder = new StringBuilder();
        for (PrintUnit unit : units) {
            builder.append(unit.getTextArray() != null ? String.join("|", unit.getTextArray()) : unit.getText()).append('\n');
        }
        return builder.toString();
    }

    private static List<PrintUnit> customerOrder(int type, String extra) {
        String json = ("{'type':" + type + ",'title':'订单','createName':'示例门店','orderNum':'DH-001','createTime':0,"
                + "'originalAmount':'30.00','orderAmount':'30.00','contactName':'张三','deliveryAddress':'深圳',"
                + "'orderDetails':[{'productName':'苹果','productSpec':'{\\'颜色\\':\\'红\\',\\'尺码\\':\\'L\\'}',"
                + "'productUnit':'件','count':2,'price':'15.00','amount':'30.00','isGift':false},"
                + "{'productName':'赠品袋','productUnit':'个','count':1,'price':'0.00','amount':'0.00','isGift':true}]"
                + extra + "}").replace('\'', '"');
        return PrintTemplate.createCustomerOrderTemplate58(JacksonEngine.fromJson(json, CustomerOrderReceipts.class));
    }

    @Test
    public void customerOrderReceiptFollowsItsType() {
        String order = text(customerOrder(0, ""));
        assertTrue(order.contains("01、|苹果  红 / L\n|15.00|2件|30.00\n"));
        assertTrue(order.contains("02、|[赠]赠品袋\n"));
        assertTrue(order.contains("订单金额|30.00"));

        String returned = text(customerOrder(1, ""));
        assertTrue(returned.contains("|15.00|-2件|30.00\n"));
        assertTrue(returned.contains("应退金额|30.00"));

        String stockOut = text(customerOrder(2, ""));
        assertTrue(stockOut.contains("出库单号：DH-001"));
        assertTrue(stockOut.contains("|2件\n"));
        assertTrue(stockOut.contains("收货人：张三\n收货地址：深圳\n"));
        assertFalse(stockOut.contains("原价金额"));

        String fleet = text(customerOrder(3, ",'express':{'dispatchMethod':1,'plateNumber':'粤B12345','driverName':'李四'}"
                .replace('\'', '"')));
        assertTrue(fleet.contains("物流信息：自有物流\n车牌号：粤B12345\n司机：李四\n"));
        assertFalse(fleet.contains("原价金额") || fleet.contains("收货人"));
        String courier = text(customerOrder(3, ",'express':{'dispatchMethod':2,'expressCompany':'顺丰','expressNum':'SF1'}"
                .replace('\'', '"')));
        assertTrue(courier.contains("物流信息：快递发货\n物流公司：顺丰\n物流单号：SF1\n"));
    }

    private static List<PrintUnit> saleOrder(int type) {
        String json = ("{'type':" + type + ",'title':'销售单','orderNum':'XS-001','createTime':0,'orderAmount':'20.00',"
                + "'orderDetails':[{'productName':'苹果','count':'2','price':'10.00','originalPrice':'12.00','amount':'20.00'}],"
                + "'orderPayDetails':[{'payment':'3','payAmount':'10.00','oddAmount':'5.00'},"
                + "{'payment':'2','paymentName':'微信','payAmount':'10.00','refundWay':'原路退回','platformOrderNum':'WX9'}]}")
                .replace('\'', '"');
        return PrintTemplate.createSaleOrderTemplate58(JacksonEngine.fromJson(json, SaleOrderReceipts.class));
    }

    @Test
    public void saleReceiptShowsChangeAndReturnReceiptShowsTheRefund() {
        List<PrintUnit> saleUnits = saleOrder(0);
        String sale = text(saleUnits);
        assertTrue(sale.contains("|2|12.00|10.00|20.00\n"));
        assertTrue(sale.contains("应收金额|20.00\n"));
        assertTrue(sale.contains("现金|10.00\n　　找零|5.00\n微信|10.00\n"));
        assertFalse(sale.contains("退款方式"));
        PrintUnit thanks = null, row = null;
        for (PrintUnit unit : saleUnits) {
            thanks = "谢谢惠顾!".equals(unit.getText()) ? unit : thanks;
            row = unit.getTextArray() != null && Arrays.asList(unit.getTextArray()).contains("12.00") ? unit : row;
        }
        assertTrue(thanks.isDoubleWidth() && thanks.isDoubleHeight());
        assertArrayEquals(new int[]{1, 2, 1, 1, 1}, row.getWidthArray());

        String returned = text(saleOrder(1));
        assertTrue(returned.contains("|2|10.00|20.00\n"));
        assertTrue(returned.contains("应退金额|20.00\n"));
        assertFalse(returned.contains("找零"));
        assertTrue(returned.contains("退款方式|原路退回\n支付单号|WX9\n"));
    }

    @Test
    public void numberedTableRightAlignsItsLastColumn() {
        OrderPrintVo order = JacksonEngine.fromJson(("{'showNumber':true,'middleTitle':[{'item':['商品','数量','金额']}],"
                + "'middleList':[{'item':['苹果','2','20.00']}]}").replace('\'', '"'), OrderPrintVo.class);
        PrintUnit header = null, row = null;
        for (PrintUnit unit : PrintTemplate.createTemplate58(order)) {
            header = unit.isTableTitle() ? unit : header;
            row = unit.getTextArray() != null && "20.00".equals(unit.getTextArray()[unit.getTextArray().length - 1]) ? unit : row;
        }
        // The header has the added number column in front; the item row has not.
        assertArrayEquals(new int[]{PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_RIGHT}, header.getAlignArray());
        assertArrayEquals(new int[]{PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_RIGHT}, row.getAlignArray());
    }

    @Test
    public void roundingDoesNotDependOnTheLocalesDecimalSeparator() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(2.35, PrintTemplate.toFormatDouble(2.345, 2), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void longTextWrapsAtItsGbkWidthWithoutLosingOrRepeatingCharacters() throws Exception {
        for (String text : new String[]{"多单位多规格级sss修改名称&恢复ss  S / 10 / 红", "一二三四五六七八九十一二三四五六七八九十一二三四五", "abcdefghijklmnopqrstuvwxyz0123456789"}) {
            String[] lines = PrintHelper.getSubedStrings(text, 25);
            assertEquals(text, String.join("", lines));
            for (String line : lines) {
                assertTrue(line, !line.isEmpty() && line.getBytes(GBK).length <= 25);
            }
        }
    }

    @Test
    public void lastColumnIsPlacedFromTheRightEdgeByItsGbkWidth() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CustomerOrderReceipts receipt = JacksonEngine.fromJson("{\"originalAmount\":\"5000.00\",\"orderNum\":\"1\"}", CustomerOrderReceipts.class);
        PrintHelper.printCustomerOrderTicket58(receipt, out, null);
        String bytes = new String(out.toByteArray(), Charset.forName("ISO-8859-1"));
        // GS P 43 0 sets the motion unit; "5000.00" (7 bytes) then starts at 78 + (12 - 21) = 69.
        String label = new String("原价金额".getBytes(GBK), Charset.forName("ISO-8859-1"));
        assertTrue(bytes.contains("\u001dP\u002b\u0000" + label + "\u001b$\u0045\u00005000.00\n"));
        assertArrayEquals(new byte[]{0x1d, 'V', 1}, Arrays.copyOfRange(out.toByteArray(), out.size() - 3, out.size()));
    }

    @Test
    public void aFailedWriteStopsTheTicketAndIsReported() {
        int[] writes = {0}, errors = {0};
        OutputStream broken = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                writes[0]++;
                throw new IOException("connection lost");
            }
        };
        PrintHelper.printCustomerOrderTicket58(JacksonEngine.fromJson("{\"orderNum\":\"1\"}", CustomerOrderReceipts.class), broken, new HybridPlugin.OnPrintListener() {
            @Override
            public void onPrintSuccess(PrintSettingResult printSettingResult) {
            }

            @Override
            public void onPrintError() {
                errors[0]++;
            }
        });
        assertEquals(1, writes[0]);
        assertEquals(1, errors[0]);
    }
}
