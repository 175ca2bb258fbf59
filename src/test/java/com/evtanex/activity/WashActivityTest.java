/*
 * Exercises the single-category wash list that WashActivity shows for the WashShoes and
 * WashClothes actions. The tests cover counting items with each row's + and − buttons, the running
 * total, and the booking intent handed to WashBookActivity. The tap and count helpers address rows
 * by adapter position, and washList unpacks the booked items from the intent's bundle;
 * WashChooseActivityTest reuses tap and washList. Each test opens the screen through open, which
 * signs in and waits until the adapter is set.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.bean.Address;
import com.evtanex.bean.Cloth;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class WashActivityTest extends StandInTest {

    private WashActivity open(String action) throws Exception {
        logIn(STUDENT);
        // The intent action picks which category the screen loads and, later, which booking action
        // it sends.
        WashActivity a = Robolectric.buildActivity(WashActivity.class, new Intent(action)).setup().get();
        waitFor(() -> ((ListView) a.findViewById(R.id.wash_item_lv)).getAdapter() != null);
        return a;
    }

    /** Taps + or − (id) on the list row at position, as laid out on screen. */
    static void tap(ListView lv, int position, int id) {
        // Lets posted layout work run first so the row at position has a view before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // ListView children cover only visible rows, so the adapter position is shifted by
        // getFirstVisiblePosition; a row scrolled off screen gives null here.
        lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(id).performClick();
        // Runs the click's posted updates so counts and totals are current when they are asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String count(ListView lv, int position) {
        return ((TextView) lv.getChildAt(position - lv.getFirstVisiblePosition())
                .findViewById(R.id.act_wash_lv_num_tv)).getText().toString();
    }

    private static String text(WashActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static List<Cloth> washList(Intent booking) {
        // Items travel as a Serializable list under washList inside the washBundle bundle; the
        // cast is unchecked, so a wrong element type fails only when an item is read.
        return (List<Cloth>) booking.getBundleExtra("washBundle").getSerializable("washList");
    }

    @Test
    public void shoesAreCountedAndBooked() throws Exception {
        WashActivity a = open("WashShoes");
        assertEquals("洗鞋", text(a, R.id.title_center_tv));
        a.findViewById(R.id.wash_book_btv).performClick();
        // Booking with nothing counted is refused with a toast and starts no activity.
        assertEquals("购物车中没有任何物品，无法预约", ShadowToast.getTextOfLatestToast());

        ListView lv = a.findViewById(R.id.wash_item_lv);
        tap(lv, 1, R.id.act_wash_lv_add_iv);
        tap(lv, 1, R.id.act_wash_lv_add_iv);
        tap(lv, 4, R.id.act_wash_lv_add_iv);
        tap(lv, 4, R.id.act_wash_lv_reduce_iv);
        // Reducing a row already at zero leaves it at zero: row 2 is never added, and the booking
        // below holds just one item.
        tap(lv, 2, R.id.act_wash_lv_reduce_iv);
        assertEquals("2", count(lv, 1));
        assertEquals("0", count(lv, 4));
        // Only row 1 remains, at 2 items, so a 40.0 total means its unit price is 20.0; row 4's
        // add and reduce cancel out.
        assertEquals("40.0元", text(a, R.id.wash_total_price_value_tv));

        a.findViewById(R.id.wash_book_btv).performClick();
        Intent booking = shadowOf(a).getNextStartedActivity();
        assertEquals("WashBookShoes", booking.getAction());
        assertEquals("¥ 40.0", booking.getStringExtra("totalValue"));
        assertEquals(1, washList(booking).size());
        assertEquals("运动鞋", washList(booking).get(0).getName());
        assertEquals(2, washList(booking).get(0).getNum());
    }

    @Test
    public void clothesListBooksClothes() throws Exception {
        WashActivity a = open("WashClothes");
        ListView lv = a.findViewById(R.id.wash_item_lv);
        tap(lv, 1, R.id.act_wash_lv_add_iv);
        assertEquals("1", count(lv, 1));
        assertEquals("8.0元", text(a, R.id.wash_total_price_value_tv));
        a.findViewById(R.id.wash_book_btv).performClick();
        Intent booking = shadowOf(a).getNextStartedActivity();
        assertEquals("WashBookClothes", booking.getAction());
        assertEquals("¥ 8.0", booking.getStringExtra("totalValue"));
        assertEquals("衬衫", washList(booking).get(0).getName());

        // No home screen ran, so no item type is stored, and the icon the list fetched is gone:
        // the booking list still shows the row.
        File icon = new File(Environment.getExternalStorageDirectory(), "campushouse/衬衫.png");
        // The list saves each item's icon under campushouse in external storage; waiting for the
        // file ensures the download finished before the file is removed.
        waitFor(icon::exists);
        icon.delete();
        // With neither a stored item type nor the icon file present, the booking screen must still
        // fill its rows.
        WashBookActivity book = Robolectric.buildActivity(WashBookActivity.class, booking).setup().get();
        ListView items = book.findViewById(R.id.wash_book_lv);
        waitFor(() -> items.getChildCount() > 0);
        assertEquals("衬衫", ((TextView) items.getChildAt(0).findViewById(R.id.act_wash_book_lv_tv)).getText().toString());
        assertEquals("x1", ((TextView) items.getChildAt(0).findViewById(R.id.act_wash_book_lv_num_tv)).getText().toString());
        // Row prices use the full-width yen sign with no space, while totalValue uses the plain
        // sign followed by a space.
        assertEquals("￥8.0", ((TextView) items.getChildAt(0).findViewById(R.id.act_wash_book_lv_price_tv)).getText().toString());
    }

    @Test
    public void fractionalPricesAddUpExactlyAndAFailedBookingSaysSo() throws Exception {
        WashActivity a = open("WashClothes");
        ListView lv = a.findViewById(R.id.wash_item_lv);
        // unitPrice is private, so reflection sets it on the very object the adapter returns for
        // row 1, and later taps use the new price.
        Field price = Cloth.class.getDeclaredField("unitPrice");
        price.setAccessible(true);
        price.setFloat(lv.getAdapter().getItem(1), 1.1f);
        for (int i = 0; i < 3; i++) tap(lv, 1, R.id.act_wash_lv_add_iv);
        // 1.1f is not exactly 1.1, so summing floats can print stray digits; three units must read
        // exactly 3.3, both here and in totalValue.
        assertEquals("3.3元", text(a, R.id.wash_total_price_value_tv));
        a.findViewById(R.id.wash_book_btv).performClick();
        Intent booking = shadowOf(a).getNextStartedActivity();
        assertEquals("¥ 3.3", booking.getStringExtra("totalValue"));

        get(Address.getUrlAddrAdd("Zhang", STUDENT, 111, "M1", "101", 1));
        WashBookActivity book = Robolectric.buildActivity(WashBookActivity.class, booking).setup().get();
        waitFor(() -> "Zhang".equals(((TextView) book.findViewById(R.id.wash_book_addr_name_tv)).getText().toString()));
        // The server stops only after the address has loaded, so the failure hits the commit
        // request itself.
        server.stop();
        book.findViewById(R.id.wash_book_commit_btv).performClick();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog shown while committing must close on failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
