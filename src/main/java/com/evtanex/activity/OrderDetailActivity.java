/*
 * Shows one laundry order to its customer and offers cancel, pay or refund according to the
 * order's state. onCreate takes the order id and state from the intent, sets the buttons with
 * showActions, then loads the detail, which showOrder writes into the rows. Each action that
 * changes the order updates state or refundState locally and calls orderChanged, which redraws the
 * buttons and reloads the detail. Payment can pass through the password page and refund goes
 * through the refund page; both report back through onActivityResult.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.adapter.ConsumptionAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.OrderClothItem;
import com.evtanex.bean.OrderInfo;
import com.evtanex.bean.OrderProgressItem;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.communication.URLManager;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 洗衣订单详情：从消费记录（"FromConsumption"）或消息通知（"FromNotification"）进入，显示订单、
 * 衣物和进度，并按订单状态提供取消、付款或退款；做过其中一项后结果为 131，并重新加载订单。
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The intent action that marks entry with a full consumption record; any other action is read
	 * as the notification path.
	 */
	private static final String FROM_CONSUMPTION = "FromConsumption";

	private TextView titleTv; // 标题
	private ImageView backIv; // 返回
	private TextView numTv; // 订单号
	private TextView stateTv; // 订单状态
	private TextView totalPriceTv; // 订单总价
	private TextView nameTv; // 联系人
	private TextView phoneTv; // 联系电话
	private TextView addrTv; // 地址
	private TextView userRemarkTv; // 用户备注
	private TextView ownerRemarkTv; // 商家备注
	private LinearLayout clothLl; // 衣物清单
	private LinearLayout progressLl; // 订单进度
	private TextView cancelTv; // 取消订单
	private TextView payTv; // 付款
	private TextView refundTv; // 申请退款

	private ConsumptionInfo consumptionInfo; // 从消费记录进入时的订单，退款页要用它
	private int orderId;
	private int state; // 订单状态，见 ConsumptionInfo.ORDER_STATE_*
	private int refundState; // 退款状态，见 ConsumptionInfo.REFUND_STATE_*

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_detail);

		// 从消费记录进入时带着整条记录，从消息通知进入时只有订单号和状态
		if (FROM_CONSUMPTION.equals(getIntent().getAction())) {
			consumptionInfo = (ConsumptionInfo) getIntent().getBundleExtra("ConsumptionActivity").getSerializable("consumptionInfo");
			orderId = consumptionInfo.getOrderId();
			state = consumptionInfo.getConsume_statu();
			refundState = consumptionInfo.getRefundStatus();
		} else {
			// The notification path carries no refund status, so refundState stays 0 and
			// consumptionInfo stays null; with a null record showActions never shows the refund
			// button.
			orderId = getIntent().getIntExtra("orderId", 0);
			state = getIntent().getIntExtra("orderState", 0);
		}

		initContent();
		// showActions needs only the values from the intent, so the buttons appear before the
		// detail reply arrives.
		showActions();
		requestOrderDetail();
	}

	private void initContent() {
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.washer_order_detail_title);

		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(this);

		numTv = (TextView) findViewById(R.id.order_detail_num_tv);
		stateTv = (TextView) findViewById(R.id.order_detail_state_tv);
		totalPriceTv = (TextView) findViewById(R.id.order_detail_total_price_tv);
		nameTv = (TextView) findViewById(R.id.order_detail_name_tv);
		phoneTv = (TextView) findViewById(R.id.order_detail_phone_tv);
		addrTv = (TextView) findViewById(R.id.order_detail_addr_tv);
		userRemarkTv = (TextView) findViewById(R.id.order_detail_user_remark_tv);
		ownerRemarkTv = (TextView) findViewById(R.id.order_detail_owner_remark_tv);
		clothLl = (LinearLayout) findViewById(R.id.order_detail_cloth_ll);
		progressLl = (LinearLayout) findViewById(R.id.order_detail_progress_ll);

		cancelTv = (TextView) findViewById(R.id.order_detail_cancel_tv);
		cancelTv.setOnClickListener(this);
		payTv = (TextView) findViewById(R.id.order_detail_pay_tv);
		payTv.setOnClickListener(this);
		refundTv = (TextView) findViewById(R.id.order_detail_refund_tv);
		refundTv.setOnClickListener(this);
	}

	/**
	 * 付款前（预约、已接单、待付款）可取消，待付款可付款，已付款且未退款的可退款；
	 * 退款页要用消费记录，所以只在从消费记录进入时提供退款。
	 */
	private void showActions() {
		// The state text comes from the local fields, not from the loaded detail, so it changes
		// only when this class updates state or refundState.
		stateTv.setText(ConsumptionAdapter.getOrderState(state, refundState));
		// Example: an unpaid order shows cancel and pay; a running order opened from the
		// consumption list with no refund shows only refund; a cancelled order matches neither
		// group and shows no button.
		boolean beforePay = state == ConsumptionInfo.ORDER_STATE_APPOINT
				|| state == ConsumptionInfo.ORDER_STATE_RECEIVED || state == ConsumptionInfo.ORDER_STATE_UNPAID;
		boolean paid = state == ConsumptionInfo.ORDER_STATE_RUNNING || state == ConsumptionInfo.ORDER_STATE_CONPLETE;
		cancelTv.setVisibility(beforePay ? View.VISIBLE : View.GONE);
		payTv.setVisibility(state == ConsumptionInfo.ORDER_STATE_UNPAID ? View.VISIBLE : View.GONE);
		refundTv.setVisibility(consumptionInfo != null && paid && refundState == ConsumptionInfo.REFUND_STATE_NONE
				? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_iv:
			finish();
			break;
		case R.id.order_detail_cancel_tv:
			cancelOrder();
			break;
		case R.id.order_detail_pay_tv:
			requestIsNeedPassword();
			break;
		case R.id.order_detail_refund_tv:
			Intent intent = new Intent(OrderDetailActivity.this, RefundActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("consumptionInfo", consumptionInfo);
			intent.putExtra("ConsumptionActivity", bundle);
			// The request code is never checked in onActivityResult; only the result code is used.
			startActivityForResult(intent, 120);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 321：密码页付款成功；121：退款申请已提交
		switch (resultCode) {
		// Payment made on the password page moves the order to running, the same state payOrder
		// sets on success.
		case 321:
			state = ConsumptionInfo.ORDER_STATE_RUNNING;
			orderChanged();
			break;
		case 121:
			refundState = ConsumptionInfo.REFUND_STATE_APPLY;
			orderChanged();
			break;
		// Any other result, such as leaving either page without acting, leaves the order as shown.
		default:
			break;
		}
	}

	/**
	 * 订单有变：告诉消费记录重新加载（131），并刷新本页
	 */
	private void orderChanged() {
		// The result is only set, not followed by finish, so the page stays open and the caller
		// receives 131 whenever the page closes.
		setResult(131);
		showActions();
		requestOrderDetail();
	}

	private void showOrder(OrderInfo orderInfo) {
		numTv.setText(orderInfo.getOrderNum());
		totalPriceTv.setText(orderInfo.getTotalPrice() + "元");
		nameTv.setText(orderInfo.getOwnerName());
		phoneTv.setText(orderInfo.getTelephone());
		addrTv.setText(orderInfo.getAddrBase() + orderInfo.getAddrDetail());
		userRemarkTv.setText(orderInfo.getUserRemark());
		ownerRemarkTv.setText(orderInfo.getOwnerRemark());

		LayoutInflater inflater = LayoutInflater.from(this);
		// Both lists are cleared first because orderChanged reloads the detail into the same page.
		clothLl.removeAllViews();
		for (OrderClothItem item : orderInfo.getItemInfos()) {
			View row = inflater.inflate(R.layout.item_lv_act_wash_book, clothLl, false);
			((TextView) row.findViewById(R.id.act_wash_book_lv_tv)).setText(item.getName());
			((TextView) row.findViewById(R.id.act_wash_book_lv_num_tv)).setText("x" + item.getNum());
			((TextView) row.findViewById(R.id.act_wash_book_lv_price_tv)).setText("\uffe5" + item.getUnitPrice());
			clothLl.addView(row);
		}
		progressLl.removeAllViews();
		for (OrderProgressItem item : orderInfo.getOrderProgress()) {
			View row = inflater.inflate(R.layout.item_lv_act_order_detail_progress, progressLl, false);
			((TextView) row.findViewById(R.id.act_order_detail_progress_content_tv)).setText(item.getContent());
			((TextView) row.findViewById(R.id.act_order_detail_progress_time_tv)).setText(item.getTime());
			progressLl.addView(row);
		}
	}

	/**
	 * 请求订单详情，订单在回答的 "value" 中
	 */
	private void requestOrderDetail() {
		// No progress dialog here, so the reload after an action runs quietly.
		JsonObjectRequest requestOrderDetail = new JsonObjectRequest(Request.Method.POST, OrderInfo.getUrlOrderDetail(orderId), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("resultCode") == 1) {
						// A resultCode other than 1 shows a toast and keeps whatever the page last
						// showed.
						showOrder(OrderInfo.getOrderInfo(response.getJSONObject(URLManager.VALUE).toString()));
					} else {
						ToastUtil.showToast(getApplicationContext(), "获取订单详情失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(getApplicationContext(), "获取订单详情失败");
			}
		});
		CommunicationOut.postForJSONObject(requestOrderDetail);
	}

	private void cancelOrder() {
		ProgressDialog.show(this, "正在取消订单，请稍后");
		JsonObjectRequest cancelOrder = new JsonObjectRequest(Request.Method.POST, OrderInfo.getUrlCancelOrder(orderId), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ProgressDialog.dismiss();
				try {
					if (response.getInt("resultCode") == 1) {
						ToastUtil.showToast(getApplicationContext(), "订单已取消");
						// Set before orderChanged so that showActions hides all three buttons for
						// the cancelled order.
						state = ConsumptionInfo.ORDER_STATE_CANCEL;
						orderChanged();
					} else {
						ToastUtil.showToast(getApplicationContext(), "订单取消失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialog.dismiss();
				ToastUtil.showToast(getApplicationContext(), "订单取消失败，请重新操作");
			}
		});
		CommunicationOut.postForJSONObject(cancelOrder);
	}

	/**
	 * 问服务器是否开启了支付密码：开启则到密码页付款（成功时它回 321），否则直接付款
	 */
	private void requestIsNeedPassword() {
		// The password page is used only when resultCode is 1 and value is 1; any other reply goes
		// straight to payOrder.
		JsonObjectRequest isNeedPassword = new JsonObjectRequest(Request.Method.POST, User.isOpenPasswrod(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("resultCode") == 1 && response.getInt(URLManager.VALUE) == 1) {
						Intent intent = new Intent(OrderDetailActivity.this, PasswordInputActivity.class);
						// The action and the orderId tell the password page what to pay; its
						// result comes back through onActivityResult.
						intent.setAction("DryCleanPay");
						intent.putExtra("orderId", orderId);
						startActivityForResult(intent, 320);
					} else {
						payOrder();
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

	private void payOrder() {
		ProgressDialog.show(this, "正在付款，请稍后");
		JsonObjectRequest payOrder = new JsonObjectRequest(Request.Method.POST, OrderInfo.getUrlPayOrder(orderId), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ProgressDialog.dismiss();
				try {
					// Only code 1 changes the order; codes 2 and 3 show a toast and any other code
					// shows nothing.
					if (response.getInt("resultCode") == 1) {
						ToastUtil.showToast(getApplicationContext(), "付款成功");
						state = ConsumptionInfo.ORDER_STATE_RUNNING;
						orderChanged();
					} else if (response.getInt("resultCode") == 2) {
						ToastUtil.showToast(getApplicationContext(), "付款失败，请重新支付!");
					} else if (response.getInt("resultCode") == 3) {
						ToastUtil.showToast(getApplicationContext(), "余额不足，请充值");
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
		CommunicationOut.postForJSONObject(payOrder);
	}
}
