/*
 * Reserves per-item gaps in a grid with a fixed number of columns and paints the divider drawable
 * into exactly those gaps. getItemOffsets and onDraw both use getOffsets, so the reserved space
 * and the painted area agree. The builder flags decide which edges get lines; the drawable's
 * intrinsic width sets the thickness of vertical lines and its intrinsic height that of horizontal
 * ones. Positions map to cells row by row, one item per cell.
 */
package com.soldevel.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines of a grid with a fixed number of columns, drawn with a drawable of the line's
 * width and height. By default the grid is framed; the header and footer lines (above the first
 * row, below the last) can be removed, and the other style leaves out the left and right edges.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Has to be set with setDivider before build, since getOffsets reads its intrinsic size on
     * every call.
     */
    private final Drawable mDivider;
    private final int mSpanCount;
    private final boolean mShowOtherStyle;
    private final boolean mRemoveHeaderDivider;
    private final boolean mRemoveFooterDivider;
    /**
     * Scratch rects reused across onDraw calls so nothing is allocated per child.
     */
    private final Rect mOffsets = new Rect();
    private final Rect mBounds = new Rect();

    private DividerGridItemDecoration(Builder builder) {
        mDivider = builder.divider;
        mSpanCount = builder.spanCount;
        mShowOtherStyle = builder.showOtherStyle;
        mRemoveHeaderDivider = builder.removeHeaderDivider;
        mRemoveFooterDivider = builder.removeFooterDivider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        getOffsets(outRect, parent.getChildAdapterPosition(view), state.getItemCount());
    }

    private void getOffsets(Rect outRect, int position, int itemCount) {
        // Math.max(…, 1) keeps lines at least 1px when the drawable has no intrinsic size (-1, as
        // for a plain color drawable).
        int width = Math.max(mDivider.getIntrinsicWidth(), 1);
        int height = Math.max(mDivider.getIntrinsicHeight(), 1);
        // Row-major mapping: with 3 columns, position 7 is column 1, row 2, and with 8 items
        // lastRow = 7 / 3 = 2.
        int column = position % mSpanCount;
        int row = position / mSpanCount;
        int lastRow = (itemCount - 1) / mSpanCount;
        // Each vertical line belongs to the item on its left (right offset), with an extra left
        // edge for column 0, and each horizontal line to the item above (bottom offset), with an
        // extra top edge for row 0, so no line is drawn twice. The other style drops column 0's
        // left and the last column's right; removeFooterDivider drops the last row's bottom.
        outRect.set(column == 0 && !mShowOtherStyle ? width : 0,
                row == 0 && !mRemoveHeaderDivider ? height : 0,
                column < mSpanCount - 1 || !mShowOtherStyle ? width : 0,
                row < lastRow || !mRemoveFooterDivider ? height : 0);
    }

    /**
     * Fills each item's offsets with the divider.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children without an adapter position are skipped, and so is everything when no
            // layout manager is set.
            if (position == RecyclerView.NO_POSITION || layoutManager == null) {
                continue;
            }
            getOffsets(mOffsets, position, state.getItemCount());
            // These bounds include the decoration offsets and margins, so each offset lies along
            // an edge of the rect.
            layoutManager.getDecoratedBoundsWithMargins(child, mBounds);
            Rect b = mBounds;
            // One strip per side, each as thick as that side's offset; a zero offset gives an
            // empty strip. Corners are painted twice where two sides both have lines.
            drawDivider(c, b.left, b.top, b.right, b.top + mOffsets.top);
            drawDivider(c, b.left, b.bottom - mOffsets.bottom, b.right, b.bottom);
            drawDivider(c, b.left, b.top, b.left + mOffsets.left, b.bottom);
            drawDivider(c, b.right - mOffsets.right, b.top, b.right, b.bottom);
        }
    }

    private void drawDivider(Canvas c, int left, int top, int right, int bottom) {
        // Empty or inverted rects are skipped, so a side with no offset draws nothing.
        if (left < right && top < bottom) {
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * spanCount has to match the layout manager's span count and be above 0, since getOffsets
     * divides by it.
     */
    public static class Builder {
        private final Context context;
        private final int spanCount;
        private Drawable divider;
        private boolean showOtherStyle;
        private boolean removeHeaderDivider;
        private boolean removeFooterDivider;

        public Builder(Context context, int spanCount) {
            this.context = context;
            this.spanCount = spanCount;
        }

        public Builder setDivider(@DrawableRes int dividerId) {
            // The drawable is resolved at once; the decoration keeps it and changes its bounds
            // while drawing, so it is used by this decoration alone.
            divider = ContextCompat.getDrawable(context, dividerId);
            return this;
        }

        /**
         * True drops the outer left and right lines of the grid.
         */
        public Builder setShowOtherStyle(boolean showOtherStyle) {
            this.showOtherStyle = showOtherStyle;
            return this;
        }

        public Builder removeHeaderDivider(boolean remove) {
            removeHeaderDivider = remove;
            return this;
        }

        public Builder removeFooterDivider(boolean remove) {
            removeFooterDivider = remove;
            return this;
        }

        public DividerGridItemDecoration build() {
            return new DividerGridItemDecoration(this);
        }
    }
}
