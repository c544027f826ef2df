/*
 * Binds function-menu entries from ConfigResult into a list. Each row shows an icon loaded through
 * Glide from a fixed base address plus the item's icon path, and a name in which {customerName} is
 * filled in from the SettingResult passed to setSettings. A tap opens the item's normalised link
 * in WebActivity, unless the item is explicitly marked without rights or has no link.
 */
package com.elnora.ydp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.soldevel.common.adapter.BaseAdapter;
import com.soldevel.common.util.GlideUtil;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.network.entity.ConfigResult;
import com.soldevel.network.entity.SettingResult;
import com.elnora.ydp.R;
import com.elnora.ydp.util.UrlHelper;
import com.elnora.ydp.web.WebActivity;

public class FunctionAdapter extends BaseAdapter<ConfigResult.ModulesBean.ListBean, FunctionAdapter.FunctionHolder> {
    private static final String PLACE_HOLDER = "{customerName}";

    /**
     * Affects only rows bound afterwards; rows already on screen keep their text until they are
     * rebound.
     */
    public void setSettings(SettingResult settings) {
        mSettings = settings;
    }

    private SettingResult mSettings;

    public FunctionAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_function;
    }

    @Override
    protected FunctionHolder getViewHolder(View itemView, int viewType) {
        return new FunctionHolder(itemView);
    }

    @Override
    protected void convert(FunctionHolder holder, int position, ConfigResult.ModulesBean.ListBean item) {
        if (item != null) {
            String name = item.getName();
            String iconUrl = item.getIconUrl();
            // base address without its trailing slash
            String domain = "https://oss.cloudstore.example/".substring(0, "https://oss.cloudstore.example/".length() - 1);
            GlideUtil.loadImageByUrl(holder.tvContent, domain + iconUrl, 0);
            String replaceUrl = null;
            String link = item.getLink();
            if (!TextUtils.isEmpty(link)){
                // Normalised once at bind time. An empty link leaves replaceUrl null, which the
                // click handler reports as an empty address.
                replaceUrl = UrlHelper.getRightUrl(link);
            }
            Boolean hasRightCode = item.isHasRightCode();
            if (!TextUtils.isEmpty(name)){
                boolean contains = name.contains(PLACE_HOLDER);
                if (contains){
                    // Without settings, a fixed default name is used. For example, "{customerName}
                    // orders" becomes the stored customer name followed by " orders".
                    String customerName = mSettings == null ? "客户" : mSettings.getCustomerName();
                    name = name.replace(PLACE_HOLDER, customerName);
                }
            }
            holder.tvDesc.setText(name);
            String finalUrl = replaceUrl;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an explicit false blocks the tap; a null hasRightCode is treated as
                    // allowed.
                    if (hasRightCode != null && !hasRightCode){
                        ToastUtil.toast(R.string.tips_no_permission);
                    }else{
                        if (TextUtils.isEmpty(finalUrl)){
                            ToastUtil.toast(R.string.tips_empty_url);
                        }else{
                            WebActivity.start(mContext, finalUrl,false);
                        }
                    }
                }
            });
        } else {
            // Clears any listener a recycled view may still hold from an earlier item.
            holder.itemView.setOnClickListener(null);
        }
    }

    class FunctionHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView tvContent;
        private TextView tvDesc;

        public FunctionHolder(@NonNull View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvDesc = itemView.findViewById(R.id.tv_desc);
        }
    }
}
