/*
 * Scanner screen built on the library CaptureActivity. It asks for permissions and turns on the
 * light at start, then hands decoded text back to the launching activity and closes.
 */
package com.evtanex.campushousekeeper.webview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.evtanex.campushousekeeper.data.AppConfig;
import com.zbar.lib.CaptureActivity;

public class MyCaptureActivity extends CaptureActivity {
    String data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        boolean storageGranted = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.evtanex.campushousekeeper"));
        boolean cameraGranted = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CAMERA", "com.evtanex.campushousekeeper"));

        // Only the camera grant decides whether to ask; both permissions are requested together
        // with request code 1. openLight runs without waiting for the answer.
        if (!cameraGranted) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1);

        }
        openLight();
    }

    @Override
    public void handleDecode(String result) {
        // The base class handles the decode first, before the result is returned.
        super.handleDecode(result);
        if (result != null) {
            Log.e("sys", "" + result);
            Toast.makeText(this, "扫描成功", Toast.LENGTH_SHORT).show();
            // The launching intent is reused as the result data, and both extras receive the same
            // decoded text.
            Intent intent = this.getIntent();
            intent.putExtra(AppConfig.DECODED_CONTENT_KEY, result);
            intent.putExtra(AppConfig.DECODED_BITMAP_KEY, result);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
        }

    }
}
