/*
 * Robolectric tests of the three-level school, campus and dormitory picker, run against the
 * LaundryServer. A level is identified by the names in its rows. pick taps a row and waits for the
 * next level's names. Back steps up one level, and leaves only from schools. A final dormitory tap
 * finishes with result 301, the joined address text and the dormitory id.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class AddrSelectActivityTest extends StandInTest {

    private static List<String> rows(ListView lv) {
        List<String> names = new ArrayList<>();
        // Reads each row's name from a fresh adapter view. A missing adapter yields an empty list.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            names.add(((TextView) lv.getAdapter().getView(i, null, lv)
                    .findViewById(R.id.addr_select_lv_item_name_tv)).getText().toString());
        return names;
    }

    private static void pick(AddrSelectActivity a, int position, List<String> nextLevel) {
        ListView lv = a.findViewById(R.id.addr_select_lv);
        // With a null view, performItemClick fires the item listener directly, with position and
        // id the same.
        lv.performItemClick(null, position, position);
        waitFor(() -> rows(lv).equals(nextLevel));
    }

    private static String title(AddrSelectActivity a) {
        return ((TextView) a.findViewById(R.id.title_center_tv)).getText().toString();
    }

    @Test
    public void picksSchoolCampusDormitoryForTheProfile() throws Exception {
        logIn(STUDENT);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_info_select_school_rl).performClick();
        Intent request = shadowOf(info).getNextStartedActivity();
        AddrSelectActivity a = Robolectric.buildActivity(AddrSelectActivity.class, new Intent(request)).setup().get();
        ListView lv = a.findViewById(R.id.addr_select_lv);
        waitFor(() -> rows(lv).equals(List.of("东方大学", "滨海学院")));

        // The second school's campuses, under the campus title.
        pick(a, 1, List.of("北校区", "西校区"));
        assertEquals(a.getString(R.string.addr_select_title_campus), title(a));
        // Back from campuses returns to the school list and title without finishing.
        a.findViewById(R.id.title_left_iv).performClick();
        assertEquals(List.of("东方大学", "滨海学院"), rows(lv));
        assertEquals(a.getString(R.string.addr_select_title_school), title(a));

        pick(a, 0, List.of("主校区", "南校区"));
        pick(a, 1, List.of("兰园3号楼", "兰园4号楼"));
        assertEquals(a.getString(R.string.addr_select_title_dormitory), title(a));
        // Hardware back behaves like the title icon: from dormitories it returns to campuses and
        // keeps the activity open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals(List.of("主校区", "南校区"), rows(lv));
        pick(a, 0, List.of("梅园1号楼", "梅园2号楼"));
        lv.performItemClick(null, 1, 1);

        ShadowActivity shadow = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(301, shadow.getResultCode());
        // The result joins the school, campus and dormitory names. 112 is the id the server gives
        // that building.
        assertEquals("东方大学主校区梅园2号楼", shadow.getResultIntent().getStringExtra("addr"));
        assertEquals(112, shadow.getResultIntent().getIntExtra("dormitoryId", 0));
        // Fed back to the profile screen, which shows the address text in its campus field.
        shadowOf(info).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("东方大学主校区梅园2号楼",
                ((EditText) info.findViewById(R.id.user_info_select_campus_et)).getText().toString());
    }

    @Test
    public void aTapBeforeTheNextLevelArrivesCountsAtTheShownLevel() throws Exception {
        AddrSelectActivity a = Robolectric.buildActivity(AddrSelectActivity.class,
                new Intent(AddrSelectActivity.ACTION_ADDR_USER)).setup().get();
        ListView lv = a.findViewById(R.id.addr_select_lv);
        waitFor(() -> rows(lv).size() == 2);
        // A tap while the next level is loading still counts at the level shown. The school tap
        // before campuses arrive and the campus tap before dormitories arrive leave the final path
        // unchanged.
        lv.performItemClick(null, 0, 0);
        pick(a, 0, List.of("主校区", "南校区"));
        lv.performItemClick(null, 0, 0);
        pick(a, 0, List.of("梅园1号楼", "梅园2号楼"));
        lv.performItemClick(null, 1, 1);
        assertEquals("东方大学主校区梅园2号楼", shadowOf(a).getResultIntent().getStringExtra("addr"));
    }

    @Test
    public void laundryAddressListsOnlyCampusesWithTheServiceAndBackLeavesAtSchools() throws Exception {
        logIn(STUDENT);
        AddrSelectActivity a = Robolectric.buildActivity(AddrSelectActivity.class,
                new Intent(AddrSelectActivity.ACTION_ADDR_CLOTH)).setup().get();
        waitFor(() -> rows(a.findViewById(R.id.addr_select_lv)).size() == 2);
        // Laundry mode lists only campuses that offer the service, so the second school shows one
        // campus.
        pick(a, 1, List.of("北校区"));
        a.findViewById(R.id.title_left_iv).performClick();
        // A second back from schools finishes with code 0, the canceled result.
        a.findViewById(R.id.title_left_iv).performClick();
        assertTrue(a.isFinishing());
        assertEquals(0, shadowOf(a).getResultCode());
    }
}
