/*
 * A list view whose header row is a text view that drags resize. Its height tracks the pull, and a
 * release past the threshold starts a refresh, which lasts until stopRefresh collapses it.
 * onTouchEvent keeps the last raw Y, resizes the header through setHeaderHeight and always passes
 * the event on to ListView, so ordinary scrolling still works.
 */
package com.evtanex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的列表。第 0 行是下拉头部（高度随手指拉伸），拉过头部高度后松手即刷新；
 * 不做上拉加载。
 */
public class XListView extends ListView {
    private final TextView headerView;
    private final int headerHeight; // 触发刷新所需的拉伸高度
    private float headerNow; // 头部当前高度
    private float lastY = -1;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    private String refreshTime;
    private IXListViewListener listener;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The threshold is 60 dp in pixels, e.g. 180 px at density 3.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        // The header starts at height 0, so it stays hidden until pulled.
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerView);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A lastY of -1 means no gesture is in progress. ACTION_DOWN, or the first event after a
        // reset, seeds it so the first move has a zero delta.
        if (lastY == -1 || ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header grows only while the top of the list shows and the finger moves down,
                // or shrinks one already out. During a refresh it stays fixed.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerNow > 0 || dy > 0)) {
                    // Dividing by 1.8 adds resistance: a 90 px finger move adds 50 px of header.
                    setHeaderHeight(headerNow + dy / 1.8f);
                    headerView.setText((headerNow > headerHeight ? "松开刷新" : "下拉刷新")
                            + (refreshTime == null ? "" : "\n最后更新：" + refreshTime));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // A release past the threshold pins the header at exactly the threshold height
                // while refreshing. A shorter pull springs back to 0.
                if (!refreshing && headerNow > headerHeight) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    headerView.setText("正在刷新…");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing && headerNow > 0) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(float height) {
        // Clamping at 0 stops upward drags from giving a negative height.
        headerNow = Math.max(0, height);
        headerView.getLayoutParams().height = (int) headerNow;
        headerView.requestLayout();
    }
}
