package com.evtanex.activity;

import com.evtanex.base.BaseActivity;

public class WashBasketActivity extends BaseActivity {
}
