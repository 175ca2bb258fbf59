/*
 * Binds Bill entries to ListView rows that show an amount, a detail text and a creation time. The
 * label texts next to those values are picked by the bill's type code. Inflated rows are reused
 * through a ViewHolder kept as the view's tag, so child views are looked up only once per row.
 */
package com.evtanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanex.bean.Bill;
import com.evtanex.campushousekeeper.R;

import java.util.List;

public class BillListAdapter extends BaseAdapter {
	
	private List<Bill> data;
	
	/**
	 * Opaque ARGB color applied to every amount text, whatever the bill type.
	 */
	private int amountColor = 0xffa9232e;
	
	private LayoutInflater inflater;
	
	/**
	 * data is held by reference and must not be null, since getCount calls size on it.
	 */
	public BillListAdapter(Context context , List<Bill> data ) {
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
		
		if ( convertView == null ) {
			
			convertView = inflater.inflate(R.layout.item_lv_act_bill, null);
			
			viewHolder = new ViewHolder();
			
			// billIcon is looked up here, but getView never sets its image, so it shows whatever
			// the layout defines.
			viewHolder.billIcon = (ImageView) convertView.findViewById(R.id.bill_icon_iv);			
			viewHolder.billValueName = (TextView) convertView.findViewById(R.id.bill_value_name_tv);
			viewHolder.billValueValue = (TextView) convertView.findViewById(R.id.bill_value_value_tv);
			viewHolder.billDetailName = (TextView) convertView.findViewById(R.id.bill_detail_name_tv);
			viewHolder.billDetailValue = (TextView) convertView.findViewById(R.id.bill_detail_value_tv);
			viewHolder.billTimeName = (TextView) convertView.findViewById(R.id.bill_time_name_tv);
			viewHolder.billTimeValue = (TextView) convertView.findViewById(R.id.bill_time_value_tv);
			
			convertView.setTag(viewHolder);	
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Value texts are bound the same way for every bill; only the name labels below depend on
		// the type.
		viewHolder.billDetailValue.setText(data.get(position).getDetail());
		viewHolder.billTimeValue.setText(data.get(position).getCreateTime());
		// The amount is the currency sign joined to the string form of getValue; for example, a
		// value of 25.5 shows as ¥25.5.
		viewHolder.billValueValue.setText("¥" + data.get(position).getValue());
		viewHolder.billValueValue.setTextColor(amountColor); 

		// Type 1 selects the recharge labels, 2 the consumption labels and 3 the refund labels.
		// Any other code sets no label text at all.
		switch (data.get(position).getType()) {	
		case 1: 
			viewHolder.billValueName.setText(R.string.bill_list_recharge_value);
			viewHolder.billDetailName.setText(R.string.bill_list_recharge_detail);
			viewHolder.billTimeName.setText(R.string.bill_list_recharge_time);
			break;
		case 2: 
			viewHolder.billValueName.setText(R.string.bill_list_consumption_value);
			viewHolder.billDetailName.setText(R.string.bill_list_consumption_detail);
			viewHolder.billTimeName.setText(R.string.bill_list_consumption_time);
			break;
		case 3:
			viewHolder.billValueName.setText(R.string.bill_list_refund_value);
			viewHolder.billDetailName.setText(R.string.bill_list_refund_detail);
			viewHolder.billTimeName.setText(R.string.bill_list_refund_time);
		break;
		default :
			break;
		}
		return convertView;
	}
	
	/**
	 * The value texts are rebound on every getView call, while the name texts are rebound only for
	 * types 1 to 3.
	 */
	class ViewHolder {		
		ImageView billIcon ;		
		TextView billValueName ;		
		TextView billValueValue ;		
		TextView billDetailName ;		
		TextView billDetailValue ;		
		TextView billTimeName ;		
		TextView billTimeValue ;
	}

}
