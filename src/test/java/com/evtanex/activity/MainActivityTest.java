/*
 * Tests the home screen against the test server: advert downloads and the carousel, the washer
 * list of the student's building, the no-network panel, the profile prompt, the automatic login on
 * start, the side menu, the logged-out redirects, and the failure paths of the washer pull and the
 * update download. home builds a fresh MainActivity after whatever setup a test has done, screenOf
 * names the screen an intent leads to whether it is explicit or resolved by action, and rowText
 * reads one field from an adapter row.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.application.MyApplication;
import com.evtanex.bean.User;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

public class MainActivityTest extends StandInTest {

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The screen an intent opens: its class, or the activity its action resolves to. */
    private static String screenOf(Context c, Intent next) {
        // An intent with no component is resolved through the package manager to the activity that
        // handles its action.
        return next.getComponent() != null ? next.getComponent().getClassName()
                : c.getPackageManager().resolveActivity(next, 0).activityInfo.name;
    }

    private static String rowText(ListAdapter rows, ListView lv, int i, int id) {
        // The row view is built fresh from the adapter instead of being read from the ListView's
        // children, so rows can be read before the list has laid them out.
        return ((TextView) rows.getView(i, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsAdvertsAndTheWashersOfTheStudentsBuilding() throws Exception {
        logIn(STUDENT);
        MainActivity a = home();
        ListView lv = a.findViewById(R.id.main_washer_lv);
        // The wait needs both the washer adapter and the loading image hidden, so adverts and
        // washers have both arrived.
        waitFor(() -> lv.getAdapter() != null
                && a.findViewById(R.id.act_main_loading_adver_iv).getVisibility() == View.GONE);

        // Each of the three adverts is saved as campushouse/advertN.png on external storage.
        for (int id = 1; id <= 3; id++)
            assertTrue(new File(Environment.getExternalStorageDirectory(), "campushouse/advert" + id + ".png").exists());
        ViewPager pager = (ViewPager) a.getFragmentManager().findFragmentById(R.id.act_main_fragment_cycle_viewpager).getView();
        // Three adverts give a pager adapter count of 5.
        assertEquals(5, pager.getAdapter().getCount());

        assertEquals(View.GONE, a.findViewById(R.id.main_unlogin_washer_rl).getVisibility());
        // The list has a header, so the washer rows are read from the wrapped adapter, where index
        // 0 is the first washer.
        ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        assertEquals(3, rows.getCount());
        assertEquals("W1001", rowText(rows, lv, 0, R.id.act_main_lv_number_tv));
        assertEquals("洗衣机空闲，欢迎使用", rowText(rows, lv, 0, R.id.act_main_lv_state_tv));
        assertEquals("离线，不可使用", rowText(rows, lv, 2, R.id.act_main_lv_state_tv));

        // Click positions count the header row: position 3 is the third washer, the offline one at
        // row 2, and position 1 is the idle first washer.
        lv.performItemClick(null, 3, 0);
        assertEquals("洗衣机不在空闲状态，无法使用", ShadowToast.getTextOfLatestToast());
        lv.performItemClick(null, 1, 0);
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(MyCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A free washer opens the scan screen with type mainActivity.
        assertEquals("mainActivity", scan.getStringExtra("type"));
    }

    @Test
    public void offlineHomeShowsTheNoNetworkPanelUntilTappedOnline() {
        // The active network is saved before being removed so it can be restored before the tap;
        // with none, the screen shows the no-network panel instead of the list.
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_no_list_rl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.act_main_have_list).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, one tap on the panel swaps it for the list.
        a.findViewById(R.id.main_no_list_rl).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.main_no_list_rl).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.act_main_have_list).getVisibility());
    }

    @Test
    public void studentWithoutAddressIsSentToFillInTheProfile() throws Exception {
        // This account shows the building prompt instead of a washer list, and its find-washer
        // link asks for the profile first.
        logIn("17700000002");
        MainActivity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_unlogin_washer_rl).getVisibility());
        a.findViewById(R.id.main_found_washer_found_tv).performClick();
        assertEquals("请先填写个人信息并保存", ShadowToast.getTextOfLatestToast());
        assertEquals(UserInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoLoginRefreshesTheStoredUserAndLaundryFlag() throws Exception {
        // The name is changed on the server and the local laundry flag is cleared before the home
        // screen opens, so both can only come back through the screen's automatic login.
        User u = logIn(STUDENT);
        get(User.getUrlSetUserInfo("张小三", u.getDormitoryId()));
        MyApplication.getInstance().setOpenLaundry(false);

        home();
        waitFor(() -> "张小三".equals(MyApplication.getInstance().getCurrentUser().getName()));
        assertTrue(MyApplication.getInstance().getOpenLaundry());
        // The refreshed name is also written to shared preferences.
        assertEquals("张小三", MyApplication.getInstance().getSharedPreferences()
                .getString(MyApplication.SP_USER_NAME, null));
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() throws Exception {
        logIn(STUDENT);
        MainActivity a = home();
        a.findViewById(R.id.title_left_iv).performClick();
        // Frames are drawn so that the drawer's slide runs to its end.
        View screen = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms give the drawer 640 ms of animation time.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        // entries and screens are parallel arrays: tapping the i-th entry must start the i-th
        // screen, whether its intent names a class or only an action.
        int[] entries = {R.id.menu_main_user_name_tv, R.id.menu_main_expense_calendar_tr,
                R.id.menu_main_advise_tr, R.id.menu_main_repairs_tr, R.id.menu_main_set_tr};
        Class<?>[] screens = {UserInfoActivity.class, ConsumptionActivity.class, AdviceActivity.class,
                RepairActivity.class, SetActivity.class};
        for (int i = 0; i < entries.length; i++) {
            a.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), screenOf(a, shadowOf(a).getNextStartedActivity()));
        }
    }

    @Test
    public void loggedOutMenuAndPromptLeadToLogin() {
        MainActivity a = home();
        // Logged out, the title shows the plain main title.
        assertEquals(a.getString(R.string.main_title), ((TextView) a.findViewById(R.id.title_center_tv)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_unlogin_washer_rl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.main_washer_lv).getVisibility());
        // Each of these taps must lead to login instead of acting; the check after the loop shows
        // the menu button did not open the drawer.
        for (int id : new int[]{R.id.title_left_iv, R.id.menu_main_set_tr, R.id.main_found_washer_found_tv}) {
            a.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerVisible(Gravity.START));
    }

    @Test
    public void washerRunningOverAnHourShowsAllItsMinutesLeft() throws Exception {
        // Moving the student to dormitory 211 and paying for W2001 makes the first listed washer
        // busy with a run of over an hour.
        logIn(STUDENT);
        get(User.getUrlSetUserInfo("张三", 211));
        get(Washer.getUrlWasherPay("W2001", 2));
        ListView lv = home().findViewById(R.id.main_washer_lv);
        waitFor(() -> lv.getAdapter() != null);
        String state = rowText(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter(), lv, 0, R.id.act_main_lv_state_tv);
        // 64 or 65 minutes are accepted because time passes between the payment and the list load.
        assertTrue(state, state.matches("洗衣机正忙，预计剩余6[45]分钟"));
    }

    @Test
    public void carouselWaitsForEveryAdvertWhenTheLastIsCached() throws Exception {
        // Only advert 3 gets a saved path and a cached file before the screen opens, so the
        // carousel has one advert ready and must still wait for the other two.
        MyApplication.getInstance().InstallAllReady();
        String last = server.getBaseUrl() + "/pic/advert/3.png";
        MyApplication.getInstance().saveAdvertPicpath(3, last);
        File dir = new File(Environment.getExternalStorageDirectory(), "campushouse");
        dir.mkdirs();
        try (InputStream in = new URL(last).openStream()) {
            Files.copy(in, new File(dir, "advert3.png").toPath());
        }
        MainActivity a = home();
        waitFor(() -> a.findViewById(R.id.act_main_loading_adver_iv).getVisibility() == View.GONE);
        ViewPager pager = (ViewPager) a.getFragmentManager().findFragmentById(R.id.act_main_fragment_cycle_viewpager).getView();
        // The pager must hold three pages, each with its image drawable set.
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++)
            assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
    }

    @Test
    public void aRefusedOrFailedWasherPullStopsAndAFailedUpdateDownloadClosesItsDialog() throws Exception {
        // The installed version code is set to 0 so the screen's update check finds a newer
        // version and shows its dialog, which the first wait also requires.
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        PackageInfo installed = pm.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
        installed.versionCode = 0;
        shadowOf(pm).installPackage(installed);
        logIn(STUDENT);
        MainActivity a = home();
        ListView lv = a.findViewById(R.id.main_washer_lv);
        waitFor(() -> lv.getAdapter() != null && ShadowAlertDialog.getLatestAlertDialog() != null);
        // Position 0 of the header adapter is the pull-down header whose height shows the pull.
        View header = ((HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv);
        // With user id 0 the first pull is refused by the server; on the second round the server
        // is stopped, so that pull fails instead.
        MyApplication.getInstance().getCurrentUser().setUserId(0);
        for (int i = 0; i < 2; i++) {
            if (i == 1) server.stop();
            long t = SystemClock.uptimeMillis();
            // A down, a 400-pixel drag downward and an up make the pull gesture; the header must
            // grow, then shrink back to 0 once the request ends.
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
                lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, 10 + e[1], 0));
            assertTrue(header.getLayoutParams().height > 0);
            waitFor(() -> header.getLayoutParams().height == 0);
        }
        // Confirming the update opens a dialog for the download; with the server stopped the
        // download fails, the dialog closes and the network-failure toast shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}
