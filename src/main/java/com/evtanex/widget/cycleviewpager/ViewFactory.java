package com.evtanex.widget.cycleviewpager;

import android.content.Context;

/**
 * 轮播图视图工厂：init 什么也不做，轮播图的图片视图由 MainActivity 的 getImageView 创建。
 */
public class ViewFactory {
    public static void init(Context context) {
    }
}
