/*
 * Binds configured module entries as to-do tiles that show a count and a name. A tap opens the
 * entry's link, adjusted by UrlHelper, in WebActivity. If the entry's permission flag is false, or
 * its link is empty, a toast appears instead.
 */
package com.elnora.ydp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldevel.common.adapter.BaseAdapter;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.network.entity.ConfigResult;
import com.elnora.ydp.R;
import com.elnora.ydp.util.UrlHelper;
import com.elnora.ydp.web.WebActivity;

public class TodoAdapter extends BaseAdapter<ConfigResult.ModulesBean.ListBean, TodoAdapter.TodoHolder> {

    public TodoAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_todo;
    }

    @Override
    protected TodoHolder getViewHolder(View view, int viewType) {
        return new TodoHolder(view);
    }

    @Override
    protected void convert(TodoHolder holder, int position, ConfigResult.ModulesBean.ListBean item) {

        if (item != null) {
            String name = item.getName();
            String link = item.getLink();
            // Only non-empty links go through UrlHelper; null or empty ones are kept so the click
            // handler can report them.
            if (!TextUtils.isEmpty(link)) {
                link = UrlHelper.getRightUrl(link);
            }
            // Final copies let the listener act on the values captured at bind time.
            final String targetUrl = link;
            final Boolean hasRightCode = item.isHasRightCode();
            int nums = item.getNums();
            // Counts above 99 collapse to "99+". For example, 150 shows "99+" and 99 shows "99";
            // negative counts print as they are.
            if (nums > 99) {
                holder.tvContent.setText("99+");
            } else {
                holder.tvContent.setText(nums + "");
            }

            holder.tvDesc.setText(name);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permission is checked before the link, so a forbidden entry shows the
                    // no-permission toast even when its link is empty. A null flag counts as
                    // permitted.
                    if (hasRightCode != null && !hasRightCode) {
                        ToastUtil.toast(R.string.tips_no_permission);
                    } else if (TextUtils.isEmpty(targetUrl)) {
                        ToastUtil.toast(R.string.tips_empty_url);
                    } else {
                        WebActivity.start(mContext, targetUrl, false);
                    }
                }
            });
        } else {
            // Clears the listener so a recycled tile bound to a null item cannot open the link of
            // the item it showed before.
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Only tvContent and tvDesc are assigned from the layout; the other fields are never set here
     * and stay null.
     */
    class TodoHolder extends RecyclerView.ViewHolder {

        private TextView tvContent; //数量
        private TextView tvDesc;  //文字介绍

        private CheckBox btEye;
        private TextView tvOrderNumDesc;
        private TextView tvOrderMoney; //订单额
        private TextView tvOrderMoneyDesc;
        private TextView tvNewCustomer; //新增客户
        private TextView tvNewCustomerDesc;

        public TodoHolder(@NonNull View itemView) {
            super(itemView);

            tvContent = itemView.findViewById(R.id.tv_content);
            tvDesc = itemView.findViewById(R.id.tv_desc);
        }
    }
}
