/*
 * Checks that the scanner, started without a type extra, hands the decoded text back to its caller
 * instead of opening another screen.
 */
package com.evtanex.campushousekeeper.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evtanex.campushousekeeper.data.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCaptureActivityTest {

    @Test
    public void decodedTextGoesBackToTheCaller() {
        MyCaptureActivity a = Robolectric.buildActivity(MyCaptureActivity.class).setup().get();
        // Called directly with the text, as if a code had been read, so no camera is involved.
        a.handleDecode("W1001");
        assertEquals("扫描成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The text comes back under DECODED_CONTENT_KEY with RESULT_OK, and the scanner finishes.
        assertEquals("W1001", shadowOf(a).getResultIntent().getStringExtra(AppConfig.DECODED_CONTENT_KEY));
        assertTrue(a.isFinishing());
    }
}
