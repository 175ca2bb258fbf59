/*
 * Shows one consumption record that the caller passes in, and lets the user ask for a refund
 * against it. onCreate copies the order fields out of the intent, and initContent fills the views
 * and wires the two buttons. The submit handler checks the amount and the reason before
 * requestRefund posts them, and the URL reads both again from the text fields. A response with
 * resultCode 1 hands result code 121 back to the caller and closes the screen.
 */
package com.evtanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.OrderInfo;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity{

	private ImageView backIv;
	private TextView titleTv;
	private TextView typeTv;
	private TextView numTv;
	private TextView timeTv;
	private TextView consumptionTv;
	private TextView submitTv;
	private EditText totalPriceEt;
	private EditText reasonEt;
	/**
	 * Copied once in onCreate: consumption is the order value that caps the refund amount, and
	 * orderId names the order on the server.
	 */
	private String type;
	private String num;
	private String time;
	private float consumption;
	private int orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_refund);
		// The caller must put a bundle under the extra key "ConsumptionActivity" that holds a
		// ConsumptionInfo under "consumptionInfo". Without it, getSerializable is called on null
		// and onCreate throws.
		Bundle bundle = getIntent().getBundleExtra("ConsumptionActivity");
		ConsumptionInfo c = (ConsumptionInfo) bundle.getSerializable("consumptionInfo");
		type = c.getOrderType();
		num = c.getOrderNum();
		time = c.getConsume_date();
		consumption = c.getOrderValue();
		orderId = c.getOrderId();
		initContent();
	}

	private void initContent() {

		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.refund_title);

		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setImageResource(R.drawable.title_back);

		submitTv = (TextView) findViewById(R.id.act_refund_submit_tv);
		totalPriceEt = (EditText) findViewById(R.id.act_refund_total_price_et);
		reasonEt = (EditText) findViewById(R.id.act_refund_reason_et);

		typeTv = (TextView) findViewById(R.id.act_refund_type_tv);
		numTv = (TextView) findViewById(R.id.act_refund_num_tv);
		numTv.setText(num);
		timeTv = (TextView) findViewById(R.id.act_refund_time_tv);
		timeTv.setText(time);
		consumptionTv = (TextView) findViewById(R.id.act_refund_consumption_tv);
		// The float goes through Float.toString, so 12.5 shows as "¥ 12.5" and 12 shows as "¥
		// 12.0".
		consumptionTv.setText("¥ " + consumption);

		// Maps the order type to a refund label. type must not be null, and any other value leaves
		// the label as the layout defines it.
		if (type.equals("dry_clean")) {
			typeTv.setText("干洗退款");
		} else if (type.equals("shoe_clean")) {
			typeTv.setText("洗鞋退款");
		} else if (type.equals("washer")) {
			typeTv.setText("洗衣机退款");
		} else if (type.equals("doorTodoor")) {
			typeTv.setText("人工服务退款");
		}

		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submitTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The empty check must come before parseFloat, because parseFloat("") and
				// parseFloat(".") throw NumberFormatException, so a lone decimal point counts as
				// empty. An amount equal to the order value is accepted. With
				// consumption 12.5, entering 12.5 passes and 13 is rejected.
				if (totalPriceEt.getText().toString().replace(".", "").equals("")) {
					ToastUtil.showToast(getApplicationContext(), "请输入退款金额");
				} else if (Float.parseFloat(totalPriceEt.getText().toString()) > consumption) {
					ToastUtil.showToast(getApplicationContext(), "申请退款金额不能超过订单金额");
				} else if (reasonEt.getText().toString().equals("")) {
					ToastUtil.showToast(getApplicationContext(), "请输入退款理由");
				} else {
					requestRefund(orderId);
				}
			}
		});
	}

	private void requestRefund(int orderId) {
		ProgressDialog.show(RefundActivity.this, "正在提交，请稍后");
		// The amount is parsed a second time, now as a double, and goes into the URL with the
		// order id and the reason; the request body is null.
		JsonObjectRequest requestRefund = new JsonObjectRequest(Request.Method.POST,
				OrderInfo.getUrlRefundOrder(orderId, Double.parseDouble(totalPriceEt
				        .getText().toString()), reasonEt.getText().toString()), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Dismissed first, so the dialog closes on every response, even one whose
						// resultCode is missing.
						ProgressDialog.dismiss();
						try {
							// resultCode 1 accepts the request, 2 reports failure and 3 an unknown
							// user; any other code closes the dialog with no message.
							if (response.getInt("resultCode") == 2) {
								ToastUtil.showToast(getApplicationContext(), "申请退款失败");
							} else if (response.getInt("resultCode") == 3) {
								ToastUtil.showToast(getApplicationContext(), "该用户不存在");
							} else if (response.getInt("resultCode") == 1) {
								ToastUtil.showToast(getApplicationContext(), "已收到退款请求，正在审核");
								// Result code 121 tells an activity that started this one for a
								// result that the refund was submitted; it is set before finish so
								// the caller receives it.
								setResult(121);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialog.dismiss();
						ToastUtil.showToast(getApplicationContext(), "退款请求失败，请重新操作");
					}
				});

		CommunicationOut.postForJSONObject(requestRefund);
	}
}
