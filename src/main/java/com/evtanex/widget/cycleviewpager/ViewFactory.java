package com.evtanex.widget.cycleviewpager;

import android.content.Context;

/**
 * 轮播图视图工厂：init 保存创建图片视图所用的应用 Context。
 */
public class ViewFactory {
    private static Context context;

    public static void init(Context context) {
        ViewFactory.context = context.getApplicationContext();
    }
}
