package com.evtanex.activity;

import com.evtanex.base.BaseActivity;

public class WashBookActivity extends BaseActivity {
}
