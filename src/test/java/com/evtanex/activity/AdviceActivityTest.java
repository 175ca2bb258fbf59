/*
 * Drives the advice screen under Robolectric as a logged-in student. The advise helper taps the
 * fourth rating star, types the feedback and taps send, and each test then checks the rating
 * label, the toast, or what the server now holds. The failure test stops the server before
 * sending, then reuses CardActivityTest's offline helper to wait for the waiting dialog to close
 * and to check the network-failure toast.
 */
package com.evtanex.activity;

import static com.evtanex.activity.CardActivityTest.offline;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.evtanex.StandInTest;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AdviceActivityTest extends StandInTest {

    private AdviceActivity advise(String text) throws Exception {
        logIn(STUDENT);
        AdviceActivity a = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        a.findViewById(R.id.advice_ratingbar_4).performClick();
        ((EditText) a.findViewById(R.id.advice_feedback_et)).setText(text);
        a.findViewById(R.id.advice_advise_tv).performClick();
        return a;
    }

    @Test
    public void ratedFeedbackIsSent() throws Exception {
        AdviceActivity a = advise("希望增加烘干机 & 吹风机");
        assertEquals("4分", ((TextView) a.findViewById(R.id.advice_rating_value_tv)).getText().toString());
        // The send runs asynchronously, so the test waits for the screen to finish before reading
        // the toast that its reply produced.
        waitFor(a::isFinishing);
        assertEquals("您的建议反馈成功，谢谢！", ShadowToast.getTextOfLatestToast());
        // Sending the same text straight to the server must return resultCode 4, which shows the
        // screen's own send already reached it.
        String again = User.getUrlAdvice("希望增加烘干机 & 吹风机");
        assertEquals("stand-in already holds it", 4, get(again).getInt("resultCode"));
    }

    @Test
    public void emptyFeedbackIsAskedFor() throws Exception {
        // Text made only of spaces counts as empty, so the screen asks for input instead of
        // sending.
        advise("   ");
        assertEquals("请输入您的建议，谢谢！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedFeedbackClosesTheDialog() throws Exception {
        logIn(STUDENT);
        AdviceActivity a = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.advice_feedback_et)).setText("希望增加烘干机");
        // With the server stopped before the tap, the request fails.
        server.stop();
        offline(a.findViewById(R.id.advice_advise_tv), "网络连接失败");
    }
}
