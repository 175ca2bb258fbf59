package com.evtanex.activity;

import com.evtanex.base.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity {
}
