/*
 * Tests the courier main screen. It covers the login prompt shown when no courier is logged in,
 * the tabs that list door-to-door orders by state with paging, a failed pull, logging out, and
 * exiting on the second back press. Orders are booked as the student and moved through their
 * states with courier calls straight to the server before the screen opens. BillListActivityTest's
 * rows, text and pull helpers count data rows without the header, but performItemClick positions
 * include it.
 */
package com.evtanex.activity;

import static com.evtanex.activity.BillListActivityTest.pull;
import static com.evtanex.activity.BillListActivityTest.rows;
import static com.evtanex.activity.BillListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.application.MyApplication;
import com.evtanex.bean.Address;
import com.evtanex.bean.DeliverOrderDetailInfo;
import com.evtanex.bean.DeliverOrderInfo;
import com.evtanex.bean.OrderInfo;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DeliverMainActivityTest extends StandInTest {

    /**
     * Waits for exactly one row with the given state, because switching tabs reloads the list
     * asynchronously.
     */
    private static void waitForState(PullToRefreshListView ptr, String state) {
        waitFor(() -> rows(ptr) == 1 && state.equals(text(ptr, 0, R.id.deliver_main_lv_item_order_state_value_tv)));
    }

    @Test
    public void courierLogsInFromTheLoginPrompt() {
        DeliverMainActivity a = Robolectric.buildActivity(DeliverMainActivity.class).setup().get();
        assertEquals(a.getString(R.string.deliver_main_title), ((TextView) a.findViewById(R.id.title_center_tv)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.deliver_login_first_tv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.deliver_main_order_lv).getVisibility());
        a.findViewById(R.id.deliver_login_first_tv).performClick();
        // Tapping the prompt starts the login screen, and the test builds that screen from the
        // intent that was started.
        Intent login = shadowOf(a).getNextStartedActivity();
        DeliverLoginActivity l = Robolectric.buildActivity(DeliverLoginActivity.class, login).setup().get();
        ((EditText) l.findViewById(R.id.login_rl_phone_et)).setText("courier1");
        ((EditText) l.findViewById(R.id.login_rl_verify_code_et)).setText("123456");
        l.findViewById(R.id.login_login_tv).performClick();
        // Login is asynchronous, so the test waits for the application's courier flag before
        // checking the toast and preferences.
        waitFor(() -> MyApplication.getInstance().deliverIsLogin());

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("courier1", MyApplication.getInstance().getSharedPreferences()
                .getString(MyApplication.SP_DELIVER_USERNAME, null));
        assertTrue(l.isFinishing());
        // A successful login opens a new main screen, where the prompt is hidden.
        Intent next = shadowOf(l).getNextStartedActivity();
        DeliverMainActivity main = Robolectric.buildActivity(DeliverMainActivity.class, next).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.deliver_login_first_tv).getVisibility());
    }

    @Test
    public void tabsListOrdersByStateAndPage() throws Exception {
        logIn(STUDENT);
        logInCourier();
        int addr = get(Address.getUrlAddrAdd("Zhang", STUDENT, 111, "M1", "101", 1)).getInt("addrId");
        int[] id = new int[14];
        // Of the 14 orders, 11 to 13 are taken, 12 and 13 are confirmed, and 13 is paid and
        // finished. That leaves 11 unconfirmed orders: a page of 10, and an 11th that a pull-up
        // adds.
        for (int i = 0; i < id.length; i++)
            id[i] = get(User.getUrlCommitDoorToDoorOrder(addr, "101:1", "")).getInt("orderId");
        for (int i = 11; i < 14; i++) get(DeliverOrderDetailInfo.getUrlGetOrder(id[i]));
        for (int i = 12; i < 14; i++) get(DeliverOrderDetailInfo.getUrlConfirmOrder(id[i], ""));
        get(OrderInfo.getUrlPayOrder(id[13]));
        get(DeliverOrderDetailInfo.getUrlConfirmFinishOrder(id[13]));

        DeliverMainActivity a = Robolectric.buildActivity(DeliverMainActivity.class).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.deliver_main_order_lv);
        waitFor(() -> rows(ptr) == 10);
        assertEquals("预约", text(ptr, 0, R.id.deliver_main_lv_item_order_state_value_tv));
        pull(ptr, false);
        waitFor(() -> rows(ptr) == 11);
        pull(ptr, true);
        waitFor(() -> rows(ptr) == 10);

        // The received, handling and finished tabs then each hold one order: 11, 12 still unpaid,
        // and 13 respectively.
        a.findViewById(R.id.deliver_main_order_received_tv).performClick();
        waitForState(ptr, "已接单");
        a.findViewById(R.id.deliver_main_order_handling_tv).performClick();
        waitForState(ptr, "待付款");
        a.findViewById(R.id.deliver_main_order_finished_tv).performClick();
        waitForState(ptr, "已完成");
    }

    @Test
    public void aFailedPullEndsAndARowTappedBeforeTheNewTabArrivesOpensItsOrder() throws Exception {
        logIn(STUDENT);
        logInCourier();
        int addr = get(Address.getUrlAddrAdd("Zhang", STUDENT, 111, "M1", "101", 1)).getInt("addrId");
        int order = get(User.getUrlCommitDoorToDoorOrder(addr, "101:1", "")).getInt("orderId");
        DeliverMainActivity a = Robolectric.buildActivity(DeliverMainActivity.class).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.deliver_main_order_lv);
        waitFor(() -> rows(ptr) == 1);
        server.stop();
        // With the server stopped, the pull-down fails, but the refresh must still end and show
        // the network-failure toast.
        pull(ptr, true);
        waitFor(() -> !ptr.isRefreshing());
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.deliver_main_order_received_tv).performClick();
        // The row is tapped straight after switching tabs, while the list still holds the old
        // tab's order, so the started intent carries that order.
        ptr.getRefreshableView().performItemClick(null, 1, 1);
        Bundle b = shadowOf(a).getNextStartedActivity().getBundleExtra("DeliverMainActivity");
        assertEquals(order, ((DeliverOrderInfo) b.getSerializable("deliverOrderInfo")).getOrderId());
    }

    @Test
    public void logOutOpensTheLoginAndBackTwiceExits() throws Exception {
        logInCourier();
        DeliverMainActivity a = Robolectric.buildActivity(DeliverMainActivity.class).setup().get();
        // The title's right text logs the courier out, opens the login screen and finishes this
        // screen.
        a.findViewById(R.id.title_right_tv).performClick();
        assertFalse(MyApplication.getInstance().deliverIsLogin());
        assertEquals(DeliverLoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        DeliverMainActivity b = Robolectric.buildActivity(DeliverMainActivity.class).setup().get();
        // The first back press only shows a toast. A second press right after it finishes the
        // screen.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击返回退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(b.isFinishing());
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
    }
}
