package com.elnora.ydp.print;

import java.util.List;

/**
 * List data held by an adapter, read by position or by item id.
 */
public interface IAdapter<T> {

    void addListData(List<T> listData);

    void addListData(int location, List<T> listData);

    int getCount();

    T getData(int position);

    T getItem(int position);

    T getItemById(Long id);

    long getItemId(int position);

    List<T> getListData();

    void setListData(List<T> listData);
}
