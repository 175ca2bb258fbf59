/*
 * Shows bound cards in a list, one row per Card with its type and card number. The list passed to
 * the constructor is used directly, the row position serves as item id, and rows are recycled
 * through a ViewHolder stored in each view's tag so each bind only sets the two texts.
 */
package com.evtanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtanex.bean.Card;
import com.evtanex.campushousekeeper.R;

import java.util.List;

/**
 * 已绑定卡列表，每行显示卡种类和卡号
 */
public class CardListAdapter extends BaseAdapter {
	
	private List<Card> data;
	
	private LayoutInflater inflater;
	
	public CardListAdapter(Context context , List<Card> data ) {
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
		
		// A null convertView means no recycled row, so the layout is inflated and its two text
		// views cached in the tag.
		if ( convertView == null ) {
			
			convertView = inflater.inflate(R.layout.item_lv_act_card, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.type = (TextView) convertView.findViewById(R.id.card_list_lv_item_type_tv);
			viewHolder.number = (TextView) convertView.findViewById(R.id.card_list_lv_item_num_tv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Card.getData 已把种类换成中文
		viewHolder.type.setText(data.get(position).getType());
		// Each bind rewrites both texts, so a recycled row never keeps the previous card's values.
		viewHolder.number.setText(data.get(position).getCardNum());
		return convertView;
	}
	
	class ViewHolder {
		TextView type;
		TextView number;
	}

}
