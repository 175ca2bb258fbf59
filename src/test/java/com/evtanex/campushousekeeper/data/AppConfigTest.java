/*
 * Checks AppConfig's fixed version-check address, the APK download address built from URLBase and
 * a version code, and the version code and name it reads for the package under test.
 */
package com.evtanex.campushousekeeper.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void versionAddressesAndThisPackagesVersion() {
        assertEquals("https://www2.campus-service.example/user/version/getLastVersion?platform=1", AppConfig.getLastVersion());
        // The code passed in is appended as the code query parameter.
        assertEquals(AppConfig.URLBase + "/order/updateAndroidTimes?code=12", AppConfig.getApkDown(12));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(1, AppConfig.getVerCode(app));
        assertEquals("1.0", AppConfig.getVerName(app));
    }
}
