/*
 * Collects a washer fault report and posts it to the server. The washer number is either typed or
 * filled in by a scan: the scan icon starts MyCaptureActivity, onActivityResult passes the scanned
 * text to requestWasherInfo, and a lookup with resultCode 1 writes the washer's device number into
 * the field. Submitting checks the number and the spinner's problem type. repair then posts them
 * with the optional detail and, on resultCode 1, swaps this screen for RepairSuccessActivity.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.User;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairActivity extends BaseActivity {

	private ImageView backIv;
	private TextView titleTv;
	private TextView submitTv;
	private ImageView scanIv;
	private EditText washerNumEt;
	private EditText otherProblemEt;
	private Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_repair);
		initContent();
	}

	private void initContent() {

		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.repair_title);
		washerNumEt = (EditText) findViewById(R.id.repair_washer_num_et);
		otherProblemEt = (EditText) findViewById(R.id.repair_other_problem_et);
		spinner = (Spinner) findViewById(R.id.repair_problem_type_sp);
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submitTv = (TextView) findViewById(R.id.repair_submit_tv);
		submitTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Trimmed, so a number made only of spaces is rejected as empty.
				String washerNum = washerNumEt.getText().toString().trim();
				if ("".equals(washerNum)) {
					ToastUtil.showToast(getApplicationContext(), "请输入洗衣机编号");
				} else {
					// The text of the selected item is the problem type sent to the server; an
					// item whose text is empty counts as no choice.
					String problemType = spinner.getSelectedItem().toString();
					if (problemType.equals("")) {
						ToastUtil.showToast(getApplicationContext(), "请选择问题类型");
					} else {
						// The extra description is optional and may be sent as an empty string.
						String otherProblem = otherProblemEt.getText().toString().trim();
						repair(washerNum, problemType, otherProblem);
					}
				}
			}
		});

		scanIv = (ImageView) findViewById(R.id.title_right_iv);
		scanIv.setImageResource(R.drawable.title_scan);
		scanIv.setVisibility(View.VISIBLE);
		scanIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepairActivity.this, MyCaptureActivity.class);
				// The "type" extra tells the scanner which screen started it; request code 300 is
				// not checked when the result comes back.
				intent.putExtra("type", "repairActivity");
				startActivityForResult(intent, 300);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// scanner closed without a result
		if (data == null) {
			return;
		}
		String returnedData = data.getStringExtra("data_return");
		LogUtil.e("data_return", "" + returnedData);
		if (returnedData != null && !returnedData.equals("")) {
			requestWasherInfo(returnedData);
		}
	}

	private void repair(String deviceNum, String repairType, String repairDetail) {
		ProgressDialog.show(RepairActivity.this, "正在提交，请稍后");
		// Device number, problem type and detail all go into the URL built by User.getUrlRepair,
		// and the request body is null.
		JsonObjectRequest repair = new JsonObjectRequest(Request.Method.POST, User.getUrlRepair(deviceNum,
				repairType, repairDetail), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ProgressDialog.dismiss();
				try {
					if (response.getInt("resultCode") == 1) {
						ToastUtil.showToast(getApplicationContext(), "提交成功");
						Intent intent = new Intent(RepairActivity.this, RepairSuccessActivity.class);
						// finish comes before startActivity so the form leaves the back stack, and
						// pressing back on the success screen does not reopen it.
						finish();
						startActivity(intent);
					} else {
						// Any resultCode other than 1 is reported as a failed submission.
						ToastUtil.showToast(getApplicationContext(), "提交失败，请重新提交");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialog.dismiss();
				ToastUtil.showToast(getApplicationContext(), "网络连接失败");
			}
		});
		CommunicationOut.postForJSONObject(repair);
	}

	private void requestWasherInfo(String deviceNum) {
		// The lookup shows no progress dialog, so the field stays editable. A successful response
		// overwrites whatever the user typed meanwhile.
		JsonObjectRequest requestWasherInfo = new JsonObjectRequest(Request.Method.POST,
				Washer.getUrlWasherInfo(deviceNum), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("resultCode") == 1) {
								// The "washInfo" object is turned back into a string and parsed by
								// Washer.getWasher.
								Washer washer = Washer.getWasher(response.getJSONObject("washInfo")
										.toString());

								washerNumEt.setText(washer.getDeviceNum());
							} else {
								// Any code other than 1 is treated as a wrong QR code: a long
								// toast shows and the raw response is logged.
								ToastUtil.showToastLong(getApplicationContext(), "请扫描正确的洗衣机二维码");
								LogUtil.e("response", response.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast(getApplicationContext(), "网络连接失败");
					}
				});
		CommunicationOut.postForJSONObject(requestWasherInfo);
	}
}
