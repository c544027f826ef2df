/*
 * Builds one TextView row per ListItem of the builder's list, in list order, inside listContainer.
 * Each row's click dismisses the dialog and then calls the listener taken from the builder. The
 * Builder only gathers the list and the listener; the rows are made once, inside the constructor,
 * so they show the list as it was when build ran.
 */
package com.soldevel.common.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An action sheet at the bottom: one row per item, the selected one in the theme color. A tap
 * dismisses it and reports the item, except the cancel item, which only dismisses.
 */
public class ListDialog extends BaseDialog {

    /**
     * Taken once from the builder; a null listener leaves the rows only dismissing.
     */
    private final OnListItemClickListener<ListItem> mListener;

    private ListDialog(Builder builder) {
        super(builder.context);
        mListener = builder.listener;
        LinearLayout container = findViewById(R.id.listContainer);
        // All spacing derives from this: if it is 30px, rows get 30px side padding, 45px above and
        // below, and the cancel row a 15px gap.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        // Each row's click listener captures its own item, which must be final for the anonymous
        // class to use it.
        for (final ListItem item : builder.data) {
            TextView view = new TextView(getContext());
            view.setText(item.getContent());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setPadding(padding, padding + padding / 2, padding, padding + padding / 2);
            view.setBackgroundColor(0xFFFFFFFF);
            view.setTextColor(item.isSelect()
                    ? ContextCompat.getColor(getContext(), R.color.common_color_status_bar) : 0xFF333333);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Rows are parted by a hairline of the sheet's grey, the cancel row by a wider gap.
            params.topMargin = container.getChildCount() == 0 ? 0 : item.isCancel() ? padding / 2 : 1;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing comes before the callback, so the listener runs with the sheet
                    // already closing.
                    dismiss();
                    if (!item.isCancel() && mListener != null) {
                        mListener.onItemClick(item);
                    }
                }
            });
            container.addView(view, params);
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout must hold the listContainer that the constructor fills.
        return R.layout.common_dialog_list;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    public interface OnListItemClickListener<T> {
        void onItemClick(T item);
    }

    /**
     * Plain holder. The dialog reads only content, select and cancel; the other fields travel with
     * the item to the listener.
     */
    public static class ListItem implements Cloneable {
        private int position;
        private String type;
        private String content;
        private String key;
        private String dataWay;
        private boolean select;
        private boolean cancel;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDataWay() {
            return dataWay;
        }

        public void setDataWay(String dataWay) {
            this.dataWay = dataWay;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isCancel() {
            return cancel;
        }

        public void setCancel(boolean cancel) {
            this.cancel = cancel;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    public static class Builder {
        private final Context context;
        private List<ListItem> data = new ArrayList<>();
        private OnListItemClickListener<ListItem> listener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setData(List<ListItem> data) {
            // Keeps the caller's list itself, not a copy; it is read when build runs.
            this.data = data;
            return this;
        }

        public Builder setOnListItemClickListener(OnListItemClickListener<ListItem> listener) {
            this.listener = listener;
            return this;
        }

        public ListDialog build() {
            // Each call makes a new dialog with new rows from the current list.
            return new ListDialog(this);
        }
    }
}
