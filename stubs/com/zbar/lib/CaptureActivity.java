package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stands in for the ZBar camera scanner screen (the camera is a device, absent here): a plain
 * screen with one line of text. The camera would call handleDecode with the decoded text;
 * openLight only flips a torch flag.
 */
public class CaptureActivity extends Activity {
    private boolean lightOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("将二维码放入框内，即可自动扫描");
        setContentView(textView);
    }

    public void openLight() {
        lightOn = !lightOn;
    }

    /**
     * Called with the decoded text; subclasses route it.
     */
    public void handleDecode(String result) {
    }
}
