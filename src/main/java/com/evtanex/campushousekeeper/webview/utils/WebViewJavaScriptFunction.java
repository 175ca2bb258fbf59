/*
 * Single-method callback receiving a tag string; implementers decide what each tag triggers.
 */
package com.evtanex.campushousekeeper.webview.utils;

public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}
