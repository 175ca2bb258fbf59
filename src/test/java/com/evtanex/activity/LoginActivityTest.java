/*
 * Exercises the code-based login screen against the test server. requestCode enters a phone
 * number, asks for a code and waits for the success toast. The tests then submit the issued code,
 * a wrong code, or the issued code after the server has stopped. A successful login is checked
 * through the application's login flag, the phone stored in shared preferences, and the name and
 * phone shown on the home screen's side menu.
 */
package com.evtanex.activity;

import static com.evtanex.activity.CardActivityTest.offline;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.application.MyApplication;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends StandInTest {

    private LoginActivity requestCode(String phone) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_rl_phone_et)).setText(phone);
        a.findViewById(R.id.login_rl_phone_tv).performClick();
        // The code request is asynchronous, so the helper returns only once the success toast has
        // appeared.
        waitFor(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        return a;
    }

    @Test
    public void logsInByCodeAndHomeShowsTheStudent() {
        LoginActivity a = requestCode(STUDENT);
        ((EditText) a.findViewById(R.id.login_rl_verify_code_et)).setText(server.getVerifyCode(STUDENT));
        a.findViewById(R.id.login_login_tv).performClick();
        // The wait ends when the application reports a login, after which the toast, the stored
        // phone and the started home screen are checked.
        waitFor(() -> MyApplication.getInstance().isLogin());

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(STUDENT, MyApplication.getInstance().getSharedPreferences()
                .getString(MyApplication.SP_USER_PHONE, null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The home screen is built from the intent that login started, so it opens with whatever
        // login passed on.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("张三", ((TextView) home.findViewById(R.id.menu_main_user_name_tv)).getText().toString());
        assertEquals(STUDENT, ((TextView) home.findViewById(R.id.menu_main_user_phone_tv)).getText().toString());
    }

    @Test
    public void wrongCodeIsRefused() {
        LoginActivity a = requestCode(STUDENT);
        // Picks whichever of two six-digit strings differs from the issued code, so the wrong code
        // can never match by chance.
        String wrong = server.getVerifyCode(STUDENT).equals("000000") ? "111111" : "000000";
        ((EditText) a.findViewById(R.id.login_rl_verify_code_et)).setText(wrong);
        a.findViewById(R.id.login_login_tv).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave the application logged out.
        assertEquals(false, MyApplication.getInstance().isLogin());
    }

    @Test
    public void badPhoneNumberAsksForACorrectOne() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_rl_phone_et)).setText("12345");
        a.findViewById(R.id.login_rl_phone_tv).performClick();
        // A five-digit number is refused before any request is sent, so the toast is read at once
        // without waiting.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoginClosesTheDialog() {
        LoginActivity a = requestCode(STUDENT);
        ((EditText) a.findViewById(R.id.login_rl_verify_code_et)).setText(server.getVerifyCode(STUDENT));
        // The server is stopped after the code is typed so that only the login request fails;
        // offline gets the login button and the expected failure toast.
        server.stop();
        offline(a.findViewById(R.id.login_login_tv), "登陆失败，请重新登陆");
    }
}
