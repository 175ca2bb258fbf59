/*
 * Makes each subclass register with AppManager in onCreate and unregister in onDestroy, so the
 * manager's stack follows activities between those two calls.
 */
package com.evtanex.base;

import android.app.Activity;
import android.os.Bundle;

import com.evtanex.application.AppManager;

/**
 * 所有界面的基类：创建时登记到 AppManager，销毁时移出，便于一次关闭全部界面。
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }
}
