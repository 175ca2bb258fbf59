/*
 * Checks paying for a washer program. Scanning a device code opens WasherPayActivity, which loads
 * the washer's programs and prices from the server. Picking a program pays at once, or, when a pay
 * password is set, pays through PasswordInputActivity. Balances are read from the account endpoint
 * and start at 50 for the student, so each payment is checked by the amount taken. next polls for
 * a started activity because payment replies arrive asynchronously.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.bean.User;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WasherPayActivityTest extends StandInTest {

    private static Intent next(Activity a) {
        // A one-slot array lets the lambda store the intent, since captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so once an intent is found it is kept
        // and not fetched again.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private WasherPayActivity open(String deviceNum) {
        WasherPayActivity a = Robolectric.buildActivity(WasherPayActivity.class,
                new Intent().putExtra("deviceNum", deviceNum)).setup().get();
        // The standard row turns visible only after the washer details load, so it marks the
        // screen as ready.
        waitFor(() -> a.findViewById(R.id.wash_type_standard_rl).getVisibility() == View.VISIBLE);
        return a;
    }

    private double balance() throws Exception {
        return get(User.getUrlAccount()).getDouble("value");
    }

    @Test
    public void scanShowsTheModesAndPayingOneOpensTheRecords() throws Exception {
        logIn(STUDENT);
        MyCaptureActivity scanner = Robolectric.buildActivity(MyCaptureActivity.class,
                new Intent().putExtra("type", "mainActivity")).setup().get();
        // With type mainActivity the scanner opens the pay screen for the code instead of
        // returning the code to a caller.
        scanner.handleDecode("W1001");
        Intent pay = next(scanner);
        assertEquals(WasherPayActivity.class.getName(), pay.getComponent().getClassName());
        WasherPayActivity a = Robolectric.buildActivity(WasherPayActivity.class, pay).setup().get();
        waitFor(() -> a.findViewById(R.id.wash_type_bigwash_rl).getVisibility() == View.VISIBLE);
        assertEquals("W1001", text(a, R.id.wash_type_device_num_tv));
        assertEquals("4.5元", text(a, R.id.wash_type_bigwash_price_tv));
        assertEquals("约60分钟", text(a, R.id.wash_type_bigwash_time_tv));
        assertEquals("2.0元", text(a, R.id.wash_type_express_price_tv));

        a.findViewById(R.id.wash_type_bigwash_rl).performClick();
        Intent records = next(a);
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ConsumptionActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(ConsumptionActivity.ACTION_CONSUMPTION, records.getAction());
        // 50 minus 4.5 for the big-wash program leaves 45.5.
        assertEquals(45.5, balance(), 1e-9);
        // Paying marks the washer busy on the server.
        assertEquals(Washer.DEVICE_BUSY, get(Washer.getUrlWasherInfo("W1001")).getJSONObject("washInfo").getInt("status"));
    }

    @Test
    public void withPayPasswordOnTheModeIsPaidThroughThePasswordScreen() throws Exception {
        logIn(STUDENT);
        get(User.initPassword(), "password", "123456");
        WasherPayActivity a = open("W1002");
        a.findViewById(R.id.wash_type_standard_rl).performClick();
        Intent password = next(a);
        // The password screen gets the WashPay action and the device number, which it needs to pay
        // once the password is checked.
        assertEquals("WashPay", password.getAction());
        assertEquals("W1002", password.getStringExtra("deviceNum"));

        PasswordInputActivity p = Robolectric.buildActivity(PasswordInputActivity.class, password).setup().get();
        ((EditText) p.findViewById(R.id.password_input_et)).setText("123456");
        p.findViewById(R.id.password_input_ensure).performClick();
        assertEquals(ConsumptionActivity.class.getName(), next(p).getComponent().getClassName());
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        // The standard program costs 3, so 50 − 3 = 47.
        assertEquals(47, balance(), 1e-9);
    }

    @Test
    public void onlyTheWashersModesShowAndAnOfflineWasherIsRefused() throws Exception {
        logIn(STUDENT);
        WasherPayActivity a = open("W1003");
        // Only the programs this washer offers are shown: spin-dry here, with express hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.wash_type_spindry_rl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.wash_type_express_rl).getVisibility());
        assertEquals("离线，不可使用", text(a, R.id.wash_type_state_tv));
        a.findViewById(R.id.wash_type_spindry_rl).performClick();
        waitFor(() -> "该洗衣机已被占用或故障".equals(ShadowToast.getTextOfLatestToast()));
        // The refused payment leaves the balance at 50.
        assertEquals(50, balance(), 1e-9);
    }
}
