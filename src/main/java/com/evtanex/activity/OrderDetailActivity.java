package com.evtanex.activity;

import com.evtanex.base.BaseActivity;

public class OrderDetailActivity extends BaseActivity {
}
