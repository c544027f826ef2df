/*
 * Keeps the items in one list that getItemCount and onBindViewHolder both read, so the row count
 * and each bound row come from the same data. RecyclerView calls onCreateViewHolder with a view
 * type, which the subclass turns into a layout and a holder. onBindViewHolder then hands convert
 * the holder, its position and its item.
 */
package com.soldevel.common.adapter;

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
 * RecyclerView adapter over a list: subclasses give the item layout, the holder and the binding.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    /**
     * Never replaced, only cleared and refilled, so a list that getData returned earlier stays the
     * live one.
     */
    protected List<T> data = new ArrayList<>();

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The live backing list: callers may change it and then notify.
     */
    public List<T> getData() {
        return data;
    }

    /**
     * Replaces the contents (null empties them) and redraws.
     */
    public void updateAll(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return getViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        convert(holder, position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @LayoutRes
    protected abstract int getLayoutId(int viewType);

    protected abstract VH getViewHolder(View itemView, int viewType);

    protected abstract void convert(VH holder, int position, T item);
}
