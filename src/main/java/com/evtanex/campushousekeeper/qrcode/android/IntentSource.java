/*
 * Lists the possible origins of a scan request, including none.
 */
package com.evtanex.campushousekeeper.qrcode.android;

public enum IntentSource{
    NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE}
