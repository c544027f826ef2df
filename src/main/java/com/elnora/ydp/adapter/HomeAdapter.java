package com.elnora.ydp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.common.adapter.BaseAdapter;
import com.soldevel.common.dialog.ListDialog;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.decoration.DividerGridItemDecoration;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.ConfigResult;
import com.soldevel.network.entity.GoodsAnalysisByCateResult;
import com.soldevel.network.entity.GoodsAnalysisByGoodsResult;
import com.soldevel.network.entity.LineFormResult;
import com.soldevel.network.entity.NoticeResult;
import com.soldevel.network.entity.OrderAnalysisData;
import com.soldevel.network.entity.PerformanceResult;
import com.soldevel.network.entity.SettingResult;
import com.soldevel.network.util.JacksonEngine;
import com.soldevel.pageview.transform.Transformer;
import com.soldevel.pageview.view.PageHandler;
import com.soldevel.pageview.view.PageView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.elnora.ydp.MainActivity;
import com.elnora.ydp.R;
import com.elnora.ydp.chart.DayAxisValueFormatter;
import com.elnora.ydp.chart.FloatValueFormatter;
import com.elnora.ydp.home.WheelDialog;
import com.elnora.ydp.util.UiHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Items are ConfigResult.ModulesBean. HomeHolder finds only the views that its row's layout
 * contains, so each init method must match the layout chosen in getLayoutId. The child adapters,
 * the pool of pie legend rows and the isMore flag are shared by every row.
 */
public class HomeAdapter extends BaseAdapter<ConfigResult.ModulesBean, HomeAdapter.HomeHolder> {

    private static final String TAG = "HomeAdapter";
    private NoticeAdapter noticeAdapter;
    private PerformanceAdapter performanceAdapter;
    private TodoAdapter todoAdapter;
    private FunctionAdapter functionAdapter;
    /**
     * Holds legend rows taken off pie rows in onViewRecycled until createOrGetCacheCateItem hands
     * them out again. A recycled row's legend views can then serve any pie row without being
     * inflated again.
     */
    private Queue<View> mCateViewCaches = new LinkedList<>();
    /**
     * Created on first use in createCateItem, from the context of the container passed in.
     */
    private LayoutInflater mInflater = null;
    /**
     * Token inside filter and segment names. It is replaced by the customer name from
     * MainActivity's settings, or by a fixed default name when those settings are null.
     */
    private static final String PLACE_HOLDER = "{customerName}";
    /**
     * Adapter-wide flag, not kept per row, that initListForm reads to decide whether goods lists
     * longer than five are cut to five with a more row.
     */
    private boolean isMore = true;
    /**
     * Formats the bounds of a custom date range, held as epoch milliseconds, as year.month.day in
     * row labels and dialog items.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private OnLoadDataListener mOnLoadDataListener;

    public HomeAdapter(Context mContext) {
        super(mContext);
    }

    public HomeAdapter(Context mContext, RecyclerView.RecycledViewPool recycledViewPool) {
        super(mContext);
    }

    /**
     * Finds the first module whose type equals reportType ignoring case, skipping modules with an
     * empty type. With a null child adapter it calls notifyItemChanged, so convert binds the row
     * again. With an adapter it leaves the row bound and lets the listener update that adapter in
     * place. When no module matches, nothing happens. The callers pass their adapter field, so a
     * refresh that comes before the row's first bind falls back to a rebind, and that rebind
     * creates the adapter.
     */
    public void refreshItem(String reportType, RecyclerView.Adapter adapter, OnUpdateItemListener listener) {
        int pos = -1;
        int size = data.size();
        ConfigResult.ModulesBean modulesBean = null;
        for (int i = 0; i < size; i++) {
            modulesBean = data.get(i);
            String type = modulesBean.getType();
            if (!TextUtils.isEmpty(type)) {
                if (type.toLowerCase().equalsIgnoreCase(reportType)) {
                    pos = i;
                    break;
                }
            }
        }
        if (pos != -1) {
            if (adapter == null) {
                notifyItemChanged(pos);
            } else {
                // A non-null adapter with a null listener leads to no update at all.
                if (listener != null) {
                    listener.onItemUpdate(pos, modulesBean);
                }
            }
        }
    }

