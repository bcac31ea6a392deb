/*
 * Stand-in for com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView as the project's
 * own copy of that library had it (the published 1.0.1 jar lacks the pull members): a GridView
 * that, given a StickyGridHeadersSimpleAdapter, opens each group of items (neighbours with the same
 * header id) with a full-width row holding the adapter's header view, keeps the header of the
 * group at the top pinned while the grid scrolls, and is the Pullable child of a
 * PullToRefreshLayout, with pulling down and up switched on and off by setCanPullDown/setCanPullUp.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

public class StickyGridHeadersGridView extends GridView implements Pullable {
    private boolean canPullDown = true;
    private boolean canPullUp = true;
    private HeadersAdapter headersAdapter;
    /** The pinned header drawn over the top of the grid, kept to be reused. */
    private View stickyHeader;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        return canPullDown && Pullable.isAtTop(this);
    }

    @Override
    public boolean canPullUp() {
        return canPullUp && Pullable.isAtBottom(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headersAdapter != null) {
            headersAdapter.release();
        }
        headersAdapter = adapter instanceof StickyGridHeadersSimpleAdapter
                ? new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter) : null;
        super.setAdapter(headersAdapter != null ? headersAdapter : adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rows depend on the number of columns, known only now.
        if (headersAdapter != null && headersAdapter.setNumColumns(getNumColumns())) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headersAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        if (headersAdapter.isHeader(first) && getChildAt(0).getTop() >= getPaddingTop()) {
            return; // the group's own header row is fully in view
        }
        stickyHeader = headersAdapter.delegate.getHeaderView(headersAdapter.group[first],
                stickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = stickyHeader.getMeasuredHeight();
        stickyHeader.layout(0, 0, width, height);
        // The next group's header row pushes the pinned one up.
        int top = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            if (headersAdapter.isHeader(first + i)) {
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Lays the delegate's items out in grid cells: per group, one row of a header cell and empty
     * cells, then the group's items, the last row filled up with empty cells.
     */
    private class HeadersAdapter extends BaseAdapter {
        private static final int ITEM = 0;
        private static final int HEADER = 1;
        private static final int FILLER = 2;

        final StickyGridHeadersSimpleAdapter delegate;
        private int numColumns = 1;
        private int[] kind = new int[0];
        /** The delegate position of the item an item cell shows. */
        private int[] item = new int[0];
        /** The delegate position of the first item of the cell's group. */
        int[] group = new int[0];
        /** The last header or item cell handed out: the empty cells after it take its height. */
        private View lastCell;

        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                rebuild();
                notifyDataSetInvalidated();
            }
        };

        HeadersAdapter(StickyGridHeadersSimpleAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(observer);
            rebuild();
        }

        void release() {
            delegate.unregisterDataSetObserver(observer);
        }

        boolean setNumColumns(int columns) {
            if (columns < 1 || columns == numColumns) {
                return false;
            }
            numColumns = columns;
            rebuild();
            notifyDataSetChanged();
            return true;
        }

        boolean isHeader(int position) {
            return position < kind.length && kind[position] == HEADER;
        }

        private void rebuild() {
            int count = delegate.getCount();
            int cells = 0;
            for (int first = 0, size; first < count; first += size) {
                size = groupSize(first, count);
                cells += numColumns + rowsOf(size) * numColumns;
            }
            kind = new int[cells];
            item = new int[cells];
            group = new int[cells];
            int cell = 0;
            for (int first = 0, size; first < count; first += size) {
                size = groupSize(first, count);
                put(cell++, HEADER, first, first);
                for (int c = 1; c < numColumns; c++) {
                    put(cell++, FILLER, first, first);
                }
                for (int k = 0; k < rowsOf(size) * numColumns; k++) {
                    put(cell++, k < size ? ITEM : FILLER, first + Math.min(k, size - 1), first);
                }
            }
        }

        /** The number of neighbours from first on that share its header id. */
        private int groupSize(int first, int count) {
            long headerId = delegate.getHeaderId(first);
            int end = first + 1;
            while (end < count && delegate.getHeaderId(end) == headerId) {
                end++;
            }
            return end - first;
        }

        private int rowsOf(int size) {
            return (size + numColumns - 1) / numColumns;
        }

        private void put(int cell, int cellKind, int itemPosition, int groupPosition) {
            kind[cell] = cellKind;
            item[cell] = itemPosition;
            group[cell] = groupPosition;
        }

        @Override
        public int getCount() {
            return kind.length;
        }

        @Override
        public Object getItem(int position) {
            return kind[position] == ITEM ? delegate.getItem(item[position]) : null;
        }

        @Override
        public long getItemId(int position) {
            return kind[position] == ITEM ? delegate.getItemId(item[position]) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return kind[position] == ITEM && delegate.isEnabled(item[position]);
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            switch (kind[position]) {
                case HEADER:
                    return delegate.getViewTypeCount();
                case FILLER:
                    return delegate.getViewTypeCount() + 1;
                default:
                    return delegate.getItemViewType(item[position]);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (kind[position]) {
                case HEADER:
                    HeaderCell cell = convertView instanceof HeaderCell
                            ? (HeaderCell) convertView : new HeaderCell(getContext());
                    View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                    View header = delegate.getHeaderView(group[position], old, cell);
                    if (header != old) {
                        cell.removeAllViews();
                        cell.addView(header);
                    }
                    lastCell = cell;
                    return cell;
                case FILLER:
                    FillerCell filler = convertView instanceof FillerCell
                            ? (FillerCell) convertView : new FillerCell(getContext());
                    filler.reference = lastCell;
                    return filler;
                default:
                    lastCell = delegate.getView(item[position], convertView, parent);
                    return lastCell;
            }
        }
    }

    /** The first cell of a header row, as wide as the whole grid so the header spans the row. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            StickyGridHeadersGridView grid = StickyGridHeadersGridView.this;
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    /** An empty cell as tall as the cell before it in its row, so the row keeps one height. */
    private static class FillerCell extends View {
        View reference;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    reference != null ? reference.getMeasuredHeight() : 0);
        }
    }
}
