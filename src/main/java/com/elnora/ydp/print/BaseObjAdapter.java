/*
 * Backs an Android list adapter with a mutable list of items and lets callers add, replace, delete
 * and look up items either by equality or by a numeric id read from each item by reflection. The
 * list starts null and is created on demand by the add, delete and replace paths, while
 * setListData swaps in the caller's own list. The read methods work on whatever list is current.
 * Ids come from getId, which the item lookups and getItemId share.
 */
package com.elnora.ydp.print;

import android.widget.BaseAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseObjAdapter<T> extends BaseAdapter implements IAdapter<T> {

	/**
	 * Null until setListData or a write helper runs; getCount reports that state as an empty list.
	 */
	List<T> listData;

	@SuppressWarnings("unchecked")
	@Override
	public void addListData(List<T> listData) {
		getListDataInternal().addAll(listData);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addListData(int location, List<T> listData) {
		getListDataInternal().addAll(location, listData);
	}

	/**
	 * Creates the list on first use; the add, delete and replace helpers go through here.
	 */
	private List<T> getListDataInternal() {
		if (listData == null) {
			listData = new ArrayList<T>();
		}
		return listData;
	}

	/**
	 * Deleting and then re-adding at the found index swaps in the new object but keeps its
	 * position, so a match at index 2 stays at index 2.
	 */
	public void replaceItem(T item) {
		int index = indexOf(item);
		if (index != -1) {
			deleteItem(item);
			addItem(index, item);
		}
	}

	public void addItem(int index, T item) {
		this.getListDataInternal().add(index, item);
	}

	/**
	 * Tries equals first. If that finds nothing, it returns the first element whose reflected id
	 * equals the item's id, and -1 when neither check matches.
	 */
	private int indexOf(T item) {
		int index = getListDataInternal().indexOf(item);
		if (index == -1) {
			long id = getItemIdInternal(item);
			List<T> listData = getListDataInternal();
			int count = listData.size();
			for (int i = 0; i < count; i++) {
				T t = listData.get(i);
				long itemId = getItemIdInternal(t);
				if (id == itemId) {
					index = i;
					return index;
				}
			}
		} else {
			return index;
		}
		return -1;
	}

	public void deleteItem(T item) {
		int index = indexOf(item);
		if (index != -1) {
			getListDataInternal().remove(index);
		}
	}

	@Override
	public int getCount() {
		// A null list throws here, and the catch turns that into a count of 0.
		try {
			return listData.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public T getData(int position) {
		return listData.get(position);
	}

	@Override
	public T getItem(int position) {
		try {
			return listData.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public T getItemById(Long id) {
		try {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				long itemId = getItemId(i);
				// The primitive itemId is boxed to a Long, so equals compares the values.
				if (id.equals(itemId)) {
					return getItem(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		T item = getItem(position);
		return getItemIdInternal(item);
	}

	private long getItemIdInternal(T item) {
		long id = getId(item);
		return id;
	}

	@Override
	public List<T> getListData() {
		return listData;
	}

	@Override
	public void setListData(List<T> listData) {
		this.listData = listData;
	}

	// 获取id
	public long getId(Object bean) {
		try {
			Method method = bean.getClass().getMethod("getId");
			return (Long) method.invoke(bean);
		} catch (Exception e) {
			try {
				Field field = bean.getClass().getField("id");
				return field.getLong(bean);
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		return -1;
	}

}
