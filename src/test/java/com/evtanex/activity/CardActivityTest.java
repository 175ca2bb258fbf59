/*
 * Tests binding, changing and unbinding cards. The card list starts the manager screen; the test
 * checks that the intent resolves to that screen, drives it, then feeds its result code back to
 * the list and waits for the list to reload. cards() reads the server directly to confirm that
 * each change reached it. The open and offline helpers are shared with other test classes, and
 * offline expects the tapped request to fail.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.bean.Card;
import com.evtanex.campushousekeeper.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CardActivityTest extends StandInTest {

    /** Opens the screen that the started intent resolves to, as the system would. */
    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Checking that the package manager resolves the intent catches a wrong action or filter
        // that building the activity directly would skip.
        assertEquals(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        // The activity is built from a copy, so the intent recorded by the list is left as it was.
        return Robolectric.buildActivity(screen, new Intent(intent)).setup().get();
    }

    /** Taps a button whose request fails: its waiting dialog closes and the toast says so. */
    static void offline(View button, String toast) {
        button.performClick();
        // This needs the tap to have shown a dialog, because the latest dialog is read without a
        // null check.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static String row(ListView list, int id) {
        // Reads only position 0. This list has no pull header, so position 0 is the first card.
        View v = list.getAdapter().getView(0, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the exact toast rather than for the screen to finish, because a rejected save,
     * such as an empty number, keeps the screen open for the next try.
     */
    private CardManagerActivity save(CardManagerActivity m, int type, String number, String toast) {
        ((Spinner) m.findViewById(R.id.card_manager_card_type_value_sp)).setSelection(type);
        ((EditText) m.findViewById(R.id.card_manager_card_number_value_et)).setText(number);
        m.findViewById(R.id.card_manager_ensure_change_tv).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        return m;
    }

    private static JSONArray cards() throws Exception {
        return get(Card.getUrlCardList()).getJSONArray("rows");
    }

    @Test
    public void bindsACardAndTheListShowsIt() throws Exception {
        logIn(STUDENT);
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.card_list_card_list_lv);
        // An empty first load shows the no-card layout, so the test waits for it before binding.
        waitFor(() -> list.findViewById(R.id.card_list_no_card_rl).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.title_right_iv).performClick();
        ShadowActivity.IntentForResult bind = shadowOf(list).getNextStartedActivityForResult();
        CardManagerActivity m = open(bind.intent, CardManagerActivity.class);
        // An empty number is refused with a prompt, and the same screen then saves a real number.
        save(m, 1, "", "请输入卡号");
        save(m, 1, "B001", "绑定成功！");
        // Result code 221 marks a bind. Spinner position 1 is stored by the server as type bath.
        assertEquals(221, shadowOf(m).getResultCode());
        assertTrue(m.isFinishing());
        assertEquals("bath", cards().getJSONObject(0).getString("type"));

        // Passing 221 back to the list makes it reload, and the list view becomes visible once it
        // has a card.
        shadowOf(list).receiveResult(bind.intent, 221, null);
        waitFor(() -> lv.getVisibility() == View.VISIBLE);
        assertEquals("洗澡卡", row(lv, R.id.card_list_lv_item_type_tv));
        assertEquals("B001", row(lv, R.id.card_list_lv_item_num_tv));
    }

    @Test
    public void changesAndUnbindsABoundCard() throws Exception {
        logIn(STUDENT);
        get(Card.getUrlBindCard("bath", "B001"));
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.card_list_card_list_lv);
        waitFor(() -> lv.getAdapter() != null);

        lv.performItemClick(null, 0, 0);
        Intent manage = shadowOf(list).getNextStartedActivityForResult().intent;
        CardManagerActivity m = open(manage, CardManagerActivity.class);
        // The spinner starts on the type of the card that was tapped.
        assertEquals("洗澡卡", ((Spinner) m.findViewById(R.id.card_manager_card_type_value_sp)).getSelectedItem());
        save(m, 0, "W002", "修改成功！");
        // Result code 225 marks a change. Position 0 is stored as type water together with the new
        // number.
        assertEquals(225, shadowOf(m).getResultCode());
        assertEquals("water", cards().getJSONObject(0).getString("type"));
        assertEquals("W002", cards().getJSONObject(0).getString("cardNum"));

        shadowOf(list).receiveResult(manage, 225, null);
        // The reload is asynchronous, so the test waits until the row shows the new number.
        waitFor(() -> "W002".equals(row(lv, R.id.card_list_lv_item_num_tv)));
        assertEquals("开水卡", row(lv, R.id.card_list_lv_item_type_tv));
        lv.performItemClick(null, 0, 0);
        m = open(shadowOf(list).getNextStartedActivityForResult().intent, CardManagerActivity.class);
        // On the manager screen the title's right icon unbinds. The result code is 226, and
        // afterwards the server lists no cards.
        m.findViewById(R.id.title_right_iv).performClick();
        waitFor(() -> "解绑成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(226, shadowOf(m).getResultCode());
        assertEquals(0, cards().length());
    }

    @Test
    public void failedBindChangeAndUnbindCloseTheirDialogs() throws Exception {
        logIn(STUDENT);
        Card card = new Card();
        card.setType("洗澡卡");
        card.setCardNum("B001");
        // Both screens are built directly: one with the MANAGER action and a card extra for change
        // and unbind, one with the BIND action for a new card.
        CardManagerActivity m = Robolectric.buildActivity(CardManagerActivity.class,
                new Intent(CardManagerActivity.MANAGER).putExtra("card", card)).setup().get();
        CardManagerActivity bind = Robolectric.buildActivity(CardManagerActivity.class,
                new Intent(CardManagerActivity.BIND)).setup().get();
        ((EditText) bind.findViewById(R.id.card_manager_card_number_value_et)).setText("B002");
        // Once the server is stopped, all three requests fail, and each offline call waits for its
        // own dialog to close.
        server.stop();
        offline(bind.findViewById(R.id.card_manager_ensure_change_tv), "网络连接失败");
        offline(m.findViewById(R.id.card_manager_ensure_change_tv), "网络连接失败");
        offline(m.findViewById(R.id.title_right_iv), "网络连接失败");
    }
}
