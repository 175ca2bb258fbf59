/*
 * Tests the consumption record screen's two tabs, one for current records and one for consumed
 * records. Orders and washer payments are created straight through the server before the screen
 * opens. Positions passed to rowText and tap include the pull header at 0, so data rows start at
 * 1, while rowCount counts only data rows. tap returns the intent that a row starts, and info
 * pulls the ConsumptionInfo out of it.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.bean.Address;
import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.User;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ConsumptionActivityTest extends StandInTest {

    private int shoeOrders(int count) throws Exception {
        // Each call adds a new address and commits count shoe orders to it, then returns the id of
        // the last order.
        int addrId = get(Address.getUrlAddrAdd("Zhang", STUDENT, 111, "M1", "101", 1)).getInt("addrId");
        int last = 0;
        for (int i = 0; i < count; i++)
            last = get(User.getUrlCommitShoeOrder(addrId, "201:1", "")).getInt("orderId");
        return last;
    }

    private static ConsumptionActivity open(Intent intent) {
        return Robolectric.buildActivity(ConsumptionActivity.class, intent).setup().get();
    }

    private static ListView list(ConsumptionActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.consumption_listview)).getRefreshableView();
    }

    static int rowCount(ConsumptionActivity a) {
        HeaderViewListAdapter ad = (HeaderViewListAdapter) list(a).getAdapter();
        // Returns -1 until an adapter is set, so waitFor checks stay false until then.
        return ad == null ? -1 : ad.getWrappedAdapter().getCount();
    }

    /** Row texts at a list position (the pull header is position 0). */
    static String rowText(ConsumptionActivity a, int position, int id) {
        // Uses the outer header adapter, so position 1 is the first data row.
        View row = list(a).getAdapter().getView(position, null, list(a));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static IntentForResult tap(ConsumptionActivity a, int position) {
        ListView lv = list(a);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    static ConsumptionInfo info(IntentForResult started) {
        // Detail screens get the record inside a bundle extra, not as a direct extra.
        return (ConsumptionInfo) started.intent.getBundleExtra("ConsumptionActivity").getSerializable("consumptionInfo");
    }

    @Test
    public void listsBothTabsAndOpensTheRightDetail() throws Exception {
        logIn(STUDENT);
        get(Washer.getUrlWasherPay("W1002", 1));
        get(User.getUrlRepair("W1002", "stop", ""));
        get(Washer.getUrlWasherPay("W1001", 1));
        int shoeOrder = shoeOrders(1);

        ConsumptionActivity a = open(new Intent(ConsumptionActivity.ACTION_CONSUMPTION));
        waitFor(() -> rowCount(a) == 2);
        assertEquals("预约成功", rowText(a, 1, R.id.frag_consuming_order_state_value_tv));
        assertEquals("W1001", rowText(a, 2, R.id.frag_consuming_order_num_value_tv));
        // A shoe order row starts the FromConsumption action with request code 130. A washer row
        // starts OrderWasherDetailActivity with request code 140.
        IntentForResult detail = tap(a, 1);
        assertEquals("FromConsumption", detail.intent.getAction());
        assertEquals(130, detail.requestCode);
        assertEquals(shoeOrder, info(detail).getOrderId());
        IntentForResult washer = tap(a, 2);
        assertEquals(OrderWasherDetailActivity.class.getName(), washer.intent.getComponent().getClassName());
        assertEquals(140, washer.requestCode);
        assertEquals("W1001", info(washer).getDeviceNum());

        // The consumed tab holds only the W1002 record, now shown with a washer-fault state.
        a.findViewById(R.id.consumption_record_consumed_tv).performClick();
        waitFor(() -> rowCount(a) == 1);
        assertEquals("洗衣故障", rowText(a, 1, R.id.frag_consuming_order_state_value_tv));
        assertEquals("W1002", info(tap(a, 1)).getDeviceNum());
    }

    @Test
    public void pullUpAddsTheNextPageAndPullDownReloadsTheFirst() throws Exception {
        logIn(STUDENT);
        // Twelve orders give a first page of 10. Pulling up adds the other 2 to make 12, and
        // pulling down reloads back to 10.
        shoeOrders(12);
        ConsumptionActivity a = open(new Intent(ConsumptionActivity.ACTION_CONSUMPTION));
        waitFor(() -> rowCount(a) == 10);
        pull(a, -300);
        waitFor(() -> rowCount(a) == 12);
        pull(a, 300);
        waitFor(() -> rowCount(a) == 10);
    }

    @Test
    public void failedLoadsEndThePullAndTheLoadingText() throws Exception {
        logIn(STUDENT);
        shoeOrders(1);
        ConsumptionActivity a = open(new Intent(ConsumptionActivity.ACTION_CONSUMPTION));
        waitFor(() -> rowCount(a) == 1);
        // After the server stops, the pull-down fails, and switching tabs also fails, which must
        // still hide the loading text.
        server.stop();
        PullToRefreshListView ptr = a.findViewById(R.id.consumption_listview);
        pull(a, 300);
        waitFor(() -> !ptr.isRefreshing());
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.consumption_record_consumed_tv).performClick();
        waitFor(() -> a.findViewById(R.id.act_consumption_record_load_tv).getVisibility() == View.GONE);
    }

    /** A finger scrolls the list to its end (dy &lt; 0) or top and drags it on by dy. */
    private static void pull(ConsumptionActivity a, int dy) {
        PullToRefreshListView ptr = a.findViewById(R.id.consumption_listview);
        ListView lv = ptr.getRefreshableView();
        // Twenty half-height scrolls are used whatever the list size. Idling the main looper for
        // 50 ms of simulated time then runs the queued work before the touches start.
        for (int i = 0; i < 20; i++) lv.scrollListBy(dy < 0 ? lv.getHeight() / 2 : -lv.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 1 ms apart, each add a tenth of dy. With dy 300 they reach y+30, y+60 and so
        // on up to y+300, and the finger lifts at y+300.
        for (int i = 1; i <= 10; i++)
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void washOverAnHourShowsAllItsMinutesLeft() throws Exception {
        logIn(STUDENT);
        get(Washer.getUrlWasherPay("W2001", 2));
        ConsumptionActivity a = open(new Intent(ConsumptionActivity.ACTION_CONSUMPTION));
        waitFor(() -> rowCount(a) == 1);
        String left = rowText(a, 1, R.id.frag_consuming_order_state_value_tv);
        // Mode 2 on W2001 runs over an hour. Accepting either 64 or 65 minutes keeps the check
        // from depending on the exact moment the list loads.
        assertTrue(left, left.matches("预计剩余6[45]分钟"));
    }
}
