package com.soldevel.pageview.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a PageView over a list of raw items. A looping subclass may report more positions than
 * items (getItemCount); position p then shows raw item p % size.
 */
public abstract class BasePageAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected boolean mIsLooping;
    private final List<T> mRawData = new ArrayList<>();

    public BasePageAdapter(Context context) {
        mContext = context;
    }

    public List<T> getRawData() {
        return mRawData;
    }

    public void updateAll(List<T> list) {
        mRawData.clear();
        if (list != null) {
            mRawData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void updateItem(int index, T item) {
        mRawData.set(index, item);
        notifyDataSetChanged();
    }

    public void setLooping(boolean looping) {
        mIsLooping = looping;
    }

    @Override
    public int getItemCount() {
        return mRawData.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return getViewHolder(itemView, viewType);
    }

    /**
     * originalItem is the raw item at the position itself, null past the raw list; adjustedItem is
     * the one the page shows.
     */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        int size = mRawData.size();
        int adjustedPos = position % size;
        T originalItem = position < size ? mRawData.get(position) : null;
        convert(holder, position, originalItem, adjustedPos, mRawData.get(adjustedPos));
    }

    @LayoutRes
    protected abstract int getLayoutId(int viewType);

    protected abstract VH getViewHolder(View itemView, int viewType);

    protected abstract void convert(VH holder, int originalPos, T originalItem, int adjustedPos, T adjustedItem);
}
