/*
 * Shows the washer named by the scanned device number and lets the user pay for one of its wash
 * modes. onCreate reads the "deviceNum" extra, binds the views, then posts a washer-info request
 * whose answer fills the number, address and state texts and reveals a row for each mode listed in
 * "washTypes". Tapping a revealed row first asks the server whether a payment password is on: if
 * so the password screen takes over, otherwise washerPay posts the payment for the chosen mode.
 * All requests go through CommunicationOut.postForJSONObject, and their callbacks write to the
 * view fields set up in initContent.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.User;
import com.evtanex.bean.WashType;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.communication.URLManager;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 
 * 选择洗衣模式页面
 * 
 */
public class WasherPayActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleTv; // 标题中间的文字
	private ImageView backIv; // 标题左边的返回
	private RelativeLayout standardRl; // 标准洗
	private RelativeLayout expressRl; // 快速洗
	private RelativeLayout bigwashRl; // 大件洗
	private RelativeLayout spindryRl; // 脱水
	private TextView deviceNumTv; // 洗衣机编号
	private TextView addrTv; // 洗衣机位置
	private TextView stateTv; // 洗衣机状态
	private TextView standardPriceTv, standardTimeTv; // 标准洗的价格和时间
	private TextView expressPriceTv, expressTimeTv; // 快速洗的价格和时间
	private TextView bigwashPriceTv, bigwashTimeTv; // 大件洗的价格和时间
	private TextView spindryPriceTv, spindryTimeTv; // 脱水的价格和时间
	/**
	 * Read once in onCreate and then used by the info and payment URLs and the password intent;
	 * getStringExtra gives null when the extra is absent.
	 */
	private String deviceNum; // 扫描得到的洗衣机编号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wash_type);
		deviceNum = getIntent().getStringExtra("deviceNum");
		// Runs after setContentView so view lookups made here can find their views.
		initContent();
		// Sent only after initContent, so the response listener finds every view field already
		// assigned.
		requestWasherInfo();
	}
	
	private void initContent() {
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.wash_type_title);

		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(this);

		deviceNumTv = (TextView) findViewById(R.id.wash_type_device_num_tv);
		addrTv = (TextView) findViewById(R.id.wash_type_addr_tv);
		stateTv = (TextView) findViewById(R.id.wash_type_state_tv);

		// 四种模式在洗衣机信息到达前隐藏，只显示该洗衣机有的模式
		standardRl = (RelativeLayout) findViewById(R.id.wash_type_standard_rl);
		standardRl.setOnClickListener(this);
		standardPriceTv = (TextView) findViewById(R.id.wash_type_standard_price_tv);
		standardTimeTv = (TextView) findViewById(R.id.wash_type_standard_time_tv);

		expressRl = (RelativeLayout) findViewById(R.id.wash_type_express_rl);
		expressRl.setOnClickListener(this);
		expressPriceTv = (TextView) findViewById(R.id.wash_type_express_price_tv);
		expressTimeTv = (TextView) findViewById(R.id.wash_type_express_time_tv);

		bigwashRl = (RelativeLayout) findViewById(R.id.wash_type_bigwash_rl);
		bigwashRl.setOnClickListener(this);
		bigwashPriceTv = (TextView) findViewById(R.id.wash_type_bigwash_price_tv);
		bigwashTimeTv = (TextView) findViewById(R.id.wash_type_bigwash_time_tv);

		spindryRl = (RelativeLayout) findViewById(R.id.wash_type_spindry_rl);
		spindryRl.setOnClickListener(this);
		spindryPriceTv = (TextView) findViewById(R.id.wash_type_spindry_price_tv);
		spindryTimeTv = (TextView) findViewById(R.id.wash_type_spindry_time_tv);
	}

	@Override
	public void onClick(View v) {
		// Taps are routed by view id: the back arrow closes the screen, each mode row passes its
		// Washer type constant on, and any other id is ignored.
		switch (v.getId()) {
		case R.id.title_left_iv:
			finish();
			break;
		case R.id.wash_type_standard_rl:
			requestIsNeedPassword(Washer.TYPE_STANDARD_WASH);
			break;
		case R.id.wash_type_express_rl:
			requestIsNeedPassword(Washer.TYPE_QUICK_WASH);
			break;
		case R.id.wash_type_bigwash_rl:
			requestIsNeedPassword(Washer.TYPE_BIG_WASH);
			break;
		case R.id.wash_type_spindry_rl:
			requestIsNeedPassword(Washer.TYPE_SPIN_DRY);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示一种洗衣模式的价格和时间
	 */
	private void showWashType(RelativeLayout rl, TextView priceTv, TextView timeTv, WashType washType) {
		// Both texts are built by string concatenation of the getter values, so the price shows in
		// whatever form its type prints.
		priceTv.setText(washType.getUnitPrice() + "元");
		timeTv.setText("约" + washType.getAverageMinutes() + "分钟");
		// The row is made visible only after its texts are set, so it never appears with stale
		// values; a second entry of the same mode would overwrite the first.
		rl.setVisibility(View.VISIBLE);
	}

	/**
	 * 请求洗衣机信息，回答的 "washInfo" 中 "washTypes" 为该洗衣机的洗衣模式
	 */
	private void requestWasherInfo() {
		JsonObjectRequest requestWasherInfo = new JsonObjectRequest(Request.Method.POST,
				Washer.getUrlWasherInfo(deviceNum), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only resultCode 1 counts as a valid washer; a missing key throws
							// JSONException, which is only logged, so the screen stays unchanged
							// with no message.
							if (response.getInt("resultCode") == 1) {
								JSONObject washInfo = response.getJSONObject(URLManager.WASHER_INFO_RESULT);
								Washer washer = Washer.getWasher(washInfo.toString());
								deviceNumTv.setText(washer.getDeviceNum());
								addrTv.setText(washer.getAddress());
								stateTv.setText(Washer.getStringState(washer.getStatus()));

								// The mode list is parsed on its own from "washTypes"; entries
								// whose type matches none of the four constants fall to default
								// and are ignored.
								List<WashType> washTypes = WashType.getData(washInfo.getJSONArray("washTypes").toString());
								for (WashType washType : washTypes) {
									switch (washType.getWashType()) {
									case Washer.TYPE_STANDARD_WASH:
										showWashType(standardRl, standardPriceTv, standardTimeTv, washType);
										break;
									case Washer.TYPE_QUICK_WASH:
										showWashType(expressRl, expressPriceTv, expressTimeTv, washType);
										break;
									case Washer.TYPE_BIG_WASH:
										showWashType(bigwashRl, bigwashPriceTv, bigwashTimeTv, washType);
										break;
									case Washer.TYPE_SPIN_DRY:
										showWashType(spindryRl, spindryPriceTv, spindryTimeTv, washType);
										break;
									default:
										break;
									}
								}
							} else {
								ToastUtil.showToastLong(getApplicationContext(), "请扫描正确的洗衣机二维码");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Called for Volley failures such as no connection or an error status, not
						// for a resultCode other than 1.
						ToastUtil.showToast(getApplicationContext(), "获取洗衣机信息失败，请重新扫描");
					}
				});
		CommunicationOut.postForJSONObject(requestWasherInfo);
	}

	/**
	 * 问服务器是否开启了支付密码：开启则到密码页付款（密码付款的地址不带洗衣模式，见
	 * Washer.getUrlWasherPay(String)），否则直接按所选模式付款。
	 */
	private void requestIsNeedPassword(final int washType) {
		JsonObjectRequest isNeedPassword = new JsonObjectRequest(Request.Method.POST, User.isOpenPasswrod(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// The password screen is used only when both resultCode and the "value" field
					// equal 1; every other combination, including a failed query, falls through to
					// direct payment.
					if (response.getInt("resultCode") == 1 && response.getInt(URLManager.VALUE) == 1) {
						Intent intent = new Intent(WasherPayActivity.this, PasswordInputActivity.class);
						intent.setAction("WashPay");
						intent.putExtra("deviceNum", deviceNum);
						// This screen stays open beneath the password screen; only a successful
						// direct payment or the back arrow finishes it.
						startActivity(intent);
					} else {
						washerPay(washType);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(getApplicationContext(), "付款失败，请重新支付");
			}
		});
		CommunicationOut.postForJSONObject(isNeedPassword);
	}

	/**
	 * 按洗衣模式付款，成功后打开消费记录
	 */
	private void washerPay(int washType) {
		// Shown before posting; each callback dismisses it as its first step, so it closes on
		// success, on error and on a JSON parse failure alike.
		ProgressDialog.show(this, "正在付款，请稍后");
		JsonObjectRequest requestWasherPay = new JsonObjectRequest(Request.Method.POST, Washer.getUrlWasherPay(deviceNum, washType), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ProgressDialog.dismiss();
				try {
					// Code 1 opens the consumption records and finishes this screen so back does
					// not return to it; codes 2 to 4 each show a toast, and any other code shows
					// nothing.
					if (response.getInt("resultCode") == 1) {
						ToastUtil.showToast(getApplicationContext(), "付款成功");
						Intent intent = new Intent(WasherPayActivity.this, ConsumptionActivity.class);
						intent.setAction(ConsumptionActivity.ACTION_CONSUMPTION);
						startActivity(intent);
						finish();
					} else if (response.getInt("resultCode") == 2) {
						ToastUtil.showToast(getApplicationContext(), "该洗衣机已被占用或故障");
					} else if (response.getInt("resultCode") == 3) {
						ToastUtil.showToast(getApplicationContext(), "交互错误");
					} else if (response.getInt("resultCode") == 4) {
						ToastUtil.showToast(getApplicationContext(), "付款失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialog.dismiss();
				ToastUtil.showToast(getApplicationContext(), "付款失败，请重新支付");
			}
		});
		CommunicationOut.postForJSONObject(requestWasherPay);
	}
}
