/*
 * Builds the home screen from a server module config and keeps each module's data current. init
 * restores cached organization, permissions and settings, then fetches them again alongside the
 * config. getConfig turns the config into a module list and a keyed map and decides whether it
 * changed; showLayout then builds the page and starts one data request per module key. Each
 * request compares new data with what its bean or field already holds and tells MainFragment
 * whether to redraw, helped by isChangedModuleTypes, a string of keys whose config changed. Report
 * date and filter choices persist under each key, and a 401 from most requests returns to login.
 */
package com.elnora.ydp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ExceptionHandler;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.api.ApiService;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.ConfigResult;
import com.soldevel.network.entity.GoodsAnalysisByCateResult;
import com.soldevel.network.entity.GoodsAnalysisByGoodsResult;
import com.soldevel.network.entity.LineFormResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.MessageCountResult;
import com.soldevel.network.entity.NoticeResult;
import com.soldevel.network.entity.OrderAnalysisData;
import com.soldevel.network.entity.OrderAnalysisResult;
import com.soldevel.network.entity.OrganizationResult;
import com.soldevel.network.entity.PerformanceResult;
import com.soldevel.network.entity.SettingResult;
import com.soldevel.network.entity.TodoResult;
import com.soldevel.network.exception.ApiException;
import com.soldevel.network.util.JacksonEngine;
import com.fasterxml.jackson.core.type.TypeReference;
import com.igexin.sdk.PushManager;
import com.elnora.ydp.login.LoginActivity;
import com.elnora.ydp.push.PushHelper;
import com.elnora.ydp.util.AuthHelper;
import com.elnora.ydp.util.StringUtil;
import com.elnora.ydp.util.UpgradeUtil;
import com.elnora.ydp.util.UrlHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 主页
 */
