/*
 * Drives the forgot-pay-password screen with Robolectric against the test server.
 * openFromChangeScreen reaches the screen the way a user does, from the pay-password change screen
 * once a pay password of 123456 exists. submit fills the three fields, taps confirm and returns
 * the latest toast. One test submits a real code with a new password and asks the server about
 * both passwords; the other checks the local entry checks and that the screen stays open.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evtanex.StandInTest;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordActivityTest extends StandInTest {

    /**
     * The initial pay password is set by a direct request between two log-ins, and the change
     * screen is built only after both have run.
     */
    private ForgetPasswordActivity openFromChangeScreen() throws Exception {
        logIn(STUDENT);
        get(User.initPassword(), "password", "123456");
        logIn(STUDENT);
        PayPasswordChangeActivity change = Robolectric.buildActivity(PayPasswordChangeActivity.class).setup().get();
        change.findViewById(R.id.password_forget).performClick();
        // The started intent is checked to target the forget screen and is then reused to build
        // it, so whatever extras the change screen put on it reach the new activity.
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
    }

    private static String submit(ForgetPasswordActivity a, String code, String pwd, String again) {
        ((EditText) a.findViewById(R.id.forget_password_code_et)).setText(code);
        ((EditText) a.findViewById(R.id.forget_password_new_et)).setText(pwd);
        ((EditText) a.findViewById(R.id.forget_password_new_again_et)).setText(again);
        a.findViewById(R.id.forget_password_ensure).performClick();
        // Returns the last toast shown, which may be an older one if this click showed none; each
        // invalid entry below must raise its own message for the asserts to tell the cases apart.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void codeThenNewPasswordReplacesTheOldOne() throws Exception {
        ForgetPasswordActivity a = openFromChangeScreen();
        a.findViewById(R.id.forget_password_get_code_tv).performClick();
        waitFor(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the server's record for the student, so the test does not depend
        // on its value.
        submit(a, server.getVerifyCode(STUDENT), "654321", "654321");
        waitFor(() -> "密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, a.isFinishing());
        // The new password now gets resultCode 1 and the old one gets 2.
        assertEquals(1, get(User.getUrlPayPasswordOpen(1), "password", "654321").getInt("resultCode"));
        assertEquals(2, get(User.getUrlPayPasswordOpen(1), "password", "123456").getInt("resultCode"));
    }

    @Test
    public void entriesAreCheckedBeforeSending() throws Exception {
        ForgetPasswordActivity a = openFromChangeScreen();
        // Each call breaks one rule while the others hold: an empty code, two different passwords,
        // then a five-digit password typed twice.
        assertEquals("请输入验证码", submit(a, "", "654321", "654321"));
        assertEquals("两次设置的新密码不匹配", submit(a, "123456", "654321", "654320"));
        assertEquals("请输入六位数的纯数字密码", submit(a, "123456", "65432", "65432"));
        // None of the refused entries may close the screen.
        assertEquals(false, a.isFinishing());
    }
}
