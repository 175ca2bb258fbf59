/*
 * Tests the pay-password screen in its two forms. With no password it shows one field and sets a
 * password; once the user has one, it asks for the old password plus the new one twice and changes
 * it. Which form appears follows the current user's hasPassword flag, as the second test shows by
 * setting that flag directly. Results are checked through toasts and by querying the server
 * afterwards.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.application.MyApplication;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayPasswordChangeActivityTest extends StandInTest {

    private static void type(PayPasswordChangeActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String title(PayPasswordChangeActivity a) {
        return ((TextView) a.findViewById(R.id.title_center_tv)).getText().toString();
    }

    @Test
    public void setsAPasswordWhenThereIsNoneAndChangesItOtherwise() throws Exception {
        logIn(STUDENT);
        PayPasswordChangeActivity a = Robolectric.buildActivity(PayPasswordChangeActivity.class).setup().get();
        assertEquals(a.getString(R.string.set_set_password), title(a));
        type(a, R.id.password_set_first_et, "12345");
        a.findViewById(R.id.password_init_ensure).performClick();
        assertEquals("请输入六位数的纯数字密码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.password_set_first_et, "123456");
        a.findViewById(R.id.password_init_ensure).performClick();
        // The screen is already finishing before the success toast arrives, so it closes right
        // after sending instead of waiting for the answer.
        assertTrue(a.isFinishing());
        waitFor(() -> "密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, get(User.isOpenPasswrod()).getInt("hasPassword"));

        // Logging in again loads the user with hasPassword 1, so the next screen opens in change
        // mode.
        logIn(STUDENT);
        PayPasswordChangeActivity c = Robolectric.buildActivity(PayPasswordChangeActivity.class).setup().get();
        assertEquals(c.getString(R.string.set_change_password_title), title(c));
        type(c, R.id.password_set_old_et, "000000");
        type(c, R.id.password_set_new_et, "654321");
        type(c, R.id.password_set_new_again_et, "654321");
        c.findViewById(R.id.password_change_ensure).performClick();
        waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
        type(c, R.id.password_set_old_et, "123456");
        c.findViewById(R.id.password_change_ensure).performClick();
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(c.isFinishing());
        // The test expects resultCode 1 when the pay password is opened with 654321, which ties
        // the change to the password the server now stores.
        assertEquals(1, get(User.getUrlPayPasswordOpen(1), "password", "654321").getInt("resultCode"));
    }

    @Test
    public void aFailedSetOrChangeIsReported() throws Exception {
        logIn(STUDENT);
        server.stop();
        PayPasswordChangeActivity a = Robolectric.buildActivity(PayPasswordChangeActivity.class).setup().get();
        type(a, R.id.password_set_first_et, "123456");
        a.findViewById(R.id.password_init_ensure).performClick();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toasts keeps the first failure message from satisfying the wait for the
        // change form's failure.
        ShadowToast.reset();
        // Setting the flag on the cached user gives the change form without reaching the stopped
        // server.
        MyApplication.getInstance().getCurrentUser().setHasPassword(1);
        PayPasswordChangeActivity c = Robolectric.buildActivity(PayPasswordChangeActivity.class).setup().get();
        type(c, R.id.password_set_old_et, "123456");
        type(c, R.id.password_set_new_et, "654321");
        type(c, R.id.password_set_new_again_et, "654321");
        c.findViewById(R.id.password_change_ensure).performClick();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
