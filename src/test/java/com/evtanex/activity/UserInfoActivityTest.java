/*
 * Drives the profile-editing screen under Robolectric and checks that an edited name and a
 * dormitory picked on another screen reach both the stored user and the server behind the
 * inherited get calls. Each test first signs in through logIn and then builds UserInfoActivity.
 * The save path is checked three ways: a successful save, a blank name and a dropped connection.
 * Server replies land off the main thread, so their results are awaited with waitFor and not read
 * at once.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.application.MyApplication;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserInfoActivityTest extends StandInTest {
    /**
     * Phone number LISI signs in with; the profile's phone field must echo it.
     */
    private static final String LISI = "17700000002";

    @Test
    public void savesNameAndDormitoryAndRebuildsHome() throws Exception {
        logIn(LISI);
        // Home is built before the profile screen so that a successful save has a live
        // MainActivity to finish, which the later isFinishing check relies on.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(LISI, ((TextView) a.findViewById(R.id.user_info_change_phone_et)).getText().toString());
        ((EditText) a.findViewById(R.id.user_info_change_name_et)).setText("Li Xiaosi");

        a.findViewById(R.id.user_info_select_campus_et).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals("AddrUser", pick.getAction());
        // Plays back the address picker's answer: result code 301 with the address text and
        // dormitory id 111, the id the save is then expected to send.
        shadowOf(a).receiveResult(pick, 301, new Intent().putExtra("addr", "东方大学主校区梅园1号楼").putExtra("dormitoryId", 111));
        assertEquals("东方大学主校区梅园1号楼", ((EditText) a.findViewById(R.id.user_info_select_campus_et)).getText().toString());

        a.findViewById(R.id.user_info_save_tv).performClick();
        // The success toast appears only after the server replies, so the test polls for it before
        // reading the stored user.
        waitFor(() -> "信息保存成功".equals(ShadowToast.getTextOfLatestToast()));
        User stored = MyApplication.getInstance().getUserDef();
        assertEquals("Li Xiaosi", stored.getName());
        assertEquals(111, stored.getDormitoryId());
        // Saving with a dormitory turns the laundry flag on in the app state, and the rebuilt home
        // below is expected to show the washer list to match.
        assertTrue(MyApplication.getInstance().getOpenLaundry());
        JSONObject onServer = get(User.getUrlLogin(LISI, IMEI)).getJSONObject("userInfo");
        assertEquals("Li Xiaosi", onServer.getString("name"));
        assertEquals(111, onServer.getInt("dormitoryId"));

        assertTrue(home.isFinishing());
        // Saving finishes the old home and starts a fresh one; building it from that intent checks
        // that the new screen reads the saved name.
        Intent next = shadowOf(a).getNextStartedActivity();
        MainActivity rebuilt = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.main_washer_lv).getVisibility());
        assertEquals("Li Xiaosi", ((TextView) rebuilt.findViewById(R.id.menu_main_user_name_tv)).getText().toString());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        logIn(STUDENT);
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("东方大学主校区梅园1号楼", ((EditText) a.findViewById(R.id.user_info_select_campus_et)).getText().toString());
        ((EditText) a.findViewById(R.id.user_info_change_name_et)).setText("  ");
        a.findViewById(R.id.user_info_save_tv).performClick();
        // A whitespace-only name is refused before any request, so the toast is read straight away
        // with no waitFor, and the server keeps the old name.
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", get(User.getUrlLogin(STUDENT, IMEI)).getJSONObject("userInfo").getString("name"));
    }

    @Test
    public void failedSaveClosesTheDialogAndSaysSo() throws Exception {
        logIn(STUDENT);
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // With the server down the save request fails; the dialog shown during saving must be
        // dismissed on that error path too, not only on success.
        server.stop();
        a.findViewById(R.id.user_info_save_tv).performClick();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
