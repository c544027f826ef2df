/*
 * Binds each PerformanceResult to a card that shows order count, order amount and new-customer
 * count. Each figure goes through a formatText overload that gives "--" when its own permission
 * flag is false, and a 万 or 亿 value once the figure reaches the divisor. An eye button switches
 * the three figures between their text and "***". Its state lives in the adapter-wide isVisible
 * field, so every later bind masks or shows in step with the last tap.
 */
package com.elnora.ydp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldevel.common.widget.CheckableImageButton;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.PerformanceResult;
import com.soldevel.pageview.adapter.BasePageAdapter;
import com.elnora.ydp.R;

import java.math.BigDecimal;
import java.util.List;

public class PerformanceAdapter extends BasePageAdapter<PerformanceResult, PerformanceAdapter.PerformanceHolder> {

    private static final String TAG = "PerformanceAdapter";
    /**
     * Shared by every card, not kept per item. Each bind sets the eye's checked state and the
     * masking from it, so one toggle carries over to cards bound later.
     */
    private boolean isVisible = true;

    public PerformanceAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_performance;
    }

    @Override
    public void updateItem(int index, PerformanceResult result) {
        super.updateItem(index, result);
    }

    @Override
    public void updateAll(List<PerformanceResult> list) {
        super.updateAll(list);
    }

    @Override
    protected PerformanceHolder getViewHolder(View view, int viewType) {
        return new PerformanceHolder(view);
    }

    @Override
    protected void convert(final PerformanceHolder holder, int originalPos, PerformanceResult originalItem, int adjustedPos,
            PerformanceResult adjustedItem) {
        // Only the adjusted position and item are used; a null adjusted item leaves the holder's
        // texts and eye listener as they were.
        if (adjustedItem != null) {
            int orderCount = adjustedItem.getOrderCount();
            final BigDecimal orderMoney = adjustedItem.getOrderMoney();
            int customerCount = adjustedItem.getCustomerCount();
            // The flags are boxed, so null counts as permitted everywhere below; only an explicit
            // false hides a figure.
            Boolean hasCustomerRightCode = adjustedItem.isHasCustomerRightCode();
            Boolean hasMoneyRightCode = adjustedItem.isHasMoneyRightCode();
            Boolean hasOrderRightCode = adjustedItem.isHasOrderRightCode();
            Boolean hasRightCode = adjustedItem.isHasRightCode();

            // Counts and customers scale by 万 (10000) and money by 亿 (100000000). The money call
            // resolves to the BigDecimal overload because orderMoney is a BigDecimal. For example,
            // 12345 orders become "1.23万".
            final String countText = formatText(hasOrderRightCode, orderCount, 10000, "万");
            final String moneyText = formatText(hasMoneyRightCode, orderMoney, 100000000, "亿");
            final String customerText = formatText(hasCustomerRightCode, customerCount, 10000, "万");

            // While the figures are hidden, a card bound later shows them masked too.
            holder.tvOrderNum.setText(isVisible ? countText : "***");
            holder.tvOrderMoney.setText(isVisible ? moneyText : "***");
            holder.tvNewCustomer.setText(isVisible ? customerText : "***");

            // The eye is gone only when hasRightCode is explicitly false; null or true keeps it
            // visible.
            holder.btEye.setVisibility(hasRightCode != null && !hasRightCode ? View.GONE : View.VISIBLE);

            // A recycled button may carry another card's state, so it is re-synced with the shared
            // flag before the listener goes on.
            holder.btEye.setChecked(isVisible);

            holder.btEye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flipped state is written to isVisible for future binds, but only this
                    // card's texts change now. Other cards already on screen keep their current
                    // text until they are rebound.
                    boolean checked = holder.btEye.isChecked();
                    holder.btEye.setChecked(isVisible = !checked);

                    // An unchecked button means the figures were hidden, so this tap reveals them.
                    if (!checked) {
                        holder.tvOrderNum.setText(countText);
                        holder.tvOrderMoney.setText(moneyText);
                        holder.tvNewCustomer.setText(customerText);
                    } else {
                        holder.tvOrderNum.setText("***");
                        holder.tvOrderMoney.setText("***");
                        holder.tvNewCustomer.setText("***");
                    }
                }
            });
        }
    }

    /**
     * Scaled values are divided, rounded half-up to two places and turned back into a double, so
     * trailing zeros drop and the double's own string is used. For example, 12345 gives "1.23万"
     * and 20000 gives "2.0万". Anything below the divisor, negatives included, prints as the plain
     * integer, for example 9999.
     */
    private String formatText(Boolean rightCode, int count, int formatDivisor, String text) {
        CommonLogger.d(TAG, "formatText: rightCode=" + rightCode);
        if (rightCode != null && !rightCode) {
            return "--";
        }

        String result = "";
        if (count >= formatDivisor) {
            double value = BigDecimal.valueOf(count / (double) formatDivisor).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            result += value + text;
        } else result += count;

        return result;
    }

    /**
     * A null amount compares and shows as 0. Below the divisor, the BigDecimal's own string keeps its scale,
     * so 12.50 stays "12.50". For example, 250000000 gives "2.5亿".
     */
    private String formatText(Boolean rightCode, BigDecimal countMoney, int formatDivisor, String text) {
        if (rightCode != null && !rightCode) {
            return "--";
        }

        String result = "";
        double count = 0.0;
        if (countMoney != null) {
            // The threshold check and the scaling run on this double, while the text below the
            // divisor comes from the BigDecimal itself.
            count = countMoney.doubleValue();
        }

        if (count >= formatDivisor) {
            double value = BigDecimal.valueOf(count / (double) formatDivisor).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            result += value + text;
        } else result += countMoney == null ? "0" : countMoney;

        return result;
    }

    /**
     * Looks up the card's views once per inflation so each bind reuses them.
     */
    class PerformanceHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle; //标题
        private CheckableImageButton btEye;
        private TextView tvOrderNum; //订单数
        private TextView tvOrderNumDesc;
        private TextView tvOrderMoney; //订单额
        private TextView tvOrderMoneyDesc;
        private TextView tvNewCustomer; //新增客户
        private TextView tvNewCustomerDesc;

        public PerformanceHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            btEye = itemView.findViewById(R.id.bt_eye);
            tvOrderNum = itemView.findViewById(R.id.tv_order_num);
            tvOrderNumDesc = itemView.findViewById(R.id.tv_order_num_desc);
            tvOrderMoney = itemView.findViewById(R.id.tv_order_money);
            tvOrderMoneyDesc = itemView.findViewById(R.id.tv_order_money_desc);
            tvNewCustomer = itemView.findViewById(R.id.tv_new_customer);
            tvNewCustomerDesc = itemView.findViewById(R.id.tv_new_customer_desc);
        }
    }
}
