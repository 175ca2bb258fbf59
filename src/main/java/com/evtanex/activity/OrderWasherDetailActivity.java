/*
 * Displays one washer order passed in as a ConsumptionInfo and lets the user ask for a refund on
 * it. onCreate copies the order's fields out of that object, then initContent writes them into the
 * text views. The state codes are turned into labels by orderState, deviceStateChange and
 * refundStateChange. The refund button posts the order id and amount to the server. A successful
 * reply, or a child activity returning result code 121, closes this screen with result code 141
 * for the caller.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderWasherDetailActivity extends BaseActivity {
	
	private TextView titleTv, typeTv, numTv, valueTv, deviceNumTv, addrTv, timeTv, stateTv
	, refundTipsTv, refundStateTv, refundValueTv, refundTv;
	private ImageView backIv;
	private String num, deviceNum, addr, time;
	private float value;
	private int state;
	private ConsumptionInfo consumptionInfo;
	
	private int refundState;
	private float refundValue;
	private int deviceState;
	
	private int orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_washer_order_detail);
		
		// The intent must carry a bundle extra named ConsumptionActivity that holds a serializable
		// under consumptionInfo. If the bundle is missing, calling getSerializable on null throws
		// and the screen cannot open.
		consumptionInfo = (ConsumptionInfo)getIntent().getBundleExtra("ConsumptionActivity").getSerializable("consumptionInfo");
		num = consumptionInfo.getOrderNum();
		value = consumptionInfo.getOrderValue();
		deviceNum = consumptionInfo.getDeviceNum();
		addr = consumptionInfo.getConsume_addr();
		time = consumptionInfo.getConsume_date();
		state = consumptionInfo.getConsume_statu();
		LogUtil.e("orderState", state+"");
		
		refundValue = consumptionInfo.getRefundValue();
		refundState = consumptionInfo.getRefundStatus();
		deviceState = consumptionInfo.getDevice_status();
		orderId = consumptionInfo.getOrderId();
		
		LogUtil.e("deviceState", deviceState+"");
		// initContent reads num, value, deviceNum, addr, time and the state fields, so it has to
		// run after they are copied above.
		initContent();
		
		// Refund is offered only for paid, finished orders whose device reported a fault and that have no refund yet
		if(refundState==ConsumptionInfo.REFUND_STATE_NONE && state == ConsumptionInfo.ORDER_STATE_CONPLETE && deviceState!=0 && value>0){
			refundTv.setVisibility(View.VISIBLE);
		}
	}
	
	private void initContent(){
		titleTv = (TextView)findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.washer_order_detail_title);
		
		backIv = (ImageView)findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		typeTv = (TextView)findViewById(R.id.washer_order_type_lv_value_tv);
		typeTv.setText(R.string.washer_order_detail_type_washer);
		
		numTv = (TextView)findViewById(R.id.washer_order_num_lv_value_tv);
		numTv.setText(num);
		
		valueTv = (TextView)findViewById(R.id.washer_order_value_lv_value_tv);
		// The float is concatenated as it is, so 3 shows as 3.0元 and 2.5 as 2.5元; refundValue
		// below is shown the same way.
		valueTv.setText(value+"元");
		
		deviceNumTv = (TextView)findViewById(R.id.washer_order_device_num_lv_value_tv);
		deviceNumTv.setText(deviceNum);
		
		addrTv = (TextView)findViewById(R.id.washer_order_addr_lv_value_tv);
		addrTv.setText(addr);
		
		timeTv = (TextView)findViewById(R.id.washer_order_time_lv_value_tv);
		timeTv.setText(time);
		
		stateTv = (TextView)findViewById(R.id.washer_order_state_lv_value_tv);
		// orderState reads both state and deviceState, which onCreate sets before calling
		// initContent.
		stateTv.setText(orderState());
		
		refundTipsTv = (TextView)findViewById(R.id.washer_order_refund_tips);
		
		refundStateTv = (TextView)findViewById(R.id.washer_order_refund_state_lv_value_tv);
		refundStateTv.setText(refundStateChange());
		
		refundValueTv = (TextView)findViewById(R.id.washer_order_refund_value_lv_value_tv);
		refundValueTv.setText(refundValue+"元");
		
		refundTv = (TextView)findViewById(R.id.washer_order_detail_refund_tv);
		refundTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestWasherRefund();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 121 from a started activity is handled. It is passed up as 141 and this
		// screen closes; any other code is ignored.
		switch (resultCode) {
		case 121:
			setResult(141);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps refundState to its label. A value matching none of the six refund constants leaves the
	 * label empty.
	 */
	private String refundStateChange(){
		String refundStateString = "";
		switch (refundState) {
		case ConsumptionInfo.REFUND_STATE_NONE:
			refundStateString="无退款";
			break;
		case ConsumptionInfo.REFUND_STATE_APPLY:
			refundStateString="申请退款";
			break;
		case ConsumptionInfo.REFUND_STATE_AGREE:
			refundStateString="同意退款";
			break;
		case ConsumptionInfo.REFUND_STATE_REFUSE:
			refundStateString="拒绝退款";
			break;
		case ConsumptionInfo.REFUND_STATE_COMPLETE:
			refundStateString="退款完成";
			break;
		case ConsumptionInfo.REFUND_STATE_TIME_OUT:
			refundStateString="退款超时";
			break;
		default:
			break;
		}
		return refundStateString;
	}
	
	private String orderState(){
		String orderStateString;
		// A completed order takes its label from deviceStateChange rather than a fixed string. Any
		// order state outside the three handled constants gets the default label.
		switch (state) {
		case ConsumptionInfo.ORDER_STATE_UNPAID:
			orderStateString="待付款";
			break;
		case ConsumptionInfo.ORDER_STATE_RUNNING:
			orderStateString="洗衣中";
			break;
		case ConsumptionInfo.ORDER_STATE_CONPLETE:
			orderStateString=deviceStateChange();
			break;
		default:
			orderStateString= "无法获取";
		}
		return orderStateString;
	}
	private String deviceStateChange(){
		String deviceStateString;
		// Device state 0 gets the completed label, and every other value, negative ones included,
		// gets the fault label. This matches the deviceState != 0 test that decides whether the
		// refund button is shown.
		switch (deviceState) {
		case 0:
			deviceStateString="洗衣完成";
			break;
		default:
			deviceStateString="洗衣故障";
		}
		return deviceStateString;
	}
	
	private void requestWasherRefund(){
		// Asks for the whole order amount, value, to be refunded for orderId.
		JsonObjectRequest requestWasherRefund = new JsonObjectRequest(Request.Method.POST, OrderInfo.getUrlRefundOrder(orderId, value, ""), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response.getInt("resultCode")==1){
						ToastUtil.showToast(getApplicationContext(), "已收到你的退款请求，正在审核");
						// Returns 141 to the caller, the same code this screen passes up when a
						// child activity reports 121.
						setResult(141);
						finish();
					}else{
						// Any other resultCode shows the server's message text, and the screen
						// stays open so the button can be tapped again.
						ToastUtil.showToast(getApplicationContext(), response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only shows a toast; the screen stays open and its result is
				// left unset.
				ToastUtil.showToast(getApplicationContext(), "退款请求失败");
			}
		});
		CommunicationOut.postForJSONObject(requestWasherRefund);
	}
}