    /**
     * Acts only when isRefresh is true. MainActivity's single performance result is wrapped in a
     * one-element list, the shape PerformanceAdapter holds, and is pushed only when its JSON
     * differs from the adapter's raw data. An unchanged result therefore causes no update.
     */
    public void refreshPerformance(String reportType, boolean isRefresh) {
        CommonLogger.d(TAG, "refreshPerformance: reportType=" + reportType + ",isRefresh=" + isRefresh);
        if (isRefresh) {
            refreshItem(reportType, performanceAdapter, new OnUpdateItemListener() {
                @Override
                public void onItemUpdate(int pos, ConfigResult.ModulesBean modulesBean) {
                    // Only a MainActivity context supplies the result; with any other context the
                    // adapter keeps its data.
                    if (mContext instanceof MainActivity) {
                        PerformanceResult performanceResult = ((MainActivity) mContext).getPerfResult();
                        if (performanceResult != null) {
                            List<PerformanceResult> list = new ArrayList<>();
                            list.add(performanceResult);
                            if (isDataChanged("card", list, performanceAdapter.getRawData())) {
                                performanceAdapter.updateAll(list);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * When the notice adapter has no pages, the row is showing its no-data view, and only
     * initNotice switches that view. In that case the whole row is bound again. Otherwise the
     * items go straight into the adapter when their JSON differs from what it holds.
     */
    public void refreshNoticeList(String reportType, boolean isRefresh) {
        CommonLogger.d(TAG, "refreshNoticeList: reportType=" + reportType + ",isRefresh=" + isRefresh);
        if (isRefresh) {
            refreshItem(reportType, noticeAdapter, new OnUpdateItemListener() {
                @Override
                public void onItemUpdate(int pos, ConfigResult.ModulesBean modulesBean) {
                    if (mContext instanceof MainActivity) {
                        NoticeResult noticeResult = ((MainActivity) mContext).getNoticeResult();
                        if (noticeResult != null) {
                            List<NoticeResult.ItemsBean> items = noticeResult.getItems();
                            CommonLogger.d(TAG, "refreshNoticeList: items=" + items);
                            int itemCount = noticeAdapter.getItemCount();
                            if (isShowNoData(itemCount)) {
                                notifyItemChanged(pos);
                            } else {
                                if (isDataChanged("notice", items, noticeAdapter.getRawData())) {
                                    noticeAdapter.updateAll(items);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void refreshTodoList(String reportType, boolean isRefresh) {
        CommonLogger.d(TAG, "refreshTodoList: reportType=" + reportType + ",isRefresh=" + isRefresh);
        if (isRefresh) {
            refreshItem(reportType, todoAdapter, new OnUpdateItemListener() {
                @Override
                public void onItemUpdate(int pos, ConfigResult.ModulesBean modulesBean) {
                    if (modulesBean != null) {
                        List<ConfigResult.ModulesBean.ListBean> list = modulesBean.getList();
                        todoAdapter.updateAll(list);
                    }
                }
            });
        }
    }

    /**
     * Settings are handed over before the list, so the new items are bound with the current
     * settings.
     */
    public void refreshToolsList(String reportType, boolean isRefresh) {
        CommonLogger.d(TAG, "refreshToolsList: reportType=" + reportType + ",isRefresh=" + isRefresh);
        if (isRefresh) {
            refreshItem(reportType, functionAdapter, new OnUpdateItemListener() {
                @Override
                public void onItemUpdate(int pos, ConfigResult.ModulesBean modulesBean) {
                    if (mContext instanceof MainActivity) {
                        functionAdapter.setSettings(((MainActivity) mContext).getSettingResult());
                    }
                    if (modulesBean != null) {
                        List<ConfigResult.ModulesBean.ListBean> list = modulesBean.getList();
                        functionAdapter.updateAll(list);
                    }
                }
            });
        }
    }

    /**
     * The LINE, GRID, PIE and LIST refresh methods pass no child adapter. refreshItem therefore
     * rebinds the row, and its init method reads the report data stored on the module again.
     */
    public void refreshLineReport(String reportType, boolean isRefresh) {
        if (isRefresh) {
            refreshItem(reportType, null, null);
        }
    }

    public void refreshGridReport(String reportType, boolean isRefresh) {
        if (isRefresh) {
            refreshItem(reportType, null, null);
        }
    }

    public void refreshPieReport(String reportType, boolean isRefresh) {
        if (isRefresh) {
            refreshItem(reportType, null, null);
        }
    }

    public void refreshListReport(String reportType, boolean isRefresh) {
        if (isRefresh) {
            refreshItem(reportType, null, null);
        }
    }

    /**
     * A page count of zero or less means the no-data view is shown instead of the pager.
     */
    private boolean isShowNoData(int pageCount) {
        return pageCount <= 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    protected int getLayoutId(int viewType) {
        // The viewType is clamped to the last index: viewType 5 with three modules reads module 2.
        // When data is empty, size - 1 is -1 and the method returns -1.
        int size = data.size();
        int pos = Math.min(viewType, size - 1);
        if (pos < 0) {
            return -1;
        }
        ConfigResult.ModulesBean modulesBean = data.get(pos);
        String type = modulesBean.getType();
        CommonLogger.d(TAG, "getLayoutId: sector  type=" + type);
        int layoutId = 0;
        // The four fixed types are tested before the report type. A null report type is treated as
        // empty, and a module that matches neither group gets layout id 0.
        if ("card".equalsIgnoreCase(type)) {
            layoutId = R.layout.home_performance;
        } else if ("notice".equalsIgnoreCase(type)) {
            layoutId = R.layout.home_notice;
        } else if ("todo".equalsIgnoreCase(type)) {
            layoutId = R.layout.home_todo;
        } else if ("tools".equalsIgnoreCase(type)) {
            layoutId = R.layout.home_function;
        } else {
            String beanReportType = modulesBean.getReportType();
            String reportType;
            if (beanReportType == null) {
                reportType = "";
            } else {
                reportType = beanReportType;
            }
            if ("LINE".equalsIgnoreCase(reportType)) {
                layoutId = R.layout.home_line_chart;
            } else if ("GRID".equalsIgnoreCase(reportType)) {
                layoutId = R.layout.home_sector_form;
            } else if ("PIE".equalsIgnoreCase(reportType)) {
                layoutId = R.layout.home_pie_chart;
            } else if ("LIST".equalsIgnoreCase(reportType)) {
                layoutId = R.layout.home_list_form;
            }
        }
        CommonLogger.d(TAG, "getLayoutId: layoutId=" + layoutId + ",viewType=" + viewType);
        return layoutId;
    }

    @Override
    protected HomeHolder getViewHolder(View itemView, int viewType) {
        return new HomeHolder(itemView, viewType);
    }

    /**
     * Looks up only the views of the layout chosen for its module. The fields that belong to other
     * layouts stay null, and the report init methods test for that before binding.
     */
    class HomeHolder extends RecyclerView.ViewHolder {

        private PageView pvPerformance, pvNotice;
        private View tvNoData;
        private RecyclerView rvTodo, rvFunction;
        private LinearLayout lineChartContainer;
        private LinearLayout cateContainer;
        private RecyclerView rvGoods, rvSector;
        private LinearLayout llFilterOne, llFilterTwo;
        private TextView tvFilterOne, tvFilterTwo, tvTitle;
        private PieChart pieChart;
        private LinearLayout llMore;
        private View noDataView;

        public HomeHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            // Indexes data with the viewType directly, without the clamp that getLayoutId applies,
            // so data must still hold that position when the holder is built.
            ConfigResult.ModulesBean modulesBean = data.get(viewType);
            String type = modulesBean.getType();
            CommonLogger.d(TAG, "getLayoutId: type=" + type);
            if ("card".equalsIgnoreCase(type)) {
                pvPerformance = itemView.findViewById(R.id.pv_performance);
            } else if ("notice".equalsIgnoreCase(type)) {
                pvNotice = itemView.findViewById(R.id.pv_notice);
                tvNoData = itemView.findViewById(R.id.tv_no_data);
            } else if ("todo".equalsIgnoreCase(type)) {
                rvTodo = itemView.findViewById(R.id.rv_todo);
            } else if ("tools".equalsIgnoreCase(type)) {
                rvFunction = itemView.findViewById(R.id.rv_function);
            } else {
                // A null report type matches none of the four branches here, so every report field
                // stays null.
                String reportType = modulesBean.getReportType();
                if ("LINE".equalsIgnoreCase(reportType)) {
                    lineChartContainer = itemView.findViewById(R.id.lineChartContainer);
                    llFilterOne = itemView.findViewById(R.id.ll_filter_one);
                    tvFilterOne = itemView.findViewById(R.id.tv_filter_one);
                    llFilterTwo = itemView.findViewById(R.id.ll_filter_two);
                    tvFilterTwo = itemView.findViewById(R.id.tv_filter_two);
                    tvTitle = itemView.findViewById(R.id.tv_title);
                } else if ("GRID".equalsIgnoreCase(reportType)) {
                    rvSector = itemView.findViewById(R.id.rv_sector);
                    llFilterOne = itemView.findViewById(R.id.ll_filter_one);
                    tvFilterOne = itemView.findViewById(R.id.tv_filter_one);
                    llFilterTwo = itemView.findViewById(R.id.ll_filter_two);
                    tvFilterTwo = itemView.findViewById(R.id.tv_filter_two);
                    tvTitle = itemView.findViewById(R.id.tv_title);
                    noDataView = itemView.findViewById(R.id.tv_no_data);
                } else if ("PIE".equalsIgnoreCase(reportType)) {
                    pieChart = itemView.findViewById(R.id.pieChart);
                    cateContainer = itemView.findViewById(R.id.cateContainer);
                    llFilterOne = itemView.findViewById(R.id.ll_filter_one);
                    tvFilterOne = itemView.findViewById(R.id.tv_filter_one);
                    llFilterTwo = itemView.findViewById(R.id.ll_filter_two);
                    tvFilterTwo = itemView.findViewById(R.id.tv_filter_two);
                    tvTitle = itemView.findViewById(R.id.tv_title);
                } else if ("LIST".equalsIgnoreCase(reportType)) {
                    rvGoods = itemView.findViewById(R.id.rv_goods);
                    llFilterOne = itemView.findViewById(R.id.ll_filter_one);
                    tvFilterOne = itemView.findViewById(R.id.tv_filter_one);
                    llFilterTwo = itemView.findViewById(R.id.ll_filter_two);
                    tvFilterTwo = itemView.findViewById(R.id.tv_filter_two);
                    tvTitle = itemView.findViewById(R.id.tv_title);
                    llMore = itemView.findViewById(R.id.ll_more);
                    noDataView = itemView.findViewById(R.id.tv_no_data);
                }
            }
        }
    }

    @Override
    protected void convert(HomeHolder holder, int position, ConfigResult.ModulesBean modulesBean) {
        if (modulesBean != null) {
            String type = modulesBean.getType();
            if ("card".equalsIgnoreCase(type)) {
                initPerformance(holder, modulesBean);
            } else if ("notice".equalsIgnoreCase(type)) {
                initNotice(holder, modulesBean);
            } else if ("todo".equalsIgnoreCase(type)) {
                initTodo(holder, modulesBean);
            } else if ("tools".equalsIgnoreCase(type)) {
                initTools(holder, modulesBean);
            } else {
                String reportType = modulesBean.getReportType();
                if ("LINE".equalsIgnoreCase(reportType)) {
                    initLineForm(holder, modulesBean);
                } else if ("GRID".equalsIgnoreCase(reportType)) {
                    initGridForm(holder, modulesBean);
                } else if ("PIE".equalsIgnoreCase(reportType)) {
                    initPieForm(holder, modulesBean);
                } else if ("LIST".equalsIgnoreCase(reportType)) {
                    initListForm(holder, modulesBean);
                }
            }
        }
    }

    /**
     * Sets a four-column grid only when no layout manager is set yet. A RecyclerView without an
     * adapter gets the shared functionAdapter, created on first use. One that already has a
     * FunctionAdapter makes that instance the shared field, so later refreshToolsList calls reach
     * the adapter on screen. Settings are handed over on every bind; the list only when its JSON
     * differs.
     */
    private void initTools(HomeHolder holder, ConfigResult.ModulesBean modulesBean) {
        holder.rvFunction.setHasFixedSize(true);
        if (holder.rvFunction.getLayoutManager() == null) {
            holder.rvFunction.setLayoutManager(new GridLayoutManager(mContext, 4));
        }
        RecyclerView.Adapter adapter = holder.rvFunction.getAdapter();
        CommonLogger.d(TAG, "toolsModule: adapter=" + adapter);
        if (adapter == null) {
            if (functionAdapter == null) {
                functionAdapter = new FunctionAdapter(mContext);
            }
            holder.rvFunction.setAdapter(functionAdapter);
        } else if (adapter instanceof FunctionAdapter) {
            functionAdapter = (FunctionAdapter) adapter;
        }
        if (mContext instanceof MainActivity) {
            functionAdapter.setSettings(((MainActivity) mContext).getSettingResult());
        }
        if (modulesBean != null) {
            List<ConfigResult.ModulesBean.ListBean> list = modulesBean.getList();
            if (isDataChanged("tools", list, functionAdapter.getData())) {
                functionAdapter.updateAll(list);
            }
        }

    }

    /**
     * Compares the JSON forms of the new and the current data.
     */
    private boolean isDataChanged(String tag, Object dest, Object src) {
        boolean isChanged = false;
        // Both sides are turned into JSON by JacksonEngine, so contents are compared without
        // depending on the beans' equals methods.
        String destData = JacksonEngine.toJson(dest);
        String srcData = JacksonEngine.toJson(src);
        CommonLogger.d(TAG, "isDataChanged: tag=" + tag +
                ",destData=" + destData + ",srcData=" + srcData);
        // An empty or null JSON form of the new data always counts as a change. Otherwise the two
        // strings must match exactly, so a list whose items were only reordered also counts as
        // changed.
        if (TextUtils.isEmpty(destData) || (!destData.equals(srcData))) {
            CommonLogger.d(TAG, "isDataChanged: isChange=" + destData);
            isChanged = true;
        }
        return isChanged;
    }

    private void initTodo(HomeHolder holder, ConfigResult.ModulesBean modulesBean) {
        holder.rvTodo.setHasFixedSize(true);
        if (holder.rvTodo.getLayoutManager() == null) {
            holder.rvTodo.setLayoutManager(new GridLayoutManager(mContext, 4));
        }
        RecyclerView.Adapter adapter = holder.rvTodo.getAdapter();
        CommonLogger.d(TAG, "todoModule: adapter=" + adapter);
        if (adapter == null) {
            if (todoAdapter == null) {
                todoAdapter = new TodoAdapter(mContext);
            }
            holder.rvTodo.setAdapter(todoAdapter);
        } else if (adapter instanceof TodoAdapter) {
            todoAdapter = (TodoAdapter) adapter;
        }
        List<ConfigResult.ModulesBean.ListBean> list = modulesBean.getList();
        if (isDataChanged("todo", list, todoAdapter.getData())) {
            todoAdapter.updateAll(list);
        }
    }

    private void initGridForm(HomeHolder holder, ConfigResult.ModulesBean modulesBean) {
        if (holder.rvSector == null) {
            return;
        }
        holder.rvSector.setHasFixedSize(true);
        String type = modulesBean.getType();
        if (holder.rvSector.getLayoutManager() == null) {
            holder.rvSector.setLayoutManager(new GridLayoutManager(mContext, 2));
            DividerGridItemDecoration.Builder builder = new DividerGridItemDecoration.Builder(mContext, 2);
            builder.setDivider(R.drawable.bg_grid_line);
            builder.setShowOtherStyle(true);
            builder.removeHeaderDivider(true);
            builder.removeFooterDivider(true);
            holder.rvSector.addItemDecoration(builder.build());
        }
        RecyclerView.Adapter adapter = holder.rvSector.getAdapter();
        SectorFormAdapter sectorFormAdapter = null;
        CommonLogger.d(TAG, "initGridForm: adapter=" + adapter);
        if (adapter == null) {
            sectorFormAdapter = new SectorFormAdapter(mContext);
            holder.rvSector.setAdapter(sectorFormAdapter);
        } else if (adapter instanceof SectorFormAdapter) {
            sectorFormAdapter = (SectorFormAdapter) adapter;
        }
        // The report data sits on the module as a loose object and is converted here to a list of
        // OrderAnalysisData. A null or empty list hides the grid and shows the no-data view
        // instead.
        Object reportData = modulesBean.getReportData();
        List<OrderAnalysisData> analysisDatas = JacksonEngine.fromJson(reportData, new TypeReference<List<OrderAnalysisData>>() {
        });
        if (analysisDatas != null && analysisDatas.size() > 0) {
            if (isDataChanged("GRID", analysisDatas, sectorFormAdapter.getData())) {
                sectorFormAdapter.updateAll(analysisDatas);
            }
            UiHelper.setVisibility(holder.rvSector, View.VISIBLE);
            UiHelper.setVisibility(holder.noDataView, View.GONE);
        } else {
            UiHelper.setVisibility(holder.rvSector, View.GONE);
            UiHelper.setVisibility(holder.noDataView, View.VISIBLE);
        }
        // The stored date segment is a ValuesBean saved as JSON under the module type plus
        // "_date". With no stored segment, or one without a name, the date chip is hidden.
        String segment = MMKVHelper.getStringForReport(type + "_date", null);
        ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean =
                JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
        String name = segmentBean == null ? "" : segmentBean.getName();
        CommonLogger.d(TAG, "initGridForm: name=" + name + ",segment=" + segment);
        boolean empty = TextUtils.isEmpty(name);
        if (empty) {
            UiHelper.setVisibility(holder.llFilterOne, View.GONE);
        } else {
            UiHelper.setVisibility(holder.llFilterOne, View.VISIBLE);
        }
        String value = segmentBean == null ? "" : segmentBean.getValue();
        // The value "-1" marks a custom range. The label then shows the range's begin and end,
        // formatted by dateFormat, on two lines, with the second line starting with "-". Any other
        // value shows the segment's name.
        boolean isCustom = "-1".equalsIgnoreCase(value);
        if (isCustom) {
            long beginTime = segmentBean.getBeginTime();
            long endTime = segmentBean.getEndTime();
            String beginFormat = dateFormat.format(new Date(beginTime));
            String endFormat = dateFormat.format(new Date(endTime));
            holder.tvFilterOne.setText(TextUtils.isEmpty(name) ? "" : " " + beginFormat + "\n-" + endFormat);
        } else {
            holder.tvFilterOne.setText(TextUtils.isEmpty(name) ? "" : name);
        }
        // The second chip shows the stored filter's name with the customer-name token replaced. It
        // is hidden when the name is empty.
        String filter = MMKVHelper.getStringForReport(type + "_filter", null);
        ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                JacksonEngine.fromJson(filter, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
        String filterName = valuesBean != null ? valuesBean.getName() : "";
        CommonLogger.d(TAG, "convert: name=" + filterName + ",filter=" + filter);
        boolean filterEmpty = TextUtils.isEmpty(filterName);
        if (!filterEmpty) {
            if (filterName.contains(PLACE_HOLDER)) {
                // mContext is cast without a check, so the token case assumes the adapter was
                // built with a MainActivity.
                SettingResult settings = ((MainActivity) mContext).getSettingResult();
                String customerName = settings == null ? "客户" : settings.getCustomerName();
                filterName = filterName.replace(PLACE_HOLDER, customerName);
            }
        }
        holder.tvFilterTwo.setText(filterName);
        if (filterEmpty) {
            UiHelper.setVisibility(holder.llFilterTwo, View.GONE);
        } else {
            UiHelper.setVisibility(holder.llFilterTwo, View.VISIBLE);
        }
        // The title is the name of the first list bean, or empty when the module has no list.
        List<ConfigResult.ModulesBean.ListBean> list = modulesBean.getList();
        String title = "";
        if (list != null && list.size() > 0) {
            ConfigResult.ModulesBean.ListBean listBean = list.get(0);
            title = listBean.getName();
        }
        holder.tvTitle.setText(title);
        // Both listeners keep the segment read during this bind, and onDateClick uses it to show
        // the current custom range.
        holder.llFilterOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateClick(modulesBean, segmentBean);
            }
        });
        holder.llFilterTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick(holder, modulesBean);
            }
        });
    }

    /**
     * Builds the chips, title and click handling as initGridForm does, over a vertical list of
     * goods. While isMore is true and more than five goods exist, only the first five are shown.
     * For example, eight goods show five items plus the more row, and tapping it shows all eight.
     */
    private void initListForm(HomeHolder holder, ConfigResult.ModulesBean modulesBean) {
        if (holder.rvGoods == null) {
            return;
        }
        holder.rvGoods.setHasFixedSize(true);
        if (holder.rvGoods.getLayoutManager() == null) {
            holder.rvGoods.setLayoutManager(new LinearLayoutManager(mContext));
        }
        ListFormAdapter listFormAdapter = null;
        RecyclerView.Adapter adapter = holder.rvGoods.getAdapter();
        if (adapter == null) {
            // Each list row gets its own adapter, so rows don't show one another's goods.
            listFormAdapter = new ListFormAdapter(mContext);
            holder.rvGoods.setAdapter(listFormAdapter);
        } else if (adapter instanceof ListFormAdapter) {
            listFormAdapter = (ListFormAdapter) adapter;
        }
        // dataSize stays 0 when the report is null or empty, and that also hides the more row
        // below.
        int dataSize = 0;
        Object reportData = modulesBean.getReportData();
        List<GoodsAnalysisByGoodsResult> analysisDatas = JacksonEngine.fromJson(reportData, new TypeReference<List<GoodsAnalysisByGoodsResult>>() {
        });
        if (analysisDatas != null && analysisDatas.size() > 0) {
            dataSize = analysisDatas.size();
            if ((isMore && dataSize > 5)) {
                // The comparison is made against these five alone. A later bind whose first five
                // goods are unchanged does not update the list, even if the goods after them
                // changed.
                List<GoodsAnalysisByGoodsResult> subList = analysisDatas.subList(0, 5);
                if (isDataChanged("LIST", subList, listFormAdapter.getData())) {
                    listFormAdapter.updateAll(subList);
                }
            } else {
                if (isDataChanged("LIST", analysisDatas, listFormAdapter.getData())) {
                    listFormAdapter.updateAll(analysisDatas);
                }
            }
            UiHelper.setVisibility(holder.rvGoods, View.VISIBLE);
            UiHelper.setVisibility(holder.noDataView, View.GONE);
        } else {
            UiHelper.setVisibility(holder.rvGoods, View.GONE);
            UiHelper.setVisibility(holder.noDataView, View.VISIBLE);
        }
        CommonLogger.d(TAG, "initListForm: dataSize=" + dataSize + ",isMore=" + isMore);
        // Uses the same test as the cut above, so the more row appears only when goods were left
        // out.
        if (isMore && dataSize > 5) {
            UiHelper.setVisibility(holder.llMore, View.VISIBLE);
            holder.llMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.setVisibility(holder.llMore, View.GONE);
                    // Shows the full list captured at bind time, in this row's own adapter. It
                    // also clears isMore for the whole adapter, so from then on every list row
                    // shows in full.
                    ((ListFormAdapter) holder.rvGoods.getAdapter()).updateAll(analysisDatas);
                    isMore = false;
                }
            });
        } else {
            UiHelper.setVisibility(holder.llMore, View.GONE);
            // Clearing the listener means a tap cannot show a list captured by an earlier bind of
            // this holder.
            holder.llMore.setOnClickListener(null);
        }
        String type = modulesBean.getType();
        String segment = MMKVHelper.getStringForReport(type + "_date", null);
        ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean =
                JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
        String name = segmentBean == null ? "" : segmentBean.getName();
        CommonLogger.d(TAG, "initListForm: name=" + name + ",segment=" + segment);
        boolean empty = TextUtils.isEmpty(name);
        if (empty) {
            UiHelper.setVisibility(holder.llFilterOne, View.GONE);
        } else {
            UiHelper.setVisibility(holder.llFilterOne, View.VISIBLE);
        }
        String value = segmentBean == null ? "" : segmentBean.getValue();
        boolean isCustom = "-1".equalsIgnoreCase(value);
        if (isCustom) {
            long beginTime = segmentBean.getBeginTime();
            long endTime = segmentBean.getEndTime();
            String beginFormat = dateFormat.format(new Date(beginTime));
            String endFormat = dateFormat.format(new Date(endTime));
            holder.tvFilterOne.setText(TextUtils.isEmpty(name) ? "" : " " + beginFormat + "\n-" + endFormat);
        } else {
            holder.tvFilterOne.setText(TextUtils.isEmpty(name) ? "" : name);
        }
        String filter = MMKVHelper.getStringForReport(type + "_filter", null);
        ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                JacksonEngine.fromJson(filter, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
        String filterName = valuesBean != null ? valuesBean.getName() : "";
        CommonLogger.d(TAG, "initListForm: name2=" + filterName + ",filter=" + filter);
        boolean filterEmpty = TextUtils.isEmpty(filterName);
        if (!filterEmpty) {
            if (filterName.contains(PLACE_HOLDER)) {
                SettingResult settings = ((MainActivity) mContext).getSettingResult();
                String customerName = settings == null ? "客户" : settings.getCustomerName();
                filterName = filterName.replace(PLACE_HOLDER, customerName);
            }
        }
        holder.tvFilterTwo.setText(filterName);
        if (filterEmpty) {
            UiHelper.setVisibility(holder.llFilterTwo, View.GONE);
        } else {
            UiHelper.setVisibility(holder.llFilterTwo, View.VISIBLE);
        }
        List<ConfigResult.ModulesBean.ListBean> list = modulesBean.getList();
        String title = "";
        if (list != null && list.size() > 0) {
            ConfigResult.ModulesBean.ListBean listBean = list.get(0);
            title = listBean.getName();
        }
        holder.tvTitle.setText(title);
        holder.llFilterOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateClick(modulesBean, segmentBean);
            }
        });
        holder.llFilterTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick(holder, modulesBean);
            }
        });
    }

    /**
     * Returns early when the holder was built without filter views. It sets the chips and title as
     * the other report rows do, then rebuilds the legend rows under the chart. At most ten
     * categories get a row, and each row's dot colour is taken by index from the app_color_cates
     * array, which must have an entry for every row shown. Finally the same results go to
     * initPieChart.
     */
    private void initPieForm(HomeHolder holder, ConfigResult.ModulesBean modulesBean) {
        if (holder.tvFilterOne == null) {
            return;
        }
        Object reportData = modulesBean.getReportData();
        String type = modulesBean.getType();
        Log.d(TAG, "generateDataPie: reportData=" + reportData);
        List<GoodsAnalysisByCateResult> results = JacksonEngine.fromJson(reportData, new TypeReference<List<GoodsAnalysisByCateResult>>() {
        });
        String segment = MMKVHelper.getStringForReport(type + "_date", null);
        ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean =
                JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
        String name = segmentBean == null ? "" : segmentBean.getName();
        CommonLogger.d(TAG, "convert: name=" + name + ",segment=" + segment);
        if (TextUtils.isEmpty(name)) {
            UiHelper.setVisibility(holder.llFilterOne, View.GONE);
        } else {
            UiHelper.setVisibility(holder.llFilterOne, View.VISIBLE);
        }
        String value = segmentBean == null ? "" : segmentBean.getValue();
        boolean isCustom = "-1".equalsIgnoreCase(value);
        if (isCustom) {
            long beginTime = segmentBean.getBeginTime();
            long endTime = segmentBean.getEndTime();
            String beginFormat = dateFormat.format(new Date(beginTime));
            String endFormat = dateFormat.format(new Date(endTime));
            holder.tvFilterOne.setText(TextUtils.isEmpty(name) ? "" : " " + beginFormat + "\n-" + endFormat);
        } else {
            holder.tvFilterOne.setText(TextUtils.isEmpty(name) ? "" : name);
        }

        String filter = MMKVHelper.getStringForReport(type + "_filter", null);
        ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                JacksonEngine.fromJson(filter, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
        String filterName = valuesBean == null ? "" : valuesBean.getName();
        CommonLogger.d(TAG, "convert: name=" + filterName + ",filter=" + filter);
        boolean filterEmpty = TextUtils.isEmpty(filterName);
        if (!filterEmpty) {
            if (filterName.contains(PLACE_HOLDER)) {
                SettingResult settings = ((MainActivity) mContext).getSettingResult();
                String customerName = settings == null ? "客户" : settings.getCustomerName();
                filterName = filterName.replace(PLACE_HOLDER, customerName);
            }
        }
        holder.tvFilterTwo.setText(filterName);
        if (filterEmpty) {
            UiHelper.setVisibility(holder.llFilterTwo, View.GONE);
        } else {
            UiHelper.setVisibility(holder.llFilterTwo, View.VISIBLE);
        }
        List<ConfigResult.ModulesBean.ListBean> list = modulesBean.getList();
        String title = "";
        if (list != null && list.size() > 0) {
            ConfigResult.ModulesBean.ListBean listBean = list.get(0);
            title = listBean.getName();
        }
        holder.tvTitle.setText(title);
        holder.llFilterOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateClick(modulesBean, segmentBean);
            }
        });
        holder.llFilterTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick(holder, modulesBean);
            }
        });
        // The removed children are dropped, not queued; only onViewRecycled puts rows into
        // mCateViewCaches.
        int childCount = holder.cateContainer.getChildCount();
        int size = mCateViewCaches.size();
        Log.d(TAG, "initPieForm: childCount=" + childCount + ",size=" + size);
        if (childCount != 0) {
            holder.cateContainer.removeAllViews();
        }
        if (results != null) {
            String[] colors = mContext.getResources().getStringArray(R.array.app_color_cates);
            int pixelSize = mContext.getResources().getDimensionPixelSize(R.dimen.app_dp_4_5);
            // For example, 14 categories give ten legend rows, while generateDataPie still draws a
            // slice for all 14.
            int cateSize = Math.min(results.size(), 10);
            View child;
            for (int i = 0; i < cateSize; i++) {
                GoodsAnalysisByCateResult result = results.get(i);
                // A null result gets no legend row, but the loop index still advances, so the rows
                // after it keep the colour of their own slice.
                if (result != null) {
                    child = createOrGetCacheCateItem(holder.cateContainer);
                    View circleView = child.findViewById(R.id.circleView);
                    TextView tvCate = child.findViewById(R.id.tv_cate);
                    TextView tvPercent = child.findViewById(R.id.tv_percent);
                    TextView tvPrice = child.findViewById(R.id.tv_price);

                    String cateName = result.getName();
                    String amountProportion = result.getAmountProportion();
                    // A missing amount shows as 0.
                    String amount = result.getAmount() == null ? "0" : result.getAmount();

                    UiHelper.drawBg(circleView,
                            Color.parseColor(colors[i]),
                            pixelSize,
                            pixelSize, pixelSize, pixelSize,
                            0, Color.WHITE);
                    tvCate.setText(cateName);
                    tvPercent.setText(amountProportion + "%");
                    // Every minus sign in the amount is removed and one is placed before the
                    // currency sign, so "-35.2" is shown as "-¥35.2".
                    String prex = "¥";
                    if (!TextUtils.isEmpty(amount)) {
                        int index = amount.indexOf("-");
                        if (index != -1) {
                            amount = amount.replace("-", "");
                            prex = "-¥";
                        }
                    }
                    tvPrice.setText(prex + amount);

                    holder.cateContainer.addView(child);
                }
            }
        }
        initPieChart(holder, results);
    }

    /**
     * Returns when the holder has no title view. The chips are filled only when the report data
     * parses; a null report hides both chips. The line colour and fill start from app resources.
     * They are replaced by the first list bean's colour and by its top-to-bottom gradient when
     * those parse. Any exception from a missing or malformed colour keeps the default for that
     * part. The chart is then built or updated by initLineChart.
     */
    private void initLineForm(HomeHolder holder, ConfigResult.ModulesBean modulesBean) {
        if (holder.tvTitle == null) {
            return;
        }
        List<ConfigResult.ModulesBean.ListBean> list = modulesBean.getList();
        String title = "";
        ConfigResult.ModulesBean.ListBean listBean = null;
        if (list != null && list.size() > 0) {
            listBean = list.get(0);
            title = listBean.getName();
        }
        holder.tvTitle.setText(title);
        String moduleType = modulesBean.getType();
        Object reportData = modulesBean.getReportData();

        List<LineFormResult> lineFormResult = JacksonEngine.fromJson(reportData,
                new TypeReference<List<LineFormResult>>() {
                });

        String segment = MMKVHelper.getStringForReport(moduleType + "_date", null);
        CommonLogger.d(TAG, "initLineForm: segment=" + segment);
        ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean =
                JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
        // With a null report, the chip labels keep whatever text they had, because only their
        // visibility changes.
        if (lineFormResult != null) {
            String name = segmentBean == null ? "" : segmentBean.getName();
            boolean empty = TextUtils.isEmpty(name);
            String value = segmentBean == null ? "" : segmentBean.getValue();
            if ("-1".equalsIgnoreCase(value)) {
                long beginTime = segmentBean.getBeginTime();
                long endTime = segmentBean.getEndTime();
                String beginFormat = dateFormat.format(new Date(beginTime));
                String endFormat = dateFormat.format(new Date(endTime));
                holder.tvFilterOne.setText(TextUtils.isEmpty(name) ? "" : " " + beginFormat + "\n-" + endFormat);
            } else {
                holder.tvFilterOne.setText(TextUtils.isEmpty(name) ? "" : name);
            }

            if (empty) {
                UiHelper.setVisibility(holder.llFilterOne, View.GONE);
            } else {
                UiHelper.setVisibility(holder.llFilterOne, View.VISIBLE);
            }
            String filter = MMKVHelper.getStringForReport(moduleType + "_filter", null);
            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                    JacksonEngine.fromJson(filter, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
            String filterName = valuesBean == null ? "" : valuesBean.getName();
            boolean filterEmpty = TextUtils.isEmpty(filterName);
            if (!filterEmpty) {

                if (filterName.contains(PLACE_HOLDER)) {
                    SettingResult settings = ((MainActivity) mContext).getSettingResult();
                    String customerName = settings == null ? "客户" : settings.getCustomerName();
                    filterName = filterName.replace(PLACE_HOLDER, customerName);
                }
            }
            holder.tvFilterTwo.setText(filterName);
            if (filterEmpty) {
                UiHelper.setVisibility(holder.llFilterTwo, View.GONE);
            } else {
                UiHelper.setVisibility(holder.llFilterTwo, View.VISIBLE);
            }
        } else {
            UiHelper.setVisibility(holder.llFilterOne, View.GONE);
            UiHelper.setVisibility(holder.llFilterTwo, View.GONE);
        }
        holder.llFilterOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateClick(modulesBean, segmentBean);
            }
        });
        holder.llFilterTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick(holder, modulesBean);
            }
        });

        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.bg_line_chart);
        int color = ContextCompat.getColor(mContext, R.color.app_color_line_chart);
        // The colour and the gradient are tried separately, so a bad gradient does not undo a good
        // line colour.
        if (listBean != null) {
            try {
                color = Color.parseColor(listBean.getColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ConfigResult.ModulesBean.ListBean.Gradient gradient = listBean.getGradient();
                if (gradient != null) {
                    int startColor = Color.parseColor(gradient.getStartColor());
                    int endColor = Color.parseColor(gradient.getEndColor());
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{startColor, endColor});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initLineChart(holder, lineFormResult, moduleType, color, drawable);
    }

    /**
     * Checks the first list bean's filter setup level by level and stops with a toast at the first
     * gap. The gaps are: no list, a null first bean, a filter that parses to nothing, and a first
     * filter group with no values. Only that first group is offered. Its type is stored on each
     * dialog item as the data way, which showFilterDialog reads to decide whether a line chart can
     * switch series locally.
     */
    private void onFilterClick(HomeHolder holder, ConfigResult.ModulesBean modulesBean) {
        List<ConfigResult.ModulesBean.ListBean> list = modulesBean.getList();
        if (list == null || list.size() == 0) {
            ToastUtil.toast(mContext.getString(R.string.common_exception_null_params,
                    mContext.getString(R.string.text_data)));
            return;
        }
        ConfigResult.ModulesBean.ListBean listBean = list.get(0);
        if (listBean == null) {
            ToastUtil.toast(mContext.getString(R.string.common_exception_null_params,
                    mContext.getString(R.string.text_data)));
            return;
        }
        Object filter = listBean.getFilter();
        List<ConfigResult.ModulesBean.ListBean.FilterBean> filterBeans = JacksonEngine.fromJson(filter, new TypeReference<List<ConfigResult.ModulesBean.ListBean.FilterBean>>() {
        });
        if (filterBeans == null || filterBeans.size() == 0) {
            ToastUtil.toast(mContext.getString(R.string.common_exception_json_mapping));
            return;
        }
        ConfigResult.ModulesBean.ListBean.FilterBean filterBean = filterBeans.get(0);
        List<ConfigResult.ModulesBean.ListBean.ValuesBean> values = filterBean.getValues();
        if (values == null || values.size() == 0) {
            ToastUtil.toast(mContext.getString(R.string.common_exception_json_mapping));
            return;
        }
        // The prototype item is cloned once per value in generateListItem. The list is sized for
        // one extra entry, the cancel item.
        ListDialog.ListItem listItem = new ListDialog.ListItem();
        int size = values.size();
        List<ListDialog.ListItem> data = new ArrayList<>(size + 1);
        String moduleType = modulesBean.getType();
        generateListItem(moduleType, "_filter", values, listItem, data, filterBean.getType(), null);
        showFilterDialog(data, values, holder, modulesBean);
    }

    /**
     * Offers the first list bean's date segments. An empty segment list still opens the dialog
     * with only the cancel item; only a setup that does not parse is refused with a toast. The
     * segment captured at bind time is passed on. A stored custom range then replaces the custom
     * item's name and pre-fills the wheel dialog.
     */
    private void onDateClick(ConfigResult.ModulesBean modulesBean,
                             ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean) {
        List<ConfigResult.ModulesBean.ListBean> list = modulesBean.getList();
        if (list == null || list.size() == 0) {
            ToastUtil.toast(mContext.getString(R.string.common_exception_null_params,
                    mContext.getString(R.string.text_data)));
            return;
        }
        ConfigResult.ModulesBean.ListBean listBean = list.get(0);
        if (listBean == null) {
            ToastUtil.toast(mContext.getString(R.string.common_exception_null_params,
                    mContext.getString(R.string.text_data)));
            return;
        }
        Object dateSegment = listBean.getDateSegment();
        List<ConfigResult.ModulesBean.ListBean.ValuesBean> dateSegmentBeans = JacksonEngine.fromJson(dateSegment, new TypeReference<List<ConfigResult.ModulesBean.ListBean.ValuesBean>>() {
        });
        if (dateSegmentBeans == null) {
            ToastUtil.toast(mContext.getString(R.string.common_exception_json_mapping));
            return;
        }
        ListDialog.ListItem listItem = new ListDialog.ListItem();
        int size = dateSegmentBeans.size();
        List<ListDialog.ListItem> data = new ArrayList<>(size + 1);
        String moduleType = modulesBean.getType();
        String reportType = modulesBean.getReportType();
        generateListItem(moduleType, "_date", dateSegmentBeans, listItem, data, null, segmentBean);
        showDateDialog(reportType, data, dateSegmentBeans, segmentBean);
    }

    /**
     * Builds the dialog items from the given values, marks the stored one as selected
     * and appends a cancel item.
     */
    private void generateListItem(String moduleType,
                                  String keySuffix,
                                  List<ConfigResult.ModulesBean.ListBean.ValuesBean> values,
                                  ListDialog.ListItem listItem,
                                  List data, String dataType,
                                  ConfigResult.ModulesBean.ListBean.ValuesBean selectBean) {
        // Item positions equal the indexes in values, which lets the dialog listeners map a click
        // back with values.get(position). The cancel item takes position values.size(). An item is
        // marked selected only when the JSON stored under moduleType plus keySuffix exactly equals
        // that value's JSON. A value whose fields changed since it was stored therefore leaves
        // nothing selected.
        try {
            String segment = MMKVHelper.getStringForReport(moduleType + keySuffix, null);
            for (int i = 0; i < values.size(); i++) {
                ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean = values.get(i);
                String name = valuesBean.getName();
                String key = valuesBean.getValue();
                if (!TextUtils.isEmpty(name)) {
                    if (name.contains(PLACE_HOLDER)) {
                        SettingResult settings = ((MainActivity) mContext).getSettingResult();
                        String customerName = settings == null ? "客户" : settings.getCustomerName();
                        name = name.replace(PLACE_HOLDER, customerName);
                    }
                }
                // Each item is a clone of the one prototype, so fields set on one item don't leak
                // into the next.
                ListDialog.ListItem clone = (ListDialog.ListItem) listItem.clone();
                clone.setPosition(i);
                clone.setType(moduleType);
                // Only the date dialog passes a selected bean. When the stored segment is a custom
                // range and both its times are above zero, the custom item is labelled with that
                // range, joined by "-", instead of its name.
                if (selectBean != null) {
                    String value = selectBean.getValue();
                    if ("-1".equalsIgnoreCase(value) &&
                            "-1".equalsIgnoreCase(key)) {
                        long beginTime = selectBean.getBeginTime();
                        long endTime = selectBean.getEndTime();
                        if (beginTime > 0 && endTime > 0) {
                            String beginFormat = dateFormat.format(new Date(beginTime));
                            String endFormat = dateFormat.format(new Date(endTime));
                            name = beginFormat + "-" + endFormat;
                        }
                    }
                }
                clone.setContent(name);
                clone.setKey(key);
                clone.setDataWay(dataType);
                String toJson = JacksonEngine.toJson(valuesBean);
                if (!TextUtils.isEmpty(segment) && segment.equals(toJson)) {
                    clone.setSelect(true);
                }
                data.add(clone);
            }
            ListDialog.ListItem clone = (ListDialog.ListItem) listItem.clone();
            clone.setPosition(data.size());
            clone.setType(moduleType);
            clone.setContent(mContext.getString(R.string.common_text_cancel));
            clone.setCancel(true);
            data.add(clone);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles the chart as a thin ring, with the hole at 85 percent and the translucent circle at
     * 80, and with no legend, because the legend rows live in cateContainer. Selecting a slice
     * shows its label in the centre, styled by generateCenterSpannableText. For null or empty
     * results generateDataPie leaves the chart's old data in place, so the data is cleared here to
     * show the no-data text.
     */
    private void initPieChart(HomeHolder holder, List<GoodsAnalysisByCateResult> results) {
        holder.pieChart.getDescription().setEnabled(false);
        holder.pieChart.setTouchEnabled(true);
        holder.pieChart.setRotationEnabled(false);
        holder.pieChart.setExtraOffsets(0f, 7f, 0f, 7f);
        holder.pieChart.setHoleRadius(85f);
        holder.pieChart.setTransparentCircleRadius(80f);
        holder.pieChart.setCenterTextOffset(0, 5);
        holder.pieChart.setDrawRoundedSlices(false);
        holder.pieChart.setDrawValueText(false);
        holder.pieChart.setUsePercentValues(true);
        holder.pieChart.setCenterTextColor(mContext.getResources().getColor(R.color.app_color_grey_dark));
        holder.pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                CommonLogger.d(TAG, "onValueSelected: e=" + e.toString() + ",h=" + h.toString());
                if (e instanceof PieEntry) {
                    String text = ((PieEntry) e).getLabel();
                    // This plain label is replaced at once by the styled version built on the next
                    // line.
                    holder.pieChart.setCenterText(text);
                    generateCenterSpannableText(holder, text);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
        generateDataPie(holder.pieChart, results);
        Legend l = holder.pieChart.getLegend();
        l.setEnabled(false);
        PieData data = holder.pieChart.getData();
        Log.d(TAG, "initPieChart: data=" + data);
        if (results == null || results.size() == 0) {
            holder.pieChart.setData(null);
        }
        holder.pieChart.setNoDataText("暂无数据");
        holder.pieChart.setNoDataTextColor(ContextCompat.getColor(mContext, R.color.app_color_notice));
        holder.pieChart.requestDisallowInterceptTouchEvent(true);

        holder.pieChart.invalidate();
    }

    /**
     * Reuses the existing chart when its zoom state matches, otherwise creates a new one.
     */
    private void initLineChart(HomeHolder holder,
                               List<LineFormResult> lineFormResult,
                               String moduleType, int color, Drawable drawable) {
        // scale is the number of points divided by seven, rounded down, and never below 1. For
        // example, 30 points give 4 and 13 points give 1. A scale above 1 opens the chart zoomed
        // to scale + 0.5, which is 4.5 for 30 points and leaves fewer than seven points across the
        // width.
        int scale = 1;
        int size = 0;
        if (lineFormResult != null) {
            size = lineFormResult.size();
            scale = Math.max(scale, size / 7);
            CommonLogger.d(TAG, "initLineChart: scale=" + scale + ",size=" + size);
        }
        boolean isScale = scale > 1;
        LineChart chart = null;
        // The chart's tag records whether it was built zoomed. Zoom, axis limits and styling are
        // set only when a chart is created. A chart whose zoom state differs from the one needed
        // is therefore removed and rebuilt instead of reused.
        int childCount = holder.lineChartContainer.getChildCount();
        if (childCount != 0) {
            View child = holder.lineChartContainer.getChildAt(0);
            if (child instanceof LineChart) {
                LineChart oldChart = (LineChart) child;
                Object tag = oldChart.getTag();
                if (tag instanceof Boolean && ((Boolean) tag) == isScale) {
                    chart = oldChart;
                }
            }
            if (chart == null) {
                holder.lineChartContainer.removeAllViews();
            }
        }
        if (chart == null) {
            chart = new LineChart(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            chart.setLayoutParams(layoutParams);
            holder.lineChartContainer.addView(chart);
            // The extra left and right offsets leave room for the value labels on the first and
            // last points.
            chart.setExtraOffsets(22, 0, 22, 0);
            chart.getDescription().setEnabled(false);
            chart.setTouchEnabled(true);
            chart.setDragEnabled(true);
            chart.setScaleEnabled(false);
            chart.setPinchZoom(false);
            chart.setDrawGridBackground(false);
            chart.getAxisRight().setEnabled(false);
            YAxis yAxis = chart.getAxisLeft();
            yAxis.setEnabled(false);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setDrawLabels(true);
            xAxis.setDrawAxisLine(false);
            xAxis.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_notice));
            xAxis.setValueFormatter(new DayAxisValueFormatter(chart));
            generateLineData(chart, lineFormResult, moduleType, color, drawable);

            Legend l = chart.getLegend();
            l.setEnabled(false);

            // With exactly 30 points the x axis is pinned to run from 0 to 30.
            if (size == 30) {
                xAxis.setAxisMinimum(0f);
                xAxis.setAxisMaximum(size);
            }
            if (isScale) {
                chart.setScaleMinima(scale + 0.5f, 1);
            }
            chart.setTag(isScale);
            chart.setNoDataText("暂无数据");
            chart.setNoDataTextColor(ContextCompat.getColor(mContext, R.color.app_color_notice));
        } else {
            generateLineData(chart, lineFormResult, moduleType, color, drawable);
        }
        // Asks the chart's parent views not to intercept its touch events, so dragging the chart
        // is not taken over by the scrolling list.
        chart.requestDisallowInterceptTouchEvent(true);
        chart.invalidate();
    }

    /**
     * A click on the item that is already selected does nothing. The custom item, whose key is
     * "-1", opens the wheel dialog for its segment instead of loading at once. Any other segment
     * goes to MainActivity's report method for this report type, with the stored filter and
     * refresh set to true. A report type outside the four does nothing.
     */
    private void showDateDialog(String reportType, List<ListDialog.ListItem> data,
                                List<ConfigResult.ModulesBean.ListBean.ValuesBean> dateSegmentBeans,
                                ConfigResult.ModulesBean.ListBean.ValuesBean selectBean) {
        ListDialog listDialog = new ListDialog.Builder(getContext())
                .setData(data)
                .setOnListItemClickListener(new ListDialog.OnListItemClickListener<ListDialog.ListItem>() {
                    @Override
                    public void onItemClick(ListDialog.ListItem listItem) {
                        boolean select = listItem.isSelect();
                        if (select) {
                            return;
                        }
                        int position = listItem.getPosition();
                        String type = listItem.getType();
                        if (TextUtils.isEmpty(type)) {
                            return;
                        }
                        String key = listItem.getKey();
                        if ("-1".equalsIgnoreCase(key)) {

                            // position indexes dateSegmentBeans because generateListItem numbered
                            // the items in list order.
                            showWheelDialog(type, reportType, dateSegmentBeans.get(position), selectBean);
                            return;
                        }

                        if ("LINE".equalsIgnoreCase(reportType)) {
                            String segment = MMKVHelper.getStringForReport(type + "_filter", null);
                            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            // The stored filter is sent unchanged, so changing the date keeps the
                            // current filter.
                            ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean = dateSegmentBeans.get(position);
                            ((MainActivity) mContext).getLineReport(type, segmentBean, valuesBean, true);
                        } else if ("GRID".equalsIgnoreCase(reportType)) {
                            ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean = dateSegmentBeans.get(position);
                            String segment = MMKVHelper.getStringForReport(type + "_filter", null);
                            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            ((MainActivity) mContext).getGridReport(type, segmentBean, valuesBean, true);
                        } else if ("PIE".equalsIgnoreCase(reportType)) {
                            ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean = dateSegmentBeans.get(position);
                            String segment = MMKVHelper.getStringForReport(type + "_filter", null);
                            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            ((MainActivity) mContext).getPieReport(type, segmentBean, valuesBean, true);
                        } else if ("LIST".equalsIgnoreCase(reportType)) {
                            ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean = dateSegmentBeans.get(position);
                            String segment = MMKVHelper.getStringForReport(type + "_filter", null);
                            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            ((MainActivity) mContext).getListReport(type, segmentBean, valuesBean, true);
                        }
                    }
                })
                .build();
        listDialog.show();
    }

    /**
     * The wheel starts at the stored custom range only when the stored segment is custom;
     * otherwise both times are passed as 0. On a pick, the chosen segment is copied by a JSON
     * round trip and given the picked times, so the segment from the dialog list is not modified.
     * The copy and the stored filter then go to MainActivity as in showDateDialog.
     */
    private void showWheelDialog(String type, String reportType,
                                 ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean, ConfigResult.ModulesBean.ListBean.ValuesBean selectBean) {
        long beginTime = 0, endTime = 0;
        if (selectBean != null) {
            String value = selectBean.getValue();
            if ("-1".equalsIgnoreCase(value)) {
                beginTime = selectBean.getBeginTime();
                endTime = selectBean.getEndTime();
            }
        }
        new WheelDialog.Builder(mContext)
                .setBeginTime(beginTime)
                .setEndTime(endTime)
                .setOnTimeSelectListener(new WheelDialog.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date startDate, Date endDate) {
                        if ("LINE".equalsIgnoreCase(reportType)) {
                            String segment = MMKVHelper.getStringForReport(type + "_filter", null);
                            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            ConfigResult.ModulesBean.ListBean.ValuesBean dateBean =
                                    JacksonEngine.fromJson(JacksonEngine.toJson(segmentBean)
                                            , ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            if (dateBean != null) {
                                // The times are the epoch milliseconds of the two picked dates.
                                dateBean.setBeginTime(startDate.getTime());
                                dateBean.setEndTime(endDate.getTime());
                            }
                            ((MainActivity) mContext).getLineReport(type, dateBean, valuesBean, true);
                        } else if ("GRID".equalsIgnoreCase(reportType)) {
                            ConfigResult.ModulesBean.ListBean.ValuesBean dateBean =
                                    JacksonEngine.fromJson(JacksonEngine.toJson(segmentBean),
                                            ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            if (dateBean != null) {
                                dateBean.setBeginTime(startDate.getTime());
                                dateBean.setEndTime(endDate.getTime());
                            }
                            String segment = MMKVHelper.getStringForReport(type + "_filter", null);
                            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            ((MainActivity) mContext).getGridReport(type, dateBean, valuesBean, true);
                        } else if ("PIE".equalsIgnoreCase(reportType)) {
                            ConfigResult.ModulesBean.ListBean.ValuesBean dateBean =
                                    JacksonEngine.fromJson(JacksonEngine.toJson(segmentBean),
                                            ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            if (dateBean != null) {
                                dateBean.setBeginTime(startDate.getTime());
                                dateBean.setEndTime(endDate.getTime());
                            }
                            String segment = MMKVHelper.getStringForReport(type + "_filter", null);
                            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            ((MainActivity) mContext).getPieReport(type, dateBean, valuesBean, true);
                        } else if ("LIST".equalsIgnoreCase(reportType)) {
                            ConfigResult.ModulesBean.ListBean.ValuesBean dateBean =
                                    JacksonEngine.fromJson(JacksonEngine.toJson(segmentBean),
                                            ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            if (dateBean != null) {
                                dateBean.setBeginTime(startDate.getTime());
                                dateBean.setEndTime(endDate.getTime());
                            }
                            String segment = MMKVHelper.getStringForReport(type + "_filter", null);
                            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            ((MainActivity) mContext).getListReport(type, dateBean, valuesBean, true);
                        }
                    }
                }).build().show();
    }

    /**
     * Clicks on the selected item are ignored. For LINE rows whose filter type is "local", the
     * series switches without a request. The choice is stored first, because generateLineData
     * reads the stored filter value to pick the series, and then the chart is refilled from the
     * module's existing report data. Every other case reads the stored date segment and asks
     * MainActivity for a new report with the chosen filter.
     */
    private void showFilterDialog(List<ListDialog.ListItem> data,
                                  List<ConfigResult.ModulesBean.ListBean.ValuesBean> values,
                                  HomeHolder holder, ConfigResult.ModulesBean modulesBean) {
        String moduleType = modulesBean.getType();
        new ListDialog.Builder(getContext())
                .setData(data)
                .setOnListItemClickListener(new ListDialog.OnListItemClickListener<ListDialog.ListItem>() {
                    @Override
                    public void onItemClick(ListDialog.ListItem listItem) {
                        boolean select = listItem.isSelect();
                        if (select) {
                            return;
                        }
                        int position = listItem.getPosition();
                        String type = listItem.getType();
                        if (TextUtils.isEmpty(type)) {
                            return;
                        }
                        String beanReportType = modulesBean.getReportType();
                        String reportType = beanReportType == null ? "" : beanReportType;
                        if ("LINE".equalsIgnoreCase(reportType)) {
                            String dataWay = listItem.getDataWay();
                            if ("local".equalsIgnoreCase(dataWay)) {
                                ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean = values.get(position);
                                // This must come before generateLineData below; storing it later
                                // would redraw the series of the previous filter.
                                MMKVHelper.putStringForReport(moduleType + "_filter", JacksonEngine.toJson(valuesBean));
                                Object reportData = modulesBean.getReportData();
                                List<LineFormResult> lineFormResult = JacksonEngine.fromJson(reportData,
                                        new TypeReference<List<LineFormResult>>() {
                                        });
                                // The label takes the dialog item's content, where the
                                // customer-name token is already replaced.
                                if (holder.tvFilterTwo != null) {
                                    String content = listItem.getContent();
                                    holder.tvFilterTwo.setText(content);
                                }
                                LinearLayout lineChartContainer = holder.lineChartContainer;
                                LineChart chart = null;
                                int childCount = lineChartContainer.getChildCount();
                                if (childCount != 0) {
                                    chart = (LineChart) lineChartContainer.getChildAt(0);
                                }
                                // Without a chart the choice is still stored, and the next bind
                                // draws the matching series from it.
                                if (chart == null) {
                                    return;
                                }
                                List<ConfigResult.ModulesBean.ListBean> list = modulesBean.getList();
                                ConfigResult.ModulesBean.ListBean listBean = null;
                                if (list != null && list.size() > 0) {
                                    listBean = list.get(0);
                                }

                                // The colour and fill are worked out as in initLineForm.
                                // generateLineData applies them only when the chart has no data
                                // set yet.
                                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.bg_line_chart);
                                int color = ContextCompat.getColor(mContext, R.color.app_color_line_chart);
                                if (listBean != null) {
                                    try {
                                        color = Color.parseColor(listBean.getColor());
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        ConfigResult.ModulesBean.ListBean.Gradient gradient = listBean.getGradient();
                                        if (gradient != null) {
                                            int startColor = Color.parseColor(gradient.getStartColor());
                                            int endColor = Color.parseColor(gradient.getEndColor());
                                            drawable = new GradientDrawable(
                                                    GradientDrawable.Orientation.TOP_BOTTOM,
                                                    new int[]{startColor, endColor});
                                        }
                                        color = Color.parseColor(listBean.getColor());
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }

                                generateLineData(chart, lineFormResult, moduleType, color, drawable);
                                if (chart != null) {
                                    chart.requestDisallowInterceptTouchEvent(true);
                                    chart.invalidate();
                                }
                            } else {
                                // Non-local line filters go through MainActivity with the stored
                                // date segment, like the other report types.
                                ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean = values.get(position);
                                String segment = MMKVHelper.getStringForReport(type + "_date", null);
                                ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean =
                                        JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                                ((MainActivity) mContext).getLineReport(type, segmentBean, valuesBean, true);
                            }
                        } else if ("GRID".equalsIgnoreCase(reportType)) {
                            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean = values.get(position);
                            String segment = MMKVHelper.getStringForReport(type + "_date", null);
                            ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean =
                                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            ((MainActivity) mContext).getGridReport(type, segmentBean, valuesBean, true);
                        } else if ("PIE".equalsIgnoreCase(reportType)) {
                            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean = values.get(position);
                            String segment = MMKVHelper.getStringForReport(type + "_date", null);
                            ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean =
                                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            ((MainActivity) mContext).getPieReport(type, segmentBean, valuesBean, true);
                        } else if ("LIST".equalsIgnoreCase(reportType)) {
                            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean = values.get(position);
                            String segment = MMKVHelper.getStringForReport(type + "_date", null);
                            ConfigResult.ModulesBean.ListBean.ValuesBean segmentBean =
                                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
                            ((MainActivity) mContext).getListReport(type, segmentBean, valuesBean, true);
                        }
                    }
                }).build().show();

    }


    class OnHomeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public void onViewRecycled(@NonNull HomeHolder holder) {
        super.onViewRecycled(holder);
        LinearLayout cateContainer = holder.cateContainer;
        if (cateContainer != null) {
            CommonLogger.d(TAG, "onViewRecycled: mCateViewCaches=" + mCateViewCaches.size());
            for (int i = 0; i < cateContainer.getChildCount(); i++) {
                mCateViewCaches.offer(cateContainer.getChildAt(i));
            }
            cateContainer.removeAllViews();
        }
    }

    /**
     * A cached legend row is taken first, so rows move through the queue instead of piling up. A
     * new one is inflated only when the queue is empty.
     */
    private View createOrGetCacheCateItem(LinearLayout cateContainer) {
        View cachedView = mCateViewCaches.poll();
        if (cachedView != null) {
            return cachedView;
        }
        return createCateItem(cateContainer);
    }

    private View createCateItem(LinearLayout cateContainer) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(cateContainer.getContext());
        }
        // Inflated without attaching it to the container; the caller fills it in and then adds it.
        return mInflater.inflate(R.layout.item_cate_view, cateContainer, false);
    }

    /**
     * The notice pager uses the shared noticeAdapter, which is set on the PageView only while the
     * pager has no pages. The link from the module is set only when there are items.
     */
    private void initNotice(HomeHolder holder, ConfigResult.ModulesBean modulesBean) {
        CommonLogger.d(TAG, "initNotice: ");
        if (noticeAdapter == null) {
            noticeAdapter = new NoticeAdapter(mContext);
        }
        boolean isDataChanged = false;
        // pageCount starts from the pager and becomes the new item count when changed items
        // arrive. A first bind with three notices gives 3 and shows the pager; with no notices it
        // stays 0 and the no-data view shows.
        int pageCount = holder.pvNotice.getPageCount();
        if (pageCount == 0) {
            holder.pvNotice.setAdapter(noticeAdapter);
        }
        if (mContext instanceof MainActivity) {
            NoticeResult noticeResult = ((MainActivity) mContext).getNoticeResult();
            if (noticeResult != null) {
                List<NoticeResult.ItemsBean> items = noticeResult.getItems();
                int size = items == null ? 0 : items.size();
                if (size > 0) {
                    String link = modulesBean.getLink();
                    noticeAdapter.setLink(link);
                    isDataChanged = isDataChanged("notice", items, noticeAdapter.getRawData());
                    if (isDataChanged) {
                        pageCount = size;
                        noticeAdapter.updateAll(items);
                    }
                }
            }
        }
        CommonLogger.d(TAG, "initNotice: pageCount=" + pageCount + ",isDataChanged=" + isDataChanged);
        // When nothing changed, PageHandler.MSG_START is sent to the pager's handler after 100 ms;
        // a missing handler skips it.
        if (!isDataChanged) {
            PageHandler handler = holder.pvNotice.getHandler();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(PageHandler.MSG_START, 100);
            }
        }
        if (isShowNoData(pageCount)) {
            UiHelper.setVisibility(holder.tvNoData, View.VISIBLE);
            UiHelper.setVisibility(holder.pvNotice, View.GONE);
        } else {
            UiHelper.setVisibility(holder.tvNoData, View.GONE);
            UiHelper.setVisibility(holder.pvNotice, View.VISIBLE);
        }
    }

    /**
     * Hides the indicator and adds the zoom-out slide transformer on every bind. The shared
     * performanceAdapter is attached while the pager has no pages. MainActivity's performance
     * result is pushed as a one-element list only when its JSON differs.
     */
    private void initPerformance(HomeHolder holder, ConfigResult.ModulesBean modulesBean) {
        if (performanceAdapter == null) {
            performanceAdapter = new PerformanceAdapter(mContext);
        }
        holder.pvPerformance.hideIndicatorContainer(1);
        holder.pvPerformance.addPageTransformer(Transformer.ZoomOutSlide.getTransformer());
        int pageCount = holder.pvPerformance.getPageCount();
        if (pageCount == 0) {
            holder.pvPerformance.setAdapter(performanceAdapter);
        }
        if (mContext instanceof MainActivity) {
            PerformanceResult performanceResult = ((MainActivity) mContext).getPerfResult();
            if (performanceResult != null) {
                List<PerformanceResult> list = new ArrayList<>();
                list.add(performanceResult);
                if (isDataChanged("card", list, performanceAdapter.getRawData())) {
                    performanceAdapter.updateAll(list);
                }
            }
        }
    }


    /**
     * Does nothing for null or empty results, leaving any earlier data on the chart. Each slice's
     * value is the category's proportion parsed as a float, or 0 when it doesn't parse. The chart
     * turns these values into percentages of their total.
     */
    private void generateDataPie(PieChart pieChart, List<GoodsAnalysisByCateResult> results) {
        if (results == null) {
            return;
        }
        if (results.size() == 0) {
            return;
        }
        ArrayList<PieEntry> entries = new ArrayList<>();
        if (results != null) {
            for (GoodsAnalysisByCateResult result : results) {
                if (result == null) {
                    // A null result keeps its slot as an empty slice, so each slice keeps the
                    // colour of its legend row.
                    entries.add(new PieEntry(0, ""));
                    continue;
                }
                String amountProportion = result.getAmountProportion();
                String name = result.getName();
                String amount = result.getAmount() == null ? "0" : result.getAmount();
                float percent = 0;
                try {
                    percent = Float.parseFloat(amountProportion);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The label packs the amount, name and proportion on three lines. The & and * mark
                // the line starts that generateCenterSpannableText uses and then removes.
                String label = "¥" + amount + "\n&" + name + "\n*" + amountProportion + "%";
                entries.add(new PieEntry(percent, label));
            }
        }
        // An existing data set only gets its entries replaced. A new one takes its colours from
        // app_color_cates2 in slice order.
        if (pieChart.getData() != null && pieChart.getData().getDataSetCount() > 0) {
            PieDataSet set1 = (PieDataSet) pieChart.getData().getDataSetByIndex(0);
            set1.setValues(entries);
            pieChart.getData().notifyDataChanged();
            pieChart.notifyDataSetChanged();
        } else {
            PieDataSet d = new PieDataSet(entries, "");
            int[] colors = mContext.getResources().getIntArray(R.array.app_color_cates2);
            d.setColors(colors);
            PieData pieData = new PieData(d);
            pieData.setDrawValues(false);
            pieData.setValueFormatter(new PercentFormatter());
            pieData.setValueTextSize(11f);
            pieData.setValueTextColor(Color.WHITE);
            pieChart.setData(pieData);
        }
    }

    /**
     * Renders the pie label, enlarging and bolding the amount before the "&amp;" marker.
     */
    private void generateCenterSpannableText(HomeHolder holder, String label) {
        if (TextUtils.isEmpty(label)) {
            holder.pieChart.setCenterText("");
            return;
        }
        // The indexes are taken before the markers are removed. Since & comes straight after the
        // amount line, startIndex also marks that line's end in the cleaned text. For example,
        // "¥120\n&Fruit\n*35%" becomes "¥120\nFruit\n35%" with startIndex 5. "¥120\n" is then
        // bold, and "120\n" is drawn 1.8 times larger while the currency sign keeps its normal
        // size.
        int startIndex = label.indexOf("&");
        int endIndex = label.indexOf("*");
        String replace = label.replace("&", "");
        String text = replace.replace("*", "");
        SpannableString s = new SpannableString(text);
        // A label without an & marker is shown unstyled.
        if (startIndex != -1) {
            s.setSpan(new RelativeSizeSpan(1.8f), 1, startIndex, 0);
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, startIndex, 0);
        }
        holder.pieChart.setCenterText(s);
    }

    private SpannableString generateCenterText() {
        SpannableString s = new SpannableString("不好意思\ncreated by\nXyz");
        s.setSpan(new RelativeSizeSpan(1.6f), 0, 14, 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.VORDIPLOM_COLORS[0]), 0, 14, 0);
        s.setSpan(new RelativeSizeSpan(.9f), 14, 25, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 14, 25, 0);
        s.setSpan(new RelativeSizeSpan(1.4f), 25, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), 25, s.length(), 0);
        return s;
    }

    /**
     * Builds one entry per point, with x set to the point's index. y comes from the series named
     * by the stored filter's value: totalRevenue, customerRevenue or memberRevenue, and amount for
     * anything else. A null report or chart returns without changes, as does a null point anywhere
     * in the list, which stops the whole build.
     */
    private void generateLineData(LineChart chart, List<LineFormResult> lineFormResult,
                                  String moduleType, int color, Drawable drawable) {
        if (lineFormResult == null) {
            return;
        }
        if (chart == null) {
            return;
        }
        ArrayList<Entry> values1 = null;
        if (lineFormResult != null) {
            int size = lineFormResult.size();
            values1 = new ArrayList<Entry>(size);
            String segment = MMKVHelper.getStringForReport(moduleType + "_filter", null);
            ConfigResult.ModulesBean.ListBean.ValuesBean valuesBean =
                    JacksonEngine.fromJson(segment, ConfigResult.ModulesBean.ListBean.ValuesBean.class);
            String value = valuesBean == null ? "" : valuesBean.getValue();
            CommonLogger.d(TAG, "generateLineData: value=" + value);
            for (int i = 0; i < size; i++) {
                LineFormResult result = lineFormResult.get(i);
                if (result == null) {
                    return;
                }
                String dateLabel = result.getDateLabel();
                BigDecimal customerRevenue = result.getCustomerRevenue();//客
                BigDecimal memberRevenue = result.getMemberRevenue();//会
                BigDecimal totalRevenue = result.getTotalRevenue();//总
                BigDecimal amount = result.getAmount();//合
                // y is the figure as a float for plotting; valueY keeps the exact decimal text of
                // the same figure alongside it.
                Float y = null;
                String valueY = null;
                if ("totalRevenue".equalsIgnoreCase(value)) {
                    if (totalRevenue != null) {
                        y = totalRevenue.floatValue();
                        valueY = totalRevenue.toString();
                    }
                } else if ("customerRevenue".equalsIgnoreCase(value)) {
                    if (customerRevenue != null) {
                        y = customerRevenue.floatValue();
                        valueY = customerRevenue.toString();
                    }
                } else if ("memberRevenue".equalsIgnoreCase(value)) {
                    if (memberRevenue != null) {
                        y = memberRevenue.floatValue();
                        valueY = memberRevenue.toString();
                    }
                } else {
                    if (amount != null) {
                        y = amount.floatValue();
                        valueY = amount.toString();
                    }
                }
                // A missing figure is plotted as 0 and carries no value text.
                if (y == null) {
                    y = 0f;
                }
                // Each entry keeps its date label and value text next to its position.
                values1.add(new Entry(i, y.floatValue(), dateLabel, valueY));
            }
        }
        LineDataSet d1;
        // An existing data set only has its entries swapped. Colour, fill and formatter are set
        // only when a new data set is created.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            d1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            d1.setValues(values1);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            d1 = new LineDataSet(values1, "");
            d1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            d1.setCubicIntensity(0.2f);
            d1.setDrawFilled(true);
            d1.setLineWidth(1.5f);
            d1.setCircleRadius(2.8f);
            d1.setDrawCircleHole(false);
            d1.setCircleColor(color);
            d1.setHighLightColor(color);
            d1.setColor(color);
            d1.setValueTextSize(10f);
            d1.setDrawHorizontalHighlightIndicator(false);
            d1.setDrawVerticalHighlightIndicator(false);
            // A minus sign in the formatted value is moved in front of the currency sign, so a
            // base result of "-35.20" is shown as "-¥35.20".
            d1.setValueFormatter(new FloatValueFormatter(2) {
                @Override
                public String getFormattedValue(float value, Entry entry) {
                    Log.d(TAG, "getFormattedValue: value=" + value);
                    String prex = "¥";
                    String formattedValue = super.getFormattedValue(value, entry);
                    if (!TextUtils.isEmpty(formattedValue)) {
                        int index = formattedValue.indexOf("-");
                        if (index != -1) {
                            formattedValue = formattedValue.replace("-", "");
                            prex = "-¥";
                        }
                    }
                    return prex + formattedValue;
                }
            });
            d1.setFillDrawable(drawable);


            LineData lineData = new LineData(d1);
            lineData.setDrawValues(true);
            chart.setData(lineData);
        }
    }

    public void setOnLoadDataListener(OnLoadDataListener mOnLoadDataListener) {
        this.mOnLoadDataListener = mOnLoadDataListener;
    }

    /**
     * Called by refreshItem with the matched row's position and module, so a child adapter can be
     * updated without binding the row again.
     */
    public interface OnUpdateItemListener {
        void onItemUpdate(int pos, ConfigResult.ModulesBean modulesBean);
    }

    public interface OnLoadDataListener {
        PerformanceResult getPerformanceData();

        List<NoticeResult.ItemsBean> getNoticeData();
    }
}
