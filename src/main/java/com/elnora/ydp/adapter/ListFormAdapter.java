/*
 * Displays goods analysis rows: an image, product name, scale text and a signed price, plus a rank
 * badge whose style depends on the row's position. Positions serve directly as ranks, so the order
 * of the list given to the adapter is the ranking.
 */
package com.elnora.ydp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevel.common.adapter.BaseAdapter;
import com.soldevel.common.util.GlideUtil;
import com.soldevel.network.entity.GoodsAnalysisByGoodsResult;
import com.elnora.ydp.R;

public class ListFormAdapter extends BaseAdapter<GoodsAnalysisByGoodsResult, ListFormAdapter.SectorHolder> {
    private static final String PLACE_HOLDER = "{customerName}";
    private static final String TAG = "SectorFormAdapter";

    public ListFormAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_goods_view;
    }

    @Override
    protected SectorHolder getViewHolder(View itemView, int viewType) {
        return new SectorHolder(itemView);
    }

    @Override
    protected void convert(SectorHolder holder, int position, GoodsAnalysisByGoodsResult item) {
        if (item != null){
            String imgUrl = item.getImgUrl();
            String productName = item.getProductName();
            String scale = item.getScale();
            String amount = item.getAmount();
            GlideUtil.loadImageByUrl(holder.imageView,imgUrl,0);
            holder.tvTitle.setText(productName);
            holder.tvDesc.setText(scale);
            String price = amount == null ? "0" : amount;
            // Any "-" in the amount moves into the prefix. For example, "-12.50" shows as
            // "-¥12.50" and "12.50" shows as "¥12.50"; a missing amount shows as "¥0".
            String prex = "¥";
            // An empty amount string stays empty and shows as just "¥".
            if (!TextUtils.isEmpty(price)) {
                int i = price.indexOf("-");
                if (i != -1){
                    price = price.replace("-","");
                    prex ="-¥";
                }
            }
            holder.tvPrice.setText(prex+price);
            // Ranks 1 to 3 (positions 0 to 2) use the highlighted drawables, ranks 4 to 10 use the
            // dimmed "_off" set, and later rows hide the badge. For example, position 7 shows "8"
            // on the dimmed badge.
            if (position < 3){
                // Views are recycled, so a holder that was hidden at position 12 may come back
                // here and must be made visible again.
                if (holder.rankGroup.getVisibility() != View.VISIBLE){
                    holder.rankGroup.setVisibility(View.VISIBLE);
                }
                holder.paddingView.setBackgroundResource(R.drawable.image_rank_padding);
                holder.rankView.setBackgroundResource(R.drawable.image_rank);
                holder.tvNum.setBackgroundResource(R.drawable.image_rank_num);
                holder.tvNum.setText(""+(position+1));
            }else if (position < 10){
                if (holder.rankGroup.getVisibility() != View.VISIBLE){
                    holder.rankGroup.setVisibility(View.VISIBLE);
                }
                holder.paddingView.setBackgroundResource(R.drawable.image_rank_padding_off);
                holder.rankView.setBackgroundResource(R.drawable.image_rank_off);
                holder.tvNum.setBackgroundResource(R.drawable.image_rank_num_off);
                holder.tvNum.setText(""+(position+1));
            }else{
                // INVISIBLE, not GONE, keeps the badge's space, so rows past rank 10 keep the same
                // layout as ranked rows.
                if (holder.rankGroup.getVisibility() != View.INVISIBLE){
                    holder.rankGroup.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Looks up every row view once when the holder is created, so convert only has to set values.
     */
    class SectorHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView tvDesc;
        private View paddingView;
        private View rankView;
        private TextView tvNum;
        private AppCompatTextView tvTitle;
        private AppCompatTextView tvPrice;
        private View rankGroup;
        public SectorHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            paddingView = itemView.findViewById(R.id.paddingView);
            rankView = itemView.findViewById(R.id.rankView);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvPrice = itemView.findViewById(R.id.tv_price);
            rankGroup = itemView.findViewById(R.id.rankGroup);
        }
    }
}
