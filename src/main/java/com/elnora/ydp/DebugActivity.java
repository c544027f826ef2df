/*
 * A debug screen whose buttons open other screens, fire presenter requests, or hand the embedded
 * JSON samples to a HybridPlugin for ticket printing, upload and payment tests. The IP and domain
 * fields are filled in init from MMKV, or from defaults when the stored value is empty, and are
 * written back in onPause. A picked file comes back through onActivityResult, is checked for
 * extension and size, and is then uploaded on a worker thread: a signature request comes first and
 * a multipart POST follows. A CMBApi is created at the end of init, and every intent that reaches
 * the activity is passed through handleCMB so the SDK can report back through onResp.
 */
package com.elnora.ydp;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cmbapi.CMBApi;
import cmbapi.CMBApiFactory;
import cmbapi.CMBEventHandler;
import cmbapi.CMBRequest;
import cmbapi.CMBResponse;

import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.dialog.ListDialog;
import com.soldevel.common.dialog.PrivacyDialog;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.CommonUtils;
import com.soldevel.common.util.FileUtils;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.util.Utils;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.api.ApiService;
import com.soldevel.network.entity.Accessory;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.OrganizationResult;
import com.soldevel.network.entity.PrintSetting;
import com.soldevel.network.entity.ResourceSignature;
import com.soldevel.network.exception.ApiException;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.network.util.JacksonEngine;
import com.soldevel.network.viewmodel.UserModel;
import com.fasterxml.jackson.core.type.TypeReference;
import com.elnora.ydp.login.LoginActivity;
import com.elnora.ydp.print.BluePrintConnectActivity;
import com.elnora.ydp.push.PushHelper;
import com.elnora.ydp.scan.ScannerActivity;
import com.elnora.ydp.util.AuthHelper;
import com.elnora.ydp.util.ContentUriUtils;
import com.elnora.ydp.util.ThreadManager;
import com.elnora.ydp.web.WebActivity;
import com.elnora.ydp.web.interaction.HybridPlugin;
import com.elnora.ydp.widget.CMBTipsDialog;
import com.elnora.ydp.widget.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements DebugView so the presenter can report back to it, and CMBEventHandler so the payment
 * SDK can deliver responses to onResp. The generic argument ties the screen to DebugPresenter,
 * which it supplies in initPresenter.
 */
public class DebugActivity extends AppActivity<DebugPresenter> implements DebugView, CMBEventHandler {

    private static final String TAG = "DebugActivity";
    /**
     * A Handler bound to the main looper, so any Runnable posted through it runs on the UI thread
     * whichever thread posts it.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Bound to the bt_list_dialog button. The user observer in init overwrites its label with the
     * current user's id.
     */
    @BindView(R.id.bt_list_dialog)
    Button clickButton;
    /**
     * Holds an "ip" value in host:port form. init restores it from MMKV and onPause saves its
     * trimmed text back.
     */
    @BindView(R.id.et_ip)
    EditText etIp;
    /**
     * Holds a base API address. It is restored and saved under the "domain" key on the same
     * schedule as etIp.
     */
    @BindView(R.id.et_domain)
    EditText etDomain;
    /**
     * Obtained in init through ViewModelProviders, so it is scoped to this activity and survives
     * configuration changes.
     */
    private UserModel userModel;
    /**
     * Filled lazily by getApiService and reused afterwards. That includes calls made from the
     * upload worker thread.
     */
    private ApiService apiService;

    /**
     * Sample order payload with three detail lines and two payment lines. productSpec holds a JSON
     * object encoded as a string, which is why its quotes are escaped twice. The trailing // notes
     * sit outside the string literals, so they do not become part of the JSON.
     */
    public static final String orderJson = "{\n" +
            "    \"type\": 0,\n" +
            "    \"title\": \"销售单\",\n" +
            "    \"createName\": \"示例门店\",\n" +
            "    \"orderNum\": \"CA236234-200627-000023456789012345\",\n" +
            "    \"customerName\": \"富士康发生的的丰富的非付款进度分拣多发点开放的\",\n" +
            "    \"createTime\": 1593243277000,\n" +
            "    \"productSum\": \"3\",\n" +
            "    \"pointAmount\": \"-0.02\",\n" +
            "    \"discountAmount\": \"3000.00\",\n" +
            "    \"orderAmount\": \"2000.00\",\n" +
            "    \"couponAmount\": \"0.00\",\n" +
            "    \"originalAmount\": \"5000.00\",\n" +
            "    \"remark\": \"该订单需要在2:00前送达\",\n" +
            "    \"buyerPhone\": \"13800138000\",\n" +
            "    \"buyerName\": \"富士康发生的的丰富的非付款进度分拣多发点开放的\",\n" +
            "    \"orderDetails\": [\n" +
            "        {\n" +
            "            \"productName\": \"多单位多规格级sss修改名称&恢复ss\",\n" +
            "            \"productSpec\": \"{\\\"大小\\\": \\\"S\\\", \\\"长度\\\": \\\"10\\\", \\\"颜色\\\": \\\"红\\\"}\",\n" +
            "            \"count\": 555.1,\n" +
            "            \"productBarcode\": \"222222222\",\n" +//商品条码
            "            \"price\": \"411100.00\",\n" +
            "            \"originalPrice\": \"5000000.00\",\n" +
            "            \"amount\": \"20002010.00\",\n" +
            "            \"remark\": null,\n" +
            "            \"isGift\": false\n" +
            "        },\n" +
            "        {\n" +
            "            \"productName\": \"排序值8商品1\",\n" +
            "            \"productSpec\": null,\n" +
            "            \"productBarcode\": \"\",\n" +//商品条码
            "            \"remark\": \"\",\n" +//商品备注
            "            \"count\": 5,\n" +
            "            \"price\": \"2.00\",\n" +
            "            \"originalPrice\": \"1.00\",\n" +
            "            \"amount\": \"0.00\",\n" +
            "            \"isGift\": true\n" +
            "        },\n" +
            "        {\n" +
            "            \"productName\": \"多单位无规格\",\n" +
            "            \"productSpec\": null,\n" +
            "            \"productBarcode\": \"333333333\",\n" +//商品条码
            "            \"remark\": \"\",\n" +//商品备注
            "            \"count\": 3,\n" +
            "            \"price\": \"4.00\",\n" +
            "            \"originalPrice\": \"2.00\",\n" +
            "            \"amount\": \"0.00\",\n" +
            "            \"isGift\": true\n" +
            "        }\n" +
            "    ],\n" +
            "    \"orderPayDetails\": [\n" +
            "        {\n" +
            "            \"payment\": \"1\",\n" +
            "            \"paymentName\": \"微信支付\",\n" +
            "            \"payAmount\": \"0.01\",\n" +
            "            \"relateTradeNum\": \"xs-2020-0707-00010\",\n" +//关联订单号
            "            \"platformOrderNum\": \"wx-2020-0707-00010\",\n" +//平台订单号
            "            \"refundWay\": \"原路退款\"" +
            "        },\n" +
            "        {\n" +
            "            \"payment\": \"3\",\n" +
            "            \"paymentName\": \"现金支付\",\n" +
            "            \"payAmount\": \"1000\",\n" +
            "            \"oddAmount\": \"-10\",\n" +
            "            \"relateTradeNum\": \"xs-2020-0707-00010\",\n" +//关联订单号
            "            \"platformOrderNum\": \"wx-2020-0707-00010\",\n" +//平台订单号
            "            \"refundWay\": \"原路退款\"" +
            "        }\n" +
            "    ]\n" +
            "}";

