package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void studentHomeOpensWithFindWashersPrompt() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(a.getString(R.string.main_title),
                ((TextView) a.findViewById(R.id.title_center_tv)).getText().toString());
        assertNotNull(a.getFragmentManager().findFragmentById(R.id.act_main_fragment_cycle_viewpager));
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_unlogin_washer_rl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.main_washer_lv).getVisibility());
    }

    @Test
    public void courierMainOpensWithLoginPrompt() {
        DeliverMainActivity a = Robolectric.buildActivity(DeliverMainActivity.class).setup().get();
        assertEquals(a.getString(R.string.deliver_main_title),
                ((TextView) a.findViewById(R.id.title_center_tv)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.deliver_login_first_tv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.deliver_main_order_lv).getVisibility());
    }
}