public class MainActivity extends AppActivity implements MainFragment.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";

    private static final String TYPE_TITLE = "title";
    private static final String TYPE_MENU = "menu";
    private static final String TYPE_REPORT = "report";
    public static final String TYPE_TOOLS = "tools";
    public static final String TYPE_TODO = "todo";
    public static final String TYPE_CARD = "card";
    public static final String TYPE_NOTICE = "notice";

    /**
     * Report item types getConfig accepts; a report item of any other type is dropped. The
     * accepted type is copied into the cloned module's reportType, and showLayout uses it to
     * choose the line, grid, pie or list request.
     */
    public static final String REPORT_LINE = "LINE";
    public static final String REPORT_GRID = "GRID";
    public static final String REPORT_PIE = "PIE";
    public static final String REPORT_LIST = "LIST";

    public static final int REQUEST_CODE_WEB = 1;

    /**
     * Kept from init because initFragment runs much later, from the config request's completion on
     * the main thread, and must know whether the activity was recreated from saved state.
     */
    private Bundle savedInstanceState;

    /**
     * Opens the activity with a plain intent and no extras; everything it shows is loaded from
     * storage and the network in init.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    private MainFragment mainFragment;

    /**
     * Uses the yyyy-MM-dd pattern set in init. Report requests clone it before formatting the days
     * of a custom date range, so this shared instance is never formatted directly.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set from the config's title and menu modules in getConfig on each response, whether or not
     * that config is accepted. A later config without them leaves the earlier values, since
     * nothing clears them. showLayout reads menuModule to choose between the fragment and the
     * error placeholder, and getUnreadMessage reads titleModule's api.
     */
    private ConfigResult.ModulesBean titleModule;
    private ConfigResult.ModulesBean menuModule;
    /**
     * Modules in config order, handed to the fragment through getModulesBeanList. getConfig builds
     * a new list for each response and, when the config is unchanged, puts the previous list back,
     * so the fragment keeps the beans that already hold loaded data.
     */
    private List<ConfigResult.ModulesBean> modulesBeanList = null;
    private Map<String, ConfigResult.ModulesBean> modulesMap = null;
    /**
     * The modules of the last config that replaced modulesMap, as JSON from before their requests
     * add data to them.
     */
    private String modulesJson;

    /**
     * Restored from storage in init and replaced whenever getSettings succeeds; getSettingResult
     * hands it out.
     */
    private SettingResult mSettings;

    public ConfigResult.ModulesBean getTitleModule() {
        return titleModule;
    }

    public ConfigResult.ModulesBean getMenuModule() {
        return menuModule;
    }

    public SettingResult getSettingResult() {
        return mSettings;
    }

    public List<ConfigResult.ModulesBean> getModulesBeanList() {
        return modulesBeanList;
    }

    public NoticeResult getNoticeResult() {
        return mNoticeResult;
    }

    public PerformanceResult getPerfResult() {
        return mPerfResult;
    }

    @Override
    protected boolean isShowActionBar() {
        return true;
    }

    @Override
    protected boolean isShowBottomLine() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * No presenter is used; this activity issues all its requests itself through apiService.
     */
    @Nullable
    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // The order matters: the push SDK starts first, then cached organization, permissions and
        // settings are read back from storage so that setTitleBar and isHasRightCode have data
        // before any request returns. The service must exist before the three requests at the end,
        // which all use it.
        this.savedInstanceState = savedInstanceState;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        initGetUiService();

        // The logger's user id is the user name followed directly by the dbid, with no separator
        // between them.
        LoginResult loginResult = getLoggedInResult();
        if(loginResult != null) {
            CommonLogger.setUserId(loginResult.getUserName() + loginResult.getDbid());
        }

        String value = MMKVHelper.getString("organizationResult",null);
        mOrganizationResult = JacksonEngine.fromJson(value,OrganizationResult.class);

        // This stored permission list is what getConfig checks right codes against until
        // getPermissions replaces it. When nothing usable is stored the field stays null, and
        // isHasRightCode then denies every code, which hides tools items and drops every report
        // item.
        value = MMKVHelper.getString("rolePermissions",null);
        mRolePermissions = JacksonEngine.fromJson(value,List.class);

        value = MMKVHelper.getString("settings",null);
        mSettings = JacksonEngine.fromJson(value,SettingResult.class);

        initService();
        // An empty full-page placeholder covers the screen while the config loads; showLayout
        // later hides it or fills it with an error text.
        showGlobalSkeleton(null);

        // The organization request, which chains the permission request, the settings request and
        // the config request all start at once and finish in any order. Only the config request's
        // outcome triggers the layout.
        getOrganization(true);
        getSettings();
        // false marks a first load, so showLayout builds the page and the fragment instead of only
        // refreshing the title bar.
        loadConfig(false);
    }

    /**
     * Initializes the push SDK with the application context and turns push back on when it is
     * found switched off.
     */
    private void initGetUiService() {
        PushManager.getInstance().initialize(this.getApplicationContext());
        //如果被关闭 重新开启
        if(!PushManager.getInstance().isPushTurnedOn(this.getApplicationContext())) {
            PushManager.getInstance().turnOnPush(this.getApplicationContext());
        }
    }

    private ApiService apiService;

    /**
     * A new ApiFactory is built on every call, but apiService is created only on the first one and
     * then kept.
     */
    private void initService() {
        ApiFactory apiFactory = new ApiFactory();
        if(apiService == null) {
            apiService = apiFactory.createApiService();
        }
    }

    @Override
    public ApiService getApiService() {
        return apiService;
    }

    /**
     * On each resume the stored push client id is bound to the stored brand id. Nothing is sent
     * until a client id has been stored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String cid = MMKVHelper.getString("cid",null);
        if(!TextUtils.isEmpty(cid)) {
            String brandId = MMKVHelper.getString("brandId",null);
            PushHelper.bindPush(brandId, cid);
        }
    }

    /**
     * Shows the loading state, then starts the config request. Pull-to-refresh skips this method
     * and calls getConfig directly, so it shows no loading state of its own.
     */
    private void loadConfig(boolean pullToRefresh) {
        showLoading();
        getConfig(pullToRefresh);
    }

    /**
     * Fetches the module config on an io thread, rebuilds the module list and map, and decides
     * whether the module set changed. With no saved login it returns at once, with no request and
     * no layout update.
     */
    private void getConfig(final boolean pullToRefresh) {
        final LoginResult loginResult = getLoggedInResult();
        if(loginResult == null) return;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The call runs synchronously because the whole subscribe body already runs on
                // Schedulers.io.
                Call<ApiResult<ConfigResult>> resultCall = apiService.getConfig(loginResult.getJwtToken());
                Response<ApiResult<ConfigResult>> execute = resultCall.execute();
                // analyzeResponse returns an exception for a failed response, or null. Throwing it
                // sends it to the error consumer below, which handles re-login and otherwise still
                // builds the layout.
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 5);
                if(exception != null) {
                    throw exception;
                }
                ApiResult<ConfigResult> apiResult = execute.body();
                ConfigResult result = apiResult.data;
                ApiException.throwNullException(MyApplication.getContext(),5,result);
                List<ConfigResult.ModulesBean> modules = result.getModules();
                ApiException.throwNullException(MyApplication.getContext(),5,modules);

                int mSize = modules.size();
                // The previous list is held so it can be put back at the end when the config turns
                // out unchanged.
                List<ConfigResult.ModulesBean> oldModulesBeanList = modulesBeanList;
                modulesBeanList = new ArrayList<>(mSize *2);
                CommonLogger.d(TAG,"getConfig: mSize=" + mSize);
                // Only the first response creates this empty map, so on a first load every
                // modulesMap.get below returns null and no module is flagged in
                // isChangedModuleTypes; the key-set comparison after the loop then decides alone.
                if(modulesMap == null) {
                    modulesMap = new HashMap<>(mSize *2);
                }
                //处理数据
                Map<String,ConfigResult.ModulesBean> newModulesMap = new HashMap<>(mSize *2);
                // Each module is sorted by type. Null entries are skipped, and modules of an
                // unknown type are left out of both the list and the map, so they get no request.
                for (int i = 0; i < mSize; i++) {
                    ConfigResult.ModulesBean temp = modules.get(i);
                    if(temp == null) continue;
                    String type = temp.getType();
                    // Title modules only update the field; they never enter the list or the map,
                    // so showLayout starts no request for them.
                    if(TYPE_TITLE.equalsIgnoreCase(type)) {
                        titleModule = temp;
                    }else if(TYPE_CARD.equalsIgnoreCase(type)){
                        if (temp != null) {
                            if(modulesMap != null) {
                                ConfigResult.ModulesBean module = modulesMap.get(TYPE_CARD);
                                if(module != null) {
                                    String newModule = JacksonEngine.toJson(temp);
                                    String oldModule = JacksonEngine.toJson(module);
                                    if(!newModule.equals(oldModule)) {
                                        addModuleType(TYPE_CARD);
                                    }
                                }
                            }
                            modulesBeanList.add(temp);
                            newModulesMap.put(TYPE_CARD,temp);
                        }
                    }else if(TYPE_NOTICE.equalsIgnoreCase(type)) {
                        if (temp != null) {
                            // Notice modules are never flagged; only a change in their fetched
                            // data redraws them.
                            modulesBeanList.add(temp);
                            newModulesMap.put(TYPE_NOTICE,temp);
                        }
                    } else if(TYPE_TODO.equalsIgnoreCase(type)) {
                        if (temp != null) {
                            if(modulesMap != null) {
                                ConfigResult.ModulesBean module = modulesMap.get(TYPE_TODO);
                                if(module != null) {
                                    String newModule = JacksonEngine.toJson(temp);
                                    String oldModule = JacksonEngine.toJson(module);
                                    if(!newModule.equals(oldModule)) {
                                        addModuleType(TYPE_TODO);
                                    }
                                }
                            }
                            modulesBeanList.add(temp);
                            newModulesMap.put(TYPE_TODO,temp);
                        }
                    } else if(TYPE_TOOLS.equalsIgnoreCase(type)) {
                        if(temp != null) {
                            // Right-code results are written into each tools item before the JSON
                            // comparison below, so a change in the permission list alone makes the
                            // tools module differ from the old one and be flagged.
                            List<ConfigResult.ModulesBean.ListBean> listBeanList = temp.getList();
                            if(listBeanList != null) {
                                for (ConfigResult.ModulesBean.ListBean listBean : listBeanList) {
                                    String rightCode = listBean.getRightCode();
                                    boolean isHasRightCode = isHasRightCode(rightCode);
                                    listBean.setHasRightCode(isHasRightCode);
                                }
                            }
                        }

                        if (temp != null) {
                            if(modulesMap != null) {
                                ConfigResult.ModulesBean module = modulesMap.get(TYPE_TOOLS);
                                if(module != null) {
                                    String newModule = JacksonEngine.toJson(temp);
                                    String oldModule = JacksonEngine.toJson(module);
                                    if(!newModule.equals(oldModule)) {
                                        addModuleType(TYPE_TOOLS);
                                    }
                                }
                            }
                            modulesBeanList.add(temp);
                            newModulesMap.put(TYPE_TOOLS,temp);
                        }
                    } else if(TYPE_MENU.equalsIgnoreCase(type)) {
                        if(temp != null) {
                            // Menu modules only update menuModule; showLayout needs it and at
                            // least one of its items before it shows the fragment.
                            menuModule = temp;
                        }
                    } else if(TYPE_REPORT.equalsIgnoreCase(type)) {
                        if(temp != null) {
                            // Each report item becomes its own module: a clone of the report
                            // module whose list holds only that item. Items that are null, lack
                            // the right code or have an unknown report type are skipped, and a
                            // report module with a null or empty list adds nothing.
                            List<ConfigResult.ModulesBean.ListBean> listBeans = temp.getList();
                            if(listBeans == null) continue;
                            int reportSize = listBeans.size();
                            if(reportSize == 0) continue;
                            for (int j = 0; j < reportSize; j++) {
                                // The clone is made before the null and right-code checks, so a
                                // skipped item simply discards its copy.
                                ConfigResult.ModulesBean module = (ConfigResult.ModulesBean) temp.clone();
                                ConfigResult.ModulesBean.ListBean reportItem = listBeans.get(j);
                                if(reportItem == null) continue;
                                String rightCode = reportItem.getRightCode();
                                boolean isHasRightCode = isHasRightCode(rightCode);
                                String reportType = reportItem.getType();
                                CommonLogger.d(TAG,"getConfig: hasRightCode=" + isHasRightCode + ",reportType=" + reportType);
                                if(!isHasRightCode) continue;
                                boolean isLineReport = REPORT_LINE.equalsIgnoreCase(reportType);
                                boolean isGridReport = REPORT_GRID.equalsIgnoreCase(reportType);
                                boolean isPieReport = REPORT_PIE.equalsIgnoreCase(reportType);
                                boolean isListReport = REPORT_LIST.equalsIgnoreCase(reportType);
                                if(isLineReport || isGridReport || isPieReport || isListReport) {
                                    String id = reportItem.getId();
                                    // The key joins the module type as the server sent it with the
                                    // item id. For type report and id 12 it is report_12, and that
                                    // report's stored choices then live under report_12_date and
                                    // report_12_filter.
                                    String key = type + "_" + id;
                                    module.setType(key);
                                    module.setReportType(reportType);
                                    module.setList(Arrays.asList(reportItem));
                                    // Both calls run before the JSON comparison, so the stored
                                    // date and filter choices are reconciled with the options this
                                    // config offers before the module is compared or requested.
                                    updateDateSegment(reportItem,key + "_date");
                                    updateOrgSegment(reportItem,key + "_filter");

                                    // The comparison uses the clone, carrying its single item, key
                                    // type and report type, against the bean kept under the same
                                    // key in the current map.
                                    if(modulesMap != null) {
                                        ConfigResult.ModulesBean previousModule = modulesMap.get(key);
                                        if(previousModule != null) {
                                            String newModule = JacksonEngine.toJson(module);
                                            String oldModule = JacksonEngine.toJson(previousModule);
                                            if(!newModule.equals(oldModule)) {
                                                addModuleType(key);
                                            }
                                        }
                                    }

                                    modulesBeanList.add(module);
                                    newModulesMap.put(key,module);
                                }
                            }
                        }
                    }
                }

                // The key sets of the new and current module maps are compared as JSON text, and
                // with equal key sets the modules themselves. modulesMap and the module list are
                // replaced only when either differs. Otherwise the earlier beans, which hold what
                // their requests loaded, stay in place, and per-module redraws are signalled only
                // through isChangedModuleTypes.
                String newProperties = JacksonEngine.toJson(newModulesMap.keySet());
                String oldProperties = JacksonEngine.toJson(modulesMap.keySet());
                String newModulesJson = JacksonEngine.toJson(modulesBeanList);
                boolean isChange = true;
                // modulesJson is null until some config has been accepted, so on the first
                // response this comparison is made against null.
                if(!TextUtils.isEmpty(newProperties) && newProperties.equals(oldProperties)) {
                    isChange = !TextUtils.equals(newModulesJson, modulesJson);
                }else {
                    // A different key set clears every pending flag, since the whole map is
                    // replaced below and each module is requested again anyway.
                    isChangedModuleTypes = "";
                }
                CommonLogger.e(TAG,"getConfig: isChange=" + isChange + ",isChangedModuleTypes=" + isChangedModuleTypes);
                CommonLogger.putUserData(MyApplication.getContext(),"isChange",String.valueOf(isChange));

                // Only an accepted config replaces the map and the stored JSON. The list was
                // already rebuilt above, so an unchanged config has to restore the old one.
                if(isChange) {
                    modulesMap = newModulesMap;
                    modulesJson = newModulesJson;
                } else {
                    modulesBeanList = oldModulesBeanList;
                }

                // Emits whether the module config changed. The main-thread subscriber hands this
                // to the pull-to-refresh listener, and onComplete then runs updateLayout.
                emitter.onNext(isChange);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isChange) throws Exception {
                        CommonLogger.d(TAG,"getConfig: isSuccess=" + isChange);
                        if(mOnRefreshListener != null) {
                            mOnRefreshListener.onRefreshSuccess(isChange);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A 401 opens login and ends here. Any other error is reported, and the
                        // layout is still built from whatever organization and menu data exist, so
                        // a first load with nothing cached shows the full-page error placeholder
                        // instead of staying blank.
                        boolean isReLogin = toReLogin(throwable);
                        if(isReLogin) return;
                        ExceptionHandler.handleError(throwable);
                        updateLayout(pullToRefresh);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"accept: onComplete:");
                        updateLayout(pullToRefresh);
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"accept: onSubscribe:");
                    }
                });
    }

    /*************************little item module add********************************/
    private String isChangedModuleTypes = "";

    /**
     * Flags are kept as one string of keys each ending in &; after flagging card and report_12 it
     * reads card&report_12&. Each per-module request checks contains(key + "&") and then removes
     * that entry, so a flag forces one redraw. Flagging a key twice stores it twice, and the
     * single replace removes both.
     */
    private void addModuleType(String type) {
        isChangedModuleTypes = isChangedModuleTypes + type + "&";
    }

    /**
     * 更新本地销售筛选
     */
    private void updateOrgSegment(ConfigResult.ModulesBean.ListBean listBean, String filterKey) {
        // Parses the item's filter into filter beans and looks only at the first bean's values.
        // When nothing is stored under filterKey, or the stored choice is no longer among those
        // values, the first value is stored in its place. A missing filter, an empty list or empty
        // values leave storage untouched.
        Object filter = listBean.getFilter();
        if (filter == null) {
            return;
        }
        List<ConfigResult.ModulesBean.ListBean.FilterBean> filterBeans = JacksonEngine.fromJson(filter, new TypeReference<List<ConfigResult.ModulesBean.ListBean.FilterBean>>() {
        });
        CommonLogger.d(TAG, "updateOrgSegment: key=" + filterKey);
        if (filterBeans != null && filterBeans.size() > 0) {
            ConfigResult.ModulesBean.ListBean.FilterBean filterBean = filterBeans.get(0);
            List<ConfigResult.ModulesBean.ListBean.ValuesBean> valuesBeans = filterBean.getValues();
            if (valuesBeans != null && valuesBeans.size() > 0) {
                CommonLogger.d(TAG, "updateOrgSegment: values=" + valuesBeans.toString());
                boolean isUpdate = isOrganizationChange(valuesBeans, filterKey);
                if (isUpdate) {
                    ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean = valuesBeans.get(0);
                    MMKVHelper.putStringForReport(filterKey, JacksonEngine.toJson(valuesBean));
                }
            }
        }
    }

    /**
     * 更新报表本地日期筛选
     */
    private void updateDateSegment(ConfigResult.ModulesBean.ListBean listBean, String dateKey) {
        // The date segment gets the same reconciliation: it parses to a list of values, and the
        // first one is stored under dateKey when the stored one is missing or no longer offered.
        // With today and month offered and month stored, month stays; with only today and week
        // offered, today is stored.
        Object dateSegment = listBean.getDateSegment();
        if (dateSegment == null) {
            return;
        }
        List<ConfigResult.ModulesBean.ListBean.ValuesBean> dateSegmentBeans = JacksonEngine.fromJson(dateSegment, new TypeReference<List<ConfigResult.ModulesBean.ListBean.ValuesBean>>() {
        });
        CommonLogger.d(TAG, "updateDateSegment: key=" + dateKey);
        if (dateSegmentBeans != null && dateSegmentBeans.size() > 0) {
            CommonLogger.d(TAG, "updateDateSegment: dateSegmentBeans=" + dateSegmentBeans.toString());
            boolean isUpdate = isDateChange(dateSegmentBeans, dateKey);
            if (isUpdate) {
                ConfigResult.ModulesBean.ListBean.ValuesBean dateSegmentBean = dateSegmentBeans.get(0);
                MMKVHelper.putStringForReport(dateKey, JacksonEngine.toJson(dateSegmentBean));
            }
        }
    }

    /**
     * 判断组织结构时候改变
     */
    private boolean isOrganizationChange(
            List<ConfigResult.ModulesBean.ListBean.ValuesBean> values,
            String key
    ) {
        // Returns false as soon as one offered value serializes to the same JSON as the stored
        // value. It returns true when storage yields no bean or when no offered value matches. The
        // stored bean's JSON is rebuilt on each pass but never changes between passes.
        String localFilterJson = MMKVHelper.getStringForReport(key, null);
        ConfigResult.ModulesBean.ListBean.ValuesBean localFilterBean = JacksonEngine.fromJson(localFilterJson, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
        boolean isChange = true;
        if (localFilterBean != null) {
            for (ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean : values) {
                String orgFilterNew = JacksonEngine.toJson(valuesBean);
                String orgLocalFilterNew = JacksonEngine.toJson(localFilterBean);
                CommonLogger.d(TAG, "isOrganizationChange: newFilter=" + orgFilterNew + ",lastFilter=" + orgLocalFilterNew);
                if (!TextUtils.isEmpty(orgFilterNew) && orgFilterNew.equals(orgLocalFilterNew)) {
                    isChange = false;
                    break;
                }
            }
        }
        return isChange;
    }

    /**
     * 判断时间的变化
     */
    private boolean isDateChange(
            List<ConfigResult.ModulesBean.ListBean.ValuesBean> dateSegment,
            String key) {

        String localDateJson = MMKVHelper.getStringForReport(key, null);
        ConfigResult.ModulesBean.ListBean.ValuesBean localDateBean = JacksonEngine.fromJson(localDateJson, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
        boolean isChange = true;
        if (localDateBean != null) {
            for (ConfigResult.ModulesBean.ListBean.ValuesBean newDateBean : dateSegment) {
                // When both the offered and the stored value are -1, a custom range, the stored
                // begin and end times are copied into the offered bean first. The two beans can
                // then compare equal, so the range the user picked is kept instead of being reset
                // to the first option.
                if ("-1".equalsIgnoreCase(newDateBean.getValue()) && "-1".equalsIgnoreCase(localDateBean.getValue())) {
                    newDateBean.setBeginTime(localDateBean.getBeginTime());
                    newDateBean.setEndTime(localDateBean.getEndTime());
                }
                String dateNew = JacksonEngine.toJson(newDateBean);
                String dateLocal = JacksonEngine.toJson(localDateBean);
                CommonLogger.d(TAG, "isDateChange: newSegment=" + dateNew + ",lastSegment=" + dateLocal);
                // An empty JSON string never counts as a match, so a bean that fails to serialize
                // is treated as changed.
                if (!TextUtils.isEmpty(dateNew) && dateNew.equals(dateLocal)) {
                    isChange = false;
                    break;
                }
            }
        }
        return isChange;
    }

    /**
     * 401 需要重新登录
     * @param throwable
     * @return
     */
    private boolean toReLogin(Throwable throwable) {
        // Only an ApiException whose HTTP status is 401 counts. The login screen is started with
        // true and this activity finishes; callers return immediately on true, so no error is
        // shown for a session that has ended.
        boolean isReLogin = false;
        if(throwable instanceof  ApiException) {
            ApiException apiException = (ApiException)throwable;
            if(apiException.httpStatusCode == 401) {
                isReLogin = true;
            }
        }

        if(isReLogin) {
            LoginActivity.start(this,true);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Set by pullToRefresh and never cleared, so it also receives the result of every later config
     * load, including one started from a placeholder tap.
     */
    private OnHomeRefreshListener mOnRefreshListener;

    /**
     * Refreshes organization, settings and config at once without showing the loading state.
     * getConfig(true) makes showLayout update only the title bar and the module data, leaving the
     * existing fragment in place.
     */
    public void pullToRefresh(OnHomeRefreshListener listener) {
        mOnRefreshListener = listener;
        getOrganization(false);
        getSettings();
        getConfig(true);
    }

    /**
     * 获取销售信息
     */
    private OrganizationResult mOrganizationResult;
    /**
     * Fetches the user's organization. On success it stores it, replaces mOrganizationResult and
     * then requests role permissions, because those need the organization's role ids. Without a
     * saved login it only hides the loading state and makes no request.
     */
    private void getOrganization(final boolean isFirstEnter) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<OrganizationResult>() {
            @Override
            public void subscribe(ObservableEmitter<OrganizationResult> emitter) throws Exception {
                Call<ApiResult<OrganizationResult>> resultCall = apiService.getEmployeesOrganization(loginResult.getJwtToken());
                Response<ApiResult<OrganizationResult>> execute = resultCall.execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 6);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<OrganizationResult> apiResult = execute.body();
                OrganizationResult result = apiResult.data;
                CommonLogger.d(TAG,"subscribe: organizationResult:" + result);
                ApiException.throwNullException(MyApplication.getContext(),6,result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<OrganizationResult>() {
                    @Override
                    public void accept(OrganizationResult organizationResult) throws Exception {
                        CommonLogger.d(TAG,"accept: onNext:" + organizationResult);

                        // Stored before use so that the next launch's init can restore it before
                        // any request returns.
                        MMKVHelper.putString("organizationResult",JacksonEngine.toJson(organizationResult));
                        mOrganizationResult = organizationResult;
                        List<Long> roleIds = mOrganizationResult.getRoleIds();
                        CommonLogger.e(TAG, "accept: roleIds=" + roleIds);
                        // 获取组织和角色权限
                        getPermissions(roleIds,isFirstEnter);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        boolean isReLogin = toReLogin(throwable);
                        if(isReLogin) return;
                        ExceptionHandler.handleError(throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"accept: onSubscribe:");
                    }
                });
    }

    /**
     * 获取配置信息
     */
    private void getSettings() {
        // Fetches settings; success stores them and replaces mSettings, and failures other than
        // 401 go to ExceptionHandler. Nothing else in this activity waits on this request.
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<SettingResult>() {
            @Override
            public void subscribe(ObservableEmitter<SettingResult> emitter) throws Exception {
                Call<ApiResult<SettingResult>> resultCall = apiService.getSettings(loginResult.getJwtToken());
                Response<ApiResult<SettingResult>> execute = resultCall.execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 10);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<SettingResult> apiResult = execute.body();
                SettingResult result = apiResult.data;
                CommonLogger.d(TAG,"subscribe: organizationResult:" + result);
                ApiException.throwNullException(MyApplication.getContext(),10,result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<SettingResult>() {
                    @Override
                    public void accept(SettingResult settingResult) throws Exception {
                        CommonLogger.d(TAG,"accept: onNext:" + settingResult);
                        MMKVHelper.putString("settings",JacksonEngine.toJson(settingResult));
                        mSettings = settingResult;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        boolean isReLogin = toReLogin(throwable);
                        if(isReLogin) return;
                        ExceptionHandler.handleError(throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"accept: onSubscribe:");
                    }
                });
    }

    private List<Integer> mRolePermissions;
    /**
     * 获取权限
     */
    private void getPermissions(final List<Long> roleIds,final boolean isFirstEnter) {
        // Role permissions depend on the role ids from getOrganization, so this runs only after
        // that request has succeeded.
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }
        Observable.create(new ObservableOnSubscribe<List<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Integer>> emitter) throws Exception {
                Call<ApiResult<List<Integer>>> resultCall = apiService.getPermissions(loginResult.getJwtToken(),roleIds);
                Response<ApiResult<List<Integer>>> execute = resultCall.execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 9);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<List<Integer>> apiResult = execute.body();
                List<Integer> list = apiResult.data;
                CommonLogger.d(TAG,"getPermissions: data:" + list);
                emitter.onNext(list);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> result) throws Exception {
                        CommonLogger.d(TAG,"getPermissions result=" + result);
                        // Right-code checks in getConfig use whatever list is present when they
                        // run, so a list arriving after the config has been processed takes effect
                        // on the next config load.
                        mRolePermissions = result;
                        MMKVHelper.putString("rolePermissions",JacksonEngine.toJson(result));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors here, a 401 included, only go to ExceptionHandler; this request
                        // never opens the login screen.
                        ExceptionHandler.handleError(throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"accept: onSubscribe:");
                    }
                });
    }

    /**
     * 获取未读消息数量
     */
    private void getUnreadMessage() {
        // Reads the unread count and shows the right-hand dot only when it is above zero. Errors
        // other than 401 are dropped without any message, and a missing result leaves the dot as
        // it was.
        final LoginResult loginResult = getLoggedInResult();
        if(loginResult == null) return;

        String api = null;
        if(titleModule != null) {
            api = titleModule.getApi();
        }
        // With no title module, or a title module without an api, the fixed aggregation path is
        // used instead.
        if(TextUtils.isEmpty(api)) {
            CommonLogger.d(TAG,"getUnreadMessage: api=null");
            api = "order-aggregation/unread-count-all";
        }
        final String finalApi = api;
        Observable.create(new ObservableOnSubscribe<MessageCountResult>() {
            @Override
            public void subscribe(ObservableEmitter<MessageCountResult> emitter) throws Exception {
                Call<ApiResult<MessageCountResult>> resultCall = apiService.getUnreadMessageCount(loginResult.getJwtToken(), UrlHelper.getApiUrl(finalApi));
                Response<ApiResult<MessageCountResult>> execute = resultCall.execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 7);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<MessageCountResult> apiResult = execute.body();
                MessageCountResult result = apiResult.data;
                CommonLogger.d(TAG,"subscribe: MessageCountResult:" + result);
                ApiException.throwNullException(MyApplication.getContext(),6,result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<MessageCountResult>() {
                    @Override
                    public void accept(MessageCountResult messageCountResult) throws Exception {
                        CommonLogger.d(TAG,"accept: onNext:" + messageCountResult);
                        if(messageCountResult != null) {
                            int unReadCount = messageCountResult.getUnReadCount();
                            if(unReadCount > 0) {
                                setRightDot(View.VISIBLE);
                            }else {
                                setRightDot(View.GONE);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        boolean isReLogin = toReLogin(throwable);
                        if(isReLogin) return;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"accept: onSubscribe:");
                    }
                });
    }

    /**
     * 获取今日数据
     */
    private PerformanceResult mPerfResult;
    private void getTodayPerformance(final String type) {
        // Loads the card module's figures from the api of its first list item. It returns before
        // any request when there is no login, the key is not in modulesMap, the module has no
        // items, or that api is empty, the last with a toast.
        final LoginResult loginResult = getLoggedInResult();
        if(loginResult == null) return;
        ConfigResult.ModulesBean modulesBean = null;
        if(modulesMap != null) {
            modulesBean = modulesMap.get(type);
        }
        if(modulesBean == null) return;
        final ConfigResult.ModulesBean finalModulesBean = modulesBean;
        List<ConfigResult.ModulesBean.ListBean> listBeans = modulesBean.getList();
        ConfigResult.ModulesBean.ListBean temp = null;
        if(listBeans != null && listBeans.size() > 0) {
            temp = listBeans.get(0);
        }
        if(temp == null) return;
        final String api = temp.getApi();
        CommonLogger.d(TAG,"getTodayPerformance: type=" + type + ",api=" + api);
        if(TextUtils.isEmpty(api)) {
            ToastUtil.toast(getString(R.string.common_exception_null_params,"api"));
            return;
        }

        //新Module标记
        final boolean isForceUpdate = isChangedModuleTypes.contains(type + "&");
        // The flag is read and removed before the request starts, so a failed request still uses
        // it up.
        isChangedModuleTypes = isChangedModuleTypes.replace(type + "&","");

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Call<ApiResult<PerformanceResult>> resultCall = apiService.getPerformance(loginResult.getJwtToken(),UrlHelper.getApiUrl(api));
                Response<ApiResult<PerformanceResult>> execute = resultCall.execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 3);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<PerformanceResult> apiResult = execute.body();
                PerformanceResult result = apiResult.data;
                CommonLogger.d(TAG,"getTodayPerformance: data=" + result);
                ApiException.throwNullException(MyApplication.getContext(),3,result);

                List<ConfigResult.ModulesBean.ListBean> listBeans = finalModulesBean.getList();
                List<ConfigResult.ModulesBean.ListBean.RulesBeanX> rules = null;
                if(listBeans != null && listBeans.size() > 0) {
                    for (ConfigResult.ModulesBean.ListBean listBean : listBeans) {
                        String id = listBean.getId();
                        // Visibility rules come from the list item whose id is performance; the
                        // first such item wins, and without one no flags are set.
                        if("performance".equalsIgnoreCase(id)) {
                            Object filter = listBean.getRules();
                            CommonLogger.d(TAG,"getTodayPerformance rules=" + filter);
                            rules = JacksonEngine.fromJson(filter, new TypeReference<List<ConfigResult.ModulesBean.ListBean.RulesBeanX>>() {
                            });
                            break;
                        }
                    }
                }

                if(rules != null) {
                    // Code 235 gates all three metric flags: each needs both it and the rule's own
                    // right code. For example, with 235 granted and an orderMoney rule whose code
                    // is not granted, the money flag is false while setHasRightCode is true.
                    boolean isAll = isHasRightCode("235");
                    int ruleCount = rules.size();
                    for (int i = 0; i < ruleCount; i++) {
                        ConfigResult.ModulesBean.ListBean.RulesBeanX rulesBeanX = rules.get(i);
                        String rightCode = rulesBeanX.getRightCode();
                        String key = rulesBeanX.getKey();
                        boolean itemIsHasRightCode = isHasRightCode(rightCode);
                        CommonLogger.e(TAG, "getTodayPerformance key=" + key + ",rightCode=" + rightCode + ",hasRightCode=" + itemIsHasRightCode + ",isAll=" + isAll);

                        // setHasRightCode is repeated for every rule and only runs when rules were
                        // found. Rules whose key is none of the three listed set no metric flag.
                        result.setHasRightCode(isAll);
                        if("orderCount".equalsIgnoreCase(key)) {
                            result.setHasOrderRightCode(isAll && itemIsHasRightCode);
                        }else if("orderMoney".equalsIgnoreCase(key)) {
                            result.setHasMoneyRightCode(isAll && itemIsHasRightCode);
                        }else if("customerCount".equalsIgnoreCase(key)) {
                            result.setHasCustomerRightCode(isAll && itemIsHasRightCode);
                        }
                    }
                }

                //比较
                boolean isChanged = true;
                // The result, flags included, is compared with the last one by toString. Only a
                // different result is kept in mPerfResult, which getPerfResult hands out.
                if(mPerfResult != null && result.toString().equals(mPerfResult.toString())) {
                    isChanged = false;
                }else {
                    mPerfResult = result;
                }

                CommonLogger.d(TAG, "getTodayPerformance: isChangedModuleTypes=" + isChangedModuleTypes + ",isForceUpdate=" + isForceUpdate + ",isChanged=" + isChanged);
                // A flagged module redraws even when its figures are the same as before.
                emitter.onNext(isForceUpdate || isChanged);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isChanged) throws Exception {
                        CommonLogger.d(TAG,"getTodayPerformance: result=" + isChanged);
                        if(isChanged == null) return;
                        if(mainFragment != null) {
                            mainFragment.refreshPerformance(type,isChanged);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        boolean isReLogin = toReLogin(throwable);
                        if(isReLogin) return;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"accept: onSubscribe:");
                    }
                });
    }

    /**
     * Denies every code while no permission list is loaded, allows an empty code once a list
     * exists, and otherwise splits the code on || and returns StringUtil.hasIntersect for the
     * parts and the list. For example, 12||34 becomes the parts 12 and 34.
     */
    private boolean isHasRightCode(String rightCode) {
        boolean isHasRightCode = true;
        if(mRolePermissions != null) {
            if(!TextUtils.isEmpty(rightCode)) {
                String[] codes = rightCode.split("\\|\\|");
                boolean hasIntersect = StringUtil.hasIntersect(codes, mRolePermissions);
                isHasRightCode = hasIntersect;
            }
        }else {
            isHasRightCode = false;
        }
        return isHasRightCode;
    }

    /**
     * 公告
     */
    private NoticeResult mNoticeResult;
    /**
     * Unlike the card and report requests, the api comes from the notice module itself, not from
     * its first item, and no change flag is consulted. The notice list redraws only when its JSON
     * differs from the last kept result.
     */
    private void getNoticeList(final String type) {
        final LoginResult loginResult = getLoggedInResult();
        if(loginResult == null) return;
        ConfigResult.ModulesBean modulesBean = null;
        if(modulesMap != null) {
            modulesBean = modulesMap.get(type);
        }
        if(modulesBean == null) return;
        final String api = modulesBean.getApi();
        CommonLogger.d(TAG,"getNoticeList: type=" + type + ",api=" + api);
        if(TextUtils.isEmpty(api)) {
            ToastUtil.toast(getString(R.string.common_exception_null_params,"api"));
            return;
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Call<ApiResult<NoticeResult>> resultCall = apiService.getNotice(loginResult.getJwtToken(),UrlHelper.getApiUrl(api));
                Response<ApiResult<NoticeResult>> execute = resultCall.execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 4);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<NoticeResult> apiResult = execute.body();
                NoticeResult result = apiResult.data;

                CommonLogger.d(TAG,"getNoticeList: data:" + result);
                ApiException.throwNullException(MyApplication.getContext(),4,result);

                boolean isChanged = false;
                //更新比较本地
                String reportData = JacksonEngine.toJson(mNoticeResult);
                String data = JacksonEngine.toJson(result);
                CommonLogger.d(TAG,"getNoticeList: reportData=" + reportData + ",data=" + data);
                // Only a changed result replaces mNoticeResult, which getNoticeResult hands out;
                // an empty serialization of the old result counts as changed.
                if(TextUtils.isEmpty(reportData) || !reportData.equals(data)) {
                    isChanged = true;
                    mNoticeResult = result;
                }
                emitter.onNext(isChanged);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isChanged) throws Exception {
                        CommonLogger.d(TAG,"accept: onNext:" + isChanged);
                        if(isChanged == null) return;
                        if(mainFragment != null) {
                            mainFragment.refreshNoticeList(type,isChanged);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        boolean isReLogin = toReLogin(throwable);
                        if(isReLogin) return;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"accept: onSubscribe:");
                    }
                });
    }

    /**
     * 获取待办事项
     */
    private void getTodoList(final String type) {
        final LoginResult loginResult = getLoggedInResult();
        if(loginResult == null) return;
        ConfigResult.ModulesBean modulesBean = null;
        if(modulesMap != null) {
            modulesBean = modulesMap.get(type);
        }
        if(modulesBean == null) return;
        final String api = modulesBean.getApi();

        final List<ConfigResult.ModulesBean.ListBean> listBeans = modulesBean.getList();
        // params holds each item's key in item order and stays null when there are no items, which
        // stops the request below.
        String[] params = null;
        if(listBeans != null && listBeans.size() > 0) {
            int size = listBeans.size();
            params = new String[size];
            for (int i = 0; i < size; i++) {
                ConfigResult.ModulesBean.ListBean listBean = listBeans.get(i);
                params[i] = listBean.getKey();
            }
        }

        CommonLogger.d(TAG,"getTodoList: type=" + type + ",params=" + Arrays.toString(params) + ",api=" + api);
        if(TextUtils.isEmpty(api)) {
            ToastUtil.toast(getString(R.string.common_exception_null_params,"api"));
            return;
        }

        if(params == null) {
            CommonLogger.d(TAG,"getTodoList: params=null");
            return;
        }

        final String[] finalParams = params;

        //新Module标记
        final boolean isForceUpdate = isChangedModuleTypes.contains(type + "&");
        // As with the other modules, the flag is consumed here before the request, whatever the
        // request's outcome.
        isChangedModuleTypes = isChangedModuleTypes.replace(type + "&","");

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Call<ApiResult<TodoResult>> resultCall = apiService.getTodoList(loginResult.getJwtToken(),UrlHelper.getApiUrl(api), finalParams);
                Response<ApiResult<TodoResult>> execute = resultCall.execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 4);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<TodoResult> apiResult = execute.body();
                TodoResult result = apiResult.data;
                ApiException.throwNullException(MyApplication.getContext(),4,result);
                CommonLogger.d(TAG,"getTodoList: data=" + result);

                boolean isChanged = false;
                //每项设置对应数值
                for (ConfigResult.ModulesBean.ListBean listBean : listBeans) {
                    String rightCode = listBean.getRightCode();
                    boolean hasRightCode = isHasRightCode(rightCode);
                    listBean.setHasRightCode(hasRightCode);
                    int nums = listBean.getNums();
                    if("pendingOrderAudit".equalsIgnoreCase(listBean.getKey())) {
                        int pendingOrderAudit = result.getPendingOrderAudit();
                        if(nums != pendingOrderAudit) {
                            isChanged = true;
                        }
                        listBean.setNums(pendingOrderAudit);
                    }else if("pendingFinancialAudit".equalsIgnoreCase(listBean.getKey())) {
                        int pendingFinancialAudit = result.getPendingFinancialAudit();
                        if(nums != pendingFinancialAudit) {
                            isChanged = true;
                        }
                        listBean.setNums(pendingFinancialAudit);
                    }else if("pendingStockOut".equalsIgnoreCase(listBean.getKey())) {
                        int pendingStockOut = result.getPendingStockOut();
                        if(nums != pendingStockOut) {
                            isChanged = true;
                        }
                        listBean.setNums(pendingStockOut);
                    }else if("pendingDelivery".equalsIgnoreCase(listBean.getKey())) {
                        int pendingDelivery = result.getPendingDelivery();
                        if(nums != pendingDelivery) {
                            isChanged = true;
                        }
                        listBean.setNums(pendingDelivery);
                    }
                }
                CommonLogger.d(TAG, "getTodoList: isChangedModuleTypes=" + isChangedModuleTypes + ",isForceUpdate=" + isForceUpdate + ",isChanged=" + isChanged);
                emitter.onNext(isForceUpdate || isChanged);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isChanged) throws Exception {
                        CommonLogger.d(TAG,"getTodoList: result=" + isChanged);
                        if(isChanged == null) return;
                        if(mainFragment != null) {
                            mainFragment.refreshTodoList(type,isChanged);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        boolean isReLogin = toReLogin(throwable);
                        if(isReLogin) return;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"accept: onSubscribe:");
                    }
                });
    }

    /**
     * 方格报表 公共方法
     * @param type
     */
    public void getGridReport(final String type, final ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean, final ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean, final boolean isRefresh) {
        // showLayout calls this with the stored date and filter and isRefresh false; a true
        // isRefresh makes the result redraw even when the data is unchanged. The module's first
        // item supplies the api, and the same early returns as the other report requests apply.
        final LoginResult loginResult = getLoggedInResult();
        if(loginResult == null) return;
        ConfigResult.ModulesBean modulesBean = null;
        if(modulesMap != null) {
            modulesBean = modulesMap.get(type);
        }
        if(modulesBean == null) return;
        List<ConfigResult.ModulesBean.ListBean> listBeans = modulesBean.getList();
        ConfigResult.ModulesBean.ListBean temp = null;
        if(listBeans != null && listBeans.size() > 0) {
            temp = listBeans.get(0);
        }
        if(temp == null) return;
        final ConfigResult.ModulesBean finalModulesBean = modulesBean;
        final String api = temp.getApi();
        CommonLogger.d(TAG,"getGridReport: type=" + type + ",api=" + api);
        if(TextUtils.isEmpty(api)) {
            ToastUtil.toast(getString(R.string.common_exception_null_params,"api"));
            return;
        }

        //新Module标记
        final boolean isForceUpdate = isChangedModuleTypes.contains(type + "&");
        isChangedModuleTypes = isChangedModuleTypes.replace(type + "&","");

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // A null date bean sends an empty dateSegment. The value -1 marks a custom range,
                // which also sends begin and end times.
                String value = segmentBean == null ? "" : segmentBean.getValue();
                boolean isCustom = "-1".equalsIgnoreCase(value);
                String seller = valuesBean == null ? null : valuesBean.getValue();

                String orgType = null;
                long id = 0;
                long employeeId = 0;
                long tenantId = 0;

                // Organization fields stay null and zero while no organization has been loaded.
                if (mOrganizationResult != null) {
                    orgType = mOrganizationResult.getHierarchyCode();
                    id = mOrganizationResult.getId();
                    tenantId = mOrganizationResult.getTenantId();
                    OrganizationResult.EmployeeBean employee = mOrganizationResult.getEmployee();
                    if(employee != null) {
                        employeeId = employee.getId();
                    }
                }

                // The body carries the date choice, the seller filter and the organization's id,
                // hierarchy code, employee id and tenant id; the pie and list requests send fewer
                // of these fields.
                Map<String,Object> map = new HashMap<>(6,1f);
                map.put("dateSegment", value);
                if (isCustom && segmentBean != null) {
                    long beginTime = segmentBean.getBeginTime();
                    long endTime = segmentBean.getEndTime();
                    // Custom ranges cover whole days: from 00:00:00 on the begin day to 23:59:59
                    // on the end day, using the yyyy-MM-dd pattern set in init. Requests run at
                    // once on io threads, so each formats with its own copy.
                    SimpleDateFormat dateFormat = (SimpleDateFormat) MainActivity.this.dateFormat.clone();
                    String times = dateFormat.format(new Date(beginTime)) + " 00:00:00";
                    String timee = dateFormat.format(new Date(endTime)) + " 23:59:59";
                    map.put("beginTime", times);
                    map.put("endTime", timee);
                }
                map.put("sellerType", seller);
                map.put("orgId", id);
                map.put("orgType", orgType);
                map.put("employeeId", employeeId);
                map.put("tenantId", tenantId);

                String json = JacksonEngine.toJson(map);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
                Call<ApiResult<OrderAnalysisResult>> resultCall = apiService.getCustomerOrderAnalysis(loginResult.getJwtToken(), UrlHelper.getApiUrl(api), requestBody);
                Response<ApiResult<OrderAnalysisResult>> execute = resultCall.execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 13);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<OrderAnalysisResult> apiResult = execute.body();
                OrderAnalysisResult result = apiResult.data;
                ApiException.throwNullException(MyApplication.getContext(),13,result);
                CommonLogger.d(TAG,"getGridReport:  data=" + result.toString());
                boolean isChanged = false;

                if (result != null) {
                    List<ConfigResult.ModulesBean.ListBean> reportListBean = finalModulesBean.getList();
                    // The cells are built from the rules of the module's first item. A missing
                    // item, rule set or grid list ends the subscribe body here without emitting
                    // anything, so the fragment gets no refresh call for this request.
                    if(reportListBean == null || reportListBean.size() == 0) return;
                    ConfigResult.ModulesBean.ListBean mListBean = reportListBean.get(0);
                    if(mListBean == null) return;
                    Object rules = mListBean.getRules();
                    ConfigResult.ModulesBean.ListBean.PointBean point = mListBean.getPoint();
                    // The point tip is placed in front of currency cells only; every other cell
                    // starts empty.
                    String content = "";
                    if(point != null) {
                        content = point.getTip();
                    }
                    ConfigResult.ModulesBean.ListBean.GridRules gridRules = JacksonEngine.fromJson(rules, new TypeReference<ConfigResult.ModulesBean.ListBean.GridRules>() {});
                    Log.d(TAG, "getGridReport: gridRules=" + gridRules);
                    if (gridRules == null) return;
                    List<ConfigResult.ModulesBean.ListBean.GridRules.GridsBean> values = gridRules.getGrids();
                    if (values == null || values.size() == 0) return;
                    List<OrderAnalysisData> mOrderAnalysisDatas = new ArrayList<>();

                    // One cell per grid rule, in rule order, titled with the rule's name. A rule
                    // whose key matches none of the keys below produces no cell, though its ratio
                    // is still read.
                    for (ConfigResult.ModulesBean.ListBean.GridRules.GridsBean value1 : values) {

                        OrderAnalysisData orderAnalysisData = new OrderAnalysisData();
                        String fieldTitle = value1.getName();
                        orderAnalysisData.setTitle(fieldTitle);
                        String key = value1.getKey();
                        String ratio = value1.getRatio();
                        String format = value1.getFormat();
                        boolean isFormat = "currency".equalsIgnoreCase(format);
                        String cellContent = "";
                        if (isFormat) {
                            cellContent = content;
                        }
                        //销售额
                        if ("amount".equalsIgnoreCase(key)) {
                            String am = result.getAmount();
                            // Currency values of 10000 or more are shown in units of ten thousand
                            // with two decimals and the 万 suffix. For example, 123456 becomes
                            // 12.3456 before StringUtil.toFormatDouble(…, 2); 8000 gives 0.8 and
                            // keeps the raw string. The other currency cells below use the same
                            // rule.
                            if (isFormat) {
                                double amout = StringUtil.stringToDouble(am);
                                amout = amout / 10000;
                                if (amout >= 1) {
                                    am = StringUtil.toFormatDouble(amout, 2) + "万";
                                }
                            }
                            cellContent += am;
                            orderAnalysisData.setContent(cellContent);
                            mOrderAnalysisDatas.add(orderAnalysisData);

                        } //客户数量
                        else if ("totalCustomer".equalsIgnoreCase(key)) {
                            int totalCustomer = result.getTotalCustomer();
                            cellContent += totalCustomer;
                            orderAnalysisData.setContent(cellContent);
                            mOrderAnalysisDatas.add(orderAnalysisData);

                        }//成交客户数
                        else if ("buyerCustomerCount".equalsIgnoreCase(key)) {
                            int buyerCustomerCount = result.getBuyerCustomerCount();
                            cellContent += buyerCustomerCount;
                            orderAnalysisData.setContent(cellContent);
                            mOrderAnalysisDatas.add(orderAnalysisData);

                        }//单客成交
                        else if ("avPerCustomerTrans".equalsIgnoreCase(key)) {
                            String avPerCustomerTrans = result.getAvPerCustomerTrans();
                            if (isFormat) {
                                double trans = StringUtil.stringToDouble(avPerCustomerTrans);
                                trans = trans / 10000;
                                if (trans >= 1) {
                                    avPerCustomerTrans = StringUtil.toFormatDouble(trans, 2) + "万";
                                }
                            }
                            cellContent += avPerCustomerTrans;
                            orderAnalysisData.setContent(cellContent);
                            mOrderAnalysisDatas.add(orderAnalysisData);

                        } //新增客户数量
                        else if ("newCustomerCount".equalsIgnoreCase(key)) {
                            int newCustomer = result.getNewCustomerCount();
                            cellContent += newCustomer;
                            orderAnalysisData.setContent(cellContent);
                            mOrderAnalysisDatas.add(orderAnalysisData);

                        }//新增客户数量
                        else if ("newCustomerCounts".equalsIgnoreCase(key)) {
                            int newCustomerCounts = result.getNewCustomerCounts();
                            cellContent += newCustomerCounts;
                            orderAnalysisData.setContent(cellContent);
                            mOrderAnalysisDatas.add(orderAnalysisData);

                        } //开户数
                        else if ("orderCustomerCounts".equalsIgnoreCase(key)) {
                            int orderCustomerCounts = result.getOrderCustomerCounts();
                            cellContent += orderCustomerCounts;
                            orderAnalysisData.setContent(cellContent);
                            mOrderAnalysisDatas.add(orderAnalysisData);

                        } //开户金额
                        else if ("orderAmount".equalsIgnoreCase(key)) {
                            String orderAmount = result.getOrderAmount();
                            if (isFormat) {
                                double orderAm = StringUtil.stringToDouble(orderAmount);
                                orderAm = orderAm / 10000;
                                if (orderAm >= 1) {
                                    orderAmount = StringUtil.toFormatDouble(orderAm, 2) + "万";
                                }
                            }
                            cellContent += orderAmount;
                            orderAnalysisData.setContent(cellContent);
                            mOrderAnalysisDatas.add(orderAnalysisData);

                        } //提成额
                        else if ("royaltyAmount".equalsIgnoreCase(key)) {
                            String royaltyAmount = result.getRoyaltyAmount();
                            if (isFormat) {
                                double royAm = StringUtil.stringToDouble(royaltyAmount);
                                royAm = royAm / 10000;
                                if (royAm >= 1) {
                                    royaltyAmount = StringUtil.toFormatDouble(royAm, 2) + "万";
                                }
                            }
                            cellContent += royaltyAmount;
                            orderAnalysisData.setContent(cellContent);
                            mOrderAnalysisDatas.add(orderAnalysisData);
                        }  //辅导新增
                        else if ("totalNewCustomerCounts".equalsIgnoreCase(key)) {
                            int totalNewCustomerCounts = result.getTotalNewCustomerCounts();
                            cellContent += totalNewCustomerCounts;
                            orderAnalysisData.setContent(cellContent);
                            mOrderAnalysisDatas.add(orderAnalysisData);

                        } //辅导提成
                        else if ("totalRoyaltyAmount".equalsIgnoreCase(key)) {
                            String totalRoyaltyAmount = result.getTotalRoyaltyAmount();
                            if (isFormat) {
                                double royAm = StringUtil.stringToDouble(totalRoyaltyAmount);
                                royAm = royAm / 10000;
                                if (royAm >= 1) {
                                    totalRoyaltyAmount = StringUtil.toFormatDouble(royAm, 2) + "万";
                                }
                            }
                            cellContent += totalRoyaltyAmount;
                            orderAnalysisData.setContent(cellContent);


                            mOrderAnalysisDatas.add(orderAnalysisData);
                        }


                        //销售额环比
                        if ("amountRatio".equalsIgnoreCase(ratio)) {
                            // The ratio name selects which server ratio becomes the cell's
                            // description, with the 环比 prefix and two spaces; an unknown ratio
                            // leaves the description unset.
                            String amountRatio = result.getAmountRatio();
                            amountRatio = "环比  " + amountRatio;
                            orderAnalysisData.setDesc(amountRatio);
                        } //客户数量环比
                        else if ("buyerCustomerRatio".equalsIgnoreCase(ratio)) {
                            String buyerCustomerRatio = result.getBuyerCustomerRatio();
                            buyerCustomerRatio = "环比  " + buyerCustomerRatio;
                            orderAnalysisData.setDesc(buyerCustomerRatio);
                        } //客单成交环比
                        else if ("avPCustomerTransRatio".equalsIgnoreCase(ratio)) {
                            String avPCustomerTransRatio = result.getAvPCustomerTransRatio();
                            avPCustomerTransRatio = "环比  " + avPCustomerTransRatio;
                            orderAnalysisData.setDesc(avPCustomerTransRatio);
                        } //新客户环比
                        else if ("newCustomerRatio".equalsIgnoreCase(ratio)) {
                            String newCustomerRatio = result.getNewCustomerRatio();
                            newCustomerRatio = "环比  " + newCustomerRatio;
                            orderAnalysisData.setDesc(newCustomerRatio);
                        }

                        CommonLogger.d(TAG, "getGridReport: key=" + key + ",title=" + orderAnalysisData.getTitle() + ",content=" + orderAnalysisData.getContent());

                    }

                    // Counts as changed when the new cells serialize differently from the bean's
                    // reportData or that serialization is empty. The new cells then become the
                    // bean's reportData, which the fragment reads.
                    Object reportData = finalModulesBean.getReportData();
                    String strOldData = JacksonEngine.toJson(reportData);
                    String strNewData = JacksonEngine.toJson(mOrderAnalysisDatas);
                    CommonLogger.e(TAG, "getGridReport: reportData=" + strOldData + ",data=" + strNewData);
                    if(TextUtils.isEmpty(strOldData) || !strOldData.equals(strNewData)) {
                        finalModulesBean.setReportData(mOrderAnalysisDatas);
                        isChanged = true;
                    }
                }

                CommonLogger.d(TAG, "getGridReport: isChangedModuleTypes=" + isChangedModuleTypes + ",isForceUpdate=" + isForceUpdate + ",isChanged=" + isChanged);
                // A pending flag or isRefresh forces a redraw regardless of the data.
                emitter.onNext(isForceUpdate || isChanged || isRefresh);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isChanged) throws Exception {
                        CommonLogger.d(TAG,"accept: onNext:" + isChanged);


                        // The date and filter used for this request are stored under the module
                        // key before the null check, so they are saved even when no redraw
                        // follows. The next showLayout reissues the report with them.
                        MMKVHelper.putStringForReport(type + "_date",JacksonEngine.toJson(segmentBean));
                        MMKVHelper.putStringForReport(type + "_filter",JacksonEngine.toJson(valuesBean));
                        if(isChanged == null) return;
                        if(mainFragment != null) {
                            mainFragment.refreshGridReport(type,isChanged);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        boolean isReLogin = toReLogin(throwable);
                        if(isReLogin) return;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"accept: onSubscribe:");
                    }
                });
    }

    /**
     * type为饼状图
     * 获取饼状图数据
     */
    public void getPieReport(final String type, final ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean, final ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean, final boolean isRefresh) {
        // Follows getGridReport, but the body has no employee or tenant id, sends the filter as
        // statisticType, and the response list is stored as reportData without conversion.
        final LoginResult loginResult = getLoggedInResult();
        if(loginResult == null) return;
        ConfigResult.ModulesBean modulesBean = null;
        if(modulesMap != null) {
            modulesBean = modulesMap.get(type);
        }
        if(modulesBean == null) return;
        List<ConfigResult.ModulesBean.ListBean> listBeans = modulesBean.getList();
        ConfigResult.ModulesBean.ListBean temp = null;
        if(listBeans != null && listBeans.size() > 0) {
            temp = listBeans.get(0);
        }
        if(temp == null) return;
        final ConfigResult.ModulesBean finalModulesBean = modulesBean;
        final String api = temp.getApi();
        CommonLogger.d(TAG,"getPieReport: type=" + type + ",api=" + api);
        if(TextUtils.isEmpty(api)) {
            ToastUtil.toast(getString(R.string.common_exception_null_params,"api"));
            return;
        }
        //新Module标记
        final boolean isForceUpdate = isChangedModuleTypes.contains(type + "&");
        isChangedModuleTypes = isChangedModuleTypes.replace(type + "&","");

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                String value = segmentBean == null ? "" : segmentBean.getValue();
                boolean isCustom = "-1".equalsIgnoreCase(value);
                // Inside subscribe, type holds the filter value sent as statisticType and hides
                // the module key. The onNext consumer below is outside this scope, so it still
                // stores and redraws under the module key.
                String type = valuesBean == null ? "" : valuesBean.getValue();

                String orgType = null;
                long id = 0;
                if(mOrganizationResult != null) {
                    orgType = mOrganizationResult.getHierarchyCode();
                    id = mOrganizationResult.getId();
                }

                Map<String,Object> map = new HashMap<>(4,1f);
                map.put("dateSegment",value);
                if(isCustom && segmentBean != null) {
                    long beginTime = segmentBean.getBeginTime();
                    long endTime = segmentBean.getEndTime();
                    SimpleDateFormat dateFormat = (SimpleDateFormat) MainActivity.this.dateFormat.clone();
                    String times = dateFormat.format(new Date(beginTime)) + " 00:00:00";
                    String timee = dateFormat.format(new Date(endTime)) + " 23:59:59";
                    map.put("beginTime", times);
                    map.put("endTime", timee);
                }
                map.put("statisticType", type);
                map.put("orgId",id);
                map.put("orgType",orgType);

                String json = JacksonEngine.toJson(map);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
                Call<ApiResult<List<GoodsAnalysisByCateResult>>> resultCall = apiService.getCustomerGoodAnalysisByCategory(loginResult.getJwtToken(),  UrlHelper.getApiUrl(api), requestBody);
                Response<ApiResult<List<GoodsAnalysisByCateResult>>> execute = resultCall.execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 13);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<List<GoodsAnalysisByCateResult>> apiResult = execute.body();
                List<GoodsAnalysisByCateResult> result = apiResult.data;
                CommonLogger.d(TAG,"getPieReport: data=" + result);

                boolean isChanged = false;
                //更新比较本地
                Object reportData = finalModulesBean.getReportData();
                String strOldData = JacksonEngine.toJson(reportData);
                String strNewData = JacksonEngine.toJson(result);
                CommonLogger.d(TAG,"getPieReport: reportData=" + strOldData + ",data=" + strNewData);
                // Unlike the grid report, the response list itself is compared and stored.
                if(TextUtils.isEmpty(strOldData) || !strOldData.equals(strNewData)) {
                    finalModulesBean.setReportData(result);
                    isChanged = true;
                }

                CommonLogger.d(TAG, "getPieReport: isChangedModuleTypes=" + isChangedModuleTypes + ",isForceUpdate=" + isForceUpdate + ",isChanged=" + isChanged);
                emitter.onNext(isForceUpdate || isChanged || isRefresh);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isChanged) throws Exception {
                        CommonLogger.d(TAG,"accept: onNext:" + isChanged);
                        MMKVHelper.putStringForReport(type + "_date",JacksonEngine.toJson(segmentBean));
                        MMKVHelper.putStringForReport(type + "_filter",JacksonEngine.toJson(valuesBean));
                        if(isChanged == null) return;
                        if(mainFragment != null) {
                            mainFragment.refreshPieReport(type,isChanged);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        boolean isReLogin = toReLogin(throwable);
                        if(isReLogin) return;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"accept: onSubscribe:");
                    }
                });
    }

    /**
     * 表格请求公共
     * @param type
     */
    public void getListReport(final String type, final ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean, final ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean, final boolean isRefresh) {
        // Same flow as getPieReport; only the endpoint, the result type and the fragment's refresh
        // call differ.
        final LoginResult loginResult = getLoggedInResult();
        if(loginResult == null) return;
        ConfigResult.ModulesBean modulesBean = null;
        if(modulesMap != null) {
            modulesBean = modulesMap.get(type);
        }
        if(modulesBean == null) return;
        List<ConfigResult.ModulesBean.ListBean> listBeans = modulesBean.getList();
        ConfigResult.ModulesBean.ListBean temp = null;
        if(listBeans != null && listBeans.size() > 0) {
            temp = listBeans.get(0);
        }
        if(temp == null) return;
        final ConfigResult.ModulesBean finalModulesBean = modulesBean;
        final String api = temp.getApi();
        CommonLogger.d(TAG,"getListReport: type=" + type + ",api=" + api);
        if(TextUtils.isEmpty(api)) {
            ToastUtil.toast(getString(R.string.common_exception_null_params,"api"));
            return;
        }
        //新Module标记
        final boolean isForceUpdate = isChangedModuleTypes.contains(type + "&");
        isChangedModuleTypes = isChangedModuleTypes.replace(type + "&","");

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                String value = segmentBean == null ? "" : segmentBean.getValue();
                boolean isCustom = "-1".equalsIgnoreCase(value);
                // As in getPieReport, this local type is the filter value and hides the module key
                // only within subscribe.
                String type = valuesBean == null ? "" : valuesBean.getValue();

                String orgType = null;
                long id = 0;
                if(mOrganizationResult != null) {
                    orgType = mOrganizationResult.getHierarchyCode();
                    id = mOrganizationResult.getId();
                }

                Map<String,Object> map = new HashMap<>(4,1f);
                map.put("dateSegment",value);
                if(isCustom && segmentBean != null) {
                    long beginTime = segmentBean.getBeginTime();
                    long endTime = segmentBean.getEndTime();
                    SimpleDateFormat dateFormat = (SimpleDateFormat) MainActivity.this.dateFormat.clone();
                    String times = dateFormat.format(new Date(beginTime)) + " 00:00:00";
                    String timee = dateFormat.format(new Date(endTime)) + " 23:59:59";
                    map.put("beginTime", times);
                    map.put("endTime", timee);
                }
                map.put("statisticType",type);
                map.put("orgId",id);
                map.put("orgType",orgType);

                String json = JacksonEngine.toJson(map);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
                Call<ApiResult<List<GoodsAnalysisByGoodsResult>>> resultCall = apiService.getCustomerGoodAnalysisByGood(loginResult.getJwtToken(),UrlHelper.getApiUrl(api), requestBody);
                Response<ApiResult<List<GoodsAnalysisByGoodsResult>>> execute = resultCall.execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 13);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<List<GoodsAnalysisByGoodsResult>> apiResult = execute.body();
                List<GoodsAnalysisByGoodsResult> result = apiResult.data;
                CommonLogger.d(TAG,"getListReport: data=" + result);

                boolean isChanged = false;
                //更新比较本地
                Object reportData = finalModulesBean.getReportData();
                String strOldData = JacksonEngine.toJson(reportData);
                String strNewData = JacksonEngine.toJson(result);
                CommonLogger.d(TAG,"getListReport: reportData=" + strOldData + ",data=" + strNewData);
                if(TextUtils.isEmpty(strOldData) || !strOldData.equals(strNewData)) {
                    finalModulesBean.setReportData(result);
                    isChanged = true;
                }

                CommonLogger.d(TAG, "getListReport: isChangedModuleTypes=" + isChangedModuleTypes + ",isForceUpdate=" + isForceUpdate + ",isChanged=" + isChanged);
                emitter.onNext(isForceUpdate || isChanged || isRefresh);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isChanged) throws Exception {
                        CommonLogger.d(TAG,"accept: onNext:" + isChanged);
                        MMKVHelper.putStringForReport(type + "_date",JacksonEngine.toJson(segmentBean));
                        MMKVHelper.putStringForReport(type + "_filter",JacksonEngine.toJson(valuesBean));
                        if(isChanged == null) return;
                        if(mainFragment != null) {
                            mainFragment.refreshListReport(type,isChanged);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        boolean isReLogin = toReLogin(throwable);
                        if(isReLogin) return;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"accept: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"accept: onSubscribe:");
                    }
                });
    }

    /**
     * 折线图 请求
     * @param type
     */
    public void getLineReport(final String type, final ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean, final ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean, final boolean isRefresh) {
        // Line charts send the filter as sellerType, as the grid report does, and store the raw
        // response list as reportData like the pie and list reports.
        final LoginResult loginResult = getLoggedInResult();
        if(loginResult == null) return;
        ConfigResult.ModulesBean modulesBean = null;
        if(modulesMap != null) {
            modulesBean = modulesMap.get(type);
        }
        if(modulesBean == null) return;
        List<ConfigResult.ModulesBean.ListBean> listBeans = modulesBean.getList();
        ConfigResult.ModulesBean.ListBean temp = null;
        if(listBeans != null && listBeans.size() > 0) {
            temp = listBeans.get(0);
        }
        if(temp == null) return;
        final ConfigResult.ModulesBean finalModulesBean = modulesBean;
        final String api = temp.getApi();
        CommonLogger.d(TAG,"getLineReport: type=" + type + ",api=" + api);
        if(TextUtils.isEmpty(api)) {
            ToastUtil.toast(getString(R.string.common_exception_null_params,"api"));
            return;
        }
        //新Module标记
        final boolean isForceUpdate = isChangedModuleTypes.contains(type + "&");
        isChangedModuleTypes = isChangedModuleTypes.replace(type + "&","");

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                String value = segmentBean == null ? "" : segmentBean.getValue();
                boolean isCustom = "-1".equalsIgnoreCase(value);
                String filterValue = valuesBean == null ? null : valuesBean.getValue();

                String orgType = null;
                long id = 0;
                if(mOrganizationResult != null) {
                    orgType = mOrganizationResult.getHierarchyCode();
                    id = mOrganizationResult.getId();
                }

                Map<String,Object> map = new HashMap<>(4,1f);
                map.put("dateSegment",value);
                if(isCustom && segmentBean != null) {
                    long beginTime = segmentBean.getBeginTime();
                    long endTime = segmentBean.getEndTime();
                    SimpleDateFormat dateFormat = (SimpleDateFormat) MainActivity.this.dateFormat.clone();
                    String times = dateFormat.format(new Date(beginTime)) + " 00:00:00";
                    String timee = dateFormat.format(new Date(endTime)) + " 23:59:59";
                    map.put("beginTime", times);
                    map.put("endTime", timee);
                }
                map.put("sellerType",filterValue);
                map.put("orgId",id);
                map.put("orgType",orgType);

                String json = JacksonEngine.toJson(map);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
                Call<ApiResult<List<LineFormResult>>> resultCall = apiService.getLineReport(loginResult.getJwtToken(), UrlHelper.getApiUrl(api), requestBody);
                Response<ApiResult<List<LineFormResult>>> execute = resultCall.execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(),execute, 14);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<List<LineFormResult>> apiResult = execute.body();
                List<LineFormResult> result = apiResult.data;
                // type here is still the module key, since this subscribe names its filter value
                // filterValue.
                CommonLogger.d(TAG,"getLineReport  type=" + type + ",data=" + result);

                boolean isChanged = false;
                Object reportData = finalModulesBean.getReportData();
                String strOldData = JacksonEngine.toJson(reportData);
                String strNewData = JacksonEngine.toJson(result);
                CommonLogger.d(TAG,"getLineReport: oldJson=" + strOldData + ",newJson=" + strNewData);
                if(TextUtils.isEmpty(strOldData) || !strOldData.equals(strNewData)) {
                    finalModulesBean.setReportData(result);
                    isChanged = true;
                }

                CommonLogger.d(TAG, "getLineReport: isChangedModuleTypes=" + isChangedModuleTypes + ",isForceUpdate=" + isForceUpdate + ",isChanged=" + isChanged);
                emitter.onNext(isForceUpdate || isChanged || isRefresh);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isChanged) throws Exception {
                        CommonLogger.d(TAG,"getLineReport: onNext:" + isChanged);
                        MMKVHelper.putStringForReport(type + "_date",JacksonEngine.toJson(segmentBean));
                        MMKVHelper.putStringForReport(type + "_filter",JacksonEngine.toJson(valuesBean));
                        if(isChanged == null) return;
                        if(mainFragment != null) {
                            mainFragment.refreshLineReport(type,isChanged);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        boolean isReLogin = toReLogin(throwable);
                        if(isReLogin) return;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        CommonLogger.d(TAG,"getLineReport: onComplete:");
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CommonLogger.d(TAG,"getLineReport: onSubscribe:");
                    }
                });
    }

    /**
     *  更新布局
     */
    private void updateLayout(boolean pullToRefresh) {
        // Both config outcomes, success and non-401 failure, reach the layout through this call.
        showLayout(pullToRefresh);
    }

    private void showLayout(boolean pullToRefresh) {
        // Runs on the main thread after every config attempt. A first load builds the page: the
        // full-page error when neither organization nor menu is known, otherwise the title bar and
        // then either the content error or the fragment. A refresh only resets the title. Every
        // module key then gets its data request.
        CommonLogger.d(TAG,"showLayout: pullToRefresh=" + pullToRefresh + ",menuModule=" + menuModule);
        //加载类似loading的效果
        hideLoading();
        //初次访问或者下拉刷新请求成功
        if(!pullToRefresh) {
            //1.判断有无数据
            if(mOrganizationResult == null && menuModule == null) {
                showGlobalSkeleton(getString(R.string.tips_data_error));
            }else {
                //页面框架布局
                hideSkeleton(tvPlaceHolderBase);
                setTitleBar();
                if (menuModule == null) {
                    showContentSkeleton(getString(R.string.tips_data_error));
                } else {
                    List<ConfigResult.ModulesBean.ListBean> listBeans = menuModule.getList();
                    if (listBeans == null || listBeans.size() == 0) {
                        showContentSkeleton(getString(R.string.tips_data_error));
                    } else {
                        // show mainFragment
                        hideSkeleton(tvPlaceHolder);
                        // The fragment is created only when the menu has at least one item;
                        // otherwise the content placeholder shows the error text, and a tap on it
                        // reloads the config.
                        initFragment(savedInstanceState);
                    }
                }
            }
        }else {
            //加载标题设置
            setTitleBar();
        }

        CommonLogger.d(TAG,"showLayout: modulesMap=" + modulesMap);
        // When a first config failed before any map was built, no module requests are made.
        if(modulesMap == null) return;
        Set<String> propertiesSet = modulesMap.keySet();
        if(propertiesSet == null || propertiesSet.size() == 0) return;
        // The keys come from a HashMap, so requests start in no set order and finish
        // independently; each one reports back through its own mainFragment refresh call.
        for (String type : propertiesSet) {
            ConfigResult.ModulesBean modulesBean = modulesMap.get(type);
            CommonLogger.d(TAG, "showLayout: type=" + type);
            if(TYPE_CARD.equalsIgnoreCase(type)) {
                //请求数据
                getTodayPerformance(type);
            }else if(TYPE_NOTICE.equalsIgnoreCase(type)) {
                //请求消息
                getNoticeList(type);
            }else if(TYPE_TODO.equalsIgnoreCase(type)) {
                //请求数据
                getTodoList(type);
            } else if(TYPE_TOOLS.equalsIgnoreCase(type)) {

                //新Module标记
                boolean isForceUpdate = isChangedModuleTypes.contains(type + "&");
                // Tools have no request. A pending flag is consumed here and, when it was set and
                // the fragment exists, the tools list redraws; without a fragment the flag is
                // still cleared.
                isChangedModuleTypes = isChangedModuleTypes.replace(type + "&","");
                if (isForceUpdate && mainFragment != null) {
                    mainFragment.refreshToolsList(type,true);
                }
            }else if(modulesBean != null) {
                // Every other key is a report; its reportType picks the request, and a bean whose
                // report type is none of the four starts nothing.
                String reportType = modulesBean.getReportType();
                CommonLogger.d(TAG,"showLayout: reportType=" + reportType);
                if(REPORT_LINE.equalsIgnoreCase(reportType)) {
                    //请求
                    String key = type + "_filter";
                    // The stored filter and date were reconciled by getConfig and are rewritten by
                    // each successful report request, so a report reopens with its last choice.
                    // When nothing is stored both beans are null, and the request sends an empty
                    // dateSegment.
                    String json = MMKVHelper.getStringForReport(key, null);
                    ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean = JacksonEngine.fromJson(json,  ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                    key = type + "_date";
                    String date = MMKVHelper.getStringForReport(key, null);
                    ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean = JacksonEngine.fromJson(date,  ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                    getLineReport(type,segmentBean,valuesBean, false);
                }else if(REPORT_GRID.equalsIgnoreCase(reportType)) {
                    //请求
                    String key = type + "_filter";
                    String json = MMKVHelper.getStringForReport(key, null);
                    ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean = JacksonEngine.fromJson(json,  ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                    key = type + "_date";
                    String date = MMKVHelper.getStringForReport(key, null);
                    ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean = JacksonEngine.fromJson(date,  ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                    getGridReport(type,segmentBean,valuesBean, false);
                }else if(REPORT_PIE.equalsIgnoreCase(reportType)) {
                    //请求
                    String key = type + "_filter";
                    String json = MMKVHelper.getStringForReport(key, null);
                    ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean = JacksonEngine.fromJson(json,  ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                    key = type + "_date";
                    String date = MMKVHelper.getStringForReport(key, null);
                    ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean = JacksonEngine.fromJson(date,  ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                    getPieReport(type,segmentBean,valuesBean, false);
                }else if(REPORT_LIST.equalsIgnoreCase(reportType)) {
                    //请求
                    String key = type + "_filter";
                    String json = MMKVHelper.getStringForReport(key, null);
                    ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean = JacksonEngine.fromJson(json,  ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                    key = type + "_date";
                    String date = MMKVHelper.getStringForReport(key, null);
                    ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean = JacksonEngine.fromJson(date,  ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                    getListReport(type,segmentBean,valuesBean, false);
                }
            }
        }
    }


    /**
     * 显示骨架屏
     */
    private TextView tvPlaceHolderBase;
    /**
     * The ViewStub is inflated on the first call only, since a stub can be inflated just once;
     * later calls reuse the saved text view. A null or empty tip shows blank text, and a tap on
     * the placeholder reloads the config as a first load.
     */
    private void showGlobalSkeleton(String tips) {
        CommonLogger.d(TAG,"showGlobalSkeleton: tips=" + tips + ",tvPlaceHolderBase=" + tvPlaceHolderBase);
        if(TextUtils.isEmpty(tips)) {
            tips = "";
        }
        if(tvPlaceHolderBase == null) {
            ViewStub viewStub = findViewById(R.id.basePlaceHolderView);
            View view = viewStub.inflate();
            tvPlaceHolderBase = view.findViewById(R.id.tv_place_holder);
            tvPlaceHolderBase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadConfig(false);
                }
            });
        }
        tvPlaceHolderBase.setText(tips);
        setVisibility(tvPlaceHolderBase,View.VISIBLE);
    }

    private TextView tvPlaceHolder;
    /**
     * Same lazy inflation for the placeholder inside the content area, with a tap also reloading
     * the config as a first load.
     */
    private void showContentSkeleton(String tips) {
        CommonLogger.d(TAG,"showContentSkeleton: tips=" + tips + ",tvPlaceHolder=" + tvPlaceHolder);
        if(TextUtils.isEmpty(tips)) {
            tips = "";
        }
        if(tvPlaceHolder == null) {
            ViewStub viewStub = findViewById(R.id.placeHolderView);
            View view = viewStub.inflate();
            tvPlaceHolder = view.findViewById(R.id.tv_place_holder);
            tvPlaceHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadConfig(false);
                }
            });
        }
        tvPlaceHolder.setText(tips);
        setVisibility(tvPlaceHolder,View.VISIBLE);
    }

    /**
     * Hides whichever placeholder is passed. showLayout passes the full-page one, and the content
     * one before it shows the main fragment.
     */
    private void hideSkeleton(TextView placeHolder) {
        setVisibility(placeHolder,View.GONE);
    }

    private void setTitleBar() {
        // The left title shows the employee's organization name once an organization is loaded,
        // else the home tab string, at the app_font_19 size, which getDimension returns in pixels.
        String nickName = getString(R.string.home_nav_index);

        if(mOrganizationResult != null) {
            OrganizationResult.EmployeeBean employee = mOrganizationResult.getEmployee();
            if(employee != null) {
                nickName = employee.getAssoOrgName();
            }
        }
        setLeftText(nickName,getResources().getDimension(R.dimen.app_font_19));
    }

    public boolean showBack() {
        return false;
    }

    /**
     * The right image has no action on this screen.
     */
    @Override
    protected void onRightImageClick() {

    }

    /**
     * Storage permission is requested each time the fragment is set up. With no saved state, a new
     * fragment is added. After recreation, a new fragment replaces any the FragmentManager
     * restored, so no second copy is added: a restored one built no pages, since its view was
     * created before the menu had loaded.
     */
    private void initFragment(@Nullable Bundle savedInstanceState) {
        PermissionManager.requestPermission(this, 106, "android.permission.WRITE_EXTERNAL_STORAGE");
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            mainFragment = MainFragment.newInstance(this);
            // commitAllowingStateLoss lets this, and the replace below, run from a network
            // callback after the activity state may already be saved.
            fm.beginTransaction()
                    .add(R.id.main_container, mainFragment, MainFragment.class.getName())
                    .commitAllowingStateLoss();
        } else {
            mainFragment = MainFragment.newInstance(this);
            fm.beginTransaction()
                    .replace(R.id.main_container, mainFragment, MainFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * When the menu has no items, the selected tab's title goes into the left text; otherwise the
     * left text keeps the organization name. The action bar is shown only on the first tab.
     */
    @Override
    public void onNavigationItemSelected(String title, int index) {
        CommonLogger.d(TAG,"onNavigationItemSelected: title=" + title + ",index=" + index);
        List<ConfigResult.ModulesBean.ListBean> listBeans = menuModule.getList();
        if(listBeans == null || listBeans.size() == 0) {
            if(tvLeft != null) {
                tvLeft.setText(title);
            }
        }
        if (index == 0) {
            setVisibility(actionBar, View.VISIBLE);
        } else {
            setVisibility(actionBar, View.GONE);
        }
    }

    /**
     * Blocks repeated upgrade checks while one is running. It is cleared by onUpgradeState for
     * DISALLOW_UPGRADE and NETWORK_ERROR, or by the handler 3000 ms after the check starts.
     */
    boolean isCheck = false;

    /**
     * Only these two end states clear isCheck here, each with a toast; any other state leaves the
     * clearing to the handler's 3000 ms reset.
     */
    @Override
    public void onUpgradeState(int state) {
        switch (state) {
            case UpgradeUtil.NETWORK_ERROR: {
                isCheck = false;
                ToastUtil.toast("网络出现异常");
                break;
            }
            case UpgradeUtil.DISALLOW_UPGRADE: {
                isCheck = false;
                ToastUtil.toast("不需要更新");
                break;
            }
            default:
                break;
        }
    }

    public void checkUpgrade() {
        // Login is read from storage, not through getLoggedInResult(). Nothing happens when no
        // login is saved.
        String value = MMKVHelper.getString("loginResult",null);
        LoginResult loginResult = JacksonEngine.fromJson(value, LoginResult.class);
        if (loginResult != null) {
            // While a check is running, further calls return at once; the flag is set before
            // UpgradeUtil starts so that a callback arriving early can clear it.
            if(isCheck) return;
            isCheck = true;
            new UpgradeUtil().checkUpgrade(this, false, loginResult);
            if (mInnerHandler == null) {
                mInnerHandler = new InnerHandler(new WeakReference<>(this));
            }
            // Removing any pending message first restarts the window, so isCheck clears 3000 ms
            // after the most recent check started.
            mInnerHandler.removeMessages(InnerHandler.MSG_UPGRADE);
            mInnerHandler.sendEmptyMessageDelayed(InnerHandler.MSG_UPGRADE, 3 * 1000);
        }
    }

    /**
     * Created on the first upgrade check and reused for later ones.
     */
    private InnerHandler mInnerHandler;

    /**
     * Passed in through pullToRefresh; onRefreshSuccess receives true when getConfig accepted a
     * new config.
     */
    public interface OnHomeRefreshListener {
        void onRefreshSuccess(boolean isChanged);
    }

    /**
     * Runs on the main looper and reaches the activity through a weak reference; a message handled
     * after the activity is gone does nothing.
     */
    class InnerHandler extends Handler {
        private static final int MSG_GO_BACK = 0;
        private static final int MSG_UPGRADE = 1;
        private WeakReference<MainActivity> weakReference;

        public InnerHandler(WeakReference<MainActivity> activityRef) {
            super(Looper.getMainLooper());
            weakReference = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            // Any pending MSG_GO_BACK is dropped whenever a message is handled.
            if (hasMessages(MSG_GO_BACK)) {
                removeMessages(MSG_GO_BACK);
            }
            switch (msg.what) {
                case MSG_UPGRADE:
                    // Clears isCheck on the enclosing activity, which lets checkUpgrade start
                    // another check.
                    isCheck = false;
                    break;
                default:
                    break;
            }
        }
    }

}
