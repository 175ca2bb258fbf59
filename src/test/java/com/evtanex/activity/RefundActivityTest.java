/*
 * Checks the refund form for a washer order that a repair report stopped. The form shows the order
 * type and its 3 元 amount, validates the amount and reason locally, sends the request and returns
 * result code 121. Every test starts from formForFaultyWash, which pays, faults the wash and
 * passes the first consumed-order row in a bundle.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.User;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RefundActivityTest extends StandInTest {

    /** The refund form for a wash that a repair broke off (3 元, refundable). */
    private RefundActivity formForFaultyWash() throws Exception {
        logIn(STUDENT);
        get(Washer.getUrlWasherPay("W1001", 1));
        get(User.getUrlRepair("W1001", "stop", ""));
        Bundle b = new Bundle();
        // The consumptionInfo key sits inside the ConsumptionActivity extra, the same shape that
        // OrderWasherDetailActivityTest passes to the detail screen.
        b.putSerializable("consumptionInfo", ConsumptionInfo.getData(
                get(ConsumptionInfo.getUrlConsumed(1)).getJSONArray("rows").toString()).get(0));
        return Robolectric.buildActivity(RefundActivity.class, new Intent().putExtra("ConsumptionActivity", b))
                .setup().get();
    }

    private static void submit(RefundActivity a, String amount, String reason) {
        ((EditText) a.findViewById(R.id.act_refund_total_price_et)).setText(amount);
        ((EditText) a.findViewById(R.id.act_refund_reason_et)).setText(reason);
        a.findViewById(R.id.act_refund_submit_tv).performClick();
    }

    @Test
    public void refundIsSentAndTheFormAnswers121() throws Exception {
        RefundActivity a = formForFaultyWash();
        assertEquals("洗衣机退款", ((TextView) a.findViewById(R.id.act_refund_type_tv)).getText().toString());
        assertEquals("¥ 3.0", ((TextView) a.findViewById(R.id.act_refund_consumption_tv)).getText().toString());
        submit(a, "2", "洗衣中途停机 & 漏水");
        waitFor(a::isFinishing);
        assertEquals("已收到退款请求，正在审核", ShadowToast.getTextOfLatestToast());
        assertEquals(121, shadowOf(a).getResultCode());
        // Starting from the same balance as the full refund in OrderWasherDetailActivityTest, a
        // refund of 2 of the 3 元 leaves 49.0 instead of 50.0.
        assertEquals(49.0, get(User.getUrlAccount()).getDouble("value"), 1e-9);
    }

    @Test
    public void emptyOrTooLargeAmountAndEmptyReasonAreNamed() throws Exception {
        RefundActivity a = formForFaultyWash();
        submit(a, "", "停机");
        // Each toast is read right after the click, so these checks run before any request is
        // sent.
        assertEquals("请输入退款金额", ShadowToast.getTextOfLatestToast());
        // A lone dot holds no number and counts as no amount, just like the empty field.
        submit(a, ".", "停机");
        assertEquals("请输入退款金额", ShadowToast.getTextOfLatestToast());
        // 3.5 exceeds the 3.0 order value shown on the form.
        submit(a, "3.5", "停机");
        assertEquals("申请退款金额不能超过订单金额", ShadowToast.getTextOfLatestToast());
        submit(a, "3", "");
        assertEquals("请输入退款理由", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRefundClosesTheDialog() throws Exception {
        RefundActivity a = formForFaultyWash();
        server.stop();
        submit(a, "2", "停机");
        waitFor(() -> "退款请求失败，请重新操作".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
