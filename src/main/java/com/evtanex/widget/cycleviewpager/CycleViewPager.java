/*
 * A fragment whose view is a ViewPager. Its pages are image views the caller supplies, with an
 * optional timer that turns pages and a task that snaps off the wrap-around copies. setData copies
 * the views, attaches click handlers and rebuilds the adapter. onCreateView builds the pager and
 * does the same if data came first, so setData may come before or after the view exists. Both
 * tasks run on one main-looper handler and act only while the pager is idle; onDestroy removes
 * them.
 */
package com.evtanex.widget.cycleviewpager;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtanex.bean.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告图轮播。循环模式下图片列表为 [末张, 第1..n张, 首张]，停在两端的副本时无动画跳到对应的真实页；
 * 开启轮播后按设定间隔自动翻页；点击图片回调 ImageCycleViewListener。
 */
public class CycleViewPager extends Fragment {
    private ViewPager viewPager;
    private List<ImageView> imageViews;
    private List<Advertisement> infos;
    private ImageCycleViewListener listener;
    private boolean isCycle;
    private boolean isWheel;
    /**
     * Auto-advance interval in milliseconds.
     */
    private int time = 5000;
    /**
     * The page-change listener updates this. Both tasks check it, so neither moves the pager
     * mid-drag or mid-settle.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCycleViewListener {
        /**
         * @param position 循环模式下为图片在 1..n 中的序号（即广告下标 + 1）
         */
        void onImageClick(Advertisement info, int position, View imageView);
    }

    // 自动翻页
    private final Runnable wheelTask = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && imageViews != null && imageViews.size() > 1
                    && scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // The modulo wraps the last page to page 0, e.g. with 5 views page 4 goes to 0. In
                // cycle mode a move onto a copy page is then replaced by jumpTask.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size(), true);
            }
            // It reposts itself even when it skips a turn, so the timer runs until removed.
            handler.postDelayed(this, time);
        }
    };

    // 停在两端的副本页时跳到真实页
    private final Runnable jumpTask = new Runnable() {
        @Override
        public void run() {
            // This needs at least three views, one real page plus two copies. With 5 views, page 0
            // jumps to 3 and page 4 to 1, both without animation.
            if (viewPager == null || imageViews == null || !isCycle || imageViews.size() < 3
                    || scrollState != ViewPager.SCROLL_STATE_IDLE) {
                return;
            }
            int last = imageViews.size() - 1;
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(last - 1, false);
            } else if (viewPager.getCurrentItem() == last) {
                viewPager.setCurrentItem(1, false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The jump is posted, not run inline, so it happens after the pager finishes the
                // current change, and idle state is checked again when it runs.
                handler.post(jumpTask);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // Reaching idle after a swipe posts the jump again, because a selection during
                // scrolling was skipped as not idle.
                handler.post(jumpTask);
            }
        });
        showData();
        return viewPager;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(wheelTask);
        handler.removeCallbacks(jumpTask);
        super.onDestroy();
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setData(List<ImageView> views, List<Advertisement> list, ImageCycleViewListener listener) {
        // The list is copied, so later changes to the caller's list cannot change the adapter's
        // count.
        imageViews = new ArrayList<ImageView>(views);
        infos = list;
        this.listener = listener;
        for (int i = 0; i < imageViews.size(); i++) {
            // Each listener keeps its own pager index for onImageClick to map.
            final int index = i;
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(index, v);
                }
            });
        }
        showData();
    }

    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        // Removing first keeps a single pending timer, however often this is called.
        handler.removeCallbacks(wheelTask);
        if (isWheel) {
            handler.postDelayed(wheelTask, time);
        }
    }

    public void setTime(int time) {
        this.time = time;
        // This reapplies the current wheel setting, so a new interval takes effect at once while
        // rotating.
        setWheel(isWheel);
    }

    public void setScrollable(boolean scrollable) {
    }

    private void showData() {
        if (viewPager != null && imageViews != null) {
            // A fresh adapter lets the pager pick up a replaced view list.
            viewPager.setAdapter(new ImageAdapter());
            // Cycling with more than two views starts on page 1, the first real page.
            viewPager.setCurrentItem(isCycle && imageViews.size() > 2 ? 1 : 0, false);
        }
    }

    private void onImageClick(int index, View view) {
        if (listener == null || infos == null || infos.isEmpty()) {
            return;
        }
        int n = infos.size();
        // Maps the pager index to the ad index. Cycling with n=3, index 0 gives 2 and index 4
        // gives (4-1+3)%3 = 0. Otherwise the index is used as is.
        int real = isCycle ? (index - 1 + n) % n : index; // 两端副本对应末张与首张
        listener.onImageClick(infos.get(real), isCycle ? real + 1 : index, view);
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count includes any copy pages in the view list.
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = imageViews.get(position);
            // Page views are reused objects, so each is added here and removed in destroyItem, and
            // it is its own key object.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
