// Stand-in for SwipeMenuListView (not served by any registry): only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/** ListView whose rows show a menu of buttons at their right edge after a left swipe. */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mListener;
    private final int mSlop;
    private float mDownX, mDownY;
    private boolean mSwiping;
    private Row mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private boolean isHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        return dx > mSlop && dx > 2 * Math.abs(ev.getY() - mDownY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In this stub an open menu stays open on a touch down elsewhere, and only a later swipe
        // or a menu button click hides it, while the library closes the menu on that touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMenuCreator != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontal(ev)) {
            mSwiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMenuCreator != null) {
            int action = ev.getActionMasked();
            if (!mSwiping && action == MotionEvent.ACTION_MOVE && isHorizontal(ev)) {
                mSwiping = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (mSwiping) {
                if (action == MotionEvent.ACTION_UP) {
                    int pos = pointToPosition((int) mDownX, (int) mDownY);
                    View child = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
                    closeMenu();
                    // Any leftward swipe past the slop opens the menu at once here, by making it
                    // visible over the row, while the library slides the row content aside with an
                    // animation and opens the menu only past half its width or on a fling.
                    if (ev.getX() < mDownX && child instanceof Row) {
                        mOpenRow = (Row) child;
                        mOpenRow.menuView.setVisibility(VISIBLE);
                    }
                }
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mSwiping = false;
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void closeMenu() {
        if (mOpenRow != null && mOpenRow.menuView != null) {
            mOpenRow.menuView.setVisibility(GONE);
        }
        mOpenRow = null;
    }

    /** One list row: the adapter's view with the (hidden) menu laid over its right edge. */
    private class Row extends FrameLayout {
        View content;
        View menuView;
        int position;

        Row(Context context) {
            super(context);
        }

        void bind(View newContent, int pos) {
            position = pos;
            if (newContent != content) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                addView(content, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (menuView == null && mMenuCreator != null) {
                menuView = buildMenu();
                addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            }
            if (menuView != null) {
                menuView.setVisibility(this == mOpenRow ? VISIBLE : GONE);
            }
        }

        private View buildMenu() {
            final SwipeMenu menu = new SwipeMenu();
            mMenuCreator.create(menu);
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(getContext());
                button.setBackground(item.background);
                if (item.icon != 0) {
                    button.setImageResource(item.icon);
                }
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener == null || !mListener.onMenuItemClick(position, menu, index)) {
                            closeMenu();
                        }
                    }
                });
                layout.addView(button, new LinearLayout.LayoutParams(item.width > 0 ? item.width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return layout;
        }
    }

    /** Wraps the caller's adapter so every row view is placed inside a Row. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mInner;

        MenuAdapter(ListAdapter inner) {
            mInner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            if (row == mOpenRow && row.position != position) {
                mOpenRow = null;
            }
            row.bind(mInner.getView(position, row.content, parent), position);
            return row;
        }

        @Override public ListAdapter getWrappedAdapter() { return mInner; }
        @Override public boolean areAllItemsEnabled() { return mInner.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return mInner.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { mInner.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { mInner.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return mInner.getCount(); }
        @Override public Object getItem(int position) { return mInner.getItem(position); }
        @Override public long getItemId(int position) { return mInner.getItemId(position); }
        @Override public boolean hasStableIds() { return mInner.hasStableIds(); }
        @Override public int getItemViewType(int position) { return mInner.getItemViewType(position); }
        @Override public int getViewTypeCount() { return mInner.getViewTypeCount(); }
        @Override public boolean isEmpty() { return mInner.isEmpty(); }
    }
}
