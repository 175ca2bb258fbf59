/*
 * Tests the lost-and-found list, its add screen and its detail screen against the test server.
 * post creates entries directly through the add URL, with an empty type for a lost item and FOUND
 * for a found one, and ownPosts reads the user's own posts back. The list screen's three tabs
 * share one pull-to-refresh list and use ids from other layouts: notification_washer_tv lists lost
 * items, notification_dry_clean_tv found items and notification_refund_tv the user's own posts, as
 * the row counts in the tests show. Child screens report back through result codes that the tests
 * hand to the list with receiveResult.
 */
package com.evtanex.activity;

import static com.evtanex.activity.BillListActivityTest.pull;
import static com.evtanex.activity.BillListActivityTest.rows;
import static com.evtanex.activity.BillListActivityTest.text;
import static com.evtanex.activity.CardActivityTest.offline;
import static com.evtanex.activity.CardActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evtanex.StandInTest;
import com.evtanex.bean.LostFoundInfo;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.communication.URLManager;
import com.evtanex.server.LaundryServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class LostFoundActivityTest extends StandInTest {
    /**
     * The type string passed for found items; the tests pass an empty type for lost ones.
     */
    private static final String FOUND = "发布招领信息";

    private static void post(String type, String item, String contact) throws Exception {
        get(LostFoundInfo.getUrlLostFoundAdd(type, item, "M1", "today", contact));
    }

    /**
     * Turns the checked exceptions of the request and JSON parse into a RuntimeException so the
     * call can sit inside a waitFor lambda.
     */
    private static JSONArray ownPosts() {
        try {
            return get(LostFoundInfo.getLostInfoByUserId(1)).getJSONArray("rows");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static PullToRefreshListView list(LostFoundActivity a) {
        return a.findViewById(R.id.notification_listview);
    }

    @Test
    public void tabsListLostFoundAndOwnPostsAndASwitchRestartsPaging() throws Exception {
        logIn(STUDENT);
        // Eleven lost posts are one more than the 10 rows of a first load, so a pull-up later adds
        // the eleventh.
        for (int i = 0; i < 11; i++) post("", "item" + i, STUDENT);
        post(FOUND, "card", STUDENT);
        LostFoundActivity a = Robolectric.buildActivity(LostFoundActivity.class).setup().get();
        PullToRefreshListView ptr = list(a);
        waitFor(() -> rows(ptr) == 10);
        a.findViewById(R.id.notification_dry_clean_tv).performClick();
        waitFor(() -> rows(ptr) == 1);
        assertEquals("card", text(ptr, 0, R.id.frag_consuming_order_address_value_tv));
        a.findViewById(R.id.notification_washer_tv).performClick();
        waitFor(() -> rows(ptr) == 10);
        pull(ptr, false);
        waitFor(() -> rows(ptr) == 11);
        // The oldest post, item0, lands at index 10 of 11, so the list runs newest first.
        assertEquals("item0", text(ptr, 10, R.id.frag_consuming_order_address_value_tv));
        a.findViewById(R.id.notification_refund_tv).performClick();
        // Switching to own posts must restart at the first page: the 12 own posts show 10 rows
        // again, with the newest, card, on top.
        waitFor(() -> rows(ptr) == 10 && text(ptr, 0, R.id.frag_consuming_order_address_value_tv).equals("card"));
    }

    @Test
    public void foundAndMineTabsWorkWhenTheLostListHasNotArrived() throws Exception {
        logIn(STUDENT);
        // The port is kept so the server can be restarted on the same address after the screen's
        // first load has failed.
        int port = server.getPort();
        server.stop();
        AtomicInteger done = new AtomicInteger();
        // Counts only finished requests whose URL starts with the lost-and-found list URL, so the
        // wait ends once the failed first load has come back.
        RequestQueue.RequestFinishedListener<Object> finished = r -> {
            if (r.getUrl().startsWith(URLManager.LOST_AND_FOUND_GET)) done.incrementAndGet();
        };
        CommunicationOut.getRequestQueue().addRequestFinishedListener(finished);
        LostFoundActivity a = Robolectric.buildActivity(LostFoundActivity.class).setup().get();
        waitFor(() -> done.get() == 1);
        // The listener is removed so it does not outlive this wait on the shared request queue.
        CommunicationOut.getRequestQueue().removeRequestFinishedListener(finished);
        server = new LaundryServer(port);
        server.start();
        // Both posts are made only after the restart, so only the tab requests below can show
        // them.
        post(FOUND, "card", STUDENT);
        post("", "umbrella", STUDENT);

        // Each tab must load even though the lost list never arrived: found shows the one card,
        // own posts show both.
        a.findViewById(R.id.notification_dry_clean_tv).performClick();
        waitFor(() -> rows(list(a)) == 1);
        a.findViewById(R.id.notification_refund_tv).performClick();
        waitFor(() -> rows(list(a)) == 2);
    }

    @Test
    public void postsALostItemWithItsPhoto() throws Exception {
        logIn(STUDENT);
        LostFoundActivity list = Robolectric.buildActivity(LostFoundActivity.class).setup().get();
        list.findViewById(R.id.title_right_iv).performClick();
        // The add screen is started for a result, so its intent is taken from the for-result
        // record and later handed back with receiveResult.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        LostFoundAddActivity a = Robolectric.buildActivity(LostFoundAddActivity.class, add).setup().get();

        a.findViewById(R.id.lost_and_found_add_photo_iv).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UserIconActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(LostFoundAddActivity.LOST_FOUND_PHOTO, pick.getAction());
        // An 8x8 JPEG is written to campushouse/LostFoundPhoto.jpg on external storage before the
        // picker result, with code 3, is delivered; the picPath check below shows the post carried
        // a photo.
        File dir = new File(Environment.getExternalStorageDirectory(), "campushouse");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "LostFoundPhoto.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick, 3, null);

        a.findViewById(R.id.title_right_tv).performClick();
        // A send with the place field empty is refused with a prompt for the place.
        assertEquals("请填写遗失或者捡到物品的地点", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.lost_and_found_add_addr_et)).setText("M1");
        ((EditText) a.findViewById(R.id.lost_and_found_add_time_et)).setText("today");
        ((EditText) a.findViewById(R.id.lost_and_found_add_contact_et)).setText(STUDENT);
        ((EditText) a.findViewById(R.id.lost_and_found_add_content_et)).setText("black umbrella");
        a.findViewById(R.id.title_right_tv).performClick();
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The add screen ends with result code 535; picPath may show up later than the success
        // toast, so the test waits for it on the newest own post.
        assertEquals(535, shadowOf(a).getResultCode());
        waitFor(() -> ownPosts().optJSONObject(0).has("picPath"));
        assertEquals("today", ownPosts().getJSONObject(0).getString("time"));

        // Returning 535 to the list must make it reload and show the new post.
        shadowOf(list).receiveResult(add, 535, null);
        waitFor(() -> rows(list(list)) == 1);
        assertEquals("black umbrella", text(list(list), 0, R.id.frag_consuming_order_address_value_tv));
    }

    @Test
    public void aPostDialsItsContactAndAnOwnPostIsDeleted() throws Exception {
        logIn(STUDENT);
        // The lost post carries another number as its contact and the found post is the student's
        // own, so the lost tab shows just the umbrella.
        post("", "umbrella", "13900000000");
        post(FOUND, "card", STUDENT);
        LostFoundActivity list = Robolectric.buildActivity(LostFoundActivity.class).setup().get();
        ListView lv = list(list).getRefreshableView();
        waitFor(() -> rows(list(list)) == 1);
        // Position 1 and child 1 pick the first post, below the list's header row.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        // A post from the lost tab is opened with a plain start, while an own post below is opened
        // for a result.
        LostFoundDetailActivity d = open(shadowOf(list).getNextStartedActivity(), LostFoundDetailActivity.class);
        assertEquals("13900000000", ((TextView) d.findViewById(R.id.lost_found_personal_contact_tv)).getText().toString());
        d.findViewById(R.id.act_lost_found_call).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());

        list.findViewById(R.id.notification_refund_tv).performClick();
        waitFor(() -> rows(list(list)) == 2);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent mine = shadowOf(list).getNextStartedActivityForResult().intent;
        d = open(mine, LostFoundDetailActivity.class);
        // The call button is hidden on the user's own post.
        assertEquals(View.GONE, d.findViewById(R.id.act_lost_found_call).getVisibility());
        d.findViewById(R.id.title_right_iv).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deletion ends the detail screen with result code 710; handing that code to the list
        // makes it reload without the card.
        assertEquals(710, shadowOf(d).getResultCode());
        assertTrue(d.isFinishing());
        shadowOf(list).receiveResult(mine, 710, null);
        waitFor(() -> rows(list(list)) == 1);
        assertEquals("umbrella", text(list(list), 0, R.id.frag_consuming_order_address_value_tv));
    }

    @Test
    public void failedPullAndDeleteStopTheSpinnerAndTheDialog() throws Exception {
        logIn(STUDENT);
        post(FOUND, "card", STUDENT);
        LostFoundActivity list = Robolectric.buildActivity(LostFoundActivity.class).setup().get();
        list.findViewById(R.id.notification_refund_tv).performClick();
        waitFor(() -> rows(list(list)) == 1);
        ListView lv = list(list).getRefreshableView();
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        LostFoundDetailActivity d = open(shadowOf(list).getNextStartedActivityForResult().intent,
                LostFoundDetailActivity.class);
        // With the server stopped, deleting from the detail screen goes through the offline helper
        // with the network-failure toast.
        server.stop();
        offline(d.findViewById(R.id.title_right_iv), "网络连接失败");
        // A pull-down still starts the spinner, which must stop by itself once the request fails.
        pull(list(list), true);
        assertTrue(list(list).isRefreshing());
        waitFor(() -> !list(list).isRefreshing());
    }
}
