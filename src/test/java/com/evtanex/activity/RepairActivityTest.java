/*
 * Tests the washer repair report. The washer number is typed or scanned, and a problem type and
 * text are chosen. A successful submit shows a toast, opens RepairSuccessActivity and leaves the
 * washer in status 3 on the server. Scanning goes through MyCaptureActivity, started for a result,
 * whose decoded code comes back to fill the number field.
 */
package com.evtanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.evtanex.StandInTest;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RepairActivityTest extends StandInTest {

    private static EditText number(RepairActivity a) {
        return a.findViewById(R.id.repair_washer_num_et);
    }

    @Test
    public void typedNumberIsReportedAndSuccessShown() throws Exception {
        logIn(STUDENT);
        RepairActivity a = Robolectric.buildActivity(RepairActivity.class).setup().get();
        number(a).setText("W1001");
        ((Spinner) a.findViewById(R.id.repair_problem_type_sp)).setSelection(2);
        ((EditText) a.findViewById(R.id.repair_other_problem_et)).setText("门关不上 & 漏水");
        a.findViewById(R.id.repair_submit_tv).performClick();
        waitFor(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(RepairSuccessActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, get(Washer.getUrlWasherInfo("W1001")).getJSONObject("washInfo").getInt("status"));
    }

    @Test
    public void scannedNumberFillsTheFormAndAnEmptyOneIsAskedFor() throws Exception {
        logIn(STUDENT);
        RepairActivity a = Robolectric.buildActivity(RepairActivity.class).setup().get();
        a.findViewById(R.id.repair_submit_tv).performClick();
        assertEquals("请输入洗衣机编号", ShadowToast.getTextOfLatestToast());

        // The scanner is started for a result with type repairActivity, and its result intent is
        // handed back unchanged below.
        a.findViewById(R.id.title_right_iv).performClick();
        IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("repairActivity", scan.intent.getStringExtra("type"));
        MyCaptureActivity scanner = Robolectric.buildActivity(MyCaptureActivity.class, scan.intent).setup().get();
        scanner.handleDecode("W1002");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        waitFor(() -> "W1002".equals(number(a).getText().toString()));
    }

    @Test
    public void failedReportAndLookupSaySo() throws Exception {
        logIn(STUDENT);
        RepairActivity a = Robolectric.buildActivity(RepairActivity.class).setup().get();
        number(a).setText("W1001");
        server.stop();
        a.findViewById(R.id.repair_submit_tv).performClick();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The reset means the next wait can only be met by a toast from the lookup, not by the one
        // left from the report.
        ShadowToast.reset();
        // Request code 300 with a data_return extra is fed straight into onActivityResult; with
        // the server stopped, the number lookup it triggers fails with the same toast.
        a.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("data_return", "W1002"));
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
