/*
 * Fills a list with School items, each row showing only the item's name from getName. Rows are
 * inflated once and then reused through a ViewHolder kept in the view's tag, and the item id is
 * simply its position in the given list, which is held by reference.
 */
package com.evtanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtanex.bean.School;
import com.evtanex.campushousekeeper.R;

import java.util.List;

/**
 * 学校、校区、宿舍楼选择列表，每行只显示名称
 */
public class AddrSelectAdapter extends BaseAdapter {
	
	private List<School> data;
	
	private LayoutInflater inflater;
	
	public AddrSelectAdapter(Context context , List<School> data ) {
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
		
		// Only a brand-new row needs inflating and a findViewById lookup; recycled rows reuse the
		// cached TextView.
		if ( convertView == null ) {
			
			convertView = inflater.inflate(R.layout.item_lv_act_addr_select, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.name = (TextView) convertView.findViewById(R.id.addr_select_lv_item_name_tv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.name.setText(data.get(position).getName());
		return convertView;
	}
	
	class ViewHolder {
		TextView name;
	}

}