    /**
     * Four-column ticket layout used by the bt_privacy_dialog button. Each section is an array of
     * rows. A row's content values are laid out by gravity and fontSize. middleTitle gives the
     * column headings under "item", and each middleList row supplies one value per heading, plus
     * an optional remark and showLinefeed.
     */
    public static final String printJson = "{\n" +
            "    \"title\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"示例公司订货单\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\",\n" +
            "            \"fontSize\": 2\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"副标题\"\n" +
            "            ],\n" +
            "            \"gravity\": \"right\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"header\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"客户名称:\",\n" +
            "                \"牛德福牛先生\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"订单号:\",\n" +
            "                \"DH-O-20200905-698216\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"下单日期:\",\n" +
            "                \"2020-09-05 22:31:58\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"middleTitle\": [\n" +
            "        {\n" +
            "            \"item\": [\n" +
            "                \"商品\",\n" +
            "                \"数量\",\n" +
            "                \"单价\",\n" +
            "                \"金额\"\n" +
            "            ]\n" +
            "        }\n" +
            "    ],\n" +
            "    \"middleList\": [\n" +
            "        {\n" +
            "            \"item\": [\n" +
            "                \"陕西红苹果\",\n" +
            "                \"103,443个\",\n" +
            "                \"10000.80\",\n" +
            "                \"275400.40\"\n" +
            "            ],\n" +
            "            \"remark\": \"苹果5折打甩卖\",\n" +
            "            \"showLinefeed\": true\n" +
            "        },\n" +
            "        {\n" +
            "            \"item\": [\n" +
            "                \"[赠] 红富士苹果  规格：一级/大红/一箱\",\n" +
            "                \"10箱\",\n" +
            "                \"0.00\",\n" +
            "                \"0.00\"\n" +
            "            ],\n" +
            "            \"remark\": \"超大优惠，这是不用钱的哦\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"footer\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"合计  \",\n" +
            "                \"2754.40\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"应收金额\",\n" +
            "                \"2754.40\"\n" +
            "            ],\n" +
            "            \"gravity\": \"space-between\",\n" +
            "            \"fontSize\": 0,\n" +
            "            \"showSplit\": true\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"现金  \",\n" +
            "                \"2754.40\"\n" +
            "            ],\n" +
            "            \"gravity\": \"right\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"订单备注:\",\n" +
            "                \"2020年大促销亏本甩卖，走过路过不要错过\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"tips\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"谢谢惠顾！\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"barcode\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"XS00015-200910-00008\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"showNumber\": true\n" +
            "}";

    /**
     * Two-column return-ticket variant that showPermissionDialog prints. Unlike printJson, its
     * middleTitle row keys the headings as "content" rather than "item". Its footer has a single
     * total row.
     */
    public static final String json_2 = "{\n" +
            "    \"title\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"2列退货\",\n" +
            "                \"dfsdf\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\",\n" +
            "            \"fontSize\": 2\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"副标题\"\n" +
            "            ],\n" +
            "            \"gravity\": \"right\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"header\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"客户名称:\",\n" +
            "                \"testuser的男神女神难道难\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"订单号:\",\n" +
            "                \"DH-O-20200905-698216\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"下单日期:\",\n" +
            "                \"2020-09-05 22:31:58\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"middleTitle\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"商品\",\n" +
            "                \"数量\"\n" +
            "            ]\n" +
            "        }\n" +
            "    ],\n" +
            "    \"middleList\": [\n" +
            "        {\n" +
            "            \"item\": [\n" +
            "                \"苹果2是附近的风景大幅度发发的\",\n" +
            "                \"300,000,443个\"\n" +
            "            ],\n" +
            "            \"remark\": \"苹果5折打甩卖\",\n" +
            "            \"showLinefeed\": true\n" +
            "        },\n" +
            "        {\n" +
            "            \"item\": [\n" +
            "                \"多规格001-ab(规格2：001-c)\",\n" +
            "                \"3,443箱\"\n" +
            "            ],\n" +
            "            \"remark\": \"超大优惠，这是不用钱的哦\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"footer\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"合计\",\n" +
            "                \"3444\"\n" +
            "            ],\n" +
            "            \"gravity\": \"space-between\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"barcode\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"XS00015-200910-00008\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"showNumber\": true\n" +
            "}";

