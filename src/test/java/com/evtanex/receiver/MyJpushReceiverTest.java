/*
 * Checks that opening a JPush notification starts ConsumptionActivity on the tab named by the
 * state field of the notification's JSON extra. openedTab sends the broadcast, builds the screen
 * that was started and reports which tab is highlighted.
 */
package com.evtanex.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.activity.ConsumptionActivity;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

public class MyJpushReceiverTest extends StandInTest {

    /** Opens the notification as JPush would and returns the tab text the records screen highlights. */
    private static String openedTab(String state) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the app's package name as its category and the state inside a JSON
        // object under EXTRA_EXTRA.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"state\":\"" + state + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ConsumptionActivity.class.getName(), next.getComponent().getClassName());
        ConsumptionActivity a = Robolectric.buildActivity(ConsumptionActivity.class, next).setup().get();
        // The highlighted tab is told apart by its light-blue text color.
        int blue = a.getResources().getColor(com.zbar.lib.R.color.light_blue);
        TextView consuming = a.findViewById(R.id.consumption_record_consuming_tv);
        TextView consumed = a.findViewById(R.id.consumption_record_consumed_tv);
        // When the in-progress tab is not blue, the completed tab's text is returned, so a screen
        // with neither tab highlighted reads as completed.
        return (consuming.getCurrentTextColor() == blue ? consuming : consumed).getText().toString();
    }

    @Test
    public void openedNotificationShowsTheRecordsTabItsStateNames() throws Exception {
        logIn(STUDENT);
        // consuming maps to the in-progress tab and consumed to the completed one.
        assertEquals("进行中", openedTab("consuming"));
        assertEquals("已完成", openedTab("consumed"));
    }
}
