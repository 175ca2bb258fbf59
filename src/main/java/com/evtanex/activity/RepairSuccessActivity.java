/*
 * Confirmation screen shown after a repair report is accepted; it has the repair title and a back
 * arrow that only closes it.
 */
package com.evtanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanex.base.BaseActivity;
import com.evtanex.campushousekeeper.R;

public class RepairSuccessActivity extends BaseActivity {

	private ImageView backIv;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_repair_submit_success);
		initContent();
	}

	public void initContent() {
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.repair_title);

		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setImageResource(R.drawable.title_back);
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// RepairActivity finished itself before starting this screen, so closing it
				// returns to whatever lay beneath the form.
				finish();
			}
		});
	}
}