    /**
     * Three-column variant printed by the bt_list_dialog button. It has no footer section, and its
     * tips row uses fontSize 2. The second middleList row carries neither remark nor showLinefeed.
     */
    public static final String json_3 = "{\n" +
            "    \"title\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"3列\",\n" +
            "                \"dfsdf\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\",\n" +
            "            \"fontSize\": 2\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"副标题\"\n" +
            "            ],\n" +
            "            \"gravity\": \"right\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"header\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"客户名称:\",\n" +
            "                \"testuser南山南三年难道你的男神女神难道难道你\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"订单号:\",\n" +
            "                \"DH-O-20200905-698216\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"下单日期:\",\n" +
            "                \"2020-09-05 22:31:58\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"middleTitle\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"商品\",\n" +
            "                \"进货价\",\n" +
            "                \"订货价\"\n" +
            "            ]\n" +
            "        }\n" +
            "    ],\n" +
            "    \"middleList\": [\n" +
            "        {\n" +
            "            \"item\": [\n" +
            "                \"苹果2\",\n" +
            "                \"1000000.80\",\n" +
            "                \"2000000.23\"\n" +
            "            ],\n" +
            "            \"showLinefeed\": true\n" +
            "        },\n" +
            "        {\n" +
            "            \"item\": [\n" +
            "                \"多规格001-ab(规格2：001-c)\",\n" +
            "                \"3.56\",\n" +
            "                \"6.50\"\n" +
            "            ]\n" +
            "        }\n" +
            "    ],\n" +
            "    \"tips\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"售价建议！\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\",\n" +
            "            \"fontSize\": 2\n" +
            "        }\n" +
            "    ],\n" +
            "    \"barcode\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"XS00015-200910-00008\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"showNumber\": true\n" +
            "}";

    /**
     * Four-column variant printed by the bt_loading_dialog button. Its first footer row carries
     * three values instead of two. It omits the showNumber key that the other ticket samples set.
     */
    public static final String json_4 = "{\n" +
            "    \"title\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"测试打印配置\",\n" +
            "                \"dfsdf\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\",\n" +
            "            \"fontSize\": 2\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"副标题\"\n" +
            "            ],\n" +
            "            \"gravity\": \"right\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"header\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"客户名称:\",\n" +
            "                \"testuser南山南三年难道你的男神女神难道难道你\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"订单号:\",\n" +
            "                \"DH-O-20200905-698216\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"下单日期:\",\n" +
            "                \"2020-09-05 22:31:58\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"middleTitle\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"商品\",\n" +
            "                \"数量\",\n" +
            "                \"单价\",\n" +
            "                \"金额\"\n" +
            "            ]\n" +
            "        }\n" +
            "    ],\n" +
            "    \"middleList\": [\n" +
            "        {\n" +
            "            \"item\": [\n" +
            "                \"苹果2\",\n" +
            "                \"3,443个\",\n" +
            "                \"100000.80\",\n" +
            "                \"27540000.40\"\n" +
            "            ],\n" +
            "            \"remark\": \"苹果5折打甩卖\",\n" +
            "            \"showLinefeed\": true\n" +
            "        },\n" +
            "        {\n" +
            "            \"item\": [\n" +
            "                \"多规格001-ab(规格2：001-c)\",\n" +
            "                \"3,443箱\",\n" +
            "                \"0.00\",\n" +
            "                \"0.00\"\n" +
            "            ],\n" +
            "            \"remark\": \"超大优惠，这是不用钱的哦\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"footer\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"合计\",\n" +
            "                \"3444\",\n" +
            "                \"2754.40\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"原价金额:\",\n" +
            "                \"5508.80\"\n" +
            "            ],\n" +
            "            \"gravity\": \"space-between\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"应收金额:\",\n" +
            "                \"2754.40\"\n" +
            "            ],\n" +
            "            \"gravity\": \"space-between\",\n" +
            "            \"fontSize\": 0,\n" +
            "            \"showSplit\": true\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"现金:\",\n" +
            "                \"2754.40\"\n" +
            "            ],\n" +
            "            \"gravity\": \"space-between\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"tips\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"谢谢惠顾！\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\",\n" +
            "            \"fontSize\": 2\n" +
            "        }\n" +
            "    ],\n" +
            "    \"barcode\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"XS00015-200910-00008\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";
    //出库单
    public static final String json_5 = "{\n" +
            "    \"title\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"示例公司出库单\"\n" +
            "            ],\n" +
            "            \"fontSize\": 2\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"副标题\"\n" +
            "            ],\n" +
            "            \"gravity\": \"right\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"header\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"客户名称:\",\n" +
            "                \"牛德福牛先生\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"出库单号:\",\n" +
            "                \"DH-O-20200905-698216\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"出库日期:\",\n" +
            "                \"2020-09-05 22:31:58\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"middleTitle\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"商品\",\n" +
            "                \"数量\",\n" +
            "                \"原价\",\n" +
            "                \"单价\",\n" +
            "                \"金额\"\n" +
            "            ]\n" +
            "        }\n" +
            "    ],\n" +
            "    \"middleList\": [\n" +
            "        {\n" +
            "            \"item\": [\n" +
            "                \"陕西红苹果\",\n" +
            "                \"103,443个\",\n" +
            "                \"20000.20\",\n" +
            "                \"10000.80\",\n" +
            "                \"275400.40\"\n" +
            "            ],\n" +
            "            \"remark\": \"苹果5折打甩卖\",\n" +
            "            \"showLinefeed\": true\n" +
            "        },\n" +
            "        {\n" +
            "            \"item\": [\n" +
            "                \"[赠] 红富士苹果  规格：一级/大红/一箱\",\n" +
            "                \"10箱\",\n" +
            "                \"0.00\",\n" +
            "                \"0.00\",\n" +
            "                \"0.00\"\n" +
            "            ],\n" +
            "            \"remark\": \"超大优惠，这是不用钱的哦\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"footer\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"配送方式：\",\n" +
            "                \"送货上门\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"收货地址：\",\n" +
            "                \"北京市东城区第一人民医院\"\n" +
            "            ],\n" +
            "            \"gravity\": \"left\",\n" +
            "            \"fontSize\": 0\n" +
            "        },\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"收货人电话：\",\n" +
            "                \"13800138000\"\n" +
            "            ],\n" +
            "            \"gravity\": \"space-between\",\n" +
            "            \"fontSize\": 0\n" +
            "        }\n" +
            "    ],\n" +
            "    \"tips\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"谢谢惠顾！\"\n" +
            "            ]\n" +
            "        }\n" +
            "    ],\n" +
            "    \"barcode\": [\n" +
            "        {\n" +
            "            \"content\": [\n" +
            "                \"XS00015-200910-00008\"\n" +
            "            ],\n" +
            "            \"gravity\": \"center\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    /**
     * Parsed in init from the JSON string that MMKV holds under "organizationResult".
     */
    private OrganizationResult mOrganizationResult;


