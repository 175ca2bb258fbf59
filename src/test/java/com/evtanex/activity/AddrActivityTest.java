/*
 * Robolectric tests of the address list and the address form, run against the LaundryServer that
 * StandInTest starts. Most tests log a student in and seed or read addresses with direct HTTP
 * calls. They then drive AddrActivity and AddrAddActivity by clicking views and build a new
 * activity from each started intent. Form results go back to the list through receiveResult.
 * waitFor runs the main looper until the list reloads, so assertions see server responses. The
 * cases cover adding, editing, deleting, picking, paging, empty-field messages and behaviour with
 * the server stopped.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.bean.Address;
import com.evtanex.campushousekeeper.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class AddrActivityTest extends StandInTest {
    /**
     * Every seeded and picked address uses this school, campus and building text.
     */
    private static final String BASE = "东方大学主校区梅园1号楼";

    /**
     * Creates an address on the server without the UI, with dormitory 111 and room 101, and
     * returns the addrId the server assigns. A defaulted value of 1 marks it default.
     */
    private int addOnServer(String name, int defaulted) throws Exception {
        return get(Address.getUrlAddrAdd(name, STUDENT, 111, BASE, "101室", defaulted)).getInt("addrId");
    }

    /**
     * Builds and fully starts the activity, then blocks until its first load shows the expected
     * number of rows.
     */
    private static AddrActivity open(Intent intent, int rows) {
        AddrActivity a = Robolectric.buildActivity(AddrActivity.class, intent).setup().get();
        waitFor(() -> rowCount(a) == rows);
        return a;
    }

    private static ListView lv(AddrActivity a) {
        // The pull-to-refresh widget wraps the real ListView, which getRefreshableView returns.
        return ((PullToRefreshListView) a.findViewById(R.id.addr_addrs_xlv)).getRefreshableView();
    }

    private static int rowCount(AddrActivity a) {
        ListAdapter all = lv(a).getAdapter();
        // The inner list's adapter is wrapped for header and footer views, so counting the wrapped
        // adapter leaves them out. No adapter counts as zero rows.
        return all == null ? 0 : ((HeaderViewListAdapter) all).getWrappedAdapter().getCount();
    }

    private static View row(AddrActivity a, int i) {
        // Gets a fresh view for position i from the adapter, so it works without laying out
        // on-screen children.
        return ((HeaderViewListAdapter) lv(a).getAdapter()).getWrappedAdapter().getView(i, null, lv(a));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void tap(View v, int id) {
        v.findViewById(id).performClick();
        // Idling runs any work the click posted before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn up the list: scrolls it, or at its end pulls up to load more. */
    private static void swipeUp(View v) {
        // The drag goes from 90% of the height to 10% in eight steps of 10% over 200 ms. The
        // looper then advances one second so pull-to-refresh animations and callbacks finish.
        float x = v.getWidth() / 2f, h = v.getHeight();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.9f, 0));
        for (int i = 1; i <= 8; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, h * (0.9f - 0.1f * i), 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, h * 0.1f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void fill(AddrAddActivity f, int id, String text) {
        ((EditText) f.findViewById(id)).setText(text);
    }

    /** Saves the form and hands its result back to the list, as the system does. */
    private static void save(AddrActivity list, Intent request, AddrAddActivity f, int saveId, BooleanSupplier reloaded) {
        // Clicks the given save control, waits for the form to close and checks its result code.
        f.findViewById(saveId).performClick();
        waitFor(f::isFinishing);
        // 85 is the code a successful save leaves. The same request intent and code go to the
        // list, and the test waits for the reload condition.
        assertEquals(85, shadowOf(f).getResultCode());
        shadowOf(list).receiveResult(request, 85, null);
        waitFor(reloaded);
    }

    @Test
    public void addsAddressesWithTheDefaultFirst() throws Exception {
        logIn(STUDENT);
        AddrActivity list = open(new Intent(AddrActivity.ACTION_ADDR_MANAGER), 0);
        // With no addresses the empty-state layout must be visible.
        waitFor(() -> list.findViewById(R.id.addr_no_list_rl).getVisibility() == View.VISIBLE);

        String[] names = {"张三", "Wang Wu"};
        for (int n = 0; n < names.length; n++) {
            list.findViewById(R.id.title_right_iv).performClick();
            // The title icon starts the add form. Its intent builds the form and later serves as
            // the request in receiveResult.
            Intent request = shadowOf(list).getNextStartedActivity();
            assertEquals(AddrAddActivity.ACTION_ADDR_ADD, request.getAction());
            AddrAddActivity f = Robolectric.buildActivity(AddrAddActivity.class, new Intent(request)).setup().get();
            // The default box starts checked on both passes, so each new address is saved as
            // default.
            assertTrue(((CheckBox) f.findViewById(R.id.addr_add_default_addr_cb)).isChecked());
            f.findViewById(R.id.addr_add_addr_base_et).performClick();
            Intent pick = shadowOf(f).getNextStartedActivity();
            assertEquals(AddrSelectActivity.ACTION_ADDR_CLOTH, pick.getAction());
            // Simulates the picker returning 301 with address text and dormitory id, as
            // AddrSelectActivity does.
            shadowOf(f).receiveResult(pick, 301, new Intent().putExtra("addr", BASE).putExtra("dormitoryId", 111));
            fill(f, R.id.addr_add_dormitory_et, "101室");
            fill(f, R.id.addr_add_consignee_name_et, names[n]);
            fill(f, R.id.addr_add_consignee_phone_et, STUDENT);
            // A per-pass final copy so the reload lambda can use it.
            int added = n + 1;
            save(list, request, f, R.id.title_right_tv, () -> rowCount(list) == added);
        }
        // The newest address, saved as default, is listed first with the default tag, and the
        // earlier one no longer shows it.
        assertEquals("Wang Wu", text(row(list, 0), R.id.addr_lv_item_name_tv));
        assertEquals(BASE + "101室", text(row(list, 0), R.id.addr_lv_item_addr_tv));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.addr_lv_item_default_tv).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.addr_lv_item_default_tv).getVisibility());
        // On the server, the second row of page 1 keeps the dormitory id from the picker.
        JSONArray onServer = get(Address.getUrlAddr(1)).getJSONArray("rows");
        assertEquals(111, onServer.getJSONObject(1).getInt("dormitoryId"));
        // The left title icon finishes the list.
        list.findViewById(R.id.title_left_iv).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void failedRequestsEndTheRefreshAndTheDialogs() throws Exception {
        logIn(STUDENT);
        addOnServer("张三", 1);
        AddrActivity list = open(new Intent(AddrActivity.ACTION_ADDR_MANAGER), 1);
        tap(row(list, 0), R.id.addr_lv_item_edit_tv);
        // The edit intent is taken while the server is up. Stopping the server then makes every
        // later request fail.
        Intent change = shadowOf(list).getNextStartedActivity();
        server.stop();
        PullToRefreshListView ptr = list.findViewById(R.id.addr_addrs_xlv);
        // Pulling up at the end of the list starts a load. The failure must end the refreshing
        // state and show the network-error toast.
        swipeUp(ptr);
        waitFor(() -> !ptr.isRefreshing());
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

        // Three forms: an edit saved with the save text, the same edit with the delete icon, and a
        // new address with the title button. Each shows a dialog that must close after the
        // failure.
        Intent[] forms = {change, change, new Intent(AddrAddActivity.ACTION_ADDR_ADD)};
        int[] buttons = {R.id.addr_add_save_tv, R.id.title_right_iv, R.id.title_right_tv};
        for (int i = 0; i < forms.length; i++) {
            AddrAddActivity f = Robolectric.buildActivity(AddrAddActivity.class, new Intent(forms[i])).setup().get();
            for (int id : new int[] {R.id.addr_add_addr_base_et, R.id.addr_add_dormitory_et,
                    R.id.addr_add_consignee_name_et, R.id.addr_add_consignee_phone_et}) fill(f, id, STUDENT);
            f.findViewById(buttons[i]).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            waitFor(() -> !d.isShowing());
        }
    }

    @Test
    public void changesAndDeletesAnAddress() throws Exception {
        logIn(STUDENT);
        addOnServer("张三", 1);
        addOnServer("王五", 0);
        AddrActivity list = open(new Intent(AddrActivity.ACTION_ADDR_MANAGER), 2);

        // Edits the second, non-default address. Making it default should move it to the top.
        tap(row(list, 1), R.id.addr_lv_item_edit_tv);
        Intent request = shadowOf(list).getNextStartedActivity();
        AddrAddActivity f = Robolectric.buildActivity(AddrAddActivity.class, new Intent(request)).setup().get();
        assertEquals("王五", ((EditText) f.findViewById(R.id.addr_add_consignee_name_et)).getText().toString());
        // A space and '&' in the room text check that the text reaches the server and comes back
        // intact.
        fill(f, R.id.addr_add_dormitory_et, "202 & 203室");
        ((CheckBox) f.findViewById(R.id.addr_add_default_addr_cb)).setChecked(true);
        save(list, request, f, R.id.addr_add_save_tv, () -> "王五".equals(text(row(list, 0), R.id.addr_lv_item_name_tv)));
        assertEquals(BASE + "202 & 203室", text(row(list, 0), R.id.addr_lv_item_addr_tv));

        // Row 1 is now the former default. The delete icon on its form removes it, leaving one row
        // in the list and a total of 1 on the server.
        tap(row(list, 1), R.id.addr_lv_item_edit_tv);
        request = shadowOf(list).getNextStartedActivity();
        f = Robolectric.buildActivity(AddrAddActivity.class, new Intent(request)).setup().get();
        save(list, request, f, R.id.title_right_iv, () -> rowCount(list) == 1);
        assertEquals("地址删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, get(Address.getUrlAddr(1)).getInt("total"));
    }

    @Test
    public void emptyFieldsAreNamed() {
        // Save is clicked four times, and one more field is filled after each toast, so each
        // message names the first empty field. The phone stays empty, so the last toast asks for
        // it and the form stays open.
        AddrAddActivity f = Robolectric.buildActivity(AddrAddActivity.class, new Intent(AddrAddActivity.ACTION_ADDR_ADD)).setup().get();
        int[] fields = {R.id.addr_add_addr_base_et, R.id.addr_add_dormitory_et, R.id.addr_add_consignee_name_et};
        String[] messages = {"请输入学校信息", "请输入寝室号", "请输入收货人姓名", "请输入收货人手机号"};
        for (int i = 0; i < messages.length; i++) {
            f.findViewById(R.id.title_right_tv).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) fill(f, fields[i], "x");
        }
        assertFalse(f.isFinishing());
    }

    @Test
    public void selectReturnsThePickedAddressAndBackTellsWhetherTheOldOneIsGone() throws Exception {
        logIn(STUDENT);
        int kept = addOnServer("张三", 1);
        int picked = addOnServer("王五", 0);
        // Select mode carries the id of the address currently chosen.
        Intent select = new Intent(AddrActivity.ACTION_ADDR_SELECT).putExtra("addrId", kept);

        AddrActivity a = open(new Intent(select), 2);
        tap(row(a, 1), R.id.addr_lv_item_body_ll);
        // 901: a row tapped in select mode returns that address.
        assertEquals(901, shadowOf(a).getResultCode());
        assertEquals(picked, ((Address) shadowOf(a).getResultIntent().getSerializableExtra("addr")).getAddrId());

        a = open(new Intent(select), 2);
        a.findViewById(R.id.title_left_iv).performClick();
        // 902: back while the chosen address still exists.
        assertEquals(902, shadowOf(a).getResultCode());

        get(Address.getUrlAddrDelete(kept));
        a = open(new Intent(select), 1);
        a.findViewById(R.id.title_left_iv).performClick();
        // 903: back after the chosen address was deleted on the server.
        assertEquals(903, shadowOf(a).getResultCode());
    }

    @Test
    public void pullingUpLoadsTheNextPage() throws Exception {
        logIn(STUDENT);
        // 11 addresses, the last one default. The first page shows 10, with the default on top.
        for (int i = 1; i <= 11; i++) addOnServer("收件人" + i, i == 11 ? 1 : 0);
        AddrActivity a = open(new Intent(AddrActivity.ACTION_ADDR_MANAGER), 10);
        assertEquals("收件人11", text(row(a, 0), R.id.addr_lv_item_name_tv));

        PullToRefreshListView ptr = a.findViewById(R.id.addr_addrs_xlv);
        // Swipes until a load starts, at most five times, because one swipe may only scroll the
        // list.
        for (int i = 0; i < 5 && !ptr.isRefreshing(); i++) swipeUp(ptr);
        waitFor(() -> rowCount(a) == 11);
        // The eleventh row comes from page two, the one address the first page left out.
        assertEquals("收件人10", text(row(a, 10), R.id.addr_lv_item_name_tv));
    }
}
