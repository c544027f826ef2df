/*
 * Binds OrderAnalysisData rows to a title, a content figure and a description. A "{customerName}"
 * token in the title is replaced by the customer name from the hosting MainActivity's settings. In
 * the content, a "¥" sign is drawn at 70% size. The description is colored from its first "+" with
 * the error color, or from its first "-" with cyan, through to the end.
 */
package com.elnora.ydp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.soldevel.common.adapter.BaseAdapter;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.OrderAnalysisData;
import com.soldevel.network.entity.SettingResult;
import com.elnora.ydp.MainActivity;
import com.elnora.ydp.R;

public class SectorFormAdapter extends BaseAdapter<OrderAnalysisData, SectorFormAdapter.SectorHolder> {

    private static final String TAG = "SectorFormAdapter";
    private static final String PLACE_HOLDER = "{customerName}";
    /**
     * Reassigned on every bind whose title holds the placeholder, so it only reflects the latest
     * lookup. It is null whenever the context is not a MainActivity.
     */
    private SettingResult mSettings;

    public SectorFormAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_sector_form;
    }

    @Override
    protected SectorHolder getViewHolder(View view, int viewType) {
        return new SectorHolder(view);
    }

    @Override
    protected void convert(SectorHolder holder, int position, OrderAnalysisData item) {
        if (item != null) {
            String title = item.getTitle();
            String content = item.getContent();
            String desc = item.getDesc();
            if (title != null && title.contains(PLACE_HOLDER)) {
                // As the home's other rows do: the settings' customer name, "客户" until they load.
                mSettings = mContext instanceof MainActivity ? ((MainActivity) mContext).getSettingResult() : null;
                // String.replace swaps every occurrence of the token, not just the first.
                title = title.replace(PLACE_HOLDER, mSettings == null ? "客户" : mSettings.getCustomerName());
            }

            CommonLogger.d(TAG, "convert: content=" + content + ",desc=" + desc + ",title=" + title);

            // Null content becomes an empty string so the builder always receives text.
            String newContent = TextUtils.isEmpty(content) ? "" : content;
            SpannableStringBuilder builder = new SpannableStringBuilder(newContent);

            //特殊处理¥,缩小字体
            if (!TextUtils.isEmpty(content)) {
                // Only the first "¥" is shrunk, as a one-character span. For example, in "¥1,200"
                // the span covers index 0 to 1.
                int index = content.indexOf("¥");
                CommonLogger.d(TAG, "convert: content=" + index);
                if (index != -1) {
                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
                    builder.setSpan(sizeSpan, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            holder.tvTitle.setText(title);
            holder.tvContent.setText(builder);

            //设置desc颜色
            String newDesc = TextUtils.isEmpty(desc) ? "" : desc;
            SpannableStringBuilder builder1 = new SpannableStringBuilder(newDesc);
            if (!TextUtils.isEmpty(desc)) {
                // Both signs are searched independently, each from its first index to the end of
                // the text. A description holding both gets two overlapping color spans. For
                // example, "+12%" is colored entirely from index 0.
                int add = desc.indexOf("+");
                int sub = desc.indexOf("-");

                CommonLogger.d(TAG, "convert: add=" + add + ",sub=" + sub);
                if (add != -1) {
                    int color = ContextCompat.getColor(mContext, R.color.app_color_login_error);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                    builder1.setSpan(foregroundColorSpan, add, desc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                if (sub != -1) {
                    int color = ContextCompat.getColor(mContext, R.color.app_color_cyan);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                    builder1.setSpan(foregroundColorSpan, sub, desc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            holder.tvDesc.setText(builder1);
        }
    }

    /**
     * Caches the three text views so each bind skips the lookups.
     */
    class SectorHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView tvTitle;
        private AppCompatTextView tvContent;
        private TextView tvDesc;

        public SectorHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvDesc = itemView.findViewById(R.id.tv_desc);
        }
    }
}