    /**
     * Opens this screen from any Context with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DebugActivity.class);
        context.startActivity(starter);
    }

    /**
     * Asks the base activity to show the action bar on this screen.
     */
    @Override
    protected boolean isShowActionBar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_debug;
    }

    /**
     * Supplies the DebugPresenter whose request methods the click handler calls through
     * mPresenter.
     */
    @Nullable
    @Override
    protected DebugPresenter initPresenter() {
        return new DebugPresenter();
    }

    /**
     * The order matters here. Permissions are requested first, then the views are filled from
     * stored values, and createCMB runs last so the launch intent is handled once everything else
     * is set up.
     */
    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // Request code 106 is the one onPermissionGranted watches for before it asks for
        // CALL_PHONE. So the phone permission is only requested after storage is granted.
        PermissionManager.requestPermission(this, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        userModel = ViewModelProviders.of(this).get(UserModel.class);
        // The observation is tied to this activity's lifecycle. When the user is null, the button
        // keeps its current label.
        userModel.getUser().observe(this, userDetail -> {
            CommonLogger.d(TAG, "observe: userDetail:" + userDetail);
            if (userDetail != null) {
                // Concatenating with an empty string makes the id a String. That way setText never
                // picks the int overload, which would treat the number as a resource id.
                clickButton.setText("" + userDetail.id);
            }
        });

        // TextUtils.isEmpty is true for both null and "". Since onPause can store an empty trimmed
        // string, clearing the field falls back to the default address on the next start.
        String ip = MMKVHelper.getString("ip", null);
        etIp.setText(TextUtils.isEmpty(ip) ? "192.168.3.68:10086" : ip);

        String domain = MMKVHelper.getString("domain", null);
        // Same fallback as the IP field: a missing or empty stored domain shows the default base
        // address instead.
        etDomain.setText(TextUtils.isEmpty(domain) ? "https://suite-app.example/api/" : domain);

        // The stored string is read with a null default, so a first run passes null to the JSON
        // parser.
        String organizationResultStr = MMKVHelper.getString("organizationResult", null);
        mOrganizationResult = JacksonEngine.fromJson(organizationResultStr, OrganizationResult.class);

        // Creating the payment API last means handleCMB(getIntent()) inside createCMB already has
        // a non-null cmbApi when it runs.
        createCMB();
    }

    /**
     * Lazy accessor. A new ApiFactory is built on every call, but createApiService runs only while
     * the cached field is still null. Later calls return the same instance.
     */
    @Override
    public ApiService getApiService() {
        ApiFactory apiFactory = new ApiFactory();
        if (apiService == null) {
            apiService = apiFactory.createApiService();
        }
        return apiService;
    }

    /**
     * Saving in onPause keeps the edited values even if the process is killed while the screen is
     * in the background. The null checks skip a field when its view was never bound.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (etIp != null) {
            String ip = etIp.getText().toString().trim();
            MMKVHelper.putString("ip", ip);
        }

        if (etDomain != null) {
            String domain = etDomain.getText().toString().trim();
            MMKVHelper.putString("domain", domain);
        }
    }

    /**
     * Created on first use by whichever button needs it, with a null first argument and this
     * activity as the second. After that the same instance serves every print, upload and pay test
     * for the life of the activity.
     */
    private HybridPlugin hybridPlugin;

    /**
     * One annotation binds every listed button id to this handler. Any id without a case of its
     * own reaches the default branch and does nothing.
     */
    @OnClick({
            R.id.bt_list_dialog,
            R.id.bt_clear_cache,
            R.id.bt_login,
            R.id.bt_main,
            R.id.bt_product_detail,
            R.id.bt_employee_organization,
            R.id.bt_notice_list,
            R.id.bt_message_list,
            R.id.bt_setting,
            R.id.bt_unread_message,
            R.id.bt_revenue,
            R.id.bt_upgrade,
            R.id.bt_config,
            R.id.bt_performance,
            R.id.bt_todo,
            R.id.bt_button_list,
            R.id.bt_order_details,
            R.id.bt_customer_money,
            R.id.bt_rxjava,
            R.id.bt_loading_dialog,
            R.id.bt_parse,
            R.id.bt_parse_list,
            R.id.bt_permission_dialog,
            R.id.bt_order_analysis,
            R.id.bt_good_analysis_by_cate,
            R.id.bt_good_analysis_by_good,
            R.id.bt_verify_code,
            R.id.bt_welcome,
            R.id.bt_welcome_2,
            R.id.bt_bluetooth,
            R.id.bt_statusbar,
            R.id.bt_privacy_dialog
    })
    public void onViewClicked(View view) {
        // Branches fall into three groups: opening another screen, calling a presenter request, or
        // handing a JSON string to the shared HybridPlugin.
        switch (view.getId()) {
            case R.id.bt_main:
                MainActivity.start(this);
                break;
            case R.id.bt_login:
                LoginActivity.start(this, false);
                break;
            // Despite the id, this button prints the three-column json_3 ticket. It creates the
            // plugin first if no earlier branch has done so.
            case R.id.bt_list_dialog:
                if (hybridPlugin == null) {
                    hybridPlugin = new HybridPlugin(null, this);
                }
                hybridPlugin.printTicket(json_3);
                break;
            // Prints the four-column json_4 sample through the same shared plugin.
            case R.id.bt_loading_dialog:
                if (hybridPlugin == null) {
                    hybridPlugin = new HybridPlugin(null, this);
                }
                hybridPlugin.printTicket(json_4);
                break;
            // Routes to showPermissionDialog, which prints the two-column json_2 sample.
            case R.id.bt_permission_dialog:
                showPermissionDialog();
                break;
            // Prints the full printJson ticket, the only one here that includes a cash footer row
            // and a tips row.
            case R.id.bt_privacy_dialog:
                if (hybridPlugin == null) {
                    hybridPlugin = new HybridPlugin(null, this);
                }
                hybridPlugin.printTicket(printJson);
                break;
            // Delegates to PushHelper.clearPush. Nothing local is cleared here.
            case R.id.bt_clear_cache:
                PushHelper.clearPush();
                break;
            // Returning when no login result is stored means no web page opens for a logged-out
            // user. Return rather than break also ends the handler, which has the same effect
            // here.
            case R.id.bt_product_detail:
                LoginResult loginResult2 = AuthHelper.getLoginResult();
                if (loginResult2 == null) {
                    return;
                }
                // Passes a site-relative path with true. The order-details button instead passes a
                // full address with false.
                WebActivity.start(DebugActivity.this, "/manage/pages/product/list", true);
                break;
            // This and the following presenter branches only start a request. The handler does not
            // wait for a result.
            case R.id.bt_employee_organization:
                mPresenter.getOrganizationResult();
                break;
            case R.id.bt_notice_list:
                mPresenter.getNoticeResult();
                break;
            case R.id.bt_message_list:
                LoginResult loginResult3 = AuthHelper.getLoginResult();
                if (loginResult3 == null) {
                    return;
                }
                WebActivity.start(this, "/pages/message/list", true);
                break;
            // Prints the json_5 outbound-ticket sample. Its first title row has no gravity key.
            case R.id.bt_setting:
                if (hybridPlugin == null) {
                    hybridPlugin = new HybridPlugin(null, this);
                }
                hybridPlugin.printTicket(json_5);
                break;
            // Builds an upload-style configuration with a max count, upload address, code,
            // multiple flag and signature path, and hands it to the plugin's CMBPay method.
            case R.id.bt_unread_message:
                if (hybridPlugin == null) {
                    hybridPlugin = new HybridPlugin(null, this);
                }
                String json = "{\"max\": 3,\"uploadUrl\":\"https://oss-img.example\",\"code\":\"product_image\",\"multiple\":true,\"signatureUrl\":\"/file-resource/resources/signature/product_image\"}";
                hybridPlugin.CMBPay(json);

                break;
            case R.id.bt_customer_money:
                mPresenter.getCustomerMoney();
                break;
            case R.id.bt_revenue:
                mPresenter.getPlatformRevenue();
                break;
            case R.id.bt_config:
                mPresenter.getConfig();
                break;
            case R.id.bt_upgrade:
                mPresenter.checkUpgrade();
                break;
            case R.id.bt_performance:
                mPresenter.getPerformanceResult();
                break;
            case R.id.bt_todo:
                mPresenter.getTodoList();
                break;
            // Same login guard as the product and message buttons, before opening the index page.
            case R.id.bt_button_list:
                LoginResult loginResult = AuthHelper.getLoginResult();
                if (loginResult == null) {
                    return;
                }
                WebActivity.start(DebugActivity.this, "/pages/index/index", true);
                break;
            case R.id.bt_order_details:
                AuthHelper.getLoginResult();
                // Opens a full address with false, where the other web buttons pass a relative
                // path with true.
                WebActivity.start(this, "http://192.168.10.199:10086/manage/pages/retail/orders/index", false);

                break;
            // Starts a generic file upload with the order_attachment code. Unlike the image upload
            // below, its configuration has no "multiple" key.
            case R.id.bt_rxjava:
                if (hybridPlugin == null) {
                    hybridPlugin = new HybridPlugin(null, this);
                }
                hybridPlugin.uploadFile("{\"max\": 3,\"uploadUrl\":\"https://oss-img.example\",\"code\":\"order_attachment\",\"signatureUrl\":\"/file-resource/resources/signature/order_attachment\"}");
                break;
            case R.id.bt_parse:
                String printSettingsJson = "[\n" +
                        "    {\n" +
                        "        \"content\": \"fsdfdf\",\n" +
                        "        \"gravity\": \"center\",\n" +
                        "        \"fontSize\": 0\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"content\": \"sfdfsdf非师范类时代峻峰\",\n" +
                        "        \"gravity\": \"center\",\n" +
                        "        \"fontSize\": 0\n" +
                        "    }\n" +
                        "]";
                // The anonymous TypeReference subclass keeps the generic element type at runtime,
                // so Jackson builds PrintSetting objects rather than maps. In this array, each
                // content value is a single string rather than an array. The parsed list is only
                // logged.
                List<PrintSetting> printSettings = JacksonEngine.fromJson(printSettingsJson, new TypeReference<ArrayList<PrintSetting>>() {
                });
                CommonLogger.d(TAG, "onViewClicked: dateSegmentBeans=" + printSettings);
                break;
            case R.id.bt_parse_list:

                if (hybridPlugin == null) {
                    hybridPlugin = new HybridPlugin(null, this);
                }
                // Starts an image upload with "multiple" set to true, using the same configuration
                // shape as the unread-message branch.
                hybridPlugin.uploadImage("{\"max\": 3,\"uploadUrl\":\"https://oss-img.example\",\"code\":\"product_image\",\"multiple\":true,\"signatureUrl\":\"/file-resource/resources/signature/product_image\"}");

                break;
            case R.id.bt_order_analysis:
                mPresenter.getCustomerAnalysis();
                break;
            case R.id.bt_good_analysis_by_cate:
                mPresenter.getGoodAnalysisByCategory();
                break;
            case R.id.bt_good_analysis_by_good:
                mPresenter.getGoodAnalysisByGood();
                break;
            case R.id.bt_verify_code:
                // Requests a verification code for a fixed number through the presenter.
                mPresenter.getVerifyCode("13000000000");
                break;
            case R.id.bt_welcome:
                // Reads the stored cid with an empty default and binds push with an empty first
                // argument, so a missing cid is passed as "".
                String cid = MMKVHelper.getString("cid", "");
                PushHelper.bindPush("", cid);
                break;
            case R.id.bt_welcome_2:
                // Opens the welcome screen with the flag set to false.
                WelcomeActivity.start(this, false);
                break;
            case R.id.bt_bluetooth:
                // Opens the printer connection screen.
                BluePrintConnectActivity.start(this);
                break;
            // The braces give statusBarPaddingView its own scope inside the switch. The break
            // after the block still ends the case.
            case R.id.bt_statusbar: {
                View statusBarPaddingView = getStatusBarPaddingView();
                Utils.initStatusBar(statusBarPaddingView, getWindow(), Color.WHITE, true);
            }
            break;
            default:
                break;
        }
    }


    /**
     * Shows a privacy dialog that cannot be cancelled, built with NO_CANCELED. Both button
     * callbacks are empty, so a press runs no code here.
     */
    private void showPrivacyDialog() {
        new PrivacyDialog.Builder(getContext())
                .setTitle(getString(R.string.common_text_tips_warm))
                .setMessage("https://res.example/app/terms.html?url=https://oss.example/termOfService/1328537/fa4f329c-ef0f-4121-a662-09fad6c8488b.txt")
                .setCancelableType(BaseDialog.NO_CANCELED)
                .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onPositive() {
                    }

                    @Override
                    public void onNegative() {

                    }
                })
                .build().show();
    }

    /**
     * Despite its name, this shows no dialog. It prints the json_2 sample through the shared
     * plugin, creating the plugin if needed.
     */
    private void showPermissionDialog() {
        if (hybridPlugin == null) {
            hybridPlugin = new HybridPlugin(null, this);
        }
        hybridPlugin.printTicket(json_2);
    }

    /**
     * Cached dialog. showListDialog builds it only while this field is null and reuses it
     * afterwards.
     */
    private ListDialog listDialog = null;

    /**
     * Each entry is a clone of one blank prototype item. With four passes, item 0 reads "内容：0" and
     * is marked selected, items 1 and 2 read "内容：1" and "内容：2", and item 3 becomes the cancel
     * entry with its text replaced by "取消". If cloning throws, the loop stops and the dialog is
     * built with the items made so far.
     */
    private void showListDialog() {
        if (listDialog == null) {
            ListDialog.ListItem listItem = new ListDialog.ListItem();
            List<ListDialog.ListItem> data = new ArrayList<>(4);
            for (int i = 0; i < 4; i++) {
                try {
                    ListDialog.ListItem clone = (ListDialog.ListItem) listItem.clone();
                    clone.setContent("内容：" + i);
                    if (i == 0) {
                        clone.setSelect(true);
                    } else if (i == 3) {
                        clone.setCancel(true);
                        clone.setContent("取消");
                    }
                    data.add(clone);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // Clicking an item shows its content as a toast. The listener is attached once, when
            // the dialog is first built.
            listDialog = new ListDialog.Builder(this).setData(data).setOnListItemClickListener(new ListDialog.OnListItemClickListener<ListDialog.ListItem>() {
                @Override
                public void onItemClick(ListDialog.ListItem o) {
                    ToastUtil.toast(o.getContent());
                }
            }).build();
        }

        // Later calls show the same instance again, so the items keep whatever state the first
        // build gave them.
        listDialog.show();
    }


    /**
     * Chains the permission requests. A grant for 106 (storage) triggers the CALL_PHONE request
     * with code 105. A grant for 105 is only logged.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        CommonLogger.d(TAG, "onPermissionGranted: requestCode:" + requestCode);
        if (requestCode == 106) {
            PermissionManager.requestPermission(this, 105, Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * Every result, whatever its request code, is first offered to the payment SDK. Only then is
     * it checked against the file picker and scanner codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called before the request-code checks, so the SDK sees returned intents even when data
        // is null or the result belongs to another screen.
        handleCMB(data);
        // SELECT_FILE is the file picker. onSelectFileResult checks resultCode itself, so it runs
        // even when the picker was cancelled.
        if (requestCode == WebActivity.SELECT_FILE) {
            onSelectFileResult(resultCode, data);
        } else if (resultCode == RESULT_OK && requestCode == ScannerActivity.REQUESTCODE) {
            String barcode = data.getStringExtra("barcode");
            ToastUtil.toast("barcode=" + barcode);
        }

    }

    /**
     * Resolves the picked content Uri to a file path, then rejects unsupported extensions and
     * non-image files over 4 MiB. The limit is 4 * 1024 * 1024 = 4,194,304 bytes. A 5 MB png still
     * passes because it is an image, while a 5 MB docx is refused. The upload starts only for
     * RESULT_OK, using the uploadData captured earlier.
     */
    public void onSelectFileResult(int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        String path = ContentUriUtils.getPath(this, uri);
        File file = new File(path);

        if (!isFileSupport(file)) {
            ToastUtil.toast("文件类型不对");
            return;
        }

        //大于4M的非图片文件不能上传，给提示
        if (FileUtils.getFileLength(file) > 4 * 1024 * 1024 && !isImageFile(file)) {
            ToastUtil.toast("文件大小不能超过4M");
            return;
        }

        if (resultCode == RESULT_OK) {
            uploadFile(uploadData, file);
        }
    }

    /**
     * Must be set through setUploadData before a picker result arrives. onSelectFileResult passes
     * it straight to uploadFile, which reads its upload and signature URLs.
     */
    HybridPlugin.UploadData uploadData;

    /**
     * Stores the configuration that the next upload will use, replacing any earlier one.
     */
    public void setUploadData(HybridPlugin.UploadData uploadData) {
        this.uploadData = uploadData;
    }


    /**
     * The progress dialog and the URL reads happen on the calling thread. The network work then
     * runs on a short-lived pool thread in two synchronous steps: fetch a signature, then post the
     * file. The finally block dismisses the dialog on the UI thread whether the upload succeeds,
     * returns early or throws.
     */
    public void uploadFile(HybridPlugin.UploadData uploadData, File file) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在上传");
        dialog.show();

        String uploadUrl = uploadData.getUploadUrl();
        String signatureUrl = uploadData.getSignatureUrl();
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token comes from the login JSON stored in MMKV under "loginResult". It
                    // is read inside the worker so the screen's thread does no parsing.
                    String loginResultStr = MMKVHelper.getString("loginResult", null);
                    LoginResult loginResult = JacksonEngine.fromJson(loginResultStr, LoginResult.class);
                    String token = loginResult.getJwtToken();
                    String fileName = file.getName();
                    // The one-argument URLEncoder.encode uses the platform default charset and
                    // form encoding, so "a b.png" becomes "a+b.png". The encoded name goes both to
                    // the signature request and into the multipart file part.
                    String encode = URLEncoder.encode(fileName);
                    // Prefixing "/api" turns a signature path such as
                    // "/file-resource/resources/signature/product_image" into
                    // "/api/file-resource/resources/signature/product_image". call.execute blocks,
                    // which is why this runs on the pool thread.
                    Call<ApiResult<ResourceSignature>> call = getApiService().getResSignature("/api" + signatureUrl, token, encode);
                    Response<ApiResult<ResourceSignature>> executed = call.execute();
                    // A non-null exception means the response was judged a failure. In that case
                    // the upload stops with a toast before the body is read.
                    ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), executed, 19);
                    if (exception != null) {
                        ToastUtil.toast("接口报错");
                        return;
                    }
                    ResourceSignature result = executed.body().data;
                    if (result == null) {
                        ToastUtil.toast("接口返回数据有误");
                        return;
                    }
                    // These fields come from the signature response and are sent as form fields
                    // next to the file. The Integer 200 becomes the text "200" through
                    // String.valueOf in postFile.
                    Map<String, Object> params = new HashMap<>();
                    params.put("key", result.getKey());
                    params.put("policy", result.getPolicy());
                    params.put("callback", result.getCallback());
                    params.put("signature", result.getSignature());
                    params.put("OSSAccessKeyId", result.getAccessId());
                    params.put("host", result.getHost());
                    params.put("success_action_status", 200);
                    postFile(uploadUrl, params, file, encode);
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtil.toast("图片选择上传异常");
                    return;
                } finally {
                    if (DebugActivity.this != null) {
                        // The dialog was created on the UI thread, so it is dismissed there. The
                        // isShowing check avoids dismissing a dialog that has already closed.
                        DebugActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Sends a blocking multipart POST, so it must be called off the main thread, as uploadFile
     * does. Each params entry becomes a text part with its value converted by String.valueOf. The
     * file goes in a part named "file" whose media type comes from FileUtils.getMIMEType.
     */
    protected void postFile(String url, Map<String, Object> params, File file, String fileName) {

        OkHttpClient client = RetrofitFactory.getHttpClient();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // HashMap iteration order is unspecified, so the order of the text fields can vary from
        // run to run.
        if (params != null) {
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, String.valueOf(params.get(key)));
            }
        }
        if (file != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse(FileUtils.getMIMEType(file)),
                    file);
            // Added after every text field, so the file is always the last part of the form.
            builder.addFormDataPart("file", fileName, requestBody);
        }

        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .tag(this)
                .build();

        try {
            // newBuilder copies the shared client's settings and changes only the read timeout, to
            // 20,000 ms, for this call. The shared client itself is not changed.
            okhttp3.Response response = client.newBuilder().readTimeout(20000,
                    TimeUnit.MILLISECONDS).build().newCall(request).execute();
            // On success, string() reads the whole body, which also closes the response, and the
            // JSON is parsed into ApiResult<Accessory>.
            if (response.isSuccessful()) {
                String tempString = response.body().string();
                ApiResult<Accessory> accessoryApiResult = JacksonEngine.fromJson(tempString, new TypeReference<ApiResult<Accessory>>() {
                });
                Accessory data = accessoryApiResult.data;
                JacksonEngine.toJson(data);
            } else {
                // A failed response is closed explicitly so its connection is released before the
                // error toast.
                response.close();
                ToastUtil.toast("文件上传异常");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toast("文件上传异常");
        }
    }

    /**
     * Any MIME type that contains "image", such as image/png, counts as an image. Only images are
     * exempt from the 4 MiB limit.
     */
    private boolean isImageFile(File file) {
        String fileType = FileUtils.getMIMEType(file);
        return fileType.contains("image");
    }

    /**
     * A file name with no extension yields null and is rejected. Lowercasing first means
     * "PHOTO.JPG" matches "jpg".
     */
    private boolean isFileSupport(File file) {
        String fileName = file.getName();
        String extName = CommonUtils.getFileSuffixNameNoDot(fileName);
        if (extName == null) {
            return false;
        }
        extName = extName.toLowerCase();
        return isExtensionSupport(extName);
    }

    /**
     * The list of eight accepted extensions is rebuilt on each call. toArray returns Object[], so
     * contains compares with Object.equals, which for two Strings compares their text.
     */
    private boolean isExtensionSupport(String extensionName) {
        ArrayList<String> extensionSupports = new ArrayList<>();
        extensionSupports.add("jpg");
        extensionSupports.add("jpeg");
        extensionSupports.add("png");
        extensionSupports.add("txt");
        extensionSupports.add("xls");
        extensionSupports.add("xlsx");
        extensionSupports.add("doc");
        extensionSupports.add("docx");
        return contains(extensionSupports.toArray(), extensionName);
    }


    /**
     * A linear scan that returns true at the first element equal to v, or false after the last.
     * The call is v.equals(e), so null elements in the array are harmless, but v itself must be
     * non-null.
     */
    public static <T> boolean contains(final T[] array, final T v) {
        for (final T e : array)
            if (v.equals(e)) {
                return true;
            }
        return false;
    }


    //------------------招行
    private CMBApi cmbApi;

    /**
     * Creates the payment API first, then hands it the intent that launched the activity, in case
     * that intent carries a payment result.
     */
    private void createCMB() {
        //初始化cmbApi
        cmbApi = CMBApiFactory.createCMBAPI(this,
                "YOUR_CMB_APP_ID");
        handleCMB(getIntent());
    }

    /**
     * Does nothing while cmbApi is null. Otherwise the SDK inspects the intent and, when the
     * intent carries a result, reports it to this activity's onResp. The returned flag is only
     * logged.
     */
    private void handleCMB(Intent intent) {
        Log.d(TAG, "handleCMB: intent=" + intent + ",cmbApi=" + cmbApi);
        if (cmbApi != null) {
            boolean b = cmbApi.handleIntent(intent, DebugActivity.this);
            Log.d(TAG, "handleCMB: b=" + b);
        }
    }

    /**
     * 已安装招商银行APP时直接发起支付，否则弹窗选择H5支付或去安装。
     *
     * @param requestData   请求报文的jsonRequestData字段
     * @param cmbJumpUrl    唤起招商银行APP所用的地址
     * @param h5Url         H5支付地址
     * @param signedRequest 请求的method字段
     */
    public void cmbPay(String requestData, String cmbJumpUrl, String h5Url, String signedRequest) {
        // Branches on whether the CMB app is installed. If it is, the request goes out directly;
        // if not, the user chooses between H5 payment and installing the app.
        if (cmbApi.isCMBAppInstalled()) {

            CMBRequest req = new CMBRequest();
            req.requestData = requestData;
            req.CMBJumpAppUrl = cmbJumpUrl;
            req.CMBH5Url = h5Url;
            req.method = signedRequest;
            req.isShowNavigationBar = true;//标题栏隐藏>>>false,显示>>>true
            // The check runs after the request is filled. The request goes out as long as at least
            // one of the two addresses is non-empty, so an H5 address alone is enough.
            if (TextUtils.isEmpty(req.CMBH5Url) && TextUtils.isEmpty(req.CMBJumpAppUrl)) {
                ToastUtil.toast("cmbJumpUrl,h5Url不能同时为空");
                return;
            }
            try {
                // An IllegalArgumentException from sendReq becomes a toast. Any other exception
                // propagates to the caller.
                cmbApi.sendReq(req);
            } catch (IllegalArgumentException e) {
                ToastUtil.toast("调用招行支付失败");
            }
        } else {
            // The dialog's callbacks use the captured arguments. h5Pay forwards them without
            // cmbJumpUrl, and gotoInstall passes the package id "cmb.pb" to goToMarket.
            CMBTipsDialog.Builder builder = new CMBTipsDialog.Builder(this)
                    .setOnCMBPayListener(new CMBTipsDialog.OnCMBPayListener() {
                        @Override
                        public void h5Pay() {
                            jumpH5Pay(requestData, h5Url, signedRequest);
                        }

                        @Override
                        public void gotoInstall() {
                            goToMarket("cmb.pb");
                        }
                    });
            builder.build().show();
        }
    }

    /**
     * Opens the store listing for the given package id through the market scheme. When no app can
     * handle that scheme, startActivity throws ActivityNotFoundException, which is shown as a
     * toast instead.
     */
    public void goToMarket(String pageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + pageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the store open in its own task rather than on top of this activity's
            // stack.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaving the jump address empty sends the request down the H5 path only. That is why the H5
     * address is the only one checked before sending.
     */
    private void jumpH5Pay(String requestData, String h5UrlStr, String signedRequest) {
        CMBRequest req = new CMBRequest();
        req.requestData = requestData;
        req.CMBJumpAppUrl = "";
        req.CMBH5Url = h5UrlStr;
        req.method = signedRequest;
        req.isShowNavigationBar = true;//标题栏隐藏>>>false,显示>>>true
        if (TextUtils.isEmpty(req.CMBH5Url)) {
            ToastUtil.toast("h5Url不能为空");
            return;
        }
        try {
            cmbApi.sendReq(req);
        } catch (IllegalArgumentException e) {
            ToastUtil.toast("调用招行支付失败");
        }
    }

    /**
     * Receives the payment result that handleIntent routes here. The response is only logged.
     */
    @Override
    public void onResp(CMBResponse resp) {
        Log.d(TAG, "handleCMB: response=" + resp);
    }

    /**
     * Intents delivered to an existing instance do not pass through init. Routing them to
     * handleCMB lets the SDK see payment results that arrive after launch as well.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleCMB(intent);
    }
}
