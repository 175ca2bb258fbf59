/*
 * Binds each Address to a row showing name, phone, full address and a default badge, and reports
 * taps through the static handler. The edit label sends message what 200 and the row body sends
 * 201, each with the row index under "position" in the message data, so the receiver looks the
 * address up in the same list it gave this adapter.
 */
package com.evtanex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanex.bean.Address;
import com.evtanex.campushousekeeper.R;

import java.util.List;

/**
 * 地址列表；点"编辑"发 200，点地址本身发 201，都带上 "position"
 */
public class AddrAdapter extends BaseAdapter {
	
	/**
	 * 由 AddrActivity 赋值
	 */
	public static Handler handler;
	
	/**
	 * Kept by reference as passed in, so changes made to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	private List<Address> data;
	
	private LayoutInflater inflater;
	
	public AddrAdapter(Context context , List<Address> data ) {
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
		// The row position doubles as the id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A row is inflated and its child views looked up only when no recycled view is offered; a
		// recycled row reuses the holder stored in its tag.
		if ( convertView == null ) {
			
			convertView = inflater.inflate(R.layout.item_lv_act_address, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.body = (LinearLayout) convertView.findViewById(R.id.addr_lv_item_body_ll);
			viewHolder.name = (TextView) convertView.findViewById(R.id.addr_lv_item_name_tv);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.addr_lv_item_phone_tv);
			viewHolder.addr = (TextView) convertView.findViewById(R.id.addr_lv_item_addr_tv);
			viewHolder.defaulted = (TextView) convertView.findViewById(R.id.addr_lv_item_default_tv);
			viewHolder.edit = (TextView) convertView.findViewById(R.id.addr_lv_item_edit_tv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Address address = data.get(position);
		viewHolder.name.setText(address.getOrderName());
		viewHolder.phone.setText(address.getTelephone());
		// Base and detail address are joined with no separator between them.
		viewHolder.addr.setText(address.getAddrBase() + address.getAddrDetail());
		// Both branches set visibility because a recycled row may still carry the previous
		// address's badge state.
		if (address.isDefaulted()) {
			viewHolder.defaulted.setVisibility(View.VISIBLE);
		} else {
			viewHolder.defaulted.setVisibility(View.GONE);
		}
		
		// 每次绑定都重设监听，使 position 是当前显示的行
		viewHolder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendPosition(200, position);
			}
		});
		viewHolder.body.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendPosition(201, position);
			}
		});
		return convertView;
	}
	
	/**
	 * Builds a fresh Message each tap; the static handler must already be assigned, since it is
	 * dereferenced here.
	 */
	private void sendPosition(int what, int position) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		message.setData(bundle);
		message.what = what;
		handler.sendMessage(message);
	}
	
	class ViewHolder {
		LinearLayout body;
		TextView name;
		TextView phone;
		TextView addr;
		TextView defaulted;
		TextView edit;
	}

}
