/*
 * Shows one order to a courier and sends the one action its state allows. onCreate reads the order
 * passed in the intent, sets up the views from its state, then posts a detail request. The reply
 * fills detailInfo, and showDetail builds the item rows, the progress text and the commit button
 * from it. The nums array is created in showDetail and shared by the plus and minus listeners and
 * by confirmOrder, so confirming relies on the detail having loaded. Every action goes through
 * requestAction, which closes the page on success.
 */
package com.evtanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.adapter.DeliverMainOrderAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.DeliverOrderDetailInfo;
import com.evtanex.bean.DeliverOrderInfo;
import com.evtanex.bean.OrderClothItem;
import com.evtanex.bean.OrderProgressItem;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收派员订单详情：显示订单信息，并按订单状态接单、确认衣物、确认完成
 */
public class DeliverOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleTv;
	private ImageView backIv;

	private TextView typeTv;
	private TextView numTv;
	private TextView stateTv;
	private TextView pickupTimeTv;
	private TextView priceTv;
	private TextView nameTv;
	private TextView telephoneTv;
	private TextView addrTv;
	private TextView userRemarkTv;
	// 衣物清单，每项一行
	private LinearLayout itemsLl;
	// 收派员备注，只在确认衣物时可填
	private EditText ownerRemarkEt;
	// 订单进度
	private TextView progressTv;
	// 接单、确认衣物或确认完成，随订单状态而定
	private TextView commitTv;

	// 订单列表中点开的订单
	private DeliverOrderInfo deliverOrderInfo;
	/**
	 * Taken once from the passed order in onCreate.
	 */
	private int orderId;
	/**
	 * Also set only in onCreate and never updated here. It picks the state text, whether the
	 * remark can be edited, whether the plus and minus buttons appear, the commit label and which
	 * request the commit button sends.
	 */
	private int orderState;
	// 订单详情
	private DeliverOrderDetailInfo detailInfo;
	/**
	 * 收派员清点后的数量，与 detailInfo 的衣物清单一一对应；起初是订单中的数量
	 */
	private int[] nums;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_deliver_order_detail);

		// DeliverMainActivity 把订单放在 "DeliverMainActivity" 这个 Bundle 的 "deliverOrderInfo" 中
		deliverOrderInfo = (DeliverOrderInfo) getIntent().getBundleExtra("DeliverMainActivity")
				.getSerializable("deliverOrderInfo");
		orderId = deliverOrderInfo.getOrderId();
		orderState = deliverOrderInfo.getOrderStatus();

		initContent();
		// Runs after initContent because the reply handler writes into the views looked up there.
		requestOrderDetail();
	}

	private void initContent() {
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.washer_order_detail_title);

		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(this);

		typeTv = (TextView) findViewById(R.id.deliver_order_detail_type_value_tv);
		numTv = (TextView) findViewById(R.id.deliver_order_detail_num_value_tv);
		stateTv = (TextView) findViewById(R.id.deliver_order_detail_state_value_tv);
		// The state text comes from the list entry and is not refreshed by showDetail, so it shows
		// the state the order had when it was opened.
		stateTv.setText(DeliverMainOrderAdapter.getOrderState(orderState));
		pickupTimeTv = (TextView) findViewById(R.id.deliver_order_detail_pickup_time_value_tv);
		priceTv = (TextView) findViewById(R.id.deliver_order_detail_price_value_tv);
		nameTv = (TextView) findViewById(R.id.deliver_order_detail_name_value_tv);
		telephoneTv = (TextView) findViewById(R.id.deliver_order_detail_telephone_value_tv);
		addrTv = (TextView) findViewById(R.id.deliver_order_detail_addr_value_tv);
		userRemarkTv = (TextView) findViewById(R.id.deliver_order_detail_user_remark_value_tv);
		itemsLl = (LinearLayout) findViewById(R.id.deliver_order_detail_items_ll);
		ownerRemarkEt = (EditText) findViewById(R.id.deliver_order_detail_owner_remark_et);
		// The remark can be edited only in the received state, the same state in which
		// confirmOrder reads and sends it.
		ownerRemarkEt.setEnabled(orderState == ConsumptionInfo.ORDER_STATE_RECEIVED);
		progressTv = (TextView) findViewById(R.id.deliver_order_detail_progress_tv);

		commitTv = (TextView) findViewById(R.id.deliver_order_detail_commit_tv);
		commitTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_iv:
			finish();
			break;
		case R.id.deliver_order_detail_commit_tv:
			// States other than these three have no branch, so a click does nothing for them;
			// showDetail also never makes the button visible for them.
			if (orderState == ConsumptionInfo.ORDER_STATE_APPOINT) {
				requestAction(DeliverOrderDetailInfo.getUrlGetOrder(orderId), "接单成功", "接单失败");
			} else if (orderState == ConsumptionInfo.ORDER_STATE_RECEIVED) {
				confirmOrder();
			} else if (orderState == ConsumptionInfo.ORDER_STATE_RUNNING) {
				requestAction(DeliverOrderDetailInfo.getUrlConfirmFinishOrder(orderId), "订单已完成", "确认失败");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 数量有改动时带上各项 clothesId:数量（数量为 0 的不带），后台按此重新计价；没有改动时只带备注
	 */
	private void confirmOrder() {
		String ownerRemark = ownerRemarkEt.getText().toString().trim();
		List<OrderClothItem> items = detailInfo.getItemInfos();
		boolean changed = false;
		StringBuilder clothesIdAndCount = new StringBuilder();
		// Items and nums are walked by the same index; nums was built from this same list in
		// showDetail, so the lengths match. Example: ids 5 and 8 ordered as 2 and 1, counted as 3
		// and 0, give changed = true and the string "5:3", because the zeroed item is left out.
		for (int i = 0; i < items.size(); i++) {
			if (nums[i] != items.get(i).getNum()) {
				changed = true;
			}
			if (nums[i] > 0) {
				if (clothesIdAndCount.length() > 0) {
					clothesIdAndCount.append(",");
				}
				clothesIdAndCount.append(items.get(i).getClothesId()).append(":").append(nums[i]);
			}
		}
		// When every count equals the ordered number, the item string is built but not sent, so an
		// untouched list never triggers repricing.
		if (changed) {
			requestAction(DeliverOrderDetailInfo.getUrlConfirmOrder(orderId, clothesIdAndCount.toString(),
					ownerRemark), "确认成功", "确认失败");
		} else {
			requestAction(DeliverOrderDetailInfo.getUrlConfirmOrder(orderId, ownerRemark), "确认成功", "确认失败");
		}
	}

	private void requestOrderDetail() {
		// Both listeners dismiss the dialog before anything else, so it closes whatever the reply
		// holds.
		ProgressDialog.show(this, "正在加载，请稍后");
		JsonObjectRequest requestOrderDetail = new JsonObjectRequest(Method.POST,
				DeliverOrderDetailInfo.getUrlOrderDetail(orderId), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialog.dismiss();
						try {
							// Any resultCode other than 1 only shows a toast and leaves detailInfo
							// unset and the fields empty.
							if (response.getInt("resultCode") == 1) {
								detailInfo = DeliverOrderDetailInfo
										.getDeliverOrderInfo(response.getJSONObject("value").toString());
								showDetail();
							} else {
								ToastUtil.showToast(getApplicationContext(), "订单详情获取失败");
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
		CommunicationOut.postForJSONObject(requestOrderDetail);
	}

	/**
	 * 接单、确认衣物、确认完成共用：成功后关闭本页，DeliverMainActivity 在 onStart 中重新加载列表
	 */
	private void requestAction(String url, final String successMsg, final String failMsg) {
		// The same dialog and listeners serve all three actions; only the URL and the two toast
		// texts differ.
		ProgressDialog.show(this, "正在提交，请稍后");
		JsonObjectRequest requestAction = new JsonObjectRequest(Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialog.dismiss();
						try {
							// Only success closes the page; a failure or network error keeps it
							// open so the courier can try again.
							if (response.getInt("resultCode") == 1) {
								ToastUtil.showToast(getApplicationContext(), successMsg);
								finish();
							} else {
								ToastUtil.showToast(getApplicationContext(), failMsg);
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
		CommunicationOut.postForJSONObject(requestAction);
	}

	private void showDetail() {
		typeTv.setText(getOrderType(detailInfo.getOrderType()));
		numTv.setText(detailInfo.getOrderNum());
		pickupTimeTv.setText(detailInfo.getPickupTime());
		priceTv.setText(detailInfo.getTotalPrice() + "元");
		nameTv.setText(detailInfo.getOwnerName());
		telephoneTv.setText(detailInfo.getTelephone());
		addrTv.setText(detailInfo.getAddrBase() + detailInfo.getAddrDetail());
		userRemarkTv.setText(detailInfo.getUserRemark());
		ownerRemarkEt.setText(detailInfo.getOwnerRemark());

		// 加减按钮只在已接单（确认衣物前）显示
		List<OrderClothItem> items = detailInfo.getItemInfos();
		// Recreated on every call, so counts start again from the ordered numbers; removeAllViews
		// below keeps rows from piling up if the detail is shown again.
		nums = new int[items.size()];
		itemsLl.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			// A final copy of i, because the click listeners index nums with it long after the
			// loop has ended.
			final int position = i;
			View itemView = getLayoutInflater().inflate(R.layout.item_lv_act_deliver_order_detail, itemsLl, false);
			((TextView) itemView.findViewById(R.id.deliver_order_detail_item_name_tv)).setText(items.get(i).getName());
			((TextView) itemView.findViewById(R.id.deliver_order_detail_item_price_tv))
					.setText(items.get(i).getUnitPrice() + "元/件");
			final TextView itemNumTv = (TextView) itemView.findViewById(R.id.deliver_order_detail_item_num_tv);
			nums[i] = items.get(i).getNum();
			itemNumTv.setText(nums[i] + "");
			if (orderState == ConsumptionInfo.ORDER_STATE_RECEIVED) {
				View reduceIv = itemView.findViewById(R.id.deliver_order_detail_item_reduce_iv);
				reduceIv.setVisibility(View.VISIBLE);
				reduceIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The count stops at 0; an item left at 0 is dropped from the string
						// confirmOrder builds.
						if (nums[position] > 0) {
							nums[position]--;
							itemNumTv.setText(nums[position] + "");
						}
					}
				});
				View addIv = itemView.findViewById(R.id.deliver_order_detail_item_add_iv);
				addIv.setVisibility(View.VISIBLE);
				addIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No upper limit is applied when adding.
						nums[position]++;
						itemNumTv.setText(nums[position] + "");
					}
				});
			}
			itemsLl.addView(itemView);
		}

		// Each progress entry becomes one line of time, two spaces and content, joined by newlines
		// with no trailing newline.
		StringBuilder progress = new StringBuilder();
		for (OrderProgressItem item : detailInfo.getOrderProgress()) {
			if (progress.length() > 0) {
				progress.append("\n");
			}
			progress.append(item.getTime()).append("  ").append(item.getContent());
		}
		progressTv.setText(progress.toString());

		// 待付款、已取消、已完成的订单没有收派员的操作
		if (orderState == ConsumptionInfo.ORDER_STATE_APPOINT) {
			commitTv.setText(R.string.deliver_order_detail_get);
			commitTv.setVisibility(View.VISIBLE);
		} else if (orderState == ConsumptionInfo.ORDER_STATE_RECEIVED) {
			commitTv.setText(R.string.deliver_order_detail_confirm);
			commitTv.setVisibility(View.VISIBLE);
		} else if (orderState == ConsumptionInfo.ORDER_STATE_RUNNING) {
			commitTv.setText(R.string.deliver_order_detail_confirm_finish);
			commitTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any type that matches none of the three constants, including null, gives an empty label.
	 */
	private String getOrderType(String type) {
		String result = "";
		if (ConsumptionInfo.TYPE_DRY_CLEAN.equals(type)) {
			result = "干洗";
		} else if (ConsumptionInfo.TYPE_SHOE_CLEAN.equals(type)) {
			result = "洗鞋";
		} else if (ConsumptionInfo.TYPE_DOOR_TO_DOOR.equals(type)) {
			result = "上门洗衣";
		}
		return result;
	}
}
