/*
 * Tests the order detail screen for door-to-door orders at different stages, opened from the
 * consumption list with a serialized ConsumptionInfo or from a notification with only an id and a
 * state. order books an order and has the courier move it forward, shown waits until the progress
 * steps are drawn, actions joins the labels of the visible action buttons, and serverState reads
 * the order status back from the server. The tests cancel a booked order, pay unpaid ones with and
 * without a pay password, and start a refund on a finished one.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.bean.Address;
import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.DeliverOrderDetailInfo;
import com.evtanex.bean.OrderInfo;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailActivityTest extends StandInTest {

    /** A door-to-door order of two shirts (16 元) that the courier has taken up to the given step. */
    private ConsumptionInfo order(int steps) throws Exception {
        int addr = get(Address.getUrlAddrAdd("Zhang", STUDENT, 111, "A1", "101", 1)).getInt("addrId");
        int id = get(User.getUrlCommitDoorToDoorOrder(addr, "101:2", "")).getInt("orderId");
        // The order is booked as the current user before the courier logs in to move it on.
        logInCourier();
        // steps runs the first that many URLs in order: 0 leaves the order booked, 2 leaves it
        // awaiting payment and 4 finishes it.
        String[] urls = {DeliverOrderDetailInfo.getUrlGetOrder(id), DeliverOrderDetailInfo.getUrlConfirmOrder(id, ""),
                OrderInfo.getUrlPayOrder(id), DeliverOrderDetailInfo.getUrlConfirmFinishOrder(id)};
        for (int i = 0; i < steps; i++) get(urls[i]);
        // Orders finished with all 4 steps are read from the consumed list and all others from the
        // consuming list; the first row is taken as the new order.
        JSONArray rows = get(steps < 4 ? ConsumptionInfo.getUrlConsuming(1) : ConsumptionInfo.getUrlConsumed(1)).getJSONArray("rows");
        return ConsumptionInfo.getData(rows.toString()).get(0);
    }

    private OrderDetailActivity fromConsumption(ConsumptionInfo c) {
        Bundle b = new Bundle();
        b.putSerializable("consumptionInfo", c);
        Intent intent = new Intent("FromConsumption").putExtra("ConsumptionActivity", b);
        return shown(Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get());
    }

    private static OrderDetailActivity shown(OrderDetailActivity a) {
        waitFor(() -> ((LinearLayout) a.findViewById(R.id.order_detail_progress_ll)).getChildCount() > 0);
        return a;
    }

    private static String actions(OrderDetailActivity a) {
        String s = "";
        // Labels join in cancel, pay, refund order, so two visible buttons give both labels in
        // that order and none gives an empty string.
        for (int id : new int[]{R.id.order_detail_cancel_tv, R.id.order_detail_pay_tv, R.id.order_detail_refund_tv})
            if (a.findViewById(id).getVisibility() == View.VISIBLE) s += ((TextView) a.findViewById(id)).getText();
        return s;
    }

    private static String state(OrderDetailActivity a) {
        return ((TextView) a.findViewById(R.id.order_detail_state_tv)).getText().toString();
    }

    private int serverState(int orderId) throws Exception {
        return get(OrderInfo.getUrlOrderDetail(orderId)).getJSONObject("value").getInt("orderStatus");
    }

    @Test
    public void bookedOrderIsShownAndCancelled() throws Exception {
        logIn(STUDENT);
        ConsumptionInfo c = order(0);
        OrderDetailActivity a = fromConsumption(c);
        assertEquals(c.getOrderNum(), ((TextView) a.findViewById(R.id.order_detail_num_tv)).getText().toString());
        assertEquals("16.0元", ((TextView) a.findViewById(R.id.order_detail_total_price_tv)).getText().toString());
        LinearLayout clothes = a.findViewById(R.id.order_detail_cloth_ll);
        assertEquals(1, clothes.getChildCount());
        assertEquals("衬衫", ((TextView) clothes.getChildAt(0).findViewById(R.id.act_wash_book_lv_tv)).getText().toString());
        assertEquals("x2", ((TextView) clothes.getChildAt(0).findViewById(R.id.act_wash_book_lv_num_tv)).getText().toString());
        assertEquals("预约成功", state(a));
        assertEquals("取消订单", actions(a));

        a.findViewById(R.id.order_detail_cancel_tv).performClick();
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // A changed order ends the screen with result code 131.
        assertEquals(131, shadowOf(a).getResultCode());
        assertEquals("取消", state(a));
        assertEquals("", actions(a));
        // The server must also hold the order as cancelled.
        assertEquals(ConsumptionInfo.ORDER_STATE_CANCEL, serverState(c.getOrderId()));
    }

    @Test
    public void unpaidOrderFromANotificationIsPaidWithAndWithoutPassword() throws Exception {
        logIn(STUDENT);
        ConsumptionInfo c = order(2);
        // Only the id and state come in this intent, so shown waits while the screen fetches the
        // rest of the order.
        Intent intent = new Intent("FromNotification").putExtra("orderId", c.getOrderId())
                .putExtra("orderState", ConsumptionInfo.ORDER_STATE_UNPAID);
        OrderDetailActivity a = shown(Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get());
        assertEquals("取消订单立即付款", actions(a));
        a.findViewById(R.id.order_detail_pay_tv).performClick();
        waitFor(() -> "付款成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(131, shadowOf(a).getResultCode());
        assertEquals("已付款，订单正在进行中", state(a));
        // The balance is 34 after the 16 元 payment, and 18 after the second order is paid below.
        assertEquals(34, get(User.getUrlAccount()).getDouble("value"), 1e-9);

        get(User.initPassword(), "password", "123456");
        OrderDetailActivity b = fromConsumption(order(2));
        b.findViewById(R.id.order_detail_pay_tv).performClick();
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the first started intent, since each
        // getNextStartedActivity call takes the intent off the shadow's queue.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(b).getNextStartedActivity()) != null);
        assertEquals("DryCleanPay", next[0].getAction());
        PasswordInputActivity p = Robolectric.buildActivity(PasswordInputActivity.class, next[0]).setup().get();
        ((EditText) p.findViewById(R.id.password_input_et)).setText("123456");
        p.findViewById(R.id.password_input_ensure).performClick();
        waitFor(p::isFinishing);
        // The password screen's result code is handed to the detail screen by hand to finish the
        // payment.
        shadowOf(b).receiveResult(next[0], shadowOf(p).getResultCode(), null);
        assertEquals(131, shadowOf(b).getResultCode());
        assertEquals("已付款，订单正在进行中", state(b));
        assertEquals(18, get(User.getUrlAccount()).getDouble("value"), 1e-9);
    }

    @Test
    public void finishedOrderIsRefundedThroughTheRefundForm() throws Exception {
        logIn(STUDENT);
        OrderDetailActivity a = fromConsumption(order(4));
        assertEquals("已完成", state(a));
        assertEquals("申请退款", actions(a));
        a.findViewById(R.id.order_detail_refund_tv).performClick();
        Intent refund = shadowOf(a).getNextStartedActivity();
        RefundActivity r = Robolectric.buildActivity(RefundActivity.class, refund).setup().get();
        ((EditText) r.findViewById(R.id.act_refund_total_price_et)).setText("16");
        ((EditText) r.findViewById(R.id.act_refund_reason_et)).setText("late");
        r.findViewById(R.id.act_refund_submit_tv).performClick();
        waitFor(r::isFinishing);
        shadowOf(a).receiveResult(refund, shadowOf(r).getResultCode(), null);
        assertEquals(131, shadowOf(a).getResultCode());
        assertEquals("申请退款中", state(a));
        assertEquals("", actions(a));
    }
}
