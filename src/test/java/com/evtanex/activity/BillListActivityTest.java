/*
 * Tests paging in the bill list. The student pays for washes straight through the server, then the
 * screen loads them, and pull gestures either add the next page or reload the first. The
 * minute-length property is set for the whole class and cleared afterwards. The static rows, text
 * and pull helpers count data rows without the pull header, and DeliverMainActivityTest reuses
 * them.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BillListActivityTest extends StandInTest {

    @BeforeClass
    public static void fastWashers() {
        // This is set before any test in the class runs and cleared in normalWashers, so other
        // test classes see the default.
        System.setProperty("laundryserver.minuteMillis", "1");
    }

    @AfterClass
    public static void normalWashers() {
        System.clearProperty("laundryserver.minuteMillis");
    }

    @Test
    public void accountLogPagesOnPullUpAndReloadsOnPullDown() throws Exception {
        logIn(STUDENT);
        // Ten payments each return resultCode 1 and fill exactly one page, which the wait for 10
        // rows below relies on.
        for (int i = 0; i < 10; i++) {
            assertEquals(1, get(Washer.getUrlWasherPay("W1001", 4)).getInt("resultCode"));
            Thread.sleep(15);
        }
        BillListActivity a = Robolectric.buildActivity(BillListActivity.class).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.bill_listview);
        waitFor(() -> rows(ptr) == 10);
        assertEquals("洗衣机W1001脱水", text(ptr, 0, R.id.bill_detail_value_tv));
        // Pulling up fetches the next page, which holds one older entry, so the list grows to 11
        // and that entry lands at index 10.
        pull(ptr, false);
        waitFor(() -> rows(ptr) == 11);
        assertEquals("充值说明：", text(ptr, 10, R.id.bill_detail_name_tv));
        assertEquals("账户充值", text(ptr, 10, R.id.bill_detail_value_tv));
        // Pulling down reloads the first page in place of the old rows, so the count falls back to
        // 10 instead of growing.
        pull(ptr, true);
        waitFor(() -> rows(ptr) == 10);
    }

    @Test
    public void aRefusedOrFailedPullEndsTheRefresh() throws Exception {
        // Setting the logged-in user's id to 0 makes the first pull a refused request rather than
        // a failed one.
        logIn(STUDENT).setUserId(0);
        BillListActivity a = Robolectric.buildActivity(BillListActivity.class).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.bill_listview);
        pull(ptr, true);
        // Refreshing is true right after the gesture, which proves the pull started a load before
        // the wait for it to end.
        assertTrue(ptr.isRefreshing());
        waitFor(() -> !ptr.isRefreshing());
        server.stop();
        pull(ptr, false);
        assertTrue(ptr.isRefreshing());
        waitFor(() -> !ptr.isRefreshing());
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns -1 until an adapter is set, so count checks inside waitFor stay false. It unwraps
     * the HeaderViewListAdapter so that only data rows are counted.
     */
    static int rows(PullToRefreshListView ptr) {
        ListAdapter ad = ptr.getRefreshableView().getAdapter();
        return ad == null ? -1 : ((HeaderViewListAdapter) ad).getWrappedAdapter().getCount();
    }

    /**
     * Builds a fresh row view from the wrapped adapter, so row 0 is the first data row and not the
     * pull header.
     */
    static String text(PullToRefreshListView ptr, int row, int id) {
        ListAdapter ad = ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
        return ((TextView) ad.getView(row, null, ptr.getRefreshableView()).findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its start (down) or its end and drags it on past it, as a finger would. */
    static void pull(PullToRefreshListView ptr, boolean down) {
        ListView list = ptr.getRefreshableView();
        // Repeats a half-height scroll once for each list entry, to bring the list to its start or
        // its end before the drag.
        for (int i = 0; i < list.getCount(); i++) list.scrollListBy((down ? -1 : 1) * list.getHeight() / 2);
        // All events share timestamp t. For a pull down from centre y they land at y, y+40, y+60
        // and y+1000, then lift at y+1000. A pull up mirrors these upward, since d is -1.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, d = down ? 1 : -1;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] dy = {0, 40, 60, 1000, 1000};
        for (int i = 0; i < actions.length; i++)
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, y + d * dy[i], 0));
    }
}
