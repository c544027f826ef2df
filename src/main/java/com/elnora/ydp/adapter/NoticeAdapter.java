/*
 * Binds notice items into a paged, optionally looping list. Each row shows the type and title, and
 * a tap opens one shared link, set through setLink, with the item's id substituted.
 */
package com.elnora.ydp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.soldevel.common.util.ToastUtil;
import com.soldevel.network.entity.NoticeResult;
import com.soldevel.pageview.adapter.BasePageAdapter;
import com.elnora.ydp.R;
import com.elnora.ydp.util.UrlHelper;
import com.elnora.ydp.web.WebActivity;

public class NoticeAdapter extends BasePageAdapter<NoticeResult.ItemsBean, NoticeAdapter.NoticeHolder> {
    private String link;

    public NoticeAdapter(Context context) {
        super(context);
    }

    /**
     * Normalised once here. Empty input stores null, which a tap reports as an empty address.
     */
    public void setLink(String link) {
        if (TextUtils.isEmpty(link)){
            this.link = null;
        }else{
            this.link = UrlHelper.getRightUrl(link);
        }
    }

    @Override
    public int getItemCount() {
        // When looping, the count is doubled and raised to at least 6. For example, 2 items give
        // 6, 5 items give 10 and no items give 0.
        if (mIsLooping) {
            int number = super.getItemCount();
            return number == 0 ? 0 : Math.max(number * 2, 6);
        }
        return super.getItemCount();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_notice;
    }

    @Override
    protected NoticeHolder getViewHolder(View itemView, int viewType) {
        return new NoticeHolder(itemView);
    }

    @Override
    protected void convert(NoticeHolder holder, int originalPos, NoticeResult.ItemsBean originalItem, int adjustedPos, NoticeResult.ItemsBean adjustedItem) {
        if (adjustedItem != null) {
            String typeName = adjustedItem.getTypeName();
            String title = adjustedItem.getTitle();
            long id = adjustedItem.getId();
            String type_title = title;
            if (!TextUtils.isEmpty(typeName)){
                // For example, type "Notice" and title "Closed" give "Notice:  Closed" with two
                // spaces; an empty type leaves just the title.
                type_title =  typeName + ":  " + title;
            }
            holder.textView.setText(type_title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // link is read at tap time, so a later setLink call changes where
                    // already-bound rows go, while id was captured at bind time.
                    if (TextUtils.isEmpty(link)){
                        ToastUtil.toast(R.string.tips_empty_url);
                    }else{
                        boolean contains = link.contains("{id}");
                        String replaceUrl = link;
                        if (contains){
                             // Every {id} is replaced; for id 42, "...?id={id}" becomes
                             // "...?id=42". A link without the token opens unchanged.
                             replaceUrl = link.replace("{id}",id+"");
                        }
                        WebActivity.start(mContext, replaceUrl,false);
                    }

                }
            });
        } else {
            // Clears any listener a recycled view may still hold from an earlier item.
            holder.itemView.setOnClickListener(null);
        }
    }

    class NoticeHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public NoticeHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
