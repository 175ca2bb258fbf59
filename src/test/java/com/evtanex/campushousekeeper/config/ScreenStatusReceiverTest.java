/*
 * Checks that unlocking the screen sets the JPush alias and tags from the signed-in user, and
 * clears the alias once the user goes offline. unlock broadcasts ACTION_USER_PRESENT and checks
 * that a service was started, and push reads the library's current alias or tags by reflection.
 */
package com.evtanex.campushousekeeper.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evtanex.StandInTest;
import com.evtanex.application.MyApplication;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;

public class ScreenStatusReceiverTest extends StandInTest {

    /** What the JPush stand-in holds now (alias or tags). */
    private static Object push(String name) {
        try {
            Field f = JPushInterface.class.getDeclaredField(name);
            f.setAccessible(true);
            // The fields are static, so the instance argument is null.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void unlock() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Runs the receiver, which is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.egoo.wwyf.config.MyService", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void unlockingSetsTheStudentsAliasAndTags() throws Exception {
        int userId = logIn(STUDENT).getUserId();
        unlock();
        // Tags are set only after the started service runs, so they are awaited; the alias is the
        // user id as a string.
        waitFor(() -> Set.of("washer", "refund", "clothes").equals(push("tags")));
        assertEquals(userId + "", push("alias"));

        MyApplication.getInstance().offline();
        unlock();
        // Once offline, the alias becomes an empty string.
        waitFor(() -> "".equals(push("alias")));
    }
}
