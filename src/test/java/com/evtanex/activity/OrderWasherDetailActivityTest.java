/*
 * Drives the washer order detail screen against a running server: a paid wash is stopped by a
 * repair report so that it becomes faulty. The detail screen is then opened either from the
 * consumption list or from a bundle built out of the consumed-orders response. The class-wide
 * property makes each server minute 20 ms, so a wash can finish within one test, and the property
 * is restored afterwards.
 */
package com.evtanex.activity;

import static com.evtanex.activity.ConsumptionActivityTest.rowCount;
import static com.evtanex.activity.ConsumptionActivityTest.rowText;
import static com.evtanex.activity.ConsumptionActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.User;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class OrderWasherDetailActivityTest extends StandInTest {
    private static final String MINUTE = "laundryserver.minuteMillis";
    private static String minute;

    @BeforeClass
    public static void shortMinutes() {
        // System.setProperty returns the earlier value, which is kept so that usualMinutes can put
        // back exactly what was set before, or clear the key when there was none.
        minute = System.setProperty(MINUTE, "20");
    }

    @AfterClass
    public static void usualMinutes() {
        if (minute == null) System.clearProperty(MINUTE);
        else System.setProperty(MINUTE, minute);
    }

    private static String text(OrderWasherDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void faultyWashIsRefundedAndTheRecordsReload() throws Exception {
        logIn(STUDENT);
        String orderNum = get(Washer.getUrlWasherPay("W1001", 1)).getString("orderNum");
        get(User.getUrlRepair("W1001", "stop", ""));
        ConsumptionActivity records = Robolectric.buildActivity(ConsumptionActivity.class, new Intent()
                .putExtra("notifycationFlag", ConsumptionActivity.NOTIFICATION_CONSUMED)).setup().get();
        waitFor(() -> rowCount(records) == 1);
        // The detail screen is built from the very intent the list started for a result, so it
        // gets the same extras a real tap passes.
        IntentForResult opened = tap(records, 1);

        OrderWasherDetailActivity a = Robolectric.buildActivity(OrderWasherDetailActivity.class, opened.intent).setup().get();
        assertEquals(orderNum, text(a, R.id.washer_order_num_lv_value_tv));
        assertEquals("3.0元", text(a, R.id.washer_order_value_lv_value_tv));
        assertEquals("W1001", text(a, R.id.washer_order_device_num_lv_value_tv));
        assertEquals("东方大学主校区梅园1号楼一楼洗衣房1号", text(a, R.id.washer_order_addr_lv_value_tv));
        assertEquals("洗衣故障", text(a, R.id.washer_order_state_lv_value_tv));
        assertEquals("无退款", text(a, R.id.washer_order_refund_state_lv_value_tv));
        a.findViewById(R.id.washer_order_detail_refund_tv).performClick();
        waitFor(a::isFinishing);
        assertEquals("已收到你的退款请求，正在审核", ShadowToast.getTextOfLatestToast());
        assertEquals(141, shadowOf(a).getResultCode());
        // The balance is 50.0 here, against 49.0 after a 2 元 refund in RefundActivityTest, so this
        // button refunds the full 3 元 order.
        assertEquals(50.0, get(User.getUrlAccount()).getDouble("value"), 1e-9);

        // Handing result code 141 back to the list makes it reload, after which the same row must
        // read 退款完成.
        shadowOf(records).receiveResult(opened.intent, 141, null);
        waitFor(() -> "退款完成".equals(rowText(records, 1, R.id.frag_consuming_order_state_value_tv)));
    }

    @Test
    public void normalFinishOffersNoRefund() throws Exception {
        logIn(STUDENT);
        get(Washer.getUrlWasherPay("W1001", 4));
        // With 20 ms minutes this waits ten server minutes plus 100 ms slack, by which time the
        // test expects the mode-4 wash to be complete.
        Thread.sleep(10 * 20 + 100);
        JSONArray rows = get(ConsumptionInfo.getUrlConsumed(1)).getJSONArray("rows");
        Bundle b = new Bundle();
        b.putSerializable("consumptionInfo", ConsumptionInfo.getData(rows.toString()).get(0));
        OrderWasherDetailActivity a = Robolectric.buildActivity(OrderWasherDetailActivity.class,
                new Intent().putExtra("ConsumptionActivity", b)).setup().get();
        assertEquals("洗衣完成", text(a, R.id.washer_order_state_lv_value_tv));
        assertTrue(a.findViewById(R.id.washer_order_detail_refund_tv).getVisibility() != View.VISIBLE);
    }
}
