/*
 * Binds DeliverOrderInfo rows that show an icon chosen by order type, the order number, time,
 * address and a status text. The status text's color follows the order status. Views are looked up
 * once per inflated row and kept in a ViewHolder set as the view's tag. The status text comes from
 * the static getOrderState, which uses the ConsumptionInfo state constants with its own wording.
 */
package com.evtanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.DeliverOrderInfo;
import com.evtanex.campushousekeeper.R;

import java.util.List;

public class DeliverMainOrderAdapter extends BaseAdapter {
	
	private List<DeliverOrderInfo> data;
	
	private LayoutInflater inflater;
	
	/**
	 * Opaque ARGB colors keyed to order states. The completed color differs from
	 * ConsumptionAdapter's washed value.
	 */
	private int order = 0xff2ece14;   //预约状态颜色
	private int received = 0xff0000ff;// 商家已接单
	private int pay = 0xffa9232e;  //待支付颜色.
	private int washing = 0xfff1c705; //已付款颜色
	private int washed = 0xFF999999;   //订单完成颜色
	
	/**
	 * data is held by reference and must not be null, since getCount calls size on it.
	 */
	public DeliverMainOrderAdapter(Context context , List<DeliverOrderInfo> data ) {
		inflater = LayoutInflater.from(context);
		this.data = data ;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView == null){
			
			// With a null parent, the root layout parameters of the item layout are not resolved
			// against the ListView.
			convertView = inflater.inflate(R.layout.item_lv_act_deliver_main, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.orderIcon = (ImageView) convertView.findViewById(R.id.deliver_main_order_icon_iv);
			viewHolder.orderNumValue = (TextView) convertView.findViewById(R.id.deliver_main_lv_item_order_no_value_tv);
			viewHolder.orderStateValue  = (TextView) convertView.findViewById(R.id.deliver_main_lv_item_order_state_value_tv);
			viewHolder.orderDateValue  = (TextView) convertView.findViewById(R.id.deliver_main_lv_item_order_time_value_tv);
			viewHolder.orderAddrValue = (TextView) convertView.findViewById(R.id.deliver_main_lv_item_order_addr_value_tv);
			
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups
			// below.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// "dry_clean" and "doorTodoor" get the clothes icon and every other type gets the shoe icon;
		// a null type throws here.
		if ( data.get(position).getOrderType().equals("dry_clean") || "doorTodoor".equals(data.get(position).getOrderType()) ) {
			viewHolder.orderIcon.setImageResource(R.drawable.main_clothes);
		} else {
			viewHolder.orderIcon.setImageResource(R.drawable.main_shoes);
		}
		
		// Every value text is rebound on each call, so a recycled row never keeps an earlier
		// order's number, time or address.
		viewHolder.orderNumValue.setText(data.get(position).getOrderNum());
		viewHolder.orderDateValue.setText(data.get(position).getTime());
		viewHolder.orderStateValue.setText(getOrderState(data.get(position).getOrderStatus()));
		viewHolder.orderAddrValue.setText(data.get(position).getAddress());
		
		// The status is read once for the text and again for the color. For example,
		// ORDER_STATE_RUNNING shows the paid text in the washing color.
		int stateValue = data.get(position).getOrderStatus();
		switch (stateValue) {
		case ConsumptionInfo.ORDER_STATE_APPOINT:
			viewHolder.orderStateValue.setTextColor(order);
			break;
		case ConsumptionInfo.ORDER_STATE_UNPAID:
			viewHolder.orderStateValue.setTextColor(pay);
			break;
		case ConsumptionInfo.ORDER_STATE_RUNNING:
			viewHolder.orderStateValue.setTextColor(washing);
			break;
		case ConsumptionInfo.ORDER_STATE_CONPLETE:
			viewHolder.orderStateValue.setTextColor(washed);
			break;
		case ConsumptionInfo.ORDER_STATE_RECEIVED:
			viewHolder.orderStateValue.setTextColor(received);
			break;
		// CANCEL and unknown codes share the completed color.
		default:
			viewHolder.orderStateValue.setTextColor(washed);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Static, so callers need no adapter. Any code outside the six ConsumptionInfo constants gives
	 * the unknown text.
	 */
	public static String getOrderState(int state){
		String result;
		switch (state) {
		case ConsumptionInfo.ORDER_STATE_APPOINT:
			result = "预约";
			break;
		case ConsumptionInfo.ORDER_STATE_UNPAID:
			result = "待付款";
			break;
		case ConsumptionInfo.ORDER_STATE_CANCEL:
			result = "取消";
			break;
		case ConsumptionInfo.ORDER_STATE_RUNNING:
			result = "已付款";
			break;
		case ConsumptionInfo.ORDER_STATE_CONPLETE:
			result = "已完成";
			break;
		case ConsumptionInfo.ORDER_STATE_RECEIVED:
			result = "已接单";
			break;
		default:
			result = "无法获取";
			break;
		}
		return result;
	}
	
	/**
	 * Caches one row's icon and four value views; the layout's name labels are never looked up or
	 * changed.
	 */
	class ViewHolder{		
		ImageView orderIcon ;		
		TextView orderNumValue ;		
		TextView orderStateValue ;		
		TextView orderDateValue ;		
		TextView orderAddrValue ;
	}
}
