/*
 * Tests the notification screen, whose three tabs share one pull-to-refresh list:
 * notification_washer_tv for washer notices, notification_dry_clean_tv for door-to-door clothes
 * orders and notification_refund_tv for refunds, picked by a tap or by the notifycationFlag extra.
 * bookOrders creates orders for the clothes tab. The tests check row contents and the order a row
 * opens, paging, a late reply from a tab already left, and that refused or failed pulls end the
 * refresh on every tab.
 */
package com.evtanex.activity;

import static com.evtanex.activity.BillListActivityTest.pull;
import static com.evtanex.activity.BillListActivityTest.rows;
import static com.evtanex.activity.BillListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.evtanex.StandInTest;
import com.evtanex.bean.Address;
import com.evtanex.bean.User;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationActivityTest extends StandInTest {

    /** Books n door-to-door orders (one notice each) and returns the last order's id. */
    private int bookOrders(int n) throws Exception {
        logIn(STUDENT);
        // One address serves every order; each new order id overwrites id, so the last is
        // returned, or 0 when n is 0.
        int addr = get(Address.getUrlAddrAdd("Zhang", STUDENT, 111, "M1", "101", 1)).getInt("addrId");
        int id = 0;
        for (int i = 0; i < n; i++)
            id = get(User.getUrlCommitDoorToDoorOrder(addr, "101:1", "")).getInt("orderId");
        return id;
    }

    @Test
    public void tabsListTheirNoticesAndAClothesRowOpensItsOrder() throws Exception {
        int order = bookOrders(1);
        // After a paid wash on W1001, a repair report on it and a refund of that wash, the default
        // washer tab shows two rows and the refund tab one.
        int wash = get(Washer.getUrlWasherPay("W1001", 1)).getInt("orderId");
        get(User.getUrlRepair("W1001", "x", "x"));
        get(User.getUrlRefund(wash, 3, "x"));

        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.notification_listview);
        waitFor(() -> rows(ptr) == 2);
        assertEquals("洗衣机故障，洗衣中断，可申请退款", text(ptr, 0, R.id.act_notification_lv_thing_tv));
        a.findViewById(R.id.notification_refund_tv).performClick();
        waitFor(() -> rows(ptr) == 1);
        assertEquals("已完成", text(ptr, 0, R.id.act_notification_lv_state_tv));
        a.findViewById(R.id.notification_dry_clean_tv).performClick();
        // The state is checked too, since the list may still hold the refund row until the clothes
        // page arrives.
        waitFor(() -> rows(ptr) == 1 && text(ptr, 0, R.id.act_notification_lv_state_tv).equals("预约"));

        ListView list = ptr.getRefreshableView();
        // Position 1 is the first row below the header; it opens the order with action
        // FromNotification, its id and state 0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("FromNotification", next.getAction());
        assertEquals(order, next.getIntExtra("orderId", -1));
        assertEquals(0, next.getIntExtra("orderState", -1));
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownReloadsTheFirst() throws Exception {
        // Eleven orders are one more than the first page of 10 rows.
        bookOrders(11);
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class,
                new Intent().putExtra("notifycationFlag", NotificationActivity.NOTIFICATION_CLOTHES)).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.notification_listview);
        waitFor(() -> rows(ptr) == 10);
        pull(ptr, false);
        waitFor(() -> rows(ptr) == 11);
        // A pull-down reloads only the first page, dropping from 11 rows back to 10.
        pull(ptr, true);
        waitFor(() -> rows(ptr) == 10);
    }

    @Test
    public void aWasherPageArrivingUnderTheRefundTabLeavesItsRows() throws Exception {
        logIn(STUDENT);
        int wash = get(Washer.getUrlWasherPay("W1001", 1)).getInt("orderId");
        get(User.getUrlRepair("W1001", "x", "x"));
        get(User.getUrlRefund(wash, 3, "x"));
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class,
                new Intent().putExtra("notifycationFlag", NotificationActivity.NOTIFICATION_REFUND)).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.notification_listview);
        waitFor(() -> rows(ptr) == 1);
        // compareAndSet from false keeps the flag true once any finished request's URL has
        // contained washer.
        AtomicBoolean washers = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> done = r -> washers.compareAndSet(false, r.getUrl().contains("washer"));
        CommunicationOut.getRequestQueue().addRequestFinishedListener(done);
        // The washer tab is left straight away, so its reply arrives while the refund tab is
        // showing and must not replace the refund row.
        a.findViewById(R.id.notification_washer_tv).performClick();
        a.findViewById(R.id.notification_refund_tv).performClick();
        waitFor(washers::get);
        CommunicationOut.getRequestQueue().removeRequestFinishedListener(done);
        assertEquals(1, rows(ptr));
    }

    @Test
    public void aRefusedOrFailedPullOnEachTabEndsTheRefresh() throws Exception {
        // User id 0 gets each pull refused in rounds 0 to 2; from round 3 the server is stopped,
        // so i % 3 gives each tab one refused and one failed pull.
        logIn(STUDENT).setUserId(0);
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.notification_listview);
        int[] tabs = {R.id.notification_washer_tv, R.id.notification_dry_clean_tv, R.id.notification_refund_tv};
        for (int i = 0; i < 6; i++) {
            if (i == 3) server.stop();
            a.findViewById(tabs[i % 3]).performClick();
            pull(ptr, true);
            assertTrue(ptr.isRefreshing());
            waitFor(() -> !ptr.isRefreshing());
        }
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}
