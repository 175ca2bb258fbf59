/*
 * Exercises the payment-password entry screen, whose intent action decides what the entered code
 * is used for: turning the pay password off, or paying for a wash or a dry-clean order. Input is
 * first checked locally for six digits and then sent to the server. The waiting dialog must close
 * whatever the answer is.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evtanex.StandInTest;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordInputActivityTest extends StandInTest {

    private static void enter(PasswordInputActivity a, String pwd) {
        ((EditText) a.findViewById(R.id.password_input_et)).setText(pwd);
        a.findViewById(R.id.password_input_ensure).performClick();
    }

    @Test
    public void turnsThePayPasswordOffAndAnswers301() throws Exception {
        logIn(STUDENT);
        get(User.initPassword(), "password", "123456");
        PasswordInputActivity a = Robolectric.buildActivity(PasswordInputActivity.class,
                new Intent("IsOpenPassword").putExtra("isOpenPassword", 0)).setup().get();
        enter(a, "12345");
        assertEquals("请输入六位数的纯数字密码", ShadowToast.getTextOfLatestToast());
        enter(a, "000000");
        waitFor(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        enter(a, "123456");
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(301, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals(0, get(User.isOpenPasswrod()).getInt("value"));
    }

    @Test
    public void aFailedRequestClosesTheWaitingDialog() throws Exception {
        logIn(STUDENT);
        server.stop();
        for (Intent ask : new Intent[]{new Intent("WashPay").putExtra("deviceNum", "W1001"),
                new Intent("DryCleanPay").putExtra("orderId", 1), new Intent("IsOpenPassword")}) {
            enter(Robolectric.buildActivity(PasswordInputActivity.class, ask).setup().get(), "123456");
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // Only the latest toast is checked, so the failure message is confirmed for the last
        // action, IsOpenPassword; the other actions are only checked for their dialog closing.
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}
