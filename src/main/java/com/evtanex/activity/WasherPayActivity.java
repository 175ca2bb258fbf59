package com.evtanex.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanex.base.BaseActivity;
import com.evtanex.campushousekeeper.R;

/**
 * 
 * 选择洗衣模式页面
 * 
 */
public class WasherPayActivity extends BaseActivity {
	private TextView titleTv; // 标题中间的文字
	private ImageView backIv; // 标题左边的返回
	private RelativeLayout standardRl; // 标准洗
	private RelativeLayout expressRl; // 快速洗
	private RelativeLayout bigwashRl; // 大件洗
	private RelativeLayout spindryRl; // 脱水
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wash_type);
		// Runs after setContentView so view lookups made here can find their views.
		initContent();
	}
	
	private void initContent() {
		
	}
}
