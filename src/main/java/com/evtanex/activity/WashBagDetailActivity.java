/*
 * Shows the remark text passed in the "remark" extra, with each Chinese full stop turned into a
 * line break, and closes when the close text is tapped.
 */
package com.evtanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtanex.base.BaseActivity;
import com.evtanex.campushousekeeper.R;

public class WashBagDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wash_bag_detail);

		String remark = getIntent().getStringExtra("remark");
		// For example, "A。B" is displayed as A and B on two lines.
		remark = remark.replace("。", "\n");

		TextView detailTv = (TextView) findViewById(R.id.act_wash_bag_detail_tv);
		detailTv.setText(remark);
		TextView closeDialog = (TextView) findViewById(R.id.act_wash_bag_close_tv);
		closeDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WashBagDetailActivity.this.finish();
			}
		});
	}
}
