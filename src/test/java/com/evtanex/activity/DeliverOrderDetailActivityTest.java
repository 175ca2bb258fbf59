/*
 * Follows a booked door-to-door order through the courier's detail screen. The student books the
 * order through the server, and the courier opens each stage from the matching tab on one shared
 * main screen. The commit button advances the state, after which the detail screen finishes with a
 * toast. open taps the tab again before each stage, so the list reloads with the new state. The
 * second test edits item counts before confirming and checks that the price follows.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.bean.Address;
import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.DeliverOrderDetailInfo;
import com.evtanex.bean.OrderInfo;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class DeliverOrderDetailActivityTest extends StandInTest {

    /**
     * Logs in as the student, adds an address and commits the order with a remark. It returns the
     * server reply, which carries orderId and orderNum.
     */
    private JSONObject book(String clothesIdAndCount) throws Exception {
        logIn(STUDENT);
        int addrId = get(Address.getUrlAddrAdd("张三", STUDENT, 111, "东方大学主校区梅园1号楼", "101室", 1)).getInt("addrId");
        return get(User.getUrlCommitDoorToDoorOrder(addrId, clothesIdAndCount, "轻洗"));
    }

    private static String text(DeliverOrderDetailActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps the tab, waits for the order's row in the given state, taps it and opens the detail it starts. */
    private DeliverOrderDetailActivity open(DeliverMainActivity main, int tab, String state) {
        main.findViewById(tab).performClick();
        ListView lv = ((PullToRefreshListView) main.findViewById(R.id.deliver_main_order_lv)).getRefreshableView();
        // The outer adapter also counts the pull library's added views, so the test needs more
        // than two entries before reading the first data row at position 1.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2 && state.equals(((TextView) lv
                .getAdapter().getView(1, null, lv).findViewById(R.id.deliver_main_lv_item_order_state_value_tv)).getText()));
        lv.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(600, next.requestCode);
        DeliverOrderDetailActivity d = Robolectric.buildActivity(DeliverOrderDetailActivity.class, next.intent).setup().get();
        // The detail loads asynchronously, so the test waits for the order number before checking
        // the state.
        waitFor(() -> !text(d, R.id.deliver_order_detail_num_value_tv).isEmpty());
        assertEquals(state, text(d, R.id.deliver_order_detail_state_value_tv));
        return d;
    }

    /**
     * The button label depends on the state, so it is checked before tapping. A successful commit
     * finishes the screen and then shows the toast.
     */
    private static void commit(DeliverOrderDetailActivity d, String button, String toast) {
        assertEquals(button, text(d, R.id.deliver_order_detail_commit_tv));
        d.findViewById(R.id.deliver_order_detail_commit_tv).performClick();
        waitFor(d::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void courierTakesConfirmsAndFinishesABookedOrder() throws Exception {
        JSONObject order = book("101:2,104:1");
        logInCourier();
        DeliverMainActivity main = Robolectric.buildActivity(DeliverMainActivity.class).setup().get();

        DeliverOrderDetailActivity d = open(main, R.id.deliver_main_order_unconfirmed_tv, "预约");
        assertEquals("上门洗衣", text(d, R.id.deliver_order_detail_type_value_tv));
        assertEquals(order.getString("orderNum"), text(d, R.id.deliver_order_detail_num_value_tv));
        assertEquals("31.00元", text(d, R.id.deliver_order_detail_price_value_tv));
        assertEquals("张三", text(d, R.id.deliver_order_detail_name_value_tv));
        assertEquals(STUDENT, text(d, R.id.deliver_order_detail_telephone_value_tv));
        assertEquals("东方大学主校区梅园1号楼101室", text(d, R.id.deliver_order_detail_addr_value_tv));
        assertEquals("轻洗", text(d, R.id.deliver_order_detail_user_remark_value_tv));
        // The two booked items each get a row. Counts cannot be raised before the order is taken,
        // so the add icon is hidden.
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.deliver_order_detail_items_ll)).getChildCount());
        assertEquals(View.GONE, d.findViewById(R.id.deliver_order_detail_item_add_iv).getVisibility());
        assertTrue(text(d, R.id.deliver_order_detail_progress_tv).contains("订单已提交"));
        commit(d, "接单", "接单成功");

        d = open(main, R.id.deliver_main_order_received_tv, "已接单");
        assertTrue(text(d, R.id.deliver_order_detail_pickup_time_value_tv).length() > 0);
        ((EditText) d.findViewById(R.id.deliver_order_detail_owner_remark_et)).setText("已清点 & 无破损");
        commit(d, "确认衣物", "确认成功");

        d = open(main, R.id.deliver_main_order_handling_tv, "待付款");
        assertEquals("31.00元", text(d, R.id.deliver_order_detail_price_value_tv));
        assertEquals("已清点 & 无破损", text(d, R.id.deliver_order_detail_owner_remark_et));
        // Once the clothes are confirmed but not yet paid, the commit button is hidden, and the
        // owner remark from the previous stage is kept.
        assertEquals(View.GONE, d.findViewById(R.id.deliver_order_detail_commit_tv).getVisibility());

        // The student pays straight through the server, so the handling tab now shows the order as
        // paid and offers the finish button.
        assertEquals(1, get(OrderInfo.getUrlPayOrder(order.getInt("orderId"))).getInt("resultCode"));
        commit(open(main, R.id.deliver_main_order_handling_tv, "已付款"), "确认完成", "订单已完成");

        // Once finished, the order becomes the first record on page 1 of the consumed list, in the
        // complete state.
        JSONObject record = get(ConsumptionInfo.getUrlConsumed(1)).getJSONArray("rows").getJSONObject(0);
        assertEquals(order.getInt("orderId"), record.getInt("orderId"));
        assertEquals(ConsumptionInfo.ORDER_STATE_CONPLETE, record.getInt("consume_statu"));
    }

    @Test
    public void changedCountsRepriceTheOrder() throws Exception {
        int orderId = book("101:2").getInt("orderId");
        logInCourier();
        get(DeliverOrderDetailInfo.getUrlGetOrder(orderId));
        DeliverMainActivity main = Robolectric.buildActivity(DeliverMainActivity.class).setup().get();

        DeliverOrderDetailActivity d = open(main, R.id.deliver_main_order_received_tv, "已接单");
        // Three reductions from a count of 2 stop at 0, so the count never goes negative.
        for (int i = 0; i < 3; i++) {
            d.findViewById(R.id.deliver_order_detail_item_reduce_iv).performClick();
        }
        assertEquals("0", text(d, R.id.deliver_order_detail_item_num_tv));
        for (int i = 0; i < 3; i++) {
            d.findViewById(R.id.deliver_order_detail_item_add_iv).performClick();
        }
        commit(d, "确认衣物", "确认成功");

        d = open(main, R.id.deliver_main_order_handling_tv, "待付款");
        // Three of item 101 cost 24.00, which is 8.00 each, compared with 16.00 for the two that
        // were booked.
        assertEquals("24.00元", text(d, R.id.deliver_order_detail_price_value_tv));
        assertEquals("3", text(d, R.id.deliver_order_detail_item_num_tv));
    }
}
