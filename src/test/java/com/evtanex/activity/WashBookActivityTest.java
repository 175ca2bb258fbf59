/*
 * Follows a booking from start to finish. Items are counted on WashChooseActivity or WashActivity,
 * the delivery address comes from the server or from the address book, and WashBookActivity
 * commits the order. Each screen is built from the intent the previous one started, via next, so
 * the chain keeps to the app's own navigation. commit submits the booking, waits for the screen to
 * finish, then reads the new order back from the server through the consuming list and the order
 * detail. The assertions therefore check what was stored, not only what was shown.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.application.MyApplication;
import com.evtanex.bean.Address;
import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.OrderInfo;
import com.evtanex.campushousekeeper.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WashBookActivityTest extends StandInTest {

    private static String text(View v) {
        // Casts without a check, so passing a view that is not a TextView throws
        // ClassCastException.
        return ((TextView) v).getText().toString();
    }

    private static View row(ListView lv, int position) {
        // Rows are filled only after data arrives, so this waits until the list holds more than
        // position children.
        waitFor(() -> lv.getChildCount() > position);
        return lv.getChildAt(position);
    }

    /** The home screen saves the item types that the booking list's icons read, as the app does at start. */
    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The item-type lookup for the backpack turns to bag once the home screen's request has
        // been answered; waiting for it marks the types as saved.
        waitFor(() -> "bag".equals(MyApplication.getInstance().getWashItemType("双肩包")));
        return home;
    }

    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start; a
        // second call for the same start gets null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Commits the booking and returns the stand-in's detail of the newest order in progress. */
    private JSONObject commit(WashBookActivity book, String remark) throws Exception {
        ((EditText) book.findViewById(R.id.wash_book_remark_et)).setText(remark);
        book.findViewById(R.id.wash_book_commit_btv).performClick();
        waitFor(book::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ConsumptionActivity.ACTION_CONSUMPTION, shadowOf(book).getNextStartedActivity().getAction());
        // The newest order is taken as the first row of page 1 of the consuming list, which holds
        // only while no other order in progress sorts ahead of it.
        int orderId = get(ConsumptionInfo.getUrlConsuming(1)).getJSONArray("rows").getJSONObject(0).getInt("orderId");
        return get(OrderInfo.getUrlOrderDetail(orderId)).getJSONObject("value");
    }

    @Test
    public void bagFromTheBasketIsBookedToTheDefaultAddress() throws Exception {
        logIn(STUDENT);
        get(Address.getUrlAddrAdd("张三", STUDENT, 111, "一号楼", "101", 1));
        MainActivity home = home();
        home.findViewById(R.id.act_main_door_to_door_service_rl).performClick();
        WashChooseActivity choose = next(home, WashChooseActivity.class);
        // The bag tab's buttons exist only after the chooser's price lists have loaded.
        waitFor(() -> choose.findViewById(R.id.act_wash_bag_add_iv) != null);
        choose.findViewById(R.id.act_wash_bag_add_iv).performClick();
        waitFor(() -> "1".equals(text(choose.findViewById(R.id.wash_choose_total_num_tv))));

        choose.findViewById(R.id.wash_choose_shopping_cart_iv).performClick();
        WashBasketActivity basket = next(choose, WashBasketActivity.class);
        View item = row(basket.findViewById(R.id.wash_basket_lv), 0);
        assertEquals("双肩包", text(item.findViewById(R.id.act_wash_book_lv_tv)));
        assertEquals("x1", text(item.findViewById(R.id.act_wash_book_lv_num_tv)));
        assertEquals("1件", text(basket.findViewById(R.id.wash_basket_total_num_tv)));
        // One bag at 25.0 gives the one-item count and the 25.0 total.
        assertEquals("25.0元", text(basket.findViewById(R.id.wash_basket_total_price_tv)));

        choose.findViewById(R.id.wash_choose_book_btv).performClick();
        WashBookActivity book = next(choose, WashBookActivity.class);
        item = row(book.findViewById(R.id.wash_book_lv), 0);
        assertEquals("双肩包", text(item.findViewById(R.id.act_wash_book_lv_tv)));
        assertEquals("￥25.0", text(item.findViewById(R.id.act_wash_book_lv_price_tv)));
        assertEquals("¥ 25.0", text(book.findViewById(R.id.wash_book_total_price_tv)));
        waitFor(() -> "张三".equals(text(book.findViewById(R.id.wash_book_addr_name_tv))));
        // Building and room are joined with no separator.
        assertEquals("一号楼101", text(book.findViewById(R.id.wash_book_addr_detail_tv)));

        // The remark carries an ampersand and a hash, which must survive request encoding, since
        // the server's copy is compared verbatim.
        JSONObject order = commit(book, "下午取 & 放3#门口");
        // A booking made from the chooser is stored as a door-to-door order, and the bag is sent
        // as item id 301.
        assertEquals("doorTodoor", order.getString("orderType"));
        assertEquals("下午取 & 放3#门口", order.getString("userRemark"));
        assertEquals("101", order.getString("addrDetail"));
        JSONObject line = order.getJSONArray("itemInfos").getJSONObject(0);
        assertEquals(301, line.getInt("clothesId"));
        assertEquals(1, line.getInt("num"));
    }

    @Test
    public void shoesAreBookedToTheAddressPickedInTheAddressBook() throws Exception {
        logIn(STUDENT);
        home();
        WashActivity wash = Robolectric.buildActivity(WashActivity.class, new Intent("WashShoes")).setup().get();
        ListView list = wash.findViewById(R.id.wash_item_lv);
        // Row 1 of the shoes list is clicked twice, so the booking must carry 2 of item id 201.
        View shoe = row(list, 1);
        shoe.findViewById(R.id.act_wash_lv_add_iv).performClick();
        shoe.findViewById(R.id.act_wash_lv_add_iv).performClick();
        waitFor(() -> "2".equals(text(shoe.findViewById(R.id.act_wash_lv_num_tv))));
        wash.findViewById(R.id.wash_book_btv).performClick();
        Intent toBook = shadowOf(wash).getNextStartedActivity();
        assertEquals("WashBookShoes", toBook.getAction());
        WashBookActivity book = Robolectric.buildActivity(WashBookActivity.class, toBook).setup().get();

        // With no address saved, the booking screen shows its no-address view and refuses to
        // commit.
        waitFor(() -> book.findViewById(R.id.wash_book_no_addr_tv).getVisibility() == View.VISIBLE);
        book.findViewById(R.id.wash_book_commit_btv).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        get(Address.getUrlAddrAdd("王五", "13900000003", 111, "二号楼", "202", 1));
        book.findViewById(R.id.wash_book_addr_ll).performClick();
        // The address book is started for a result, and its action puts it in pick mode.
        Intent toAddr = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(AddrActivity.ACTION_ADDR_SELECT, toAddr.getAction());
        AddrActivity addrs = Robolectric.buildActivity(AddrActivity.class, new Intent(toAddr)).setup().get();
        ListView addrList = ((PullToRefreshListView) addrs.findViewById(R.id.addr_addrs_xlv)).getRefreshableView();
        waitFor(() -> addrList.getChildCount() > 1);
        // Clicking the body of child 1 picks that address and finishes the address book with
        // result code 901.
        addrList.getChildAt(1).findViewById(R.id.addr_lv_item_body_ll).performClick();
        waitFor(addrs::isFinishing);
        assertEquals(901, shadowOf(addrs).getResultCode());
        // The result is handed to the booking screen by hand, paired with the intent that
        // requested it.
        shadowOf(book).receiveResult(toAddr, 901, shadowOf(addrs).getResultIntent());
        assertEquals("王五", text(book.findViewById(R.id.wash_book_addr_name_tv)));

        JSONObject order = commit(book, "");
        // Shoes booked from WashActivity are stored as shoe_clean, under the owner name of the
        // picked address.
        assertEquals("shoe_clean", order.getString("orderType"));
        assertEquals("王五", order.getString("ownerName"));
        JSONObject line = order.getJSONArray("itemInfos").getJSONObject(0);
        assertEquals(201, line.getInt("clothesId"));
        assertEquals(2, line.getInt("num"));
    }
}
