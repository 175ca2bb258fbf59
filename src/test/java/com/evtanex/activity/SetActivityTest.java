/*
 * Tests the settings screen and the About screens it leads to: logout, the customer-service
 * dialog, the app version and function list, and the update check with and without a newer version
 * on the server. Update offers are forced by lowering the installed versionCode to 0. The download
 * is then followed until an install intent for the saved APK is started. The last test binds one
 * recycled list row to several items in turn, to check that a picture loaded for one item does not
 * stay on a row showing another.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.application.MyApplication;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class SetActivityTest extends StandInTest {

    @Test
    public void logoutOpensLoginAndEndsAutoLogin() throws Exception {
        logIn(STUDENT);
        SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        a.findViewById(R.id.user_info_logout_tv).performClick();
        waitFor(() -> !MyApplication.getInstance().isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, get(User.getUrlLogin(STUDENT, IMEI)).getInt("resultCode"));
    }

    @Test
    public void contactShowsTheServiceChannel() {
        SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        a.findViewById(R.id.set_connect_rl).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("联系客服", shadowOf(d).getTitle().toString());
        assertEquals("请在“示例助手”微信公众号中直接留言", shadowOf(d).getMessage().toString());
    }

    @Test
    public void aboutShowsVersionFunctionsAndUpdateCheck() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.set_about_app_rl).performClick();
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.set_about_app_version_name)).getText().toString());

        about.findViewById(R.id.set_about_app_function_intro_rl).performClick();
        AboutAppDetailActivity detail = Robolectric.buildActivity(AboutAppDetailActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        ListView functions = detail.findViewById(R.id.about_app_lv);
        waitFor(() -> functions.getAdapter() != null);
        // The function list loads asynchronously, so the adapter is awaited first; it holds three
        // functions, with 扫码洗衣 first.
        assertEquals(3, functions.getAdapter().getCount());
        assertEquals("扫码洗衣", ((TextView) functions.getAdapter().getView(0, null, functions)
                .findViewById(R.id.about_app_list_item_title)).getText().toString());

        about.findViewById(R.id.set_about_app_help_rl).performClick();
        // With the installed version current, the check only shows a toast and never opens the
        // update dialog.
        waitFor(() -> "当前是最新版本，无需更新！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Opens About with an older version installed and waits for the update offer. */
    private static AboutAppActivity offerUpdate() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo installed = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // A versionCode of 0 is below any positive version the server reports, so the check must
        // offer an update; installPackage replaces the shadow package manager's record with this
        // copy.
        installed.versionCode = 0;
        shadowOf(pm).installPackage(installed);
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        about.findViewById(R.id.set_about_app_help_rl).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return about;
    }

    @Test
    public void olderInstalledVersionIsOfferedTheNewOneAndDownloadsIt() throws Exception {
        AboutAppActivity about = offerUpdate();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否更新？", shadowOf(d).getMessage().toString());

        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array holds the first one
        // found and stops the lambda from fetching again. A plain local variable could not be
        // assigned inside the lambda.
        waitFor(() -> install[0] != null || (install[0] = shadowOf(about).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent must point at a non-empty file directly inside the app's files
        // directory.
        assertEquals(true, new java.io.File(install[0].getData().getPath()).length() > 0);
        assertEquals(about.getFilesDir(), new java.io.File(install[0].getData().getPath()).getParentFile());
    }

    @Test
    public void aFailedUpdateDownloadClosesItsDialog() throws Exception {
        offerUpdate();
        server.stop();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedLogoutClosesTheDialogAndSaysSo() throws Exception {
        logIn(STUDENT);
        SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        server.stop();
        a.findViewById(R.id.user_info_logout_tv).performClick();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Width of the row's picture: 96 for a loaded one, 48 for the placeholder, 0 for none. */
    private static int picture(View row) {
        // Idling the main looper for 200 ms lets posted image loads and placeholder swaps reach
        // the ImageView before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Drawable d = ((ImageView) row.findViewById(R.id.about_app_list_item_image)).getDrawable();
        // Any drawable that is not a bitmap, or a bitmap drawable without a bitmap, counts as no
        // picture.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? d.getIntrinsicWidth() : 0;
    }

    @Test
    public void recycledFunctionRowShowsNoPictureOfAnotherItem() {
        ListView lv = Robolectric.buildActivity(AboutAppDetailActivity.class).setup().get().findViewById(R.id.about_app_lv);
        waitFor(() -> lv.getAdapter() != null);
        View row = lv.getAdapter().getView(0, null, lv);
        waitFor(() -> picture(row) == 96);
        // Rebinding the row from item 0 to item 2 must drop item 0's 96-wide picture at once and
        // show the 48-wide placeholder.
        lv.getAdapter().getView(2, row, lv);
        assertEquals(48, picture(row));

        AtomicInteger done = new AtomicInteger();
        // Counts finished requests for item 2's picture, so the test can wait on the network
        // instead of a fixed delay.
        RequestQueue.RequestFinishedListener<Object> finished = r -> {
            if (String.valueOf(r.getUrl()).endsWith("/pic/app/2.png")) done.incrementAndGet();
        };
        CommunicationOut.getRequestQueue().addRequestFinishedListener(finished);
        // Item 1 and then item 2 are bound in quick succession. Once item 2's request has
        // finished, the row must still show 48, the same as item 2 showed before.
        lv.getAdapter().getView(1, row, lv);
        lv.getAdapter().getView(2, row, lv);
        waitFor(() -> done.get() == 1);
        // The queue comes from a static accessor, so the listener is removed to keep it from
        // outliving this test.
        CommunicationOut.getRequestQueue().removeRequestFinishedListener(finished);
        assertEquals(48, picture(row));
    }
}
