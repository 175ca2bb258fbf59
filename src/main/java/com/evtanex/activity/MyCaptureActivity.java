/*
 * Extends the ZBar CaptureActivity, turning on the light at start and acting on a decoded code
 * according to the "type" extra. For "mainActivity" it opens WasherPayActivity with the code as
 * deviceNum, but only when the network is connected. For "repairActivity" it returns the code to
 * the caller under "data_return". The back key returns an empty code to repairActivity callers.
 * The extra must be present, since type is compared with equals directly.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evtanex.utils.NetworkCheckUtil;
import com.evtanex.utils.ToastUtil;
import com.zbar.lib.CaptureActivity;

public class MyCaptureActivity extends CaptureActivity {

    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Uses the parent scanner's light control right after setup.
        openLight();
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
    }


    /**
     * 返回按钮监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            /**
             * 判断一下不同的返回来源，做不同的回退
             */
            if (type.equals("repairActivity")) {

                Intent intent = new Intent();
                // The caller still gets RESULT_OK, but with an empty code, so it can tell that the
                // user went back without scanning.
                intent.putExtra("data_return", "");
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleDecode(String result) {
        // The parent scanner handles the result first; for types other than the two checked here,
        // nothing more happens.
        super.handleDecode(result);
        if (type.equals("mainActivity")) {
            //判断：联网是否成功

            NetworkCheckUtil netWorkConnect = new NetworkCheckUtil(this);
            // With no network the scanner closes with a toast and the payment screen is not
            // opened.
            if (!netWorkConnect.isNetWorkConnected()) {
                ToastUtil.showToast(getApplicationContext(), "请将设备连接网络!!");
                finish();
            } else {
                /**
                 * 跳入支付页面时传递二位码数据
                 */
                Intent intent = new Intent(MyCaptureActivity.this, WasherPayActivity.class);
                intent.putExtra("deviceNum", result);
                startActivity(intent);
                finish();
            }
        } else if (type.equals("repairActivity")) {
            Intent intent = new Intent();
            intent.putExtra("data_return", result);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

}
