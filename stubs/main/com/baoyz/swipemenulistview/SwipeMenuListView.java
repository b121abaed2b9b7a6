/*
 * Each Row keeps an offset that setOffset clamps between 0 and its menu's measured width, and
 * onLayout shifts both content and menu left by it. The field open holds the row whose menu is
 * showing. Unlike the library, which animates with a scroller, every opening and closing here is
 * instant.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Stand-in for the swipe-menu list library's list (the library is not served), written from
 * its callers: each adapter row is wrapped in a {@link Row} that also holds the row's menu.
 * Dragging a row left slides it to show the menu; a tap on a menu item calls the
 * {@link OnMenuItemClickListener} with the row's adapter position and closes the menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private final int touchSlop;
    private Row touched, open;
    private float downX, downY;
    private int startOffset;
    private boolean swiping, swallow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Opens the menu of the row at this list position (header rows counted), if it is on screen. */
    public void smoothOpenMenu(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof Row) {
            closeMenu();
            open = (Row) child;
            // Integer.MAX_VALUE is clamped to the menu's width, so the menu shows in full at once,
            // without the library's smooth animation.
            open.setOffset(Integer.MAX_VALUE);
        }
    }

    private void closeMenu() {
        if (open != null) {
            open.setOffset(0);
            open = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    /** Tracks a horizontal drag on a row; true when the event belongs to the swipe. */
    private boolean swipe(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (swallow) {
                    return true;
                }
                View child = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
                touched = child instanceof Row ? (Row) child : null;
                if (open != null && (touched != open || x < open.getWidth() - open.offset)) {
                    // a touch outside the open menu only closes it
                    closeMenu();
                    swallow = true;
                    return true;
                }
                downX = x;
                downY = y;
                swiping = false;
                startOffset = touched == null ? 0 : touched.offset;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swallow) {
                    return true;
                }
                if (touched == null) {
                    return false;
                }
                float dx = x - downX;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    touched.setOffset(startOffset - (int) dx);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swallow) {
                    swallow = false;
                    return true;
                }
                if (!swiping) {
                    return false;
                }
                swiping = false;
                boolean show = touched.offset > touched.menuView.getWidth() / 2;
                touched.setOffset(show ? Integer.MAX_VALUE : 0);
                open = show ? touched : null;
                return true;
        }
        return false;
    }

    /** A list row: the adapter's view, with the menu laid out to its right, both shifted by offset. */
    private class Row extends ViewGroup {
        View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;
        int offset;

        Row(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView);
        }

        void bind(View view, int position) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
            this.position = position;
            offset = 0;
            if (open == this) {
                open = null;
            }
            menu = new SwipeMenu();
            if (creator != null) {
                creator.create(menu);
            }
            menuView.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setBackground(item.background);
                button.setText(item.title);
                button.setTextSize(item.titleSize);
                button.setTextColor(item.titleColor);
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(v -> {
                    if (listener != null) {
                        // The listener's return value is ignored and the menu always closes,
                        // whereas the library leaves it open when the listener returns true.
                        listener.onMenuItemClick(Row.this.position, menu, index);
                    }
                    closeMenu();
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        void setOffset(int value) {
            offset = Math.max(0, Math.min(value, menuView.getMeasuredWidth()));
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightSpec, 0, content.getLayoutParams().height));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(-offset, 0, width - offset, b - t);
            menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), b - t);
        }
    }

    /** Wraps the caller's adapter so each of its views sits in a {@link Row}. */
    private class MenuAdapter implements WrapperListAdapter {
        final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.bind(inner.getView(position, row.content, parent), position);
            return row;
        }

        // the rest is the caller's adapter
        @Override public ListAdapter getWrappedAdapter() { return inner; }
        @Override public boolean areAllItemsEnabled() { return inner.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return inner.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver o) { inner.registerDataSetObserver(o); }
        @Override public void unregisterDataSetObserver(DataSetObserver o) { inner.unregisterDataSetObserver(o); }
        @Override public int getCount() { return inner.getCount(); }
        @Override public Object getItem(int position) { return inner.getItem(position); }
        @Override public long getItemId(int position) { return inner.getItemId(position); }
        @Override public boolean hasStableIds() { return inner.hasStableIds(); }
        @Override public int getItemViewType(int position) { return inner.getItemViewType(position); }
        @Override public int getViewTypeCount() { return inner.getViewTypeCount(); }
        @Override public boolean isEmpty() { return inner.isEmpty(); }
    }
}
