/*
 * Tests WashChooseActivity, the three-tab chooser for bags, shoes and clothes that keeps one
 * basket total across tabs and books everything in it. open waits until the bag tab's add button
 * exists, and click idles the main looper after each press so totals are current. The shoes and
 * clothes tabs are lists driven with WashActivityTest.tap. Bookings are read back with
 * WashActivityTest.washList.
 */
package com.evtanex.activity;

import static com.evtanex.activity.WashActivityTest.tap;
import static com.evtanex.activity.WashActivityTest.washList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evtanex.StandInTest;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WashChooseActivityTest extends StandInTest {

    /** The screen once its three price lists have come and the bag tab is up. */
    private static WashChooseActivity open() {
        WashChooseActivity a = Robolectric.buildActivity(WashChooseActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.act_wash_bag_add_iv) != null);
        return a;
    }

    private static String text(WashChooseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(WashChooseActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bagNotesShowOneSentenceALine() {
        WashChooseActivity a = open();
        // The bag's detail link starts WashBagDetailActivity, which is built from the started
        // intent.
        a.findViewById(R.id.act_wash_bag_info_detail).performClick();
        Intent notes = shadowOf(a).getNextStartedActivity();
        WashBagDetailActivity d = Robolectric.buildActivity(WashBagDetailActivity.class, notes).setup().get();
        // Each note sentence ends with a newline, the last one included.
        assertEquals("背包采用专业手工清洗\n清洗周期为三至五天\n送洗前请取出包内物品\n真皮及奢侈品包暂不接收\n",
                ((TextView) d.findViewById(R.id.act_wash_bag_detail_tv)).getText().toString());
    }

    @Test
    public void basketTotalsAllThreeTabsAndBooks() throws Exception {
        logIn(STUDENT);
        WashChooseActivity a = open();
        click(a, R.id.wash_choose_book_btv);
        // An empty basket is refused with a toast and starts no screen.
        assertEquals("洗衣篮中没有任何物品，无法预约", ShadowToast.getTextOfLatestToast());

        click(a, R.id.act_wash_bag_add_iv);
        click(a, R.id.act_wash_bag_reduce_iv);
        // Adding and then removing the only bag takes the count back to zero, which hides the
        // count badge instead of showing 0.
        assertEquals(View.GONE, a.findViewById(R.id.wash_choose_total_num_tv).getVisibility());
        click(a, R.id.act_wash_bag_add_iv);
        click(a, R.id.act_wash_bag_add_iv);
        // Two bags at 25.0 each make 50.0.
        assertEquals("50.0元", text(a, R.id.wash_choose_total_price_value_tv));

        click(a, R.id.wash_choose_tab_shoes_ll);
        tap(a.findViewById(R.id.wash_shoes_item_lv), 4, R.id.act_wash_lv_add_iv);
        click(a, R.id.wash_choose_tab_clothes_ll);
        ListView clothes = a.findViewById(R.id.wash_clothes_item_lv);
        tap(clothes, 1, R.id.act_wash_lv_add_iv);
        // Reducing clothes row 2 from zero changes nothing.
        tap(clothes, 2, R.id.act_wash_lv_reduce_iv);
        // 93.0 is 50.0 for two bags plus 8.0 for one clothes row 1 item plus 35.0 for the row 4
        // shoes, and the count 4 is 2 + 1 + 1.
        assertEquals("93.0元", text(a, R.id.wash_choose_total_price_value_tv));
        assertEquals("4", text(a, R.id.wash_choose_total_num_tv));

        click(a, R.id.wash_choose_book_btv);
        Intent booking = shadowOf(a).getNextStartedActivity();
        // A basket mixing tabs is booked under the WashBookBags action.
        assertEquals("WashBookBags", booking.getAction());
        assertEquals("¥ 93.0", booking.getStringExtra("totalValue"));
        assertEquals(3, washList(booking).size());
        // Bags come first in the booked list, at count 2.
        assertEquals(2, washList(booking).get(0).getNum());
    }

    @Test
    public void listsArrivingInTheBackgroundOpenTheBagTab() {
        RequestQueue queue = CommunicationOut.getRequestQueue();
        // Stopping Volley's queue holds back the list replies until the screen has saved its state
        // and stopped.
        queue.stop();
        ActivityController<WashChooseActivity> c = Robolectric.buildActivity(WashChooseActivity.class).setup();
        c.pause().saveInstanceState(new Bundle()).stop();
        queue.start();
        // The replies are now handled while the activity is stopped, and the bag tab must still
        // get built.
        waitFor(() -> c.get().findViewById(R.id.act_wash_bag_add_iv) != null);
        c.start().resume();
        // After restart the bag tab is shown.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.act_wash_bag_add_iv).getVisibility());
    }
}
